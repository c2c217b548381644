/*
 * A minimal single-connection database layer shaped like Room's coroutine API. Database owns one
 * SupportSQLiteDatabase, a dispatcher that runs one task at a time, and a scope for background
 * work. execute and useConnection move blocks onto that dispatcher, and PerformJob runs a block
 * through ConnectionJob with the TransactionRunner. TransactionRunner opens a BEGIN and COMMIT
 * pair, or joins a transaction that is already open. TableInvalidationTracker turns SQLite's
 * total_changes() into a StateFlow that observers watch for writes.
 */
package unnamed

import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constant names go straight into SQL: withTransaction sends BEGIN plus the name, so renaming
 * a constant changes the statement sent.
 */
enum class TransactionMode { DEFERRED, IMMEDIATE, EXCLUSIVE }

/** Gives out the connection a block runs on. */
interface ConnectionHolder {
    fun connection(): SupportSQLiteDatabase
}

/**
 * One SQLite connection in Room 2.7's style: blocks run one at a time on the database's dispatcher,
 * so a transaction stays on one thread. Room's flags that pick a reader connection or the
 * transaction dispatcher make no difference with one connection.
 */
class Database(@JvmField val connection: SupportSQLiteDatabase) {
    /**
     * At most one task runs on this view of the IO pool at a time; a block that suspends frees it
     * for other tasks until the block resumes.
     */
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)
    private val runner = TransactionRunner(connection)
    /**
     * The tracker gets this before scope is assigned, so its constructor must not touch
     * database.scope; only refreshAsync reads it later.
     */
    private val tracker = TableInvalidationTracker(this)
    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope, so later launches still
     * run.
     */
    @JvmField val scope = CoroutineScope(SupervisorJob() + dispatcher)

    fun changeTracker() = tracker

    /**
     * withContext suspends the caller until block finishes, then returns its result or rethrows
     * its exception.
     */
    suspend fun execute(@Suppress("UNUSED_PARAMETER") inTransaction: Boolean, block: suspend CoroutineScope.() -> Any?): Any? =
        withContext(dispatcher, block)

    /**
     * Hands the same shared TransactionRunner to every block.
     */
    suspend fun useConnection(@Suppress("UNUSED_PARAMETER") readOnly: Boolean, block: suspend (TransactionRunner) -> Any?): Any? =
        withContext(dispatcher) { block(runner) }
}

/** The connection with transactions; a transaction opened inside another joins it. */
class TransactionRunner(private val connection: SupportSQLiteDatabase) : ConnectionHolder {
    override fun connection() = connection

    fun isInTransaction() = connection.inTransaction()

    /** Commits when [body] returns and rolls back when it throws. */
    suspend fun withTransaction(mode: TransactionMode, body: suspend (Any?) -> Any?): Any? {
        // Nested calls join the open transaction: body runs without BEGIN or COMMIT, and an
        // exception from it reaches the outer call, which rolls back the whole transaction.
        if (isInTransaction()) return body(connection)
        // For example, IMMEDIATE sends BEGIN IMMEDIATE TRANSACTION, which takes SQLite's write
        // lock at once rather than at the first write.
        connection.execSQL("BEGIN ${mode.name} TRANSACTION")
        val result = try {
            body(connection)
        } catch (e: Throwable) {
            connection.execSQL("ROLLBACK TRANSACTION")
            throw e
        }
        // COMMIT runs only after body has returned normally.
        connection.execSQL("COMMIT TRANSACTION")
        return result
    }
}

/** A transaction's body: [block] on the connection (the compiled lambda's continuation and label slots are unused). */
class TransactionBody(
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val block: Callback,
    @Suppress("UNUSED_PARAMETER") label: Int
) : suspend (Any?) -> Any? {
    override suspend fun invoke(connection: Any?): Any? = block(connection)
}

/**
 * Room's invalidation tracker, counting the rows changed on the connection: [sync] starts counting
 * before the first write, a refresh after each write publishes the new count in [changes].
 */
class TableInvalidationTracker(private val database: Database) {
    /**
     * Set when a refresh is launched and cleared by checkInvalidatedTables, so many writes before
     * a refresh runs launch only one.
     */
    private val pendingRefresh = AtomicBoolean()

    /** Rows changed as of the last refresh; -1 until the first write. */
    val changes = MutableStateFlow(-1L)
    /**
     * Returns the tracker itself, so whoever asks for a refresher gets this same object.
     */
    val refresher: TableInvalidationTracker get() = this

    /** Hooks around a refresh (Room's auto-closer keeps the database open between them); none needed here. */
    val onRefreshScheduled: () -> Unit = {}
    val onRefreshCompleted: () -> Unit = {}

    fun sync() {
        // Runs only while the count is still -1, so later calls do not overwrite a published
        // count; total_changes() counts the rows changed since the connection opened.
        if (changes.value < 0) changes.value = totalChanges()
    }

    /** Launches one refresh (TaskCoroutine mode 8) unless one is pending. */
    fun refreshAsync(onRefreshScheduled: () -> Unit, onRefreshCompleted: () -> Unit) {
        // compareAndSet lets one caller through until the flag is cleared; later callers skip both
        // the hook and the launch.
        if (pendingRefresh.compareAndSet(false, true)) {
            onRefreshScheduled()
            // launch returns at once, and the refresh runs later on the scope, which uses the
            // database's single dispatcher.
            database.scope.launch { TaskCoroutine(this@TableInvalidationTracker, onRefreshCompleted, 8)(this) }
        }
    }

    fun checkInvalidatedTables() {
        // The flag is cleared before the count is read, so a write after this point launches a new
        // refresh instead of being missed.
        pendingRefresh.set(false)
        // For example, 12 becoming 15 after a three-row insert reaches collectors; an unchanged
        // count emits nothing, since StateFlow skips equal values.
        changes.value = totalChanges()
    }

    /**
     * use closes the cursor even when reading throws; the single row's first column holds the
     * count.
     */
    private fun totalChanges(): Long =
        database.connection.query("SELECT total_changes()").use { it.moveToFirst(); it.getLong(0) }
}

/** Runs [block] on a connection of [database], inside a transaction when [inTransaction]. */
class PerformJob(
    private val block: Callback,
    private val database: Database,
    private val readOnly: Boolean,
    private val inTransaction: Boolean
) : suspend (CoroutineScope) -> Any? {
    /**
     * useConnection supplies the runner, and ConnectionJob takes the flags in its own order,
     * inTransaction before readOnly.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        database.useConnection(readOnly) { ConnectionJob(block, database, inTransaction, readOnly).run(it) }
}

/** The write form of [PerformJob]. */
fun WriteConnectionJob(block: Callback, database: Database, inTransaction: Boolean) =
    PerformJob(block, database, false, inTransaction)

/** Runs [query] on the database, in its transaction context unless [readOnly]. */
suspend fun performQuery(database: Database, readOnly: Boolean, query: suspend () -> Any?): Any? =
    database.execute(!readOnly) { query() }
