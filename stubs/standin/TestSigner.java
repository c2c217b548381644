// Stand-in for the app's signing certificate: a keytool-made EC P-256 signer (stubs/standin/test-keys.p12, alias
// "signer") installed as the package's signingInfo in Robolectric's PackageManager; its key signs test archives.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.security.KeyStore;
import java.security.PrivateKey;

public final class TestSigner {
    private TestSigner() {
    }

    private static KeyStore.PrivateKeyEntry entry() {
        try {
            return (KeyStore.PrivateKeyEntry) StubServer.loadKeys().getEntry("signer", new KeyStore.PasswordProtection(StubServer.PASSWORD));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the signer the only APK contents signer of the context's package. */
    public static void install(Context context) {
        try {
            SigningInfo si = new SigningInfo();
            shadowOf(si).setSignatures(new Signature[]{new Signature(entry().getCertificate().getEncoded())});
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signingInfo = si;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA256withECDSA signature of data by the signer's key. */
    public static byte[] sign(byte[] data) {
        try {
            PrivateKey key = entry().getPrivateKey();
            java.security.Signature s = java.security.Signature.getInstance("SHA256withECDSA");
            s.initSign(key);
            s.update(data);
            return s.sign();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
