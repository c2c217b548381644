/*
 * Gathers WorkManager internals the app needs: log tags, a constraint tracker driven by
 * broadcasts, the controller and listener that turn its state into ConstraintsState values, a
 * shared network callback, and a runnable that updates work in place. The file-level suppression
 * is what lets this code reach internal androidx.work members. A tracker's state setter passes
 * each change to its listeners. Each ConstraintChangeListener asks its controller whether the
 * value blocks work and sends the verdict into a producer scope.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.work.Logger
import androidx.work.impl.Scheduler
import androidx.work.impl.WorkDatabase
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet
import androidx.work.impl.constraints.ConstraintsState.ConstraintsNotMet
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.wrapWorkSpecIfNeeded
import kotlinx.coroutines.channels.ProducerScope

/**
 * Logger.tagWithPrefix builds these tags once, when the file's class loads; the objects below
 * expose them to Java as static fields.
 */
internal val TRACKER_TAG: String = Logger.tagWithPrefix("ConstraintTracker")
internal val RECEIVER_TRACKER_TAG: String = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr")
internal val NETWORK_CONTROLLER_TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")

object LogTag {
    @JvmField val TAG = RECEIVER_TRACKER_TAG
}

object NetworkLogTag {
    @JvmField val TAG = NETWORK_CONTROLLER_TAG
}

object WorkerFactoryTag {
    @JvmField val TAG: String = Logger.tagWithPrefix("WorkerFactory")
}

/**
 * A system state kept current by a broadcast receiver while it has listeners (TaskCoroutine mode 1
 * registers the receiver, MatchSequence kind 0 unregisters it).
 */
abstract class ConstraintTracker(context: Context) {
    @JvmField val appContext: Context = context.applicationContext
    @JvmField val lock = Any()
    /**
     * LinkedHashSet keeps registration order and drops duplicate listeners; the setter below reads
     * it only under lock.
     */
    @JvmField val listeners = LinkedHashSet<ConstraintListener<Any?>>()
    @JvmField var currentState: Any? = null
    abstract val intentFilter: IntentFilter

    abstract fun readSystemState(): Any?

    /** Sets [state] from a received broadcast. */
    abstract fun onBroadcastReceive(intent: Intent)

    /**
     * Forwards each received intent to onBroadcastReceive, whose state change then reaches the
     * listeners.
     */
    @JvmField val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onBroadcastReceive(intent)
    }

    /** The tracked state; a new value is passed to every listener. */
    var state: Any?
        get() = synchronized(lock) { currentState }
        set(value) {
            val notified = synchronized(lock) {
                // An equal value returns from the setter without notifying anyone, so a repeated
                // broadcast of the same state reaches no listener.
                if (currentState == value) return
                currentState = value
                // The listener set is copied under the lock and the listeners are called after it
                // is released. A listener that changes the set does not disturb this loop, and no
                // listener runs while lock is held.
                listeners.toList()
            }
            notified.forEach { it.onConstraintChanged(value) }
        }
}

/** Decides from its tracker's state whether a constraint is unmet; [reason] is then the stop reason. */
abstract class BaseConstraintController(@JvmField val tracker: ConstraintTracker) {
    abstract val reason: Int

    abstract fun isConstrained(value: Any?): Boolean
}

/** Sends [ConstraintsMet] or [ConstraintsNotMet] to [scope] for each new tracker state. */
class ConstraintChangeListener(
    private val controller: BaseConstraintController,
    private val scope: ProducerScope<ConstraintsState>
) : ConstraintListener<Any?> {
    override fun onConstraintChanged(value: Any?) {
        // trySend never suspends; when the channel cannot take the value, it is dropped instead of
        // blocking the tracker's thread.
        scope.trySend(if (controller.isConstrained(value)) ConstraintsNotMet(controller.reason) else ConstraintsMet)
    }
}

/** MatchSequence [kind] as the `() -> Unit` that awaitClose takes. */
class ConstraintCleanup(kind: Int, first: Any?, second: Any?) : () -> Unit {
    private val task = MatchSequence(kind, first, second)

    override fun invoke() {
        task.invoke()
    }
}

/** A network-request constraint listener, the key of its request in [SharedNetworkCallbacks]. */
interface NetworkCallback

/** The one network callback shared by all network-request constraints, with the requests still open. */
object SharedNetworkCallbacks {
    /**
     * The callback below writes cachedNetwork and cachedCapabilities only while holding lock.
     */
    @JvmField val lock = Any()
    @JvmField val requests: MutableMap<NetworkCallback, NetworkRequest> = LinkedHashMap()
    @JvmField var cachedNetwork: Network? = null
    @JvmField var cachedCapabilities: NetworkCapabilities? = null
    @JvmField var registered = false

    @JvmField val sharedCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            synchronized(lock) {
                // Network and capabilities are stored together, so a reader holding lock sees a
                // matching pair.
                cachedNetwork = network
                cachedCapabilities = capabilities
            }
        }

        override fun onLost(network: Network) {
            synchronized(lock) {
                cachedNetwork = null
                cachedCapabilities = null
            }
        }
    }
}

/**
 * Writes [newSpec] over the work [id] in place: state, run attempts, enqueue time, period count and
 * schedule override kept from [old], generation + 1, tags replaced. [manager] is not needed here.
 */
class UpdateWorkRunnable(
    private val workDatabase: WorkDatabase,
    private val id: String,
    private val old: WorkSpec,
    private val newSpec: WorkSpec,
    private val schedulers: List<Scheduler>,
    private val tags: Set<String>,
    private val isEnqueued: Boolean,
    @Suppress("UNUSED_PARAMETER") manager: WorkManagerProvider
) : Runnable {
    override fun run() {
        // The copy starts from newSpec, so its definition wins, while the listed fields keep the
        // stored work's bookkeeping. generation rises by one, for example from 3 to 4.
        val updated = newSpec.copy(
            state = old.state,
            runAttemptCount = old.runAttemptCount,
            lastEnqueueTime = old.lastEnqueueTime,
            generation = old.generation + 1,
            periodCount = old.periodCount,
            nextScheduleTimeOverride = old.nextScheduleTimeOverride,
            nextScheduleTimeOverrideGeneration = old.nextScheduleTimeOverrideGeneration
        )
        // When newSpec carries an override at generation 1, its override time replaces the old one
        // and the kept generation is raised by one, for example from 2 to 3.
        if (newSpec.nextScheduleTimeOverrideGeneration == 1) {
            updated.nextScheduleTimeOverride = newSpec.nextScheduleTimeOverride
            updated.nextScheduleTimeOverrideGeneration += 1
        }
        // The spec is passed through wrapWorkSpecIfNeeded for the given schedulers before it is
        // written.
        workDatabase.workSpecDao().updateWorkSpec(wrapWorkSpecIfNeeded(schedulers, updated))
        // Tags are deleted and then inserted again, so the stored set ends up exactly equal to
        // tags.
        workDatabase.workTagDao().deleteByWorkSpecId(id)
        workDatabase.workTagDao().insertTags(id, tags)
        // For work that is not enqueued, the schedule marker is reset and the stored progress is
        // removed.
        if (!isEnqueued) {
            workDatabase.workSpecDao().markWorkSpecScheduled(id, WorkSpec.SCHEDULE_NOT_REQUESTED_YET)
            workDatabase.workProgressDao().delete(id)
        }
    }
}
