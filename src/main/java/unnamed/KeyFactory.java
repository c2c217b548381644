package unnamed;

import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.aead.XChaCha20Poly1305Key;
import com.google.crypto.tink.aead.XChaCha20Poly1305Parameters.Variant;
import com.google.crypto.tink.util.SecretBytes;

import java.security.GeneralSecurityException;

/** Builds Tink XChaCha20-Poly1305 keys. */
public final class KeyFactory {
    private KeyFactory() {
    }

    public static XChaCha20Poly1305Key create(Variant variant, KeyMaterial material, Integer idRequirement)
            throws GeneralSecurityException {
        return XChaCha20Poly1305Key.create(variant,
                SecretBytes.copyFrom(material.bytes.toByteArray(), InsecureSecretKeyAccess.get()), idRequirement);
    }
}
