/*
 * A suspend function object, invoked with a CoroutineScope, that fetches one release's APK over
 * HttpURLConnection and returns the written file.
 */
package unnamed

import android.os.Environment
import android.webkit.CookieManager
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope

/** Downloads [release]'s APK into the app's Download folder; earlier downloads and a failed partial file are deleted. */
class ApkDownloadTask(
    private val updater: UpdateManager,
    private val release: AvailableUpdate
) : suspend (CoroutineScope) -> File {

    override suspend fun invoke(scope: CoroutineScope): File {
        // Older APKs are deleted first, so only this download stays in the folder.
        updater.deleteStaleApks(false)
        val dir = updater.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        // For example, versionCode 42 is written to DearCalories-42.apk, so downloading the same
        // release again overwrites the file.
        val file = File(dir, "DearCalories-${release.versionCode}.apk")
        val connection = URL(release.apkUrl).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 60000
            // The WebView's cookie for that site is copied onto the request when one exists; a
            // null or blank cookie adds no header.
            val cookie = CookieManager.getInstance().getCookie("https://fooddiary.example/")?.trim()
            if (!cookie.isNullOrBlank()) connection.setRequestProperty("Cookie", cookie)
            // Reading responseCode sends the request. Any status outside 200 to 299, such as 404,
            // becomes an IOException with the code in its message.
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("Das Update konnte nicht geladen werden (HTTP $code).")
            connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            return file
        } catch (e: Exception) {
            file.delete()
            throw e
        } finally {
            connection.disconnect()
        }
    }
}
