/*
 * Kotlin helpers around WorkManager. One builds a periodic request with an interval in hours, one
 * wraps an optional network request, one calls the full Constraints constructor, and one cancels
 * named work. The file-wide suppression of invisible-member errors is what lets this code reach
 * WorkManager's internal WorkSpec, NetworkRequestCompat and forNameInline.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.net.NetworkRequest
import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.NetworkRequestCompat
import androidx.work.impl.utils.forNameInline
import java.util.concurrent.TimeUnit

/** Builds a periodic request whose [workSpec] callers adjust before [build]. */
class PeriodicWorkBuilder(workerClass: Class<out ListenableWorker>, hours: Long) {
    /**
     * The request is built once, here. Edits through workSpec change this same request, so they
     * must happen before build hands it out, and every build call returns the same object.
     */
    private val request = PeriodicWorkRequest.Builder(workerClass, hours, TimeUnit.HOURS).build()

    val workSpec: WorkSpec get() = request.workSpec

    fun build() = request
}

/** The network request a constraint may name; null leaves the network type in charge. */
class NetworkRequestHolder(val networkRequest: NetworkRequest?)

/** WorkManager's full Constraints constructor, taking the content triggers as any set. */
@Suppress("UNCHECKED_CAST")
fun WorkConstraints(
    requiredNetworkRequest: NetworkRequestHolder,
    requiredNetworkType: NetworkType,
    requiresCharging: Boolean,
    requiresDeviceIdle: Boolean,
    requiresBatteryNotLow: Boolean,
    requiresStorageNotLow: Boolean,
    contentTriggerUpdateDelayMillis: Long,
    contentTriggerMaxDelayMillis: Long,
    contentUriTriggers: Set<*>,
) = Constraints(
    NetworkRequestCompat(requiredNetworkRequest.networkRequest), requiredNetworkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow,
    requiresStorageNotLow, contentTriggerUpdateDelayMillis, contentTriggerMaxDelayMillis,
    contentUriTriggers as Set<Constraints.ContentUriTrigger>
)

/**
 * Cancels the unfinished health-sync work by name with its dependents (WorkManager's forNameInline);
 * unlike WorkManager's own cancel by name it does not reschedule pending work afterwards. [kind] is
 * not read.
 */
class SyncOperation(private val provider: WorkManagerProvider, private val kind: Int) : () -> Unit {
    /**
     * Runs the cancel on the caller's thread with the WorkManager implementation from provider,
     * and returns nothing to wait on.
     */
    override fun invoke() = forNameInline("dearcalories-health-sync", provider.impl)
}
