package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

typealias DataFlow = Flow<Any?>
typealias DataCollector = FlowCollector<Any?>
typealias SuspendSource = Flow<Any?>
typealias SuspendBlock = Function<*>
typealias SuspendTransform = suspend (DataCollector, Any?) -> Unit

/** The retry rule of [RetryFlow]: every failure is retried, whatever the attempt. */
class RetryInvoker {
    operator fun invoke(collector: DataCollector, cause: Throwable, attempt: Long): Boolean = true
}

/** Collector that hands each value with the downstream collector to [transform]. */
class TransformingCollector(
    mode: Int,
    private val downstream: DataCollector,
    private val transform: SuspendTransform
) : DataCollector {
    override suspend fun emit(value: Any?) = transform(downstream, value)
}
