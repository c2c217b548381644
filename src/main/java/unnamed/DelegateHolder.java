package unnamed;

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

    public KeyHandle getKeysetHandle() throws GeneralSecurityException {
        return new KeyHandle(keysetManager.getKeysetHandle());
    }
}
