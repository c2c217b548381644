// The app's start here: MainActivity under Robolectric (the Android host), with the stand-ins of this folder (key
// store, Health Connect, the HTTPS servers), its process started by AppProcess. It prints what the page was shown and
// told. Run it with README's start command; it is not one of the tests.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import graphics.simon.dearcalories.MainActivity;

import java.security.Security;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AppWebViewClient;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(instrumentedPackages = "androidx.health.connect.client", shadows = FakeHealthConnect.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Security.insertProviderAt(new FakeAndroidKeyStore(), 1);
        FakeHealthConnect.reset();
        StubServer servers = StubServer.start();
        try {
            MainActivity activity = AppProcess.launch().get();
            WebView webView = activity.binding.webView;
            ShadowWebView web = shadowOf(webView);
            AppWebViewClient client = (AppWebViewClient) web.getWebViewClient();
            String url = web.getLastLoadedUrl();
            System.out.println("Loaded: " + url);
            WebResourceResponse page = client.shouldInterceptRequest(webView, get(url));
            System.out.println("Served: " + page.getMimeType() + ", " + page.getData().readAllBytes().length + " bytes");
            // Robolectric's WebView loads nothing, so the page request and the start and finish
            // callbacks are made by hand here. A real WebView raises them itself.
            client.onPageStarted(webView, url, null);
            client.onPageFinished(webView, url);
            idle();
            System.out.println("Told: " + web.getLastEvaluatedJavascript());
            System.out.println("getStatus: " + activity.jsBridge.getStatus());
            activity.jsBridge.notifyUiFrontendReady();
            idle();
            System.out.println("Startup overlay visible: " + (activity.binding.intro.getVisibility() == android.view.View.VISIBLE));
        } finally {
            servers.close();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
