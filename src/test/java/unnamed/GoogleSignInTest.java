/*
 * Drives the page's Google sign-in through the activity's JS bridge under Robolectric and checks
 * the JSON detail that the page receives in the google-credential event. setUp installs
 * FakeCredentialProvider before the activity launches, so every credential request in the test is
 * answered by it. Tests change its static error and answer fields before calling signIn to choose
 * the outcome. The last test calls SecureStorage.requestCredential directly inside a blocking
 * coroutine, first with the provider's service registered and then after removing it.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.GoogleSignInOptionKt.GoogleSignInOption;

import android.content.ComponentName;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.util.Base64;

import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;

import graphics.simon.dearcalories.MainActivity;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppProcess;
import standin.FakeCredentialProvider;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    /**
     * Accepted form for the valid cases; the refusal test appends "!" to push it outside that
     * form.
     */
    private static final String NONCE = "n0nce_-0123456789abcdefghijklmnopqrstuvwxyz";

    private MainActivity activity;

    @Before
    public void setUp() {
        // Has to run before launch so that the activity's credential requests reach this provider.
        FakeCredentialProvider.install(RuntimeEnvironment.getApplication());
        activity = AppProcess.launch().get();
    }

    /** Signs in from the page and returns the detail of the google-credential event. */
    private JSONObject signIn(String nonce) throws Exception {
        activity.jsBridge.googleSignIn(nonce);
        // Runs the tasks posted to the main looper, so the result script has been evaluated before
        // it is read back from the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(activity.binding.webView).getLastEvaluatedJavascript();
        String prefix = "window.dispatchEvent(new CustomEvent(\"dearcalories:google-credential\",{detail:";
        assertTrue(js, js.startsWith(prefix));
        // Drops the event prefix and the four characters that close the call after the JSON
        // detail, leaving only the detail object; the assertTrue above fails first, showing the
        // script, if another event was dispatched.
        return new JSONObject(js.substring(prefix.length(), js.length() - 4));
    }

    @Test
    public void validNonceYieldsTheIdToken() throws Exception {
        JSONObject result = signIn(NONCE);
        assertTrue(result.getBoolean("ok"));
        assertEquals(NONCE, result.getString("nonce"));
        // Splits the token at its dots, takes the middle claims segment and decodes it as URL-safe
        // Base64, so that the nonce and audience inside the token itself can be checked.
        String claims = new String(Base64.decode(result.getString("idToken").split("\\.")[1], Base64.URL_SAFE), UTF_8);
        JSONObject token = new JSONObject(claims);
        assertEquals(NONCE, token.getString("nonce"));
        assertEquals("YOUR_GOOGLE_WEB_CLIENT_ID", token.getString("aud"));
    }

    @Test
    public void nonceOfTheWrongFormIsRefused() throws Exception {
        JSONObject result = signIn(NONCE + "!");
        assertFalse(result.getBoolean("ok"));
        assertEquals("Google-Anmeldung ist abgelaufen. Bitte versuche es erneut.", result.getString("error"));
        assertFalse(result.has("idToken"));
    }

    @Test
    public void providerErrorsAndOtherCredentialsFail() throws Exception {
        // The error stays in a static field across sign-ins, so it is set back to null before the
        // second case.
        FakeCredentialProvider.error = new GetCredentialCancellationException("Anmeldung abgebrochen.");
        JSONObject result = signIn(NONCE);
        assertFalse(result.getBoolean("ok"));
        assertEquals("Anmeldung abgebrochen.", result.getString("error"));

        FakeCredentialProvider.error = null;
        // A password credential is not a Google ID token, so sign-in must report failure and carry
        // no idToken.
        FakeCredentialProvider.answer = new PasswordCredential("user", "secret");
        result = signIn(NONCE);
        assertFalse(result.getBoolean("ok"));
        assertEquals("Google hat keine gültigen Anmeldedaten zurückgegeben.", result.getString("error"));
        assertFalse(result.has("idToken"));
    }

    @Test
    public void requestCredentialAsksTheDeclaredProviderAndFailsWithoutOne() throws Exception {
        MutableContextWrapper context = new MutableContextWrapper(activity);
        GetCredentialRequest request = new GetCredentialRequest(List.of(GoogleSignInOption(NONCE)));
        // runBlocking with a lambda that forwards the continuation k lets Java call the suspending
        // requestCredential and wait for its response.
        GetCredentialResponse response = (GetCredentialResponse) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, k) -> SecureStorage.requestCredential(context, request, k));
        assertEquals(FakeCredentialProvider.idToken("YOUR_GOOGLE_WEB_CLIENT_ID", NONCE),
                response.getCredential().getData().getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"));

        // Removing the provider's service from the package manager leaves no provider for the same
        // request, so the second call must throw a configuration exception.
        shadowOf(activity.getPackageManager()).removeService(
                new ComponentName(activity, FakeCredentialProvider.class.getName() + "Service"));
        GetCredentialProviderConfigurationException error = assertThrows(GetCredentialProviderConfigurationException.class, () -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, k) -> SecureStorage.requestCredential(context, request, k)));
        assertTrue(error.getMessage().startsWith("getCredentialAsync no provider dependencies found"));
    }
}
