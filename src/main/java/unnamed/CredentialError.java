package unnamed;

import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;

/** The credentials library's provider-configuration error (its own class is final). */
public final class CredentialError extends GetCredentialException {
    public CredentialError(CharSequence message, int mode) {
        super(GetCredentialProviderConfigurationException.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION, message);
    }
}
