/*
 * Runs the step sync as WorkManager work, building a fresh HealthSyncManager from the application
 * context on each run and mapping its two expected exceptions to WorkManager results. Any other
 * exception is not caught here.
 */
package graphics.simon.dearcalories

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.IOException
import unnamed.HealthSyncManager

/** The hourly background step sync: a refused sync fails, a network error is retried. */
class StepSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = try {
        HealthSyncManager(applicationContext).syncSteps(7)
        Result.success()
    } catch (e: IllegalStateException) {
        Result.failure()
    } catch (e: IOException) {
        Result.retry()
    }
}
