package unnamed;

import android.content.Context;

import androidx.credentials.CredentialProviderFrameworkImpl;

/** The platform's credential service (API 34 and up) as a provider. */
public final class FrameworkCredentialProvider extends CredentialProviderHandle {
    public FrameworkCredentialProvider(Context context) {
        super(new CredentialProviderFrameworkImpl(context));
    }

    public boolean isAvailableOnDevice() {
        return provider.isAvailableOnDevice();
    }
}
