/*
 * Exercises health sync and secure storage through the WebBridge that MainActivity installs. setUp
 * puts FakeAndroidKeyStore first among the security providers, clears SecureStorage's static state
 * and FakeHealthConnect, starts a StubServer that accepts step uploads, and then launches the
 * activity. Tests call bridge methods, let work run, and read results from three places: events
 * dispatched into the WebView (awaitEvent), requests the server received (uploads), and the single
 * unique WorkManager job named WORK (syncWork). Permission grants go through the activity's result
 * dispatch in connectWithPermission, which most sync tests need before anything can upload.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.health.connect.client.HealthConnectClient;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import graphics.simon.dearcalories.MainActivity;
import graphics.simon.dearcalories.StepSyncWorker;

import java.security.Security;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import standin.AppProcess;
import standin.FakeAndroidKeyStore;
import standin.FakeHealthConnect;
import standin.StubServer;

/** Health sync and secure storage, from the WebBridge that MainActivity installs. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(instrumentedPackages = "androidx.health.connect.client", shadows = FakeHealthConnect.class)
public class HealthSyncTest {
    /**
     * The only permission the connect request is expected to ask for.
     */
    private static final String STEPS = "android.permission.health.READ_STEPS";
    /**
     * Unique work name under which the periodic sync is enqueued, updated and cancelled.
     */
    private static final String WORK = "dearcalories-health-sync";

    private MainActivity activity;
    private WebBridge bridge;
    private StubServer server;

    @Before
    public void setUp() {
        // Swaps the registered key store provider for FakeAndroidKeyStore at the highest priority,
        // so encrypted preferences get their keys from it.
        Security.removeProvider("AndroidKeyStore");
        Security.insertProviderAt(new FakeAndroidKeyStore(), 1);
        // SecureStorage keeps the opened preferences and the last error in static fields; both are
        // cleared so a test never starts with what an earlier one left behind.
        SecureStorage.securePrefs = null;
        SecureStorage.lastErrorMessage = null;
        FakeHealthConnect.reset();
        server = StubServer.start();
        // Default answer is 200; the scheduling test later replaces it with 500 and 401 to check
        // the worker's result.
        server.respond("fooddiary.example", "/android/steps", 200, "application/json", "{}".getBytes(UTF_8));
        activity = AppProcess.launch().get();
        bridge = activity.jsBridge;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Counts only step uploads, ignoring any other request the server sees.
     */
    private List<StubServer.Received> uploads() {
        return server.received().stream().filter(r -> r.path.equals("/android/steps")).toList();
    }

    /** Runs the main looper until the page gets an event of this type, and returns its detail. */
    private JSONObject awaitEvent(String type) throws Exception {
        String prefix = "window.dispatchEvent(new CustomEvent(\"" + type + "\",{detail:";
        // Sync and storage work runs off the main thread and posts back, so this polls up to 500
        // rounds of idling plus a 10 ms sleep, about five seconds, before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(activity.binding.webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                // Evaluating an empty script replaces the last evaluated value, so a later await
                // for the same event type can't match this event a second time.
                activity.binding.webView.evaluateJavascript("", null);
                return new JSONObject(js.substring(prefix.length(), js.length() - 4));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no event " + type);
    }

    private WorkInfo syncWork() throws Exception {
        // Exactly one entry proves that reconnecting updates the unique work instead of adding a
        // second job.
        List<WorkInfo> infos = WorkManager.getInstance(activity).getWorkInfosForUniqueWork(WORK).get();
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    /** Connects from the page and grants the steps permission that the request asks for. */
    private void connectWithPermission() throws Exception {
        bridge.connect("health_connect", "tok-1");
        // The grant is recorded in FakeHealthConnect before the result arrives, because the app
        // checks the granted permissions when it handles the answer.
        FakeHealthConnect.permissions.grantPermission(STEPS);
        // Answered through the activity's result dispatch, as Android delivers the permission screen's answer.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{STEPS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        // A status event without an error marks the connection as complete.
        assertFalse(awaitEvent("dearcalories:health-status").has("error"));
    }

    @Test
    public void connectStoresSourceAndTokenEncryptedAndAsksForTheStepsPermission() throws Exception {
        bridge.connect("samsung_health", "tok-1");

        assertEquals(List.of(STEPS), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals("tok-1", SecureStorage.VARIANT_9.getSyncToken(activity));
        assertEquals("samsung_health", SecureStorage.VARIANT_9.getSyncSource(activity));
        String raw = activity.getSharedPreferences("dearcalories_secure", 0).getAll().toString();
        // The raw file must show neither the token, the source nor the key name in plain text, so
        // both keys and values are stored encrypted.
        assertFalse(raw, raw.contains("tok-1") || raw.contains("samsung") || raw.contains("sync_token"));
        assertTrue(bridge.stateJson().getBoolean("connected"));
    }

    @Test
    public void connectReportsABlankTokenAndAMissingKeyStore() throws Exception {
        // A whitespace-only token counts as blank and is refused before anything is stored.
        bridge.connect("health_connect", " ");
        assertEquals("Der Synchronisierungsschl\u00fcssel ist leer.", awaitEvent("dearcalories:health-status").getString("error"));

        // Removing the provider and clearing the cached preferences makes the next connect open
        // storage with no key store available, which must fail and be reported in the status
        // event.
        Security.removeProvider("AndroidKeyStore");
        SecureStorage.securePrefs = null;
        bridge.connect("health_connect", "tok-1");
        JSONObject status = awaitEvent("dearcalories:health-status");
        assertTrue(status.getString("error").startsWith("Die sichere Android-Speicherung ist nicht verf\u00fcgbar."));
        assertFalse(status.getBoolean("secureStorageAvailable"));
        assertFalse(status.getBoolean("connected"));
        assertFalse(status.getString("secureStorageError").isEmpty());
    }

    @Test
    public void disconnectAndClearAccountStateForgetTheAccountAndCancelTheSync() throws Exception {
        connectWithPermission();
        // Granting the permission leaves the periodic sync enqueued.
        assertEquals(WorkInfo.State.ENQUEUED, syncWork().getState());

        bridge.disconnect();
        JSONObject status = awaitEvent("dearcalories:health-status");
        assertFalse(status.getBoolean("connected"));
        // After disconnecting, the source falls back to manual and the enqueued work is cancelled.
        assertEquals("manual", status.getString("source"));
        assertEquals(WorkInfo.State.CANCELLED, syncWork().getState());

        // Read before clearing, so the test can show that clearAccountState produces a different
        // device id.
        String deviceId = SecureStorage.VARIANT_9.getDeviceId(activity);
        assertTrue(bridge.clearAccountState());
        assertNull(SecureStorage.VARIANT_9.getSyncToken(activity));
        assertNotEquals(deviceId, SecureStorage.VARIANT_9.getDeviceId(activity));
    }

    @Test
    public void syncNowUploadsTheDailyTotalsTodayFirstAndUpdatesLastSync() throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        // Today gets 1200 steps from 00:00 to 00:05 and 34 from 00:09 to 00:30, which the upload
        // must sum to 1234.
        FakeHealthConnect.insertSteps(today.atStartOfDay(zone).toInstant(), today.atStartOfDay(zone).plusMinutes(5).toInstant(), 1200);
        FakeHealthConnect.insertSteps(today.atStartOfDay(zone).plusMinutes(9).toInstant(), today.atStartOfDay(zone).plusMinutes(30).toInstant(), 34);
        // This record ends exactly at today's midnight, so all 500 steps belong to yesterday and
        // none to today.
        FakeHealthConnect.insertSteps(today.minusDays(1).atStartOfDay(zone).plusHours(23).toInstant(), today.atStartOfDay(zone).toInstant(), 500);
        connectWithPermission();

        bridge.syncNow();
        JSONObject synced = awaitEvent("dearcalories:health-synced");
        assertTrue(synced.getLong("lastSync") > 0);
        List<StubServer.Received> uploads = uploads();
        assertEquals(1, uploads.size());
        assertEquals("Bearer tok-1", uploads.get(0).headers.get("authorization"));
        JSONObject body = new JSONObject(new String(uploads.get(0).body, UTF_8));
        assertEquals("health_connect", body.getString("source"));
        assertEquals(SecureStorage.VARIANT_9.getDeviceId(activity), body.getString("deviceId"));
        JSONArray days = body.getJSONArray("days");
        // Seven days are sent, today first; days without records are sent with 0 steps.
        assertEquals(7, days.length());
        assertEquals(today.toString(), days.getJSONObject(0).getString("date"));
        assertEquals(1234, days.getJSONObject(0).getLong("steps"));
        assertEquals(today.minusDays(1).toString(), days.getJSONObject(1).getString("date"));
        assertEquals(500, days.getJSONObject(1).getLong("steps"));
        assertEquals(0, days.getJSONObject(2).getLong("steps"));

        bridge.disconnect();
        awaitEvent("dearcalories:health-status");
        // Once disconnected, syncNow reports the not-connected error and the upload count stays at
        // one.
        bridge.syncNow();
        assertEquals("Die automatische Synchronisierung ist nicht verbunden.", awaitEvent("dearcalories:health-synced").getString("error"));
        assertEquals(1, uploads().size());
    }

    @Test
    public void syncNowWithoutTheStepsPermissionUploadsNothing() throws Exception {
        // No grant is delivered here, so the steps permission is missing when syncNow runs.
        bridge.connect("health_connect", "tok-1");
        bridge.syncNow();
        assertEquals("Die Berechtigung zum Lesen der Schritte fehlt.", awaitEvent("dearcalories:health-synced").getString("error"));
        assertTrue(uploads().isEmpty());
    }

    @Test
    public void grantingSchedulesOneHourlyNetworkWorkThatWorkManagerRunsAndUpdates() throws Exception {
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        // Marks the active network as validated so WorkManager treats the CONNECTED constraint as
        // met and runs the periodic work.
        shadowOf(network.getNetworkCapabilities(network.getActiveNetwork())).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        connectWithPermission();
        WorkInfo info = syncWork();
        assertEquals(Duration.ofHours(1).toMillis(), info.getPeriodicityInfo().getRepeatIntervalMillis());
        assertEquals(NetworkType.CONNECTED, info.getConstraints().getRequiredNetworkType());
        // The first periodic run uploads once and then returns to ENQUEUED to wait for the next
        // period.
        await(() -> uploads().size() == 1 && syncWork().getState() == WorkInfo.State.ENQUEUED);

        connectWithPermission();
        // Connecting again updates the existing job, which raises its generation from 0 to 1 and
        // keeps the same id.
        await(() -> syncWork().getGeneration() == 1);
        assertEquals(info.getId(), syncWork().getId());
        server.respond("fooddiary.example", "/android/steps", 500, "text/plain", new byte[0]);
        // A server error (500) asks WorkManager to retry, while 401 ends the run as a failure.
        assertEquals(ListenableWorker.Result.retry(), runWorker(StepSyncWorker.class.getName()));
        server.respond("fooddiary.example", "/android/steps", 401, "text/plain", new byte[0]);
        assertEquals(ListenableWorker.Result.failure(), runWorker(StepSyncWorker.class.getName()));
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Polls up to 2000 rounds of 10 ms, about 20 seconds; the closing assertTrue turns a
        // timeout into a failed test.
        for (int i = 0; i < 2000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private ListenableWorker.Result runWorker(String className) throws Exception {
        Configuration config = WorkManagerImpl.getInstance(activity).getConfiguration();
        // Builds worker parameters by hand from WorkManager's own configuration, executors and
        // factory, with a random id and empty input, so the worker runs once outside the schedule.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), new WorkerParameters.RuntimeExtras(),
                0, 0, config.getExecutor(), Dispatchers.getDefault(), WorkManagerImpl.getInstance(activity).getWorkTaskExecutor(),
                config.getWorkerFactory(), null, null);
        // startWork().get() blocks until the worker returns its Result, which is then compared
        // directly.
        return config.getWorkerFactory().createWorkerWithDefaultFallback(activity, className, params).startWork().get();
    }

    @Test
    public void openHealthSettingsOpensTheSettingsOrTheInstallPage() {
        bridge.openHealthSettings();
        // With the default SDK status the bridge opens the Health Connect settings action.
        assertEquals(HealthConnectClient.Companion.getHealthConnectSettingsAction(), shadowOf(activity).getNextStartedActivity().getAction());

        // When the provider needs an update, the bridge opens the store page for the Health
        // Connect app instead.
        FakeHealthConnect.sdkStatus = HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED;
        bridge.openHealthSettings();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id=com.google.android.apps.healthdata"));
    }

    @Test
    public void legacyPlaintextDataIsMigratedAndTheDeviceIdKept() {
        SharedPreferences legacy = activity.getSharedPreferences("dearcalories_secure", 0);
        // Writes the old plaintext entries, plus a bogus keyset entry, into the secure file, as
        // data from before encryption would look.
        legacy.edit().putString("sync_token", "old-token").putString("sync_source", "samsung_health")
                .putString("device_id", "device-1").putLong("last_sync", 42L)
                .putString("__androidx_security_crypto_encrypted_prefs_key_keyset__", "not a keyset").commit();

        // Reading through VARIANT_9 migrates the old values, so the original token and source come
        // back.
        assertEquals("old-token", SecureStorage.VARIANT_9.getSyncToken(activity));
        assertEquals("samsung_health", SecureStorage.VARIANT_9.getSyncSource(activity));
        assertEquals(42L, SecureStorage.VARIANT_9.getSecurePrefs(activity).getLong("last_sync", 0));
        String raw = legacy.getAll().toString();
        // After migration none of the plaintext values, and not the bogus keyset, remain in the
        // raw file.
        assertFalse(raw, raw.contains("old-token") || raw.contains("device-1") || raw.contains("not a keyset"));
        assertEquals("device-1", SecureStorage.VARIANT_9.getDeviceId(activity));

        // Clearing the separate device file makes getDeviceId fall back to the id in secure
        // storage and write it back into that file.
        activity.getSharedPreferences("dearcalories_device", 0).edit().clear().commit();
        SecureStorage.VARIANT_9.getSecurePrefs(activity).edit().putString("device_id", "device-2").commit();
        assertEquals("device-2", SecureStorage.VARIANT_9.getDeviceId(activity));
        assertEquals("device-2", activity.getSharedPreferences("dearcalories_device", 0).getString("device_id", null));
    }
}
