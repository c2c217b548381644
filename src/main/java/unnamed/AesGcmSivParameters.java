/*
 * Holds an AES-GCM-SIV key size in bytes and a Tink variant as an immutable value object. equals
 * and hashCode both use exactly these two fields, so equal instances always hash alike. toString
 * shows both, so a 16-byte key prints as "16-byte key".
 */
package unnamed;

import com.google.crypto.tink.aead.AesGcmSivParameters.Variant;

import java.util.Objects;

/** AES-GCM-SIV parameters: key size in bytes and variant. */
public final class AesGcmSivParameters extends AbstractParameters {
    public final int keySizeBytes;
    public final Variant variant;

    public AesGcmSivParameters(int keySizeBytes, Variant variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (!(o instanceof AesGcmSivParameters)) {
            return false;
        }
        AesGcmSivParameters that = (AesGcmSivParameters) o;
        return that.keySizeBytes == keySizeBytes && that.variant == variant;
    }

    @Override
    public int hashCode() {
        return Objects.hash(keySizeBytes, variant);
    }

    @Override
    public String toString() {
        return "AesGcmSiv Parameters (variant: " + variant + ", " + keySizeBytes + "-byte key)";
    }
}
