/*
 * Exposes two internal library helpers through a companion object so that other code can call
 * them; the file-level suppression is what allows the internal calls. launchOperation adapts a
 * plain lambda to WorkManager's own launcher, and collectCatching forwards to the flow library's
 * catchImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.work.Operation
import androidx.work.Tracer
import java.util.concurrent.Executor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catchImpl

/** Holds, in its companion, WorkManager and flow helpers that reach their libraries' internal functions. */
class WorkOperations private constructor() {
    companion object {
        /** WorkManager's own operation launcher: runs [block] on [executor] and reports it as an Operation. */
        fun launchOperation(tracer: Tracer, label: String, executor: Executor, block: () -> Any?): Operation =
            androidx.work.launchOperation(tracer, label, executor) { block() }

        /** Collects [source] into [collector]; returns the upstream failure, or null when it completed. */
        suspend fun collectCatching(source: Flow<Any?>, collector: FlowCollector<Any?>): Throwable? =
            source.catchImpl(collector)
    }
}
