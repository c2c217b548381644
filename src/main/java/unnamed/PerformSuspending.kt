/*
 * Runs a database block as a suspended job, inside or outside a transaction, and returns the
 * block's result.
 */
package unnamed

suspend fun performSuspending(block: Callback, database: Database, inTransaction: Boolean, readOnly: Boolean): Any? {
    // PerformJob takes readOnly before inTransaction, the reverse of this function's order.
    val job = PerformJob(block, database, readOnly, inTransaction)
    return database.execute(inTransaction, job)
}
