/*
 * Glue for flow retry and transform operators. RetryInvoker calls the caller's predicate, held
 * only as a Function. TransformingCollector turns each emit into a transform call that carries the
 * downstream collector.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** The retry rule of [RetryFlow]: the caller's predicate, asked with the failure and the attempt. */
@Suppress("UNCHECKED_CAST")
class RetryInvoker(private val predicate: Function<*>) {
    /**
     * The unchecked cast assumes predicate is a suspend function of these three arguments; any
     * other shape throws ClassCastException when it is invoked.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>, cause: Throwable, attempt: Long): Boolean =
        (predicate as suspend (FlowCollector<Any?>, Throwable, Long) -> Boolean)(collector, cause, attempt)
}

/** Collector that hands each value with the downstream collector to [transform]. */
class TransformingCollector(
    mode: Int,
    private val downstream: FlowCollector<Any?>,
    private val transform: suspend (FlowCollector<Any?>, Any?) -> Unit
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = transform(downstream, value)
}
