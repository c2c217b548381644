/*
 * Hosts a WebView whose page comes from a fixed https origin, with /shared-ui/ and /assets/ mapped
 * to one AssetCache through a WebRouteTable, and links that page to native features. onCreate
 * registers the result launchers, builds the UI package, update and health managers, sets up the
 * WebView and exposes WebBridge as AndroidBridge before the first load. The launcher callbacks
 * answer a waiting WebView request or the page itself through bridge events. Each startup overlay
 * is tied to a value of startupGeneration, so a delayed hide left over from an earlier start does
 * nothing.
 */
package graphics.simon.dearcalories;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.health.connect.client.PermissionController;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import org.json.JSONObject;

import unnamed.ActivityBinding;
import unnamed.AppWebViewClient;
import unnamed.AssetCache;
import unnamed.HealthSyncManager;
import unnamed.LifecycleBinding;
import unnamed.MainScopeContext;
import unnamed.MainWebChromeClient;
import unnamed.UiPackageManager;
import unnamed.UiRollbackCoroutineKt;
import unnamed.UpdateManager;
import unnamed.WebBridge;
import unnamed.WebRoute;
import unnamed.WebRouteTable;

/** Hosts the web UI: serves it locally, joins the JavaScript bridge and the managers. */
public class MainActivity extends ComponentActivity {
    private static final String HOST = "webapp.example";
    /**
     * This URL lies under HOST and /shared-ui/, so isSharedUiUrl accepts it and the route table
     * below maps it to the AssetCache.
     */
    private static final String LOCAL_UI_URL = "https://" + HOST + "/shared-ui/index.html";

    public ActivityBinding binding;
    public WebBridge jsBridge;
    public UpdateManager updateManager;
    public LifecycleBinding scope;
    /**
     * Volatile so a write on one thread is seen by reads on another; it starts empty rather than
     * null.
     */
    public volatile String lastUrl = "";
    /** Startup generation: delayed overlay and rollback tasks act only while it is unchanged. */
    public int startupGeneration;
    /** Rollback watchdog of a newly activated UI package, cancelled when the UI confirms its start. */
    public Job rollbackWatchdog;
    /**
     * A page's camera request that waits for the system permission answer; onCameraPermission
     * takes and clears it, so it is granted or denied only once.
     */
    public PermissionRequest pendingPermissionRequest;
    public ActivityResultLauncher<String> cameraPermissionLauncher;
    public ActivityResultLauncher<Intent> fileChooserLauncher;
    /**
     * The page's pending chooser callback and the photo target offered with it; onFileChosen
     * clears both before it answers.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public Uri cameraPhotoUri;
    private UiPackageManager uiPackageManager;
    private HealthSyncManager healthSyncManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        scope = new LifecycleBinding(getLifecycle(), new MainScopeContext());
        getLifecycle().addObserver(scope);
        // Launchers have to be registered here, before the activity reaches STARTED; registering
        // them later throws IllegalStateException.
        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraPermission);
        fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFileChosen);
        // Kept local and handed only to WebBridge; the answer arrives in onHealthPermissions as
        // the set of granted permissions.
        ActivityResultLauncher<Set<String>> healthPermissions = registerForActivityResult(
                PermissionController.createRequestPermissionResultContract(), this::onHealthPermissions);

        // The scope must exist before the managers and the bridge, which all receive it.
        uiPackageManager = new UiPackageManager(this, scope);
        updateManager = new UpdateManager(this, scope);
        healthSyncManager = new HealthSyncManager(this);

        WebView webView = binding.webView;
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for AndroidBridge calls, and DOM storage for the page's local
        // storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        AssetCache cache = new AssetCache(this, uiPackageManager);
        // Both prefixes share one cache, so pages and assets come from the same active package or
        // bundled copy.
        WebRouteTable routes = new WebRouteTable(List.of(new WebRoute(HOST, "/shared-ui/", cache), new WebRoute(HOST, "/assets/", cache)));
        webView.setWebViewClient(new AppWebViewClient(this, routes, HOST));
        webView.setWebChromeClient(new MainWebChromeClient(this, HOST));
        jsBridge = new WebBridge(this, webView, scope, healthSyncManager, healthPermissions);
        // An interface added with addJavascriptInterface appears on the next page load, which is
        // why it is added before loadUrl.
        webView.addJavascriptInterface(jsBridge, "AndroidBridge");
        // Back steps through the WebView history first and closes the activity only when there is
        // nothing to go back to.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // The overlay is shown before loading, so the first generation covers the page's boot.
        showStartupOverlay();
        webView.loadUrl(LOCAL_UI_URL);
        // The startup checks pass false, while ActivityAction and BridgeAction call the same
        // methods with true.
        uiPackageManager.checkForUpdates(false);
        updateManager.checkForUpdate(false);
    }

    /** Back from the unknown-sources settings: install the APK that waits for it. */
    @Override
    protected void onResume() {
        super.onResume();
        if (updateManager != null) {
            updateManager.installDownloadedApk();
        }
    }

    private void onCameraPermission(Boolean granted) {
        // The pending request is read and cleared first, so a repeated result cannot grant or deny
        // it twice.
        PermissionRequest request = pendingPermissionRequest;
        pendingPermissionRequest = null;
        if (request != null) {
            if (granted) {
                request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
            } else {
                request.deny();
            }
        }
        // The page hears the outcome even when no WebView request was waiting, as when
        // ActivityAction mode 3 started the dialog itself.
        jsBridge.postEvent("dearcalories:camera-permission", new JSONObject(Map.of("granted", granted)));
    }

    /** Answers the page's file chooser: the picked items, else the camera photo; null when cancelled. */
    private void onFileChosen(ActivityResult result) {
        // Both fields are taken and cleared before the early return, so a late result can never
        // reach an old callback.
        ValueCallback<Uri[]> callback = filePathCallback;
        Uri cameraUri = cameraPhotoUri;
        filePathCallback = null;
        cameraPhotoUri = null;
        if (callback == null) {
            return;
        }
        Uri[] uris = null;
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // Several picks arrive as ClipData and a single pick as getData; for example, three
            // selected images give an array of three URIs in clip order.
            ClipData clip = data != null ? data.getClipData() : null;
            if (clip != null && clip.getItemCount() > 0) {
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clip.getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                uris = new Uri[]{data.getData()};
            } else if (cameraUri != null) {
                uris = new Uri[]{cameraUri};
            }
        }
        // The callback is invoked on every path, with null for a non-OK result, because WebView
        // waits for this answer before it opens another chooser.
        callback.onReceiveValue(uris);
    }

    /** Health Connect answered: with the steps permission the hourly sync is scheduled. */
    private void onHealthPermissions(Set<String> granted) {
        // Only the steps read permission decides the outcome; other granted permissions make no
        // difference here.
        boolean ok = granted.contains(HealthSyncManager.Companion.getREAD_STEPS_PERMISSION());
        if (ok) {
            healthSyncManager.scheduleSync();
        }
        // A message goes to the page only when the permission is missing; the result and the code
        // argument travel through postHealthStatus.
        WebBridge.postHealthStatus(jsBridge, ok, ok ? null : "Die Berechtigung zum Lesen der Schritte fehlt.", ok ? 1 : 9);
    }

    /**
     * While updateManager is unset this throws Kotlin's uninitialized-property exception, as a
     * lateinit read would; BridgeAction mode 3 relies on this getter.
     */
    public UpdateManager getUpdateManager() {
        if (updateManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("updateManager");
            throw null;
        }
        return updateManager;
    }

    public UiPackageManager getUiPackageManager() {
        if (uiPackageManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("uiPackageManager");
            throw null;
        }
        return uiPackageManager;
    }

    /**
     * Delegates to getUiPackageManager, so it throws in the same way while the manager is unset.
     */
    public JSONObject getUiPackageStatus() {
        return getUiPackageManager().buildStatusJson();
    }

    public void showToast(String message) {
        // Posted to the UI thread because a Toast needs a Looper thread; runOnUiThread runs the
        // code at once when it is already there.
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }

    /** Shows the startup overlay for a new generation and hides it after the delay. */
    public void showStartupOverlay() {
        // The pre-increment gives each call a new generation. For example, a second call makes it
        // 2, so a delayed hide that captured 1 finds 2 and returns.
        int generation = ++startupGeneration;
        binding.intro.setVisibility(View.VISIBLE);
        // The delayed hide runs in scope and carries the generation captured above.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, continuation) ->
                UiRollbackCoroutineKt.hideStartupOverlayAfterDelay(this, generation, (Continuation) continuation));
    }

    public static void hideStartupOverlay(int generation, MainActivity activity) {
        // A hide for an older generation is ignored, so a newer overlay stays up.
        if (generation != activity.startupGeneration) {
            return;
        }
        activity.binding.intro.setVisibility(View.GONE);
    }

    public static boolean isSharedUiUrl(String url) {
        if (url == null) {
            return false;
        }
        // For example, scheme https, host HOST and path /shared-ui/a.js passes, while the same
        // path over http, or /assets/a.js, fails; a URL without a path also fails.
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "https".equals(uri.getScheme()) && HOST.equals(uri.getHost()) && path != null && path.startsWith("/shared-ui/");
    }
}
