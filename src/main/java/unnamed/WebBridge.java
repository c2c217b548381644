/*
 * Exposes methods to the page in a WebView as a JavaScript interface and relays its requests to
 * the activity, secure storage and Health Connect sync. Methods either answer at once, as the
 * status and permission queries do, or hand a task to the activity's UI thread with runOnUiThread.
 * Results travel back through postEvent, which dispatches a named CustomEvent in the page; the
 * static helpers build those payloads from bit masks. Sync state lives in secure preferences under
 * sync_token, sync_source, last_sync and device_id, which stateJson reads and disconnect and
 * clearAccountState edit.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.health.connect.client.HealthConnectClient;

import graphics.simon.dearcalories.MainActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the collaborators passed in by the activity; no field is reassigned after construction.
 */
public final class WebBridge {
    public final MainActivity activity;
    public final WebView webView;
    public final LifecycleBinding appScope;
    public final HealthSyncManager healthSyncManager;
    public final ActivityResultLauncher<Set<String>> healthPermissionLauncher;
    /**
     * Reported to the page as the syncing field of stateJson; this class only reads it.
     */
    public final AtomicBoolean syncing = new AtomicBoolean(false);
    public final SecureStorage secureStorage = new SecureStorage(24);
    public WebBridge(MainActivity mainActivity, WebView web, LifecycleBinding scope, HealthSyncManager syncManager, ActivityResultLauncher<Set<String>> permissionLauncher) {
        activity = mainActivity; webView = web; appScope = scope; healthSyncManager = syncManager; healthPermissionLauncher = permissionLauncher;
    }

    // Bits 2, 4 and 8 of the mask reset idToken, nonce and error to null.
    public static void postGoogleCredentialResult(WebBridge bridge, boolean ok, String idToken, String nonce, String error, int mask) {
        // Any exception, including a checked JSONException from put, is rethrown unchanged through
        // sneakyThrow.
        try {
            // Example: googleSignIn passes mask 6, so bits 2 and 4 clear idToken and nonce while
            // bit 8 is clear and the error survives, giving ok false plus the error text.
            if ((mask & 2) != 0) {
                idToken = null;
            }
            if ((mask & 4) != 0) {
                nonce = null;
            }
            if ((mask & 8) != 0) {
                error = null;
            }
            JSONObject result = new JSONObject();
            result.put("ok", ok);
            // Null or blank strings are left out of the payload rather than sent as empty fields.
            if (idToken != null && !StringsKt.isBlank(idToken)) {
                result.put("idToken", idToken);
            }
            if (nonce != null && !StringsKt.isBlank(nonce)) {
                result.put("nonce", nonce);
            }
            if (error != null && !StringsKt.isBlank(error)) {
                result.put("error", error);
            }
            bridge.postEvent("dearcalories:google-credential", result);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Bit 1 selects the status event instead of the synced event, bit 4 drops the message, bit 8 clears the last flag.
    public static void postHealthStatus(WebBridge bridge, boolean ok, String message, int mask) {
        // Example: mask 9 (1|8) selects "dearcalories:health-status", keeps the message because
        // bit 4 is clear, and sets deferred to false.
        String eventName = (mask & 1) != 0 ? "dearcalories:health-status" : "dearcalories:health-synced";
        String eventMessage = (mask & 4) != 0 ? null : message;
        boolean deferred = (mask & 8) == 0;
        // Posting runs in a coroutine on the default dispatcher inside appScope, so this method
        // returns before ReportResultJob has run.
        BuildersKt.launch(bridge.appScope, Dispatchers.getDefault(), CoroutineStart.DEFAULT,
                new ReportResultJob(bridge, eventName, ok, eventMessage, deferred, null));
    }

    /**
     * Source and token are handed unchanged to a BridgeTask on the UI thread; nothing is checked
     * here.
     */
    @JavascriptInterface public void connect(String source, String token) {
        activity.runOnUiThread(new BridgeTask(source, this, token));
    }

    /**
     * Builds the sync and device part of the status object, which getStatus merges over
     * getAppInfo.
     */
    public JSONObject stateJson() throws JSONException {
        SecureStorage storage = SecureStorage.VARIANT_9;
        Object lastSyncResult;
        try {
            // Any failure reading last_sync, including unavailable secure storage, is captured as
            // a FailureResult and later read as 0.
            lastSyncResult = storage.getSecurePrefs(activity).getLong("last_sync", 0L);
        } catch (Throwable e) {
            lastSyncResult = new FailureResult(e);
        }
        // Example: if getSecurePrefs throws, lastSyncResult is a FailureResult, last becomes 0,
        // and lastSyncText below reads Noch nie.
        long last = ((Number) (lastSyncResult instanceof FailureResult ? Long.valueOf(0L) : lastSyncResult)).longValue();
        String source = storage.getSyncSource(activity);
        String token = storage.getSyncToken(activity);
        boolean secure = false;
        // Secure storage counts as available only when getSecurePrefs returns without an
        // IllegalStateException; any other exception propagates out of stateJson.
        try {
            storage.getSecurePrefs(activity);
            secure = true;
        } catch (IllegalStateException e) {
            // secure storage is not available
        }
        JSONObject o = new JSONObject();
        o.put("platform", "android");
        o.put("loaded", true);
        o.put("deviceId", storage.getDeviceId(activity));
        o.put("deviceName", StringsKt.trim(Build.MANUFACTURER + " " + Build.MODEL).toString());
        o.put("source", source);
        // All three conditions must hold. disconnect writes the source manual, so after it this
        // reports not connected even if a token remained.
        o.put("connected", secure && token != null && !StringsKt.isBlank(token) && !source.equals("manual"));
        o.put("secureStorageAvailable", secure);
        // Sent as an empty string when no error is recorded, so the field is always a string.
        String secureError = SecureStorage.lastErrorMessage == null ? "" : SecureStorage.lastErrorMessage;
        o.put("secureStorageError", secureError);
        if (!secure) o.put("error", "Die sichere Android-Speicherung ist nicht verfügbar. Health Connect bleibt getrennt.");
        o.put("syncing", syncing.get());
        HealthConnectClient.Companion companion = HealthConnectClient.Companion;
        // The raw status is also sent in the next field.
        o.put("healthConnectAvailable", companion.getSdkStatus(healthSyncManager.context, "com.google.android.apps.healthdata") == HealthConnectClient.SDK_AVAILABLE);
        o.put("healthConnectStatus", companion.getSdkStatus(healthSyncManager.context, "com.google.android.apps.healthdata"));
        o.put("lastSync", last);
        // Uses the default locale's short date and time form; a value of 0 or below means never
        // synced.
        o.put("lastSyncText", last > 0 ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(last)) : "Noch nie");
        Object packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo("com.sec.android.app.shealth", 0);
        } catch (Throwable e) {
            packageInfo = new FailureResult(e);
        }
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so
        // installed means the lookup returned without a FailureResult.
        o.put("samsungInstalled", !(packageInfo instanceof FailureResult));
        return o;
    }

    @JavascriptInterface public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    @JavascriptInterface public void requestCameraPermission() {
        activity.runOnUiThread(new ActivityAction(3, activity));
    }
    @JavascriptInterface public boolean googleSignInAvailable() {
        // True whenever the client id constant is non-blank; getAppInfo applies the same test.
        return !StringsKt.isBlank("YOUR_GOOGLE_WEB_CLIENT_ID");
    }
    @JavascriptInterface public void googleSignIn(String nonce) {
        if (StringsKt.isBlank("YOUR_GOOGLE_WEB_CLIENT_ID")) {
            // Mask 6 clears idToken and nonce, so the event carries only ok false and this error
            // text.
            postGoogleCredentialResult(this, false, null, null, "Google-Anmeldung ist noch nicht konfiguriert.", 6);
            return;
        }
        // The nonce must be 32 to 128 letters, digits, underscores or hyphens. A 20-character
        // nonce, for example, is rejected with the expired message before any UI work.
        if (!Pattern.compile("^[A-Za-z0-9_-]{32,128}$").matcher(nonce).matches()) {
            postGoogleCredentialResult(this, false, null, null, "Google-Anmeldung ist abgelaufen. Bitte versuche es erneut.", 6);
            return;
        }
        activity.runOnUiThread(new SignInAction(0, this, nonce));
    }
    @JavascriptInterface public void setThemeMode(String mode, String bg, String accent) {
        // Only dark in any letter case selects dark mode; every other value, including an empty
        // one, passes false.
        final boolean dark = mode.equalsIgnoreCase("dark");
        activity.runOnUiThread(new ThemeAction(dark, activity, bg, accent));
    }
    // The number passed to BridgeAction / ActivityAction selects the operation that runs on the UI thread.
    @JavascriptInterface public void checkForUpdate() { activity.runOnUiThread(new BridgeAction(this, 2)); }
    @JavascriptInterface public void installUpdate() { activity.runOnUiThread(new BridgeAction(this, 3)); }
    @JavascriptInterface public void checkForUiUpdate() { activity.runOnUiThread(new ActivityAction(1, activity)); }
    @JavascriptInterface public void notifyBootstrapReady() { activity.runOnUiThread(new ActivityAction(2, activity)); }
    @JavascriptInterface public void notifyUiFrontendReady() { activity.runOnUiThread(new ActivityAction(0, activity)); }

    @JavascriptInterface
    public void syncNow() {
        activity.runOnUiThread(new BridgeAction(this, 4));
    }

    @JavascriptInterface
    public void openHealthSettings() { activity.runOnUiThread(new BridgeAction(this, 1)); }
    @JavascriptInterface
    public void disconnect() {
        boolean saved = false;
        try {
            // All edits go into one editor, so commit reports whether they were written together.
            // The source is set to manual rather than removed, which makes stateJson report not
            // connected.
            saved = SecureStorage.VARIANT_9.getSecurePrefs(activity).edit().remove("sync_token")
                    .putString("sync_source", "manual").remove("last_sync").commit();
        } catch (IllegalStateException e) {
            saved = false;
        }
        // Sync is cancelled even when the storage edit failed.
        healthSyncManager.cancelSync();
        // Mask 9 sends a health-status event, and a message is attached only when saving failed.
        postHealthStatus(this, saved, saved ? null : "Die sichere Speicherung ist nicht verfügbar.", 9);
    }
    @JavascriptInterface
    public boolean clearAccountState() {
        Context context = activity;
        boolean saved = false;
        try {
            // Token, source, device id and last sync are removed from secure storage. The plain
            // dearcalories_device preferences also hold a device_id, which is removed next.
            boolean tokenCleared = SecureStorage.VARIANT_9.getSecurePrefs(context).edit().remove("sync_token")
                    .remove("sync_source").remove("device_id").remove("last_sync").commit();
            SharedPreferences devicePrefs = context.getApplicationContext()
                    .getSharedPreferences("dearcalories_device", Context.MODE_PRIVATE);
            boolean deviceCleared = devicePrefs.edit().remove("device_id").commit();
            // Returns true only when both commits succeed. An IllegalStateException at the first
            // step skips the plain-preferences edit and yields false.
            if (tokenCleared && deviceCleared) {
                saved = true;
            }
        } catch (IllegalStateException e) {
            saved = false;
        }
        healthSyncManager.cancelSync();
        return saved;
    }
    @JavascriptInterface
    public void clearAppCache() {
        activity.runOnUiThread(new BridgeAction(this, 0));
    }
    @JavascriptInterface
    public String getStatus() throws JSONException {
        JSONObject status = stateJson();
        JSONObject info = getAppInfo();
        JSONObject combined = new JSONObject();
        // App info keys go in first and status keys second, so a key in both takes the status
        // value; platform is the only such key, with the same value in each.
        for (Iterator<String> it = info.keys(); it.hasNext(); ) {
            String k = it.next();
            combined.put(k, info.opt(k));
        }
        for (Iterator<String> it = status.keys(); it.hasNext(); ) {
            String k = it.next();
            combined.put(k, status.opt(k));
        }
        // Without an update manager, a fixed object reports no update activity and the installed
        // version, using the same constants as getAppInfo.
        combined.put("update", activity.updateManager == null ? new JSONObject()
                .put("available", false).put("checking", false).put("downloading", false)
                .put("installedVersionCode", 1000001420)
                .put("installedVersionName", "1.1.1420") : activity.getUpdateManager().statusJson());
        // Overwrites the uiPackage copied from getAppInfo with a fresh read.
        combined.put("uiPackage", activity.getUiPackageStatus());
        return combined.toString();
    }
    @JavascriptInterface public String getDiagnosticStatus() throws JSONException { return getAppInfo().toString(); }
    public JSONObject getAppInfo() throws JSONException {
        PackageInfo web = WebView.getCurrentWebViewPackage();
        JSONObject o = new JSONObject();
        o.put("platform", "android");
        o.put("versionName", "1.1.1420");
        o.put("versionCode", 1000001420);
        o.put("androidVersion", Build.VERSION.RELEASE);
        // Unbekannt fills in when no WebView package, name or version is reported.
        o.put("webViewPackage", web != null && web.packageName != null ? web.packageName : "Unbekannt");
        o.put("webViewVersion", web != null && web.versionName != null ? web.versionName : "Unbekannt");
        o.put("currentUrl", activity.lastUrl);
        o.put("localAppUrl", "https://webapp.example/shared-ui/index.html");
        o.put("cameraPermission", ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        o.put("googleSignInConfigured", !StringsKt.isBlank("YOUR_GOOGLE_WEB_CLIENT_ID"));
        o.put("uiPackage", activity.getUiPackageStatus());
        return o;
    }

    public void postEvent(String type, JSONObject detail) {
        // The event name is escaped with JSONObject.quote, and the detail is inlined as JSON text,
        // which is a valid JavaScript object literal, so the page sees event.detail as an object.
        String js = "window.dispatchEvent(new CustomEvent(" + JSONObject.quote(type) + ",{detail:" + detail.toString() + "}));";
        // evaluateJavascript must run on the WebView's thread, so the script is queued with
        // webView.post; this lets any thread call postEvent.
        webView.post(new Runnable() { @Override public void run() { webView.evaluateJavascript(js, null); } });
    }

    /**
     * Because the cast to T is erased, any Throwable, checked or not, is thrown without being
     * declared or wrapped. The RuntimeException return type only lets callers write throw
     * sneakyThrow(t); the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
