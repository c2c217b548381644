/*
 * Tests suspending transaction helpers against an in-memory SQLite database wrapped in Database:
 * committing and rolling back write blocks, when the change tracker is refreshed, and a collector
 * that reruns a query for each upstream signal. Kotlin suspend functions are called from Java by
 * passing the Continuation that runBlocking supplies through run(). setUp gives each test a fresh
 * database with the one-column table t.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class RoomFragmentsTest {

    private SQLiteDatabase sqlite;
    private Database db;

    @Before
    public void setUp() {
        // An in-memory database lives only as long as this object, and setUp runs before each
        // test, so rows never carry over between tests.
        sqlite = SQLiteDatabase.create(null);
        sqlite.execSQL("CREATE TABLE t (v TEXT)");
        // The helpers hand blocks the support wrapper as their connection, which is why insert
        // casts to SupportSQLiteDatabase.
        db = new Database(new FrameworkSQLiteDatabase(sqlite));
    }

    interface Body {
        /**
         * Must return whatever the suspend function returns, including a suspension marker, so
         * that runBlocking can resume the call.
         */
        Object run(Continuation k);
    }

    private static Object run(Body body) throws InterruptedException {
        // Drives the coroutine to completion on the calling thread; the scope argument is ignored.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, k) -> body.run((Continuation) k));
    }

    private long rows() {
        return DatabaseUtils.queryNumEntries(sqlite, "t");
    }

    // Inserts one row before it may throw, so a rollback shows up as zero rows in t.
    private static Callback insert(boolean fail) {
        return connection -> {
            ((SupportSQLiteDatabase) connection).execSQL("INSERT INTO t VALUES ('a')");
            if (fail) {
                throw new IllegalStateException("block failed");
            }
            return "done";
        };
    }

    // The tracker reads -1 when no write has refreshed it, as the read-only test shows.
    private long trackedChanges() throws InterruptedException {
        // Anything run after the write waits for the refresh it launched on the same dispatcher.
        run(k -> db.execute(false, (s, k2) -> Unit.INSTANCE, k));
        return db.changeTracker().getChanges().getValue();
    }

    @Test
    public void writeTransactionCommitsThenRefreshesTheTracker() throws Exception {
        // With these flags the block runs in a transaction that commits, so its row is visible and
        // its result is returned.
        assertEquals("done", run(k -> PerformSuspendingKt.performSuspending(insert(false), db, true, false, k)));
        assertEquals(1, rows());
        // The tracker must hold SQLite's own total_changes, which shows it was refreshed after the
        // commit.
        assertEquals(DatabaseUtils.longForQuery(sqlite, "SELECT total_changes()", null), trackedChanges());
    }

    @Test
    public void failedTransactionRollsBackAndRethrows() throws Exception {
        // The block's exception comes back unchanged, and zero rows shows the insert inside it was
        // rolled back.
        assertThrows(IllegalStateException.class,
                () -> run(k -> PerformSuspendingKt.performSuspending(insert(true), db, true, false, k)));
        assertEquals(0, rows());
    }

    @Test
    public void readsAndBareConnectionBlocksLeaveTheTrackerAlone() throws Exception {
        // Queries the raw database directly and ignores the connection it is given.
        Callback count = connection -> DatabaseUtils.longForQuery(sqlite, "SELECT count(*) FROM t", null);
        run(k -> PerformWriteSuspendingKt.performWriteSuspending(insert(false), db, false, k));
        assertEquals(1L, run(k -> PerformSuspendingKt.performSuspending(count, db, true, true, k)));
        // Neither the write through performWriteSuspending nor the read transaction refreshed the
        // tracker, so it still holds -1.
        assertEquals(-1L, trackedChanges());
    }

    @Test
    public void queryCollectorEmitsAFreshQueryResultPerSignal() throws Exception {
        List<Object> emitted = new ArrayList<>();
        // The collector adds each value and returns Unit either way; the query function ignores
        // its argument and returns the current row count.
        ForwardingCollector collector = new ForwardingCollector((v, k) -> emitted.add(v) ? Unit.INSTANCE : Unit.INSTANCE, db,
                (Function1) k -> rows());
        run(k -> collector.emit("changed", k));
        sqlite.execSQL("INSERT INTO t VALUES ('b')");
        run(k -> collector.emit("changed", k));
        // Each signal reruns the query, giving 0 before the insert and 1 after; the "changed"
        // value itself is never emitted.
        assertEquals(List.of(0L, 1L), emitted);
    }
}
