/*
 * Wraps the UI package update steps as suspend lambdas that the manager can launch.
 * UiPackageLoadCoroutine hands the whole run to uiPackageLoadMain, and UiPackageCheckJob reuses
 * UpdateCheckJob. PackageDownloadJob streams the zip into a temp file in the cache directory.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import java.io.File
import kotlin.coroutines.Continuation

/** The coroutine that UiPackageManager.checkForUpdates launches: one check, download and install run. */
class UiPackageLoadCoroutine(
    private val manager: UiPackageManager,
    private val force: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = uiPackageLoadMain(manager, force)
}

/** Fetches and parses the UI server's manifest (UpdateCheckJob mode 1). */
@Suppress("FunctionName", "UNCHECKED_CAST")
fun UiPackageCheckJob(manager: UiPackageManager) = UpdateCheckJob(manager, null, 1) as suspend CoroutineScope.() -> Any?

/** Downloads the package's zip into the manager's cache directory, at most 60 MiB. */
class PackageDownloadJob(private val manager: UiPackageManager, private val manifest: UiPackageManifest) :
    suspend (CoroutineScope) -> File {
    override suspend fun invoke(scope: CoroutineScope): File {
        val connection = UiPackageManager.requestConnection(manager, manifest.url, "application/zip", UiAddressCheck())
        // createTempFile adds a unique part after the version prefix, so repeated downloads of one
        // version never share a file.
        val file = File.createTempFile("ui-${manifest.versionCode}-", ".zip", manager.cacheDir)
        try {
            if (connection.responseCode !in 200..299) throw IllegalArgumentException("Der UI-Update-Server ist nicht erreichbar.")
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        // The limit is 62914560 bytes (60 × 1024 × 1024). The check comes before
                        // the write, so the chunk that crosses the limit is never written.
                        if (total > 62914560L) throw IllegalArgumentException("Das UI-Paket ist zu groß.")
                        output.write(buffer, 0, read)
                    }
                }
            }
            return file
        } catch (error: Throwable) {
            // Any failure, including the size limit and a non-2xx status, deletes the partial file
            // before rethrowing, so only a complete file is returned.
            file.delete()
            throw error
        } finally {
            connection.disconnect()
        }
    }
}
