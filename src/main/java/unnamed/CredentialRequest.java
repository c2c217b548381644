package unnamed;

import androidx.credentials.CredentialOption;
import androidx.credentials.GetCredentialRequest;

import java.util.ArrayList;
import java.util.List;

/** A GetCredentialRequest with its options wrapped as the provider step walks them. */
public final class CredentialRequest {
    public final GetCredentialRequest request;
    public final List<CredentialOptionItem> credentialOptions = new ArrayList<>();

    public CredentialRequest(GetCredentialRequest request) {
        this.request = request;
        for (CredentialOption option : request.getCredentialOptions()) {
            credentialOptions.add(new CredentialOptionItem(option));
        }
    }
}
