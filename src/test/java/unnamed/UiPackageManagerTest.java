/*
 * Drives the UI package update flow end to end in a Robolectric process. A local server returns a
 * signed manifest and a zip; a check downloads, verifies and stages it into versionsDir, the
 * WebView's request for index.html activates the staged version, and the page reporting that it is
 * ready makes that version permanent. A version that is never confirmed is rolled back at the next
 * launch or after a timeout, and bad packages are refused with the message shown to the user. Each
 * test gets a fresh server, the installed test signer and a launched activity; check() polls the
 * main looper because the work finishes off the main thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import graphics.simon.dearcalories.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.AppProcess;
import standin.StubServer;
import standin.TestSigner;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UiPackageManagerTest {
    /**
     * Used as the manifest's versionCode, the name of the extracted directory and the value stored
     * in the preferences.
     */
    private static final int VERSION = 1000001500;
    /**
     * References local resources under the package, as validation requires, so css/x.css must be
     * in every zip that should pass.
     */
    private static final String INDEX = "<script src=\"/shared-ui/app.js?v=2\"></script><link href=\"/assets/css/x.css\">";

    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = StubServer.start();
        TestSigner.install(RuntimeEnvironment.getApplication());
        activity = AppProcess.launch().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Every REQUIRED_FILES entry gets placeholder content, then index.html and css/x.css are
     * added; LinkedHashMap keeps that order in the zip.
     */
    private static Map<String, String> files(String index) {
        Map<String, String> files = new LinkedHashMap<>();
        for (String name : UiPackageManager.REQUIRED_FILES) {
            files.put(name, "/* " + name + " */");
        }
        files.put("index.html", index);
        files.put("css/x.css", "body{}");
        return files;
    }

    private static byte[] zip(Map<String, String> files) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources writes the zip's central directory before the
        // bytes are taken.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** Serves the manifest and the zip; the checksum is taken over hashed and the signature over signed. */
    private void serve(byte[] zip, byte[] hashed, byte[] signed) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Lowercase hex with two digits per byte, so a byte 0x0a becomes "0a" and the string
        // always has 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(hashed)) {
            hex.append(String.format("%02x", b));
        }
        // The signature is base64 with no line breaks over the signed bytes, and url must match
        // the zip path served below.
        JSONObject manifest = new JSONObject().put("versionCode", VERSION).put("versionName", "1.1.1500")
                .put("url", "https://ui.example/android/ui/ui-1500.zip").put("sha256", hex)
                .put("signature", Base64.encodeToString(TestSigner.sign(signed), Base64.NO_WRAP))
                .put("signatureAlgorithm", "SHA256withECDSA").put("bridgeVersion", 1);
        server.respond("ui.example", "/android/ui/manifest.json", 200, "application/json", manifest.toString().getBytes(StandardCharsets.UTF_8));
        server.respond("ui.example", "/android/ui/ui-1500.zip", 200, "application/zip", zip);
    }

    private void serve(byte[] zip) throws Exception {
        // The normal case: both the checksum and the signature cover the zip itself.
        serve(zip, zip, zip);
    }

    /** Starts a check and runs the main looper until it has finished. */
    private UiPackageManager check(boolean force) throws Exception {
        UiPackageManager manager = activity.getUiPackageManager();
        manager.checkForUpdates(force);
        // Polls for up to 20 seconds: idling the main looper runs posted results, and the short
        // sleep lets background work go on; the assertion fails if the check is still running.
        long deadline = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (manager.checking && System.currentTimeMillis() < deadline);
        assertFalse(manager.checking);
        return manager;
    }

    /**
     * Builds a minimal main-frame GET for index.html and passes it to the activity's
     * WebViewClient, as the WebView would.
     */
    private WebResourceResponse requestIndex() {
        Uri url = Uri.parse("https://webapp.example/shared-ui/index.html");
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return url; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        return shadowOf(activity.binding.webView).getWebViewClient().shouldInterceptRequest(activity.binding.webView, request);
    }

    /**
     * Stages a good package and then requests index.html to activate it; afterwards active_version
     * and pending_version both hold VERSION and previous_version is stored empty.
     */
    private UiPackageManager stageAndActivate() throws Exception {
        serve(zip(files(INDEX)));
        UiPackageManager manager = check(false);
        WebResourceResponse response = requestIndex();
        assertEquals(INDEX, new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(String.valueOf(VERSION), manager.prefs.getString("active_version", null));
        assertEquals(String.valueOf(VERSION), manager.prefs.getString("pending_version", null));
        assertEquals("", manager.prefs.getString("previous_version", null));
        return manager;
    }

    @Test
    public void startChecksQuietlyStagingTheNewerPackageAndFindingTheUpdate() throws Exception {
        serve(zip(files(INDEX)));
        // The launch also checks for an app update, so update.json is served too, and the status
        // has to report that update as available.
        JSONObject update = new JSONObject().put("versionCode", VERSION).put("versionName", "1.1.1500")
                .put("apkUrl", "https://fooddiary.example/android/FoodDiary.apk").put("sha256", "");
        server.respond("fooddiary.example", "/android/update.json", 200, "application/json", update.toString().getBytes(StandardCharsets.UTF_8));
        // A new launch runs the quiet start check; the status already shows the staged version,
        // and no toast appears.
        JSONObject status = new JSONObject(AppProcess.launch().get().jsBridge.getStatus());
        assertEquals(VERSION, status.getJSONObject("uiPackage").getInt("readyVersionCode"));
        assertTrue(status.getJSONObject("update").getBoolean("available"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void newerPackageIsDownloadedVerifiedAndStaged() throws Exception {
        // The launch in setUp may already have made requests, so later request indexes are counted
        // from this point.
        int started = server.received().size();
        byte[] archive = zip(files(INDEX));
        serve(archive);
        UiPackageManager manager = check(false);

        assertEquals("", manager.lastError);
        assertEquals(String.valueOf(VERSION), manager.prefs.getString("staged_version", null));
        // The package is extracted under versionsDir/VERSION with index.html unchanged and its
        // manifest readable.
        File dir = new File(manager.versionsDir, String.valueOf(VERSION));
        assertEquals(INDEX, new String(java.nio.file.Files.readAllBytes(new File(dir, "index.html").toPath()), StandardCharsets.UTF_8));
        assertEquals(VERSION, UiPackageManager.readManifest(dir).versionCode);
        JSONObject status = manager.buildStatusJson();
        assertTrue(status.getBoolean("readyToReload"));
        // Staging alone does not switch the UI being served; the source stays bundled until
        // index.html is requested.
        assertEquals("bundled", status.getString("source"));
        // The page is told by evaluated JavaScript that dispatches the status event with
        // readyVersionCode.
        String event = shadowOf(activity.binding.webView).getLastEvaluatedJavascript();
        assertTrue(event, event.contains("dearcalories:ui-package-status") && event.contains("\"readyVersionCode\":" + VERSION));
        List<StubServer.Received> requests = server.received();
        assertEquals(started + 2, requests.size());
        assertEquals("ui.example", requests.get(started).host);
        assertEquals("/android/ui/manifest.json", requests.get(started).path);
        // The manifest request carries a t= query.
        assertTrue(requests.get(started).query.startsWith("t="));
        assertEquals("/android/ui/ui-1500.zip", requests.get(started + 1).path);
        // An empty cacheDir shows that the temporary download was removed after staging.
        assertEquals(0, manager.cacheDir.list().length);

        // The same version again is not downloaded; a forced check says it is ready to reload.
        check(true);
        // Only the manifest is fetched again; the zip for a version already staged is not
        // downloaded a second time.
        assertEquals(started + 3, server.received().size());
        assertEquals("UI 1.1.1500 ist zum Neuladen bereit.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badPackagesAreRefusedWithTheirMessage() throws Exception {
        byte[] good = zip(files(INDEX));
        Map<String, String> escaping = files(INDEX);
        escaping.put("../escape.js", "x");
        byte[] escapingZip = zip(escaping);
        byte[] noLocalZip = zip(files("<html><script src=\"https://cdn.example/a.js\"></script></html>"));
        Map<String, String> missing = files(INDEX);
        missing.remove("css/x.css");
        byte[] missingZip = zip(missing);
        // Each row gives the zip served, the bytes hashed, the bytes signed and the expected
        // message: wrong signed bytes, wrong hashed bytes, an entry path containing "..", an index
        // with no local references, and a missing referenced stylesheet.
        Object[][] cases = {
                {good, good, "x".getBytes(), "Die Signatur des UI-Pakets ist ungültig."},
                {good, "x".getBytes(), good, "Die Prüfsumme des UI-Pakets stimmt nicht."},
                {escapingZip, escapingZip, escapingZip, "Unsicherer Dateipfad im UI-Paket."},
                {noLocalZip, noLocalZip, noLocalZip, "Das UI-Paket enthält keine lokalen Ressourcenverweise."},
                {missingZip, missingZip, missingZip, "Die lokale UI-Ressource css/x.css fehlt."},
        };
        for (Object[] c : cases) {
            serve((byte[]) c[0], (byte[]) c[1], (byte[]) c[2]);
            // check(true) makes each case run a full check even though the version number stays
            // the same.
            UiPackageManager manager = check(true);
            assertEquals(c[3], manager.lastError);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // A refused package leaves nothing staged and both directories empty.
            assertNull(manager.prefs.getString("staged_version", null));
            assertEquals(0, manager.versionsDir.list().length);
            assertEquals(0, manager.cacheDir.list().length);
        }
    }

    @Test
    public void stagedPackageIsActivatedByIndexAndConfirmedByThePage() throws Exception {
        UiPackageManager manager = stageAndActivate();
        // Activation consumes staged_version, and the status stays pending until the page
        // confirms.
        assertNull(manager.prefs.getString("staged_version", null));
        assertTrue(manager.buildStatusJson().getBoolean("pending"));

        // The page reports it is ready through the bridge; idling runs the posted confirmation,
        // which records the version, clears pending and drops the watchdog.
        activity.jsBridge.notifyUiFrontendReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(VERSION), manager.prefs.getString("last_confirmed_version", null));
        assertFalse(manager.hasPendingVersion());
        assertNull(activity.rollbackWatchdog);
        // Confirmed: neither the watchdog nor the next start rolls it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // The next launch serves the downloaded package instead of the bundled one.
        UiPackageManager next = AppProcess.launch().get().getUiPackageManager();
        assertEquals("downloaded", next.buildStatusJson().getString("source"));
        assertEquals(String.valueOf(VERSION), next.prefs.getString("active_version", null));
    }

    @Test
    public void unconfirmedPackageIsRolledBackAtTheNextStart() throws Exception {
        UiPackageManager manager = stageAndActivate();
        // An extra version directory and a leftover staging directory, both expected to be removed
        // by the rollback.
        File stray = new File(manager.versionsDir, "1000001400");
        File staging = new File(manager.versionsDir, ".staging-1-2");
        assertTrue(stray.mkdirs() && staging.mkdirs());

        // The next start's quiet check finds no package to stage again.
        server.respond("ui.example", "/android/ui/manifest.json", 404, "text/plain", new byte[0]);
        UiPackageManager next = AppProcess.launch().get().getUiPackageManager();
        // The rollback clears the active version, records its reason, empties versionsDir
        // including the extra directories, and falls back to bundled.
        assertNull(next.prefs.getString("active_version", null));
        assertFalse(next.hasPendingVersion());
        assertEquals("Das letzte UI-Paket wurde vor dem erfolgreichen Start beendet.", next.prefs.getString("last_rollback_reason", null));
        assertEquals(0, next.versionsDir.list().length);
        assertEquals("bundled", next.buildStatusJson().getString("source"));
    }

    @Test
    public void unconfirmedPackageIsRolledBackAfterTwentySeconds() throws Exception {
        UiPackageManager manager = stageAndActivate();
        // 21 seconds passes the 20-second window, so the watchdog clears the active version, sets
        // lastError and deletes the version directory.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertNull(manager.prefs.getString("active_version", null));
        assertFalse(manager.hasPendingVersion());
        assertEquals("Das neue UI-Paket hat den Start nicht rechtzeitig bestätigt.", manager.lastError);
        assertFalse(new File(manager.versionsDir, String.valueOf(VERSION)).exists());
    }
}
