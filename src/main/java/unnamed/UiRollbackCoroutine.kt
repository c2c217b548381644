/*
 * Holds two delayed startup tasks tied to a startup generation number. The rollback waits 20
 * seconds, then, if still current, clears the pending and previous prefs, restores the previous
 * version when valid, deletes the pending folder and reloads the web view. The other hides the
 * startup overlay after 1.85 seconds.
 */
package unnamed

import graphics.simon.dearcalories.MainActivity
import kotlinx.coroutines.delay
import java.io.File

// Falls back to the previous UI package when the pending one has not confirmed its start in time.
suspend fun rollbackUnconfirmedVersion(generation: Int, activity: MainActivity) {
    delay(20000L)
    // Acts only while startupGeneration still equals this generation and rollbackWatchdog is still set.
    if (generation != activity.startupGeneration || activity.rollbackWatchdog == null) return
    val manager = activity.getUiPackageManager()
    val pending = manager.prefs.getString("pending_version", null) ?: return
    val previous = manager.prefs.getString("previous_version", null).orEmpty()
    manager.prefs.edit()
        .remove("pending_version")
        .remove("previous_version")
        .putString("last_rollback_reason", "Das neue UI-Paket hat den Start nicht rechtzeitig bestätigt.")
        .apply {
            val previousDir = File(manager.versionsDir, previous)
            // An empty previous version, or one whose folder fails validation, leaves no active
            // version set.
            if (!previous.isBlank() && UiPackageManager.isValidPackage(previousDir)) {
                putString("active_version", previous)
            } else {
                remove("active_version")
            }
        }
        .apply()
    // The pending folder is kept when its name matches the previous version, so the restored
    // package is not deleted.
    File(manager.versionsDir, pending).let { if (it.name == previous) null else it }?.deleteRecursively()
    manager.lastError = "Das neue UI-Paket hat den Start nicht rechtzeitig bestätigt."
    manager.pruneVersions()
    manager.notifyStatus()
    activity.showToast("Das UI-Paket wurde zurückgesetzt.")
    activity.binding.webView.stopLoading()
    activity.binding.webView.clearCache(true)
    activity.showStartupOverlay()
    activity.binding.webView.loadUrl("https://webapp.example/shared-ui/index.html")
}
suspend fun hideStartupOverlayAfterDelay(activity: MainActivity, generation: Int) {
    delay(1850L)
    MainActivity.hideStartupOverlay(generation, activity)
}
