/*
 * A coroutine body with two modes. Mode 0 fetches the app update descriptor for an UpdateManager
 * owner. Mode 1 fetches the live UI manifest for a UiPackageManager owner. create rebuilds the
 * instance with the same owner, and invoke runs the copy right away. Mode 0 sends a GET with the
 * site's WebView cookies and checks the APK link in the JSON reply. It then returns an
 * AvailableUpdate. Mode 1 leaves the connection setup to UiPackageManager and parses the manifest.
 * In both modes, failures are thrown rather than returned.
 */
package unnamed;

import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class UpdateCheckJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * 0 selects the app update check; any other value selects the UI manifest fetch.
     */
    public final int mode;
    /**
     * This is an UpdateManager in mode 0 and a UiPackageManager otherwise. create casts to match,
     * so a wrong owner type fails there with ClassCastException.
     */
    public final Object owner;

    public UpdateCheckJob(Object obj, Continuation continuation, int mode) {
        this.mode = mode;
        this.owner = obj;
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Any non-zero mode goes to the default branch, and the copy is given mode 1.
        switch (this.mode) {
            case 0:
                return new UpdateCheckJob((UpdateManager) this.owner, continuation, 0);
            default:
                return new UpdateCheckJob((UiPackageManager) this.owner, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (mode) {
            case 0:
                return ((UpdateCheckJob) create(scope, continuation)).invokeSuspend(unit);
            default:
                return ((UpdateCheckJob) create(scope, continuation)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.mode) {
                case 0:
                    ResultKt.throwOnFailure(obj);
                    // The query is the current time in milliseconds, so each request has a
                    // distinct URL and caches cannot serve an old descriptor.
                    StringBuilder sb = new StringBuilder("https://fooddiary.example/android/update.json");
                    sb.append('?');
                    sb.append("");
                    sb.append(System.currentTimeMillis());
                    URLConnection openConnection = new URL(sb.toString()).openConnection();
                    openConnection.getClass();
                    HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
                    // Connecting times out after 10 s and each read after 15 s; a timeout raises
                    // an exception out of the job.
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setReadTimeout(15000);
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
                    // Cookies the WebView holds for the site are sent along. A null or blank
                    // cookie string means no Cookie header is added.
                    String cookie = CookieManager.getInstance().getCookie("https://fooddiary.example/");
                    String cookieHeader = StringsKt.trim(cookie == null ? "" : cookie).toString();
                    if (StringsKt.isBlank(cookieHeader)) {
                        cookieHeader = null;
                    }
                    if (cookieHeader != null) {
                        httpURLConnection.setRequestProperty("Cookie", cookieHeader);
                    }
                    try {
                        int responseCode = httpURLConnection.getResponseCode();
                        // 401 and 403 get their own message asking the user to sign in again. Any
                        // other code outside 200–299 is reported as the server being unreachable.
                        if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED && responseCode != HttpURLConnection.HTTP_FORBIDDEN) {
                            if (200 <= responseCode && responseCode < 300) {
                                InputStream inputStream = httpURLConnection.getInputStream();
                                inputStream.getClass();
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
                                String body;
                                // readText reads the whole body. If it fails, the reader is closed
                                // and the original exception stays the primary one.
                                try {
                                    body = TextStreamsKt.readText(bufferedReader);
                                } catch (Throwable th) {
                                    CloseableKt.closeFinally(bufferedReader, th);
                                    throw th;
                                }
                                bufferedReader.close();
                                // versionCode, versionName and apkUrl are required; if one is
                                // missing or has the wrong type, JSONException is thrown.
                                JSONObject json = new JSONObject(body);
                                int i = json.getInt("versionCode");
                                String versionName = json.getString("versionName");
                                String apkUrl = json.getString("apkUrl");
                                apkUrl.getClass();
                                // Only an HTTPS link to the fixed APK path on the update host is accepted.
                                try {
                                    URI uri = new URI(apkUrl);
                                    URI uri2 = new URI("https://fooddiary.example/");
                                    // The link must match the base port exactly, so an explicit
                                    // :8443 gives 8443 against the base's -1 and is rejected. Any
                                    // user info, fragment or raw query also rejects it.
                                    if (!Intrinsics.areEqual(uri.getScheme(), "https") || !Intrinsics.areEqual(uri2.getScheme(), "https") || uri.getUserInfo() != null || uri.getFragment() != null || !Intrinsics.areEqual(uri.getHost(), uri2.getHost()) || uri.getPort() != uri2.getPort() || !Intrinsics.areEqual(uri.getPath(), "/android/FoodDiary.apk") || uri.getRawQuery() != null) {
                                        ThrowHelpers.throwIllegalArgument("Ungültige Update-Adresse.");
                                        return null;
                                    }
                                } catch (Exception e) {
                                    ThrowHelpers.throwIllegalArgument("Ungültige Update-Adresse.");
                                    return null;
                                }
                                // The checksum is optional: if sha256 is missing it becomes an
                                // empty string, and any value is lower-cased with Locale.ROOT, so
                                // the device locale has no effect.
                                String lowerCase = json.optString("sha256", "").toLowerCase(Locale.ROOT);
                                lowerCase.getClass();
                                return new AvailableUpdate(i, versionName, apkUrl, lowerCase);
                            }
                            ThrowHelpers.throwIllegalState("Update-Server nicht erreichbar.");
                            return null;
                        }
                        ThrowHelpers.throwIllegalState("Bitte melde dich in FoodDiary erneut an und versuche das Update noch einmal.");
                        return null;
                    } finally {
                        // The connection is released on every path, including the thrown errors.
                        httpURLConnection.disconnect();
                    }
                default:
                    ResultKt.throwOnFailure(obj);
                    // Connection setup is left to UiPackageManager, which gets the manifest URL,
                    // the JSON media type and a new UiAddressCheck; this branch only reads the
                    // response.
                    HttpURLConnection openManifestConnection = UiPackageManager.requestConnection((UiPackageManager) this.owner, UiPackageManager.LIVE_UI_MANIFEST_URL, "application/json", new UiAddressCheck());
                    try {
                        int responseCode2 = openManifestConnection.getResponseCode();
                        // Unlike mode 0, 401 and 403 get no special message: any code outside
                        // 200–299 raises IllegalArgumentException.
                        if (200 <= responseCode2 && responseCode2 < 300) {
                            InputStream inputStream2 = openManifestConnection.getInputStream();
                            inputStream2.getClass();
                            BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(inputStream2, Charsets.UTF_8), 8192);
                            String manifestBody;
                            try {
                                manifestBody = TextStreamsKt.readText(bufferedReader2);
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(bufferedReader2, th);
                                throw th;
                            }
                            bufferedReader2.close();
                            // The parsed manifest becomes the job's result; malformed JSON throws
                            // JSONException.
                            return ManifestParser.parse(new JSONObject(manifestBody));
                        }
                        throw new IllegalArgumentException("Der UI-Update-Server ist nicht erreichbar.");
                    } finally {
                        openManifestConnection.disconnect();
                    }
            }
        } catch (Throwable th) {
            // Checked exceptions such as IOException and JSONException leave the job unchanged and
            // undeclared.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
