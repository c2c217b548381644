/*
 * Robolectric tests that launch MainActivity and drive its WebView shell through the hooks the
 * platform would call: request interception and navigation on the web view client, permission and
 * file-chooser requests on the chrome client, and the JavaScript bridge methods the page calls.
 * start() stores the activity and its WebView shadow in fields that every helper reads, so each
 * test calls it first. Delayed behaviour, such as the intro hide and posted scripts, is reached by
 * idling the paused main looper. UI package state is set up by writing a version directory and the
 * ui_packages_v1 preferences directly, then reading back what the client serves.
 */
package graphics.simon.dearcalories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.core.view.WindowCompat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.Job;

import standin.AppProcess;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ActivityAction;
import unnamed.AppWebViewClient;
import unnamed.MainWebChromeClient;
import unnamed.UiPackageManifest;

/** The app shell started as MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * URL of the local UI page; every served or navigated URL below is compared against this host
     * and path.
     */
    private static final String LOCAL = "https://webapp.example/shared-ui/index.html";

    /**
     * Set by start() and null until then; the helpers dereference both fields without checks.
     */
    private MainActivity activity;
    private ShadowWebView web;

    /**
     * Launches the activity through AppProcess and caches the shadow of the binding's WebView, so
     * client(), chrome() and serve() see the same instance.
     */
    private MainActivity start() {
        activity = AppProcess.launch().get();
        web = shadowOf(activity.binding.webView);
        return activity;
    }

    /**
     * Casts the installed client back to the app's type so its hooks can be called directly; a
     * different client class would fail here with ClassCastException.
     */
    private AppWebViewClient client() {
        return (AppWebViewClient) web.getWebViewClient();
    }

    private MainWebChromeClient chrome() {
        return (MainWebChromeClient) web.getWebChromeClient();
    }

    /**
     * Advances the paused main looper by the given time, running every delayed post whose deadline
     * falls inside it; idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Minimal main-frame GET with a gesture and no headers; only getUrl differs between calls,
     * which is all the client's URL decisions read.
     */
    private static WebResourceRequest request(String url) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Returns the intercepted body as UTF-8 text: null means the client declined, so the WebView
     * would use the network, and "" means a response with no data stream, as the path-escape case
     * below expects.
     */
    private String serve(String url) throws Exception {
        WebResourceResponse response = client().shouldInterceptRequest(activity.binding.webView, request(url));
        if (response == null) {
            return null;
        }
        return response.getData() == null ? "" : new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A complete downloaded UI package newer than the bundled one, made active. */
    private void installActivePackage(String version, String index) throws Exception {
        File dir = new File(activity.getUiPackageManager().versionsDir, version);
        dir.mkdirs();
        // Each asset gets a body naming itself, so a served file can be traced to this directory,
        // as the app.js check does.
        for (String name : new String[]{"style.css", "app.js", "app-shell.js", "native-bridge.js"}) {
            Files.writeString(new File(dir, name).toPath(), "/* " + name + " */");
        }
        Files.writeString(new File(dir, "index.html").toPath(), index);
        // The manifest carries the same version number as the directory name, parsed from the one
        // string.
        UiPackageManifest manifest = new UiPackageManifest(Integer.parseInt(version), "2.0", "https://ui.example/p.zip", "00", "c2ln", "SHA256withECDSA", 1);
        Files.writeString(new File(dir, ".dearcalories-ui.json").toPath(), manifest.toJson().toString());
        // commit() writes synchronously, so the active version is stored before the next served
        // request reads the preferences.
        packagePrefs().edit().putString("active_version", version).commit();
    }

    private SharedPreferences packagePrefs() {
        return activity.getSharedPreferences("ui_packages_v1", 0);
    }

    /**
     * Camera-only page request whose grant and deny just record the decision; answer stays null
     * while the chrome client has not decided.
     */
    private static final class PageCameraRequest extends PermissionRequest {
        final Uri origin;
        String answer;

        PageCameraRequest(String origin) { this.origin = Uri.parse(origin); }
        @Override public Uri getOrigin() { return origin; }
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
        @Override public void grant(String[] resources) { answer = "grant"; }
        @Override public void deny() { answer = "deny"; }
    }

    /**
     * Chooser parameters with one accept type and a capture flag; createIntent returns null, so
     * the intents checked below come from the chrome client itself.
     */
    private static WebChromeClient.FileChooserParams chooserParams(String accept, boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{accept}; }
            @Override public boolean isCaptureEnabled() { return capture; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    @Test
    public void startLoadsLocalUiWithBridgeAndHidesIntro() {
        start();
        assertEquals(LOCAL, web.getLastLoadedUrl());
        assertSame(activity.jsBridge, web.getJavascriptInterface("AndroidBridge"));
        assertNotNull(client());
        assertNotNull(chrome());
        assertTrue(activity.binding.webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, activity.binding.intro.getVisibility());
        // The intro is still visible at 1000 ms and gone by 1850 ms, so its timed hide finishes
        // inside that window.
        idle(1000);
        assertEquals(View.VISIBLE, activity.binding.intro.getVisibility());
        idle(850);
        assertEquals(View.GONE, activity.binding.intro.getVisibility());
    }

    @Test
    public void servesUiFromBundleThenActivePackageElseNetwork() throws Exception {
        start();
        // Paths are relative to the module directory, so the bundled asset on disk is the expected
        // body.
        String bundled = Files.readString(Path.of("src/main/assets/shared-ui/index.html"));
        assertEquals(bundled, serve(LOCAL));
        // An /assets/ path on the app host is answered from the shared-ui bundle folder.
        assertEquals(Files.readString(Path.of("src/main/assets/shared-ui/style.css")), serve("https://webapp.example/assets/style.css"));
        // Plain http and foreign hosts are not intercepted and return null.
        assertNull(serve("http://webapp.example/shared-ui/index.html"));
        assertNull(serve("https://other.example/shared-ui/index.html"));

        // Once a package is active, the same URLs are answered from its directory instead of the
        // bundle.
        installActivePackage("1000002000", "<html>package</html>");
        assertEquals("<html>package</html>", serve(LOCAL));
        assertEquals("/* app.js */", serve("https://webapp.example/assets/app.js"));
        // A path climbing out with ../ gets an empty response rather than null, so it neither
        // returns the preferences file nor falls through to the network.
        assertEquals("", serve("https://webapp.example/shared-ui/../../shared_prefs/ui_packages_v1.xml"));
    }

    @Test
    public void pageCallbacksKeepUrlOverlayAndPostNativeReady() {
        start();
        WebView view = activity.binding.webView;
        // A foreign page start records its URL and shows the overlay; starting the local URL hides
        // it again.
        client().onPageStarted(view, "https://other.example/page", null);
        assertEquals("https://other.example/page", activity.lastUrl);
        assertEquals(View.VISIBLE, activity.binding.overlay.getVisibility());
        client().onPageStarted(view, LOCAL, null);
        assertEquals(View.GONE, activity.binding.overlay.getVisibility());
        client().onPageFinished(view, LOCAL);
        assertEquals(LOCAL, activity.lastUrl);
        // The native-ready event is posted rather than evaluated inline, so the looper must run
        // before the last evaluated script contains it.
        idle(0);
        assertTrue(web.getLastEvaluatedJavascript().contains("\"dearcalories:native-ready\""));
    }

    @Test
    public void rootLinkReloadsLocalUiAndForeignLinkOpensApp() {
        start();
        WebView view = activity.binding.webView;
        // Loading about:blank first makes the reload of LOCAL visible as a new last-loaded URL.
        view.loadUrl("about:blank");
        assertTrue(client().shouldOverrideUrlLoading(view, request("https://webapp.example/index.php")));
        assertEquals(LOCAL, web.getLastLoadedUrl());
        // The root-link reload starts another startup generation, leaving the count at 2.
        assertEquals(2, activity.startupGeneration);
        // Pages under /shared-ui/ on the app host load in place and return false.
        assertFalse(client().shouldOverrideUrlLoading(view, request("https://webapp.example/shared-ui/diary.html")));
        assertTrue(client().shouldOverrideUrlLoading(view, request("https://shop.example/item")));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://shop.example/item"), opened.getData());
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // market: link still returning true shows that an unresolvable external link is consumed
        // without a crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(view, request("market://details?id=shop")));
    }

    @Test
    public void cameraOnlyForOwnHostAfterRuntimePermission() {
        start();
        PageCameraRequest foreign = new PageCameraRequest("https://other.example");
        chrome().onPermissionRequest(foreign);
        // Requests from other origins are denied at once.
        assertEquals("deny", foreign.answer);

        assertFalse(activity.jsBridge.hasCameraPermission());
        PageCameraRequest own = new PageCameraRequest("https://webapp.example");
        chrome().onPermissionRequest(own);
        // Without the runtime permission, the own-host request is held unanswered while the
        // activity asks for CAMERA.
        assertNull(own.answer);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Replaying the result with 0, PERMISSION_GRANTED, releases the held request with a grant.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals("grant", own.answer);
        assertTrue(activity.jsBridge.hasCameraPermission());
    }

    @Test
    public void fileChooserAnswersCameraPhotoAndCancel() {
        start();
        // The permission is granted first, so the capture request leads straight to a started
        // activity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<Uri[]> answers = new ArrayList<>();
        WebView view = activity.binding.webView;

        assertTrue(chrome().onShowFileChooser(view, answers::add, chooserParams("image/*", true)));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo target is a content URI under the app's own authority, which the camera result
        // later hands back.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("content", photo.getScheme());
        assertEquals("graphics.simon.dearcalories.files", photo.getAuthority());
        // RESULT_OK with no data still answers the callback with the photo URI chosen before
        // launch.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answers.get(0));

        // Without capture, the chrome client wraps a picker in ACTION_CHOOSER.
        assertTrue(chrome().onShowFileChooser(view, answers::add, chooserParams("application/pdf", false)));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // Cancelling answers the callback with null and clears the stored callback, so a later
        // chooser does not reuse it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
        assertNull(activity.filePathCallback);
    }

    @Test
    public void statusJsonCombinesStateAppInfoUpdateAndUiPackage() throws Exception {
        start();
        // getStatus returns JSON text; one field is checked from each source it combines.
        JSONObject status = new JSONObject(activity.jsBridge.getStatus());
        assertEquals("android", status.getString("platform"));
        assertEquals(1000001420, status.getInt("versionCode"));
        assertEquals(1, status.getInt("healthConnectStatus"));
        assertFalse(status.getBoolean("connected"));
        assertFalse(status.getJSONObject("update").getBoolean("available"));
        // With no downloaded package active, the UI package source is reported as bundled.
        assertEquals("bundled", status.getJSONObject("uiPackage").getString("source"));
        assertEquals(LOCAL, new JSONObject(activity.jsBridge.getDiagnosticStatus()).getString("localAppUrl"));
    }

    @Test
    public void themeModeSetsBarColourAndUnknownModeIsLight() {
        start();
        Window window = activity.getWindow();
        activity.jsBridge.setThemeMode("DARK", "#112233", "#ffffff");
        // The hex colour #112233 becomes the opaque ARGB value 0xFF112233.
        assertEquals(0xFF112233, window.getStatusBarColor());
        assertFalse(WindowCompat.getInsetsController(window, window.getDecorView()).isAppearanceLightStatusBars());
        // An unknown mode and an unparsable colour keep the previous bar colour but switch to the
        // light status-bar appearance.
        activity.jsBridge.setThemeMode("sepia", "no colour", "");
        assertEquals(0xFF112233, window.getStatusBarColor());
        assertTrue(WindowCompat.getInsetsController(window, window.getDecorView()).isAppearanceLightStatusBars());
    }

    @Test
    public void clearAppCacheClearsAndReloads() {
        start();
        activity.jsBridge.clearAppCache();
        // The cache is cleared including disk files, then the page reloads exactly once.
        assertTrue(web.wasClearCacheCalled());
        assertTrue(web.didClearCacheIncludeDiskFiles());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void readySignalsHideIntroAndConfirmNewPackage() throws Exception {
        start();
        // The bootstrap signal hides the intro within 300 ms, well before the timed hide at
        // startup.
        activity.jsBridge.notifyBootstrapReady();
        idle(300);
        assertEquals(View.GONE, activity.binding.intro.getVisibility());

        installActivePackage("1000002000", "<html>package</html>");
        // Marking the active version as pending makes it an update that the frontend still has to
        // confirm.
        packagePrefs().edit().putString("pending_version", "1000002000").commit();
        activity.showStartupOverlay();
        // Action code 4 is the step that starts the rollback watchdog, checked just below.
        new ActivityAction(4, activity).run();
        Job watchdog = activity.rollbackWatchdog;
        assertNotNull(watchdog);
        // Frontend ready cancels and clears the watchdog, hides the intro, and moves
        // pending_version to last_confirmed_version.
        activity.jsBridge.notifyUiFrontendReady();
        assertEquals(View.GONE, activity.binding.intro.getVisibility());
        assertTrue(watchdog.isCancelled());
        assertNull(activity.rollbackWatchdog);
        assertEquals("1000002000", packagePrefs().getString("last_confirmed_version", null));
        assertNull(packagePrefs().getString("pending_version", null));
    }
}
