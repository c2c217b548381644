/*
 * Runs one app update check as a coroutine and publishes its progress through UpdateManager. The
 * fetch runs on the IO dispatcher through ReleaseCheckTask. The updater holds the result, the
 * error text and the checking flag, and notifyStatus is called both before and after the check.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** UpdateCheckJob (mode 0: fetch update.json) as a suspend block; Kotlin takes the Java Function2 only cast. */
@Suppress("UNCHECKED_CAST")
fun ReleaseCheckTask(updater: UpdateManager, mode: Int) =
    UpdateCheckJob(updater, null, mode) as suspend CoroutineScope.() -> AvailableUpdate

/** Checks for a newer release; keeps it in availableUpdate and reports the state through the status event. */
class UpdateCheckTask(
    private val updater: UpdateManager,
    private val manual: Boolean,
    continuation: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        updater.checking = true
        updater.error = ""
        UpdateManager.notifyStatus(updater)
        try {
            val release = withContext(Dispatchers.IO, ReleaseCheckTask(updater, 0))
            // Only a versionCode above 1000001420 counts as newer; an equal or lower one sets
            // availableUpdate to null. For example, 1000001420 itself gives null.
            updater.availableUpdate = release.takeIf { it.versionCode > 1000001420 }
            if (manual) {
                updater.activity.showToast(
                    if (updater.availableUpdate != null) "Version ${release.versionName} ist verf\u00fcgbar."
                    else "Die Android-App ist aktuell."
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that it never becomes an error message; the finally
            // block still resets checking and notifies.
            throw e
        } catch (e: Exception) {
            updater.error = e.message ?: "Die Update-Pr\u00fcfung ist fehlgeschlagen."
            if (manual) updater.activity.showToast(updater.error)
        } finally {
            updater.checking = false
            UpdateManager.notifyStatus(updater)
        }
    }
}
