package unnamed

class RetryFlow(
    private val upstream: DataFlow,
    private val retryPredicate: SuspendBlock,
    private val mode: Int
) : DataFlow {
    override suspend fun collect(collector: DataCollector) {
        when (mode) {
            // Retries until upstream completes; attempt counts from 0, and a refused retry
            // rethrows the failure.
            0 -> {
                var attempt = 0L
                while (true) {
                    val cause = WorkOperations.collectCatching(upstream as SuspendSource, collector) ?: break
                    if (!RetryInvoker(retryPredicate).invoke(collector, cause, attempt)) throw cause
                    attempt++
                }
            }

            else -> {
                // Any other mode transforms values through the wrapping collector instead.
                val transformingCollector = TransformingCollector(0, collector, retryPredicate as SuspendTransform)
                upstream.collect(transformingCollector)
            }
        }
    }
}
