/*
 * Sends the device's daily step totals to the server as one JSON POST and records the upload time.
 * upload runs on the IO dispatcher. It reads the sync token and device id from SecureStorage,
 * builds the body, posts it with the token as a bearer credential, and writes last_sync to the
 * secure preferences only after every check has passed. No request is made when the token is
 * missing.
 */
package unnamed

import android.content.Context
import android.os.Build
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uploads daily step totals with the sync token to the app's server; a 2xx answer stores the
 * time as last_sync. A rejected token throws IllegalStateException, any other failure IOException.
 */
class StepUploader(private val endpoint: String = "https://fooddiary.example/android/steps") {
    suspend fun upload(context: Context, source: String, steps: List<DailySteps>) = withContext(Dispatchers.IO) {
        val storage = SecureStorage.instance
        val token = storage.getSyncToken(context)
        // A null, empty or whitespace-only token stops the upload before any request, with an
        // IllegalStateException from error().
        if (token.isNullOrBlank()) {
            error("Der Synchronisierungsschlüssel fehlt.")
        }
        val days = JSONArray()
        // Each day becomes an object with date and steps, in list order; an empty list still
        // uploads, with an empty days array.
        steps.forEach { days.put(JSONObject().put("date", it.date).put("steps", it.steps)) }
        // deviceName is trimmed so that a blank manufacturer or model leaves no stray space at
        // either end. toByteArray encodes the body as UTF-8.
        val body = JSONObject()
            .put("deviceId", storage.getDeviceId(context))
            .put("deviceName", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
            .put("source", source)
            .put("days", days)
            .toString()
            .toByteArray()
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Authorization", "Bearer $token")
            // use closes the output stream once the body is written, before responseCode waits for
            // the reply.
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                error("Der Synchronisierungsschlüssel wurde abgelehnt.")
            }
            if (code !in 200..299) {
                throw IOException("Der Upload der Schritte ist fehlgeschlagen (HTTP $code).")
            }
        } finally {
            // disconnect runs on every path, including both thrown errors.
            connection.disconnect()
        }
        // This line is reached only when nothing was thrown, so a rejected or failed upload leaves
        // last_sync unchanged. commit writes synchronously on this IO thread.
        storage.getSecurePrefs(context).edit().putLong("last_sync", System.currentTimeMillis()).commit()
    }
}
