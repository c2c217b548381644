package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

typealias DataFlow = Flow<Any?>
typealias DataCollector = FlowCollector<Any?>
typealias SuspendSource = Flow<Any?>
typealias SuspendBlock = Function<*>
typealias SuspendTransform = suspend (DataCollector, Any?) -> Unit

/** The retry rule of [RetryFlow]: the caller's predicate, asked with the failure and the attempt. */
@Suppress("UNCHECKED_CAST")
class RetryInvoker(private val predicate: SuspendBlock) {
    suspend operator fun invoke(collector: DataCollector, cause: Throwable, attempt: Long): Boolean =
        (predicate as suspend (DataCollector, Throwable, Long) -> Boolean)(collector, cause, attempt)
}

/** Collector that hands each value with the downstream collector to [transform]. */
class TransformingCollector(
    mode: Int,
    private val downstream: DataCollector,
    private val transform: SuspendTransform
) : DataCollector {
    override suspend fun emit(value: Any?) = transform(downstream, value)
}
