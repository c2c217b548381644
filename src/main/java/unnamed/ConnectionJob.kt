/*
 * Runs a Callback against a database connection, either bare or inside a transaction whose mode
 * follows readOnly, and keeps the database's change tracker in step around write transactions.
 */
package unnamed

class ConnectionJob(
    private val block: Callback,
    private val database: Database,
    private val inTransaction: Boolean,
    private val readOnly: Boolean
) {
    suspend fun run(data: TransactionRunner): Any? {
        if (!inTransaction) {
            // Without inTransaction, the block runs on the bare connection with no transaction.
            return block((data as ConnectionHolder).connection())
        }

        // Read-only work starts DEFERRED and takes no write lock until it needs one; writes start
        // IMMEDIATE, so the write lock is taken at begin.
        val startMode = if (readOnly) TransactionMode.DEFERRED else TransactionMode.IMMEDIATE
        // Change tracking is synced before a top-level write transaction opens.
        if (!readOnly && !data.isInTransaction()) {
            database.changeTracker().sync()
        }

        val result = data.withTransaction(startMode, TransactionBody(null, block, 0))
        if (readOnly) {
            return result
        }

        // Refresh runs only outside an enclosing transaction.
        if (!data.isInTransaction()) {
            val tracker = database.changeTracker()
            tracker.refresher.refreshAsync(tracker.onRefreshScheduled, tracker.onRefreshCompleted)
        }
        return result
    }
}
