/*
 * Checks for a newer UI package off the main thread and, when the remote version code beats every
 * installed one, downloads, verifies, installs and stages it. Status flags on the loader frame the
 * whole run and are reset in the finally block, and force adds toasts for the user-visible
 * outcome.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun uiPackageLoadMain(loader: UiPackageManager, force: Boolean) {
    loader.checking = true
    loader.lastError = ""
    loader.notifyStatus()
    try {
        val remote = withContext(Dispatchers.IO, UiPackageCheckJob(loader)) as UiPackageManifest
        // newest version code among the active package, the staged package and the built-in minimum
        val installed = maxOf(
            UiPackageManager.readManifest(loader.getActivePackageDir())?.versionCode ?: 0,
            UiPackageManager.readManifest(loader.getStagedPackageDir())?.versionCode ?: 0,
            1000001420
        )
        // Equal codes count as up to date, so a remote code of 1000001420 against the built-in
        // floor skips the download.
        if (remote.versionCode <= installed) {
            if (force) {
                val version = UiPackageManager.readManifest(loader.getStagedPackageDir())
                loader.activity.showToast(version?.let { "UI ${it.versionName} ist zum Neuladen bereit." } ?: "Das UI-Paket ist aktuell.")
            }
        } else {
            loader.downloading = true
            loader.notifyStatus()
            val archive = withContext(Dispatchers.IO, PackageDownloadJob(loader, remote)) as File
            try {
                UiPackageManager.verifySignature(loader, remote, archive)
                val extracted = UiPackageManager.installPackage(loader, remote, archive)
                UiPackageManager.stageVersion(loader, remote, extracted)
            } finally {
                // The downloaded archive is deleted whether verification, install or staging
                // succeeds or throws.
                archive.delete()
            }
            if (force) loader.activity.showToast("UI ${remote.versionName} wurde geladen und ist zum Neuladen bereit.")
        }
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so it is not recorded as a load error, and the finally still
        // clears the flags.
        throw cancelled
    } catch (error: Exception) {
        loader.lastError = error.message ?: "Das UI-Paket konnte nicht geladen werden."
        if (force) loader.activity.showToast(loader.lastError)
    } finally {
        loader.downloading = false
        loader.checking = false
        loader.notifyStatus()
    }
}
