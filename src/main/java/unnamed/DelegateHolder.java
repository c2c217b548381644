package unnamed;

import android.content.Context;

import androidx.credentials.CredentialProvider;
import androidx.credentials.CredentialProviderFactory;

import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.security.GeneralSecurityException;

/** Holds the object that calls are delegated to; a keyset manager's holder delegates to itself. */
public final class DelegateHolder {
    public final Object delegate;
    private final AndroidKeysetManager keysetManager;

    public DelegateHolder(AndroidKeysetManager keysetManager) {
        this.delegate = this;
        this.keysetManager = keysetManager;
    }

    /** A credential provider lookup for the context in delegate (mode 6). */
    public DelegateHolder(int mode, Context context) {
        this.delegate = context;
        this.keysetManager = null;
    }

    /** The provider the credentials library picks for the context, or null when there is none. */
    public CredentialProviderHandle defaultProvider() {
        CredentialProvider provider = new CredentialProviderFactory((Context) delegate).getBestAvailableProvider(true);
        return provider == null ? null : new CredentialProviderHandle(provider);
    }

    public KeyHandle getKeysetHandle() throws GeneralSecurityException {
        return new KeyHandle(keysetManager.getKeysetHandle());
    }
}
