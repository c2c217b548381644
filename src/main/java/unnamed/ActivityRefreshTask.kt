/*
 * Waits the given delay inside the calling coroutine, then asks MainActivity to hide the startup
 * overlay for the stored generation.
 */
package unnamed

import graphics.simon.dearcalories.MainActivity
import kotlinx.coroutines.delay

class ActivityRefreshTask(
    private val delayMillis: Long,
    private val activity: MainActivity,
    private val generation: Int
) {
    suspend fun run() {
        delay(delayMillis)
        MainActivity.hideStartupOverlay(generation, activity)
    }
}
