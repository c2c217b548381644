package unnamed;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.CredentialProvider;

import java.util.concurrent.Executor;

/** A credential provider as the request step calls it, with a CredentialRequest and a ResultCallback. */
public class CredentialProviderHandle {
    public final CredentialProvider provider;

    public CredentialProviderHandle(CredentialProvider provider) {
        this.provider = provider;
    }

    public void onGetCredential(Context context, CredentialRequest request, CancellationSignal signal, Executor executor, ResultCallback callback) {
        provider.onGetCredential(context, request.request, signal, executor, callback);
    }
}
