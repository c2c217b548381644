/*
 * Tests the app update manager: reading update.json from a local server, refusing APK addresses on
 * another host or path, asking for a new login on 401, downloading and checksum-checking the APK,
 * keeping it pending until installs are allowed, and removing old APKs at launch. Calls go through
 * jsBridge as the page would make them, and await() polls the main looper until both checking and
 * downloading have ended. tearDown resets the install permission that one test changes on the
 * package manager shadow.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import graphics.simon.dearcalories.MainActivity;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.AppProcess;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateManagerTest {
    private static final String HOST = "fooddiary.example";
    private static final String APK_URL = "https://fooddiary.example/android/FoodDiary.apk";
    /**
     * Fixed bytes, so a checksum can be computed for them and the saved file compared with them.
     */
    private static final byte[] APK = "apk bytes".getBytes(UTF_8);

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.close();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /**
     * Launches a new app process and updates activity so the later helpers act on it.
     */
    private UpdateManager start() {
        controller = AppProcess.launch();
        activity = controller.get();
        return activity.getUpdateManager();
    }

    /**
     * Serves the update manifest and the APK at their fixed paths; the manifest names the APK
     * address and checksum given here.
     */
    private void serve(int versionCode, String apkUrl, String sha256) throws Exception {
        JSONObject json = new JSONObject().put("versionCode", versionCode).put("versionName", "1.1.1500")
                .put("apkUrl", apkUrl).put("sha256", sha256);
        server.respond(HOST, "/android/update.json", 200, "application/json", json.toString().getBytes(UTF_8));
        server.respond(HOST, "/android/FoodDiary.apk", 200, "application/vnd.android.package-archive", APK);
    }

    /** Runs the main looper until the update manager neither checks nor downloads. */
    private UpdateManager await() throws Exception {
        UpdateManager updater = activity.getUpdateManager();
        // Polls for up to 20 seconds until neither a check nor a download is running, and fails if
        // one still is.
        long deadline = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while ((updater.checking || updater.downloading) && System.currentTimeMillis() < deadline);
        assertFalse(updater.checking || updater.downloading);
        return updater;
    }

    private UpdateManager check() throws Exception {
        activity.jsBridge.checkForUpdate();
        return await();
    }

    @Test
    public void newerVersionIsReportedAvailable() throws Exception {
        serve(1000001500, APK_URL, "");
        start();
        UpdateManager updater = check();
        // A higher versionCode is reported; serving the lower one afterwards leaves
        // availableUpdate null.
        assertEquals(1000001500, updater.availableUpdate.versionCode);
        JSONObject status = updater.statusJson();
        assertTrue(status.getBoolean("available"));
        assertEquals("", status.getString("error"));
        String js = shadowOf(activity.binding.webView).getLastEvaluatedJavascript();
        // The same status object is dispatched to the page as the detail of the update-status
        // event.
        assertTrue(js, js.contains("\"dearcalories:update-status\",{detail:" + status + "}"));

        serve(1000001420, APK_URL, "");
        assertNull(check().availableUpdate);
    }

    @Test
    public void checkRefusesForeignApkAddressesAndAsksForLoginOn401() throws Exception {
        UpdateManager updater = start();
        // Both a different host and a different file name on the right host are refused as an
        // invalid address.
        for (String url : new String[]{"https://other.example/android/FoodDiary.apk", "https://fooddiary.example/android/x.apk"}) {
            serve(1000001500, url, "");
            check();
            assertNull(updater.availableUpdate);
            assertEquals("Ungültige Update-Adresse.", updater.error);
        }
        // A 401 on the manifest maps to the message asking the user to log in again.
        server.respond(HOST, "/android/update.json", 401, "text/plain", new byte[0]);
        check();
        assertEquals("Bitte melde dich in FoodDiary erneut an und versuche das Update noch einmal.", updater.error);
    }

    @Test
    public void downloadIsVerifiedKeptPendingAndInstalled() throws Exception {
        // The served checksum belongs to other bytes, so the download must be refused, deleted and
        // never recorded as pending_apk.
        serve(1000001500, APK_URL, sha256("other".getBytes(UTF_8)));
        UpdateManager updater = start();
        File downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        activity.jsBridge.installUpdate();
        await();
        assertEquals("Die Prüfsumme des Updates stimmt nicht.", updater.error);
        assertEquals(updater.error, ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads.list().length);
        assertNull(updater.prefs.getString("pending_apk", null));

        serve(1000001500, APK_URL, sha256(APK));
        // A fresh check picks up the manifest whose checksum matches APK.
        check();
        // With installs not allowed, the verified APK is kept as pending_apk and the user is sent
        // to the unknown-sources settings.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        activity.jsBridge.installUpdate();
        await();
        assertEquals("", updater.error);
        File apk = new File(updater.prefs.getString("pending_apk", null));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Resuming after the permission is granted installs the pending APK through ACTION_VIEW
        // with a URI from the app's file provider and clears pending_apk.
        controller.pause().resume();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("graphics.simon.dearcalories.files", install.getData().getAuthority());
        assertNull(updater.prefs.getString("pending_apk", null));
    }

    @Test
    public void staleApksAreDeletedButNotThePendingOne() throws Exception {
        // Names of the form DearCalories-<versionCode>.apk are deleted at launch unless one is the
        // pending APK; other names are left alone.
        File downloads = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File stale = new File(downloads, "DearCalories-1000001400.apk");
        File pending = new File(downloads, "DearCalories-1000001500.apk");
        File other = new File(downloads, "other.apk");
        for (File f : new File[]{stale, pending, other}) {
            Files.write(f.toPath(), APK);
        }
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("native_updates", 0);
        // Written before start so the manager finds the pending path when it launches.
        prefs.edit().putString("pending_apk", pending.getAbsolutePath()).commit();
        start();
        assertFalse(stale.exists());
        assertTrue(pending.exists());
        assertTrue(other.exists());
    }

    private static String sha256(byte[] data) throws Exception {
        // Signum 1 makes the digest a non-negative number, and %064x pads it back to 64 hex digits
        // so leading zero bytes are kept.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
    }
}
