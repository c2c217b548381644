package unnamed;

import androidx.credentials.CredentialOption;

/** One option of a CredentialRequest. */
public final class CredentialOptionItem {
    public final CredentialOption option;

    public CredentialOptionItem(CredentialOption option) {
        this.option = option;
    }
}
