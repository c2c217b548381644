// Stand-in for Google's credential provider (Play services): the credentials library finds it through a service's
// CREDENTIAL_PROVIDER_KEY meta-data, as it finds any provider, and it answers a Sign in with Google request with a
// Google ID token credential made from the request's client id and nonce.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowServiceManager;

public final class FakeCredentialProvider implements CredentialProvider {
    /** When set, requests fail with this error. */
    public static GetCredentialException error;
    /** When set, requests are answered with this credential instead of a Google ID token. */
    public static Credential answer;

    public FakeCredentialProvider(Context context) {
    }

    /** Turns the platform credential service off and declares this provider in the app's package. */
    public static void install(Context context) {
        error = null;
        answer = null;
        ShadowServiceManager.setServiceAvailability("credential", false);
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = FakeCredentialProvider.class.getName() + "Service";
        service.metaData = new Bundle();
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", FakeCredentialProvider.class.getName());
        shadowOf(context.getPackageManager()).addOrUpdateService(service);
    }

    /** The unsigned JWT this provider issues for the client id and nonce. */
    public static String idToken(String clientId, String nonce) {
        String claims = "{\"iss\":\"https://accounts.google.com\",\"sub\":\"1\",\"aud\":" + JSONObject.quote(clientId)
                + ",\"nonce\":" + JSONObject.quote(nonce) + "}";
        // The token is unsigned (alg none), while Google issues signed ID tokens.
        return encode("{\"alg\":\"none\"}") + "." + encode(claims) + ".";
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always reported available, whether or not Play services would be present.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal signal, Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Answers at once, with no account picker or user step, and the cancellation signal is
        // never checked.
        if (error != null) {
            executor.execute(() -> callback.onError(error));
            return;
        }
        // Only the first option is read, and it must be a Sign in with Google option or the cast
        // throws.
        GetSignInWithGoogleOption option = (GetSignInWithGoogleOption) request.getCredentialOptions().get(0);
        Credential credential = answer != null ? answer : new GoogleIdTokenCredential.Builder()
                .setId("user@example.com")
                .setIdToken(idToken(option.getServerClientId(), option.getNonce()))
                .build();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal signal, Executor executor,
            CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal signal, Executor executor,
            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Create and clear throw here instead of reporting through the callback as a provider
        // does.
        throw new UnsupportedOperationException();
    }
}
