/*
 * A Flow that chooses its behaviour by mode. In mode 0 it re-collects upstream after each failure
 * while the predicate approves the cause and the zero-based attempt count. In any other mode it
 * collects through a TransformingCollector built from the predicate.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RetryFlow(
    private val upstream: Flow<Any?>,
    private val retryPredicate: Function<*>,
    private val mode: Int
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (mode) {
            0 -> {
                var attempt = 0L
                while (true) {
                    val cause = WorkOperations.collectCatching(upstream, collector) ?: break
                    // If the predicate refuses, the original failure is rethrown, so attempts 0,
                    // 1, 2 and onward continue only while it keeps approving.
                    if (!RetryInvoker(retryPredicate).invoke(collector, cause, attempt)) throw cause
                    attempt++
                }
            }

            else -> {
                val transformingCollector = TransformingCollector(0, collector, retryPredicate as suspend (FlowCollector<Any?>, Any?) -> Unit)
                upstream.collect(transformingCollector)
            }
        }
    }
}
