package unnamed

class DeferredAwaitJob(
    private val block: Callback,
    private val policy: Database,
    private val lazyStart: Boolean,
    private val awaitResult: Boolean
) {
    suspend fun run(data: TransactionRunner): Any? {
        if (!lazyStart) {
            // Without lazyStart, the block runs on the bare connection with no transaction.
            return block((data as ConnectionHolder).connection())
        }

        val startMode = if (awaitResult) TransactionMode.DEFERRED else TransactionMode.IMMEDIATE
        // Change tracking is synced before a top-level write transaction opens.
        if (!awaitResult && !data.isInTransaction()) {
            policy.changeTracker().sync()
        }

        val result = data.withTransaction(startMode, TransactionBody(null, block, 0))
        if (awaitResult) {
            return result
        }

        // Refresh runs only outside an enclosing transaction.
        if (!data.isInTransaction()) {
            val tracker = policy.changeTracker()
            tracker.refresher.refreshAsync(tracker.onRefreshScheduled, tracker.onRefreshCompleted)
        }
        return result
    }
}
