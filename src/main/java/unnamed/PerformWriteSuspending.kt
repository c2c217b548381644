/*
 * Write form of performSuspending: the job is always built with readOnly false.
 */
package unnamed

suspend fun performWriteSuspending(block: Callback, database: Database, inTransaction: Boolean): Any? {
    val job = WriteConnectionJob(block, database, inTransaction)
    return database.execute(inTransaction, job)
}
