/*
 * Tests, under Robolectric, how the app schedules a unique periodic step-sync job, builds workers
 * by class name, migrates WorkManager's WorkSpec table, and turns constraint trackers into flows
 * of met and not-met states. setUp starts a fresh app process for each test, so no WorkManager
 * instance or unique work carries over between tests. WorkManager calls run on one background
 * thread through off(), and their results are read back through the unique-work name. await()
 * pumps the main looper until a condition holds, which lets broadcasts and main-thread posts reach
 * collectors on other threads. Most steps go through MatchSequence with a selector number and
 * arguments, and the assertions fix what each call must do.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Looper;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet;
import androidx.work.impl.constraints.ConstraintsState.ConstraintsNotMet;

import graphics.simon.dearcalories.StepSyncWorker;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppProcess;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class WorkFragmentsTest {

    // Unique work name. single() looks work up under it, so the code under test must enqueue under
    // this same name for single() to find anything.
    private static final String NAME = "dearcalories-health-sync";
    // One thread, so tasks run one at a time in submit order. It is also handed to
    // WorkerParameters as the worker's background executor.
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppProcess.start();
    }

    /** WorkManager's database refuses the main thread. */
    private Object off(Callable<Object> task) throws Exception {
        // The 20-second timeout turns a hang into a TimeoutException. Anything the task throws
        // comes back wrapped in an ExecutionException, which the one-time-work test relies on.
        return background.submit(task).get(20, TimeUnit.SECONDS);
    }

    /** The day's delay keeps the worker from running. */
    private static PeriodicWorkRequest request() {
        // A one-hour period. Because of the delay, the work stays ENQUEUED, which the last
        // assertion of the first test checks.
        return new PeriodicWorkRequest.Builder(StepSyncWorker.class, 1, TimeUnit.HOURS)
                .setInitialDelay(1, TimeUnit.DAYS).build();
    }

    private WorkInfo single() throws Exception {
        // Fails unless exactly one entry exists, so every use also checks that an update or
        // re-enqueue never leaves a second entry under the name.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(NAME).get(20, TimeUnit.SECONDS);
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idling plus 10 ms sleep, about two seconds, then a final check
        // that asserts.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void uniqueWorkIsEnqueuedUpdatedInPlaceCancelledByIdAndEnqueuedAfresh() throws Exception {
        WorkManagerProvider manager = WorkManagerProvider.getInstance(app);
        // First enqueue under the name: generation 0.
        off(() -> new MatchSequence(5, manager, request()).invoke());
        WorkInfo first = single();
        assertEquals(0, first.getGeneration());

        // A second enqueue of the same request keeps the id and raises the generation to 1, so the
        // work is updated in place, not replaced.
        off(() -> new MatchSequence(5, manager, request()).invoke());
        WorkInfo updated = single();
        assertEquals(first.getId(), updated.getId());
        assertEquals(1, updated.getGeneration());

        // Cancelling by id leaves the cancelled entry under the name, so single() still finds
        // exactly one.
        off(() -> new MatchSequence(1, manager, first.getId()).invoke());
        assertEquals(WorkInfo.State.CANCELLED, single().getState());

        // Once the work is cancelled, the same enqueue makes a new work id in state ENQUEUED
        // instead of updating the cancelled work.
        off(() -> new MatchSequence(5, manager, request()).invoke());
        WorkInfo fresh = single();
        assertNotEquals(first.getId(), fresh.getId());
        assertEquals(WorkInfo.State.ENQUEUED, fresh.getState());
    }

    @Test
    public void oneTimeWorkOfTheNameIsNotReplacedByPeriodicWork() throws Exception {
        // One-time work holds the name first. getResult().get waits until it is stored.
        WorkManager.getInstance(app).enqueueUniqueWork(NAME, ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(StepSyncWorker.class).setInitialDelay(1, TimeUnit.DAYS).build())
                .getResult().get(20, TimeUnit.SECONDS);
        WorkManagerProvider manager = WorkManagerProvider.getInstance(app);
        // Trying to update one-time work with periodic work must fail. The
        // UnsupportedOperationException reaches the test as the cause of off()'s
        // ExecutionException.
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> off(() -> new MatchSequence(5, manager, request()).invoke()));
        assertTrue(e.getCause() instanceof UnsupportedOperationException);
    }

    @Test
    public void instantiateWorkerBuildsAWorkerAndRefusesOtherClasses() throws Exception {
        WorkManagerImpl impl = WorkManagerImpl.getInstance(app);
        // Parameters built by hand from the live WorkManagerImpl: a random id, empty input, no
        // tags, run attempt 0, generation 0, and the last two arguments null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(),
                new WorkerParameters.RuntimeExtras(), 0, 0, background, Dispatchers.getDefault(),
                impl.getWorkTaskExecutor(), impl.getConfiguration().getWorkerFactory(), null, null);
        // The worker class is resolved from its fully qualified name.
        assertTrue(SecureStorage.VARIANT_1.instantiateWorker(app, "graphics.simon.dearcalories.StepSyncWorker", params)
                instanceof StepSyncWorker);
        // A class that is not a worker makes the call throw ClassCastException instead of
        // returning anything.
        assertThrows(ClassCastException.class,
                () -> SecureStorage.VARIANT_1.instantiateWorker(app, "java.lang.String", params));
    }

    @Test
    public void migrateCountsEnqueuedPeriodsStampsNewPeriodicWorkAndMarksUnsetTimes() {
        // In-memory SQLite database holding only the four WorkSpec columns the migration touches.
        SQLiteDatabase sqlite = SQLiteDatabase.create(null);
        sqlite.execSQL("CREATE TABLE WorkSpec (id TEXT, last_enqueue_time INTEGER, interval_duration INTEGER, period_count INTEGER)");
        // Three rows. 'enqueued' is periodic (interval 10) and was already enqueued at time 5.
        // 'new' is periodic and was never enqueued (time 0). 'once' is not periodic (interval 0).
        sqlite.execSQL("INSERT INTO WorkSpec VALUES ('enqueued', 5, 10, 0), ('new', 0, 10, 0), ('once', 0, 0, 0)");
        long before = System.currentTimeMillis();
        // After this migration, 'enqueued' counts one period, 'new' is stamped with the current
        // time, and 'once' keeps 0.
        new SecureStorage(14).migrate(new SqlDatabase(new FrameworkSQLiteDatabase(sqlite)));
        assertEquals(1, value(sqlite, "period_count", "enqueued"));
        assertTrue(value(sqlite, "last_enqueue_time", "new") >= before);
        assertEquals(0, value(sqlite, "last_enqueue_time", "once"));

        // The other migration run on the same table turns the non-periodic row's 0 into -1.
        new SecureStorage(1).migrate(new SqlDatabase(new FrameworkSQLiteDatabase(sqlite)));
        assertEquals(-1, value(sqlite, "last_enqueue_time", "once"));
    }

    private static long value(SQLiteDatabase db, String column, String id) {
        // The id is bound as an argument and the column name is spliced into the SQL. longForQuery
        // returns the first column of the first row.
        return DatabaseUtils.longForQuery(db, "SELECT " + column + " FROM WorkSpec WHERE id = ?", new String[] {id});
    }

    // Tracker that follows battery broadcasts, so a test can switch its state by sending intents.
    private static final class BatteryTracker extends ConstraintTracker {
        BatteryTracker(Context context) {
            super(context);
        }

        @Override
        public IntentFilter getIntentFilter() {
            // Both actions are in the filter, so the receiver hears both the low and the okay
            // broadcast.
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_OKAY);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            return filter;
        }

        @Override
        public Object readSystemState() {
            // The starting state is true, so the first value collected is ConstraintsMet.
            return true;
        }

        @Override
        public void onBroadcastReceive(Intent intent) {
            // OKAY gives true. Any other action that gets through the filter, here LOW, gives
            // false.
            setState(Intent.ACTION_BATTERY_OKAY.equals(intent.getAction()));
        }
    }

    @Test
    public void trackingSendsEachStateAndUnregistersTheReceiverWhenClosed() throws Exception {
        BatteryTracker tracker = new BatteryTracker(app);
        // A false state counts as constrained and is reported as ConstraintsNotMet with reason 6.
        BaseConstraintController controller = new BaseConstraintController(tracker) {
            @Override
            public int getReason() {
                return 6;
            }

            @Override
            public boolean isConstrained(Object value) {
                return !(Boolean) value;
            }
        };
        List<Object> seen = new CopyOnWriteArrayList<>();
        // The raw Function2 cast lets TaskCoroutine be passed as callbackFlow's suspend block.
        Flow flow = FlowKt.callbackFlow((Function2) new TaskCoroutine(controller, 1));
        // The collector runs on the Default dispatcher, so the test thread stays free to send
        // broadcasts and pump the looper. A copy-on-write list lets both threads read the values.
        Job job = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getDefault(), CoroutineStart.DEFAULT,
                (scope, k) -> flow.collect((v, k2) -> {
            seen.add(v);
            return Unit.INSTANCE;
        }, k));
        // The first value comes from readSystemState before any broadcast.
        await(() -> seen.size() == 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Each broadcast must add exactly one value.
        await(() -> seen.size() == 2);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        await(() -> seen.size() == 3);
        assertEquals(List.of(ConstraintsMet.INSTANCE, new ConstraintsNotMet(6), ConstraintsMet.INSTANCE), seen);

        // Cancelling the collector ends the flow. The wait passes only when no registered receiver
        // is, by identity, the tracker's broadcastReceiver.
        job.cancel(null);
        await(() -> shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver == tracker.broadcastReceiver));
    }

    @Test
    public void networkTimeoutSendsNotMetAfterOneSecond() throws Exception {
        long start = System.nanoTime();
        // first() takes one value and then cancels the channelFlow along with the TaskCoroutine
        // launched in it.
        Object state = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> FlowKt.first(
                FlowKt.channelFlow((producer, k2) -> {
                    BuildersKt.launch((CoroutineScope) producer, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (Function2) new TaskCoroutine(producer, 7));
                    return Unit.INSTANCE;
                }), k));
        // With no network reported, selector 7 must yield ConstraintsNotMet(7). runBlocking uses
        // real time, so at least one real second must have passed.
        assertEquals(new ConstraintsNotMet(7), state);
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(1000));
    }

    @Test
    public void sharedNetworkCallbackIsUnregisteredWhenTheLastRequestLeaves() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The shared callback is registered and two requests are seeded by hand, so it is shared
        // by two callers.
        cm.registerDefaultNetworkCallback(SharedNetworkCallbacks.sharedCallback);
        NetworkCallback first = new NetworkCallback() { };
        NetworkCallback second = new NetworkCallback() { };
        SharedNetworkCallbacks.requests.put(first, new NetworkRequest.Builder().build());
        SharedNetworkCallbacks.requests.put(second, new NetworkRequest.Builder().build());
        SharedNetworkCallbacks.registered = true;

        // Removing the first request leaves one caller, so the shared callback stays registered.
        new MatchSequence(4, first, cm).invoke();
        assertTrue(shadowOf(cm).getNetworkCallbacks().contains(SharedNetworkCallbacks.sharedCallback));
        // Removing the last request must unregister the shared callback and clear the registered
        // flag.
        new MatchSequence(4, second, cm).invoke();
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(SharedNetworkCallbacks.sharedCallback));
        assertFalse(SharedNetworkCallbacks.registered);
    }
}
