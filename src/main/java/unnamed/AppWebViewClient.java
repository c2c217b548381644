/*
 * Drives the WebView for the app's bundled web UI. Page start and finish events record the current
 * URL in the activity and toggle its loading overlay; when a shared UI page finishes, a
 * native-ready event is posted through the activity's bridge. Https resource requests that match a
 * route are answered from a downloaded UI package when one is active, and from built-in assets
 * otherwise; a request for index.html first promotes any staged package. Navigation stays inside
 * the WebView only for same-host https URLs, and every other URL is handed to another app.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import graphics.simon.dearcalories.MainActivity;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Serves routed web UI assets from local packages, tells the page when the
 * native side is ready, and opens foreign links in an external app.
 */
public final class AppWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public final WebRouteTable routes;

    public final String host;

    public AppWebViewClient(MainActivity activity, WebRouteTable routes, String host) {
        this.activity = activity;
        this.routes = routes;
        this.host = host;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        try {
            this.activity.lastUrl = url == null ? "" : url;
            ActivityBinding binding = this.activity.binding;
            if (binding == null) {
                // This is Kotlin's check for an unset lateinit property; the call always throws,
                // so the throw null after it is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding.overlay.setVisibility(View.GONE);
            // Only shared UI pages get the ready event; any other page stops here, after the
            // overlay has been hidden.
            if (!MainActivity.isSharedUiUrl(url)) return;
            WebBridge bridge = this.activity.jsBridge;
            if (bridge == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bridge");
                throw null;
            }
            JSONObject detail = new JSONObject();
            detail.put("", true);
            detail.put("platform", "android");
            detail.put("versionName", "");
            detail.put("versionCode", 1000001420);
            bridge.postEvent("dearcalories:native-ready", detail);
        } catch (Throwable thrown) {
            // Rethrows anything unwrapped, including the checked JSONException that put can raise.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.activity.lastUrl = url == null ? "" : url;
        ActivityBinding binding = this.activity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.overlay.setVisibility(MainActivity.isSharedUiUrl(url) ? View.GONE : View.VISIBLE);
    }

    /**
     * Serves the request from the first route whose authority and path prefix
     * match an https URL (through its {@link AssetCache}). A request for
     * index.html first activates a staged package. Requests without a local
     * response get the default handling.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        request.getClass();
        WebResourceResponse response = null;
        for (WebRoute wr : this.routes.entries) {
            wr.getClass();
            boolean breakLoop;
            AssetCache cache = null;
            String prefix = wr.prefix;
            // A route matches only https URLs whose authority equals the route's and whose path
            // starts with its prefix; http and any other scheme never match.
            if (request.getUrl().getScheme().equals("http") || (!request.getUrl().getScheme().equals("http") && !request.getUrl().getScheme().equals("https")) || (!request.getUrl().getAuthority().equals(wr.authority) || !request.getUrl().getPath().startsWith(prefix))) {
                breakLoop = false;
            } else {
                breakLoop = true;
            }
            if (breakLoop) {
                cache = wr.cache;
            }
            if (cache == null) {
                continue;
            }
            // Strips the route prefix, so a prefix of /shared-ui/ turns /shared-ui/index.html into
            // index.html.
            String path = request.getUrl().getPath().replaceFirst(prefix, "");
            path.getClass();
            if (path.equals("index.html")) {
                UiPackageManager manager = cache.manager;
                // The lock on the manager makes concurrent index.html requests see the staged
                // package, and its removal, one at a time.
                synchronized (manager) {
                    File stagedDir = manager.getStagedPackageDir();
                    if (stagedDir != null) {
                        String name = stagedDir.getName();
                        String currentActive = manager.prefs.getString("active_version", null);
                        String promotedPrevious = currentActive == null ? "" : currentActive;
                        // Promotes the staged package: the old active version becomes previous,
                        // the staged one becomes both active and pending, and the staged key is
                        // dropped; apply writes to disk asynchronously.
                        manager.prefs.edit().putString("previous_version", promotedPrevious).putString("active_version", name)
                                .putString("pending_version", name).remove("staged_version").apply();
                        MainActivity activity = manager.activity;
                        activity.runOnUiThread(new ActivityAction(4, activity));
                        manager.notifyStatus();
                    }
                }
            }
            // This is read after the promotion above, so a just-promoted package already serves
            // this same request.
            File active = cache.manager.getActivePackageDir();
            if (active != null) {
                WebResourceHandler handler2;
                synchronized (cache) {
                    // The handler is rebuilt whenever the active package directory changes, as
                    // after a promotion, and is otherwise reused across requests.
                    if (cache.handler == null || !Intrinsics.areEqual(cache.cachedPath, active.getAbsolutePath())) {
                        String absolutePath = active.getAbsolutePath();
                        absolutePath.getClass();
                        cache.cachedPath = absolutePath;
                        cache.handler = new WebResourceHandler(cache.context, active);
                    }
                    handler2 = cache.handler;
                    if (handler2 == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                }
                response = handler2.respond(path);
            } else {
                // With no active package, the built-in assets answer instead.
                response = cache.assetHandler.respond(path);
            }
            // Only the first matching route is tried, even if it produced no response.
            break;
        }
        if (response == null) {
            // Unanswered requests fall back to the WebView's normal loading.
            return super.shouldInterceptRequest(view, request);
        }
        return response;
    }

    /**
     * Same-host https navigation to the root or /index.php reloads the bundled
     * UI; other same-host paths load in the WebView. Any other URL is handed
     * to an external app via {@link Intent#ACTION_VIEW}.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.getClass();
        request.getClass();
        // Same-host http URLs fail this check and are opened externally.
        if (Intrinsics.areEqual(request.getUrl().getScheme(), "https") && Intrinsics.areEqual(request.getUrl().getHost(), this.host)) {
            boolean hitsRoot = Intrinsics.areEqual(request.getUrl().getPath(), "/")
                    || Intrinsics.areEqual(request.getUrl().getPath(), "/index.php")
                    || Intrinsics.areEqual(request.getUrl().getPath(), "");
            if (!hitsRoot) {
                // Returning false lets the WebView load other same-host pages itself.
                return false;
            }
            // Cookies are flushed to storage before the bundled UI is loaded in place of the
            // requested page.
            CookieManager.getInstance().flush();
            activity.showStartupOverlay();
            view.loadUrl("https://webapp.example/shared-ui/index.html");
            return true;
        } else {
            try {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
            } catch (ActivityNotFoundException e) {
                // No installed app opens the link; it stays unopened.
            }
            // The WebView cancels the navigation whether or not an app was found.
            return true;
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so any Throwable passes through; the
        // method never returns normally.
        throw (T) thrown;
    }
}
