/*
 * Tests for key parsing, MAC tags, hex encoding, parameter equality and an engine factory, each
 * built directly from hand-made inputs. Keys are serialized XChaCha20Poly1305 protos wrapped with
 * the TINK output prefix and id 7, so the parser's type, version and prefix rules can be checked
 * one at a time.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.crypto.tink.aead.AesGcmSivParameters.Variant;
import com.google.crypto.tink.aead.XChaCha20Poly1305Key;
import com.google.crypto.tink.aead.XChaCha20Poly1305Parameters;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.shaded.protobuf.ByteString;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoFragmentsTest {
    /**
     * The type URL the parser accepts; key() takes another URL to test rejection.
     */
    private static final String URL = "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";

    /**
     * Serializes a proto of the given version with a 32-byte key value, then wraps it with the
     * TINK prefix and id requirement 7.
     */
    private static SerializedKey key(String url, int version) {
        ByteString proto = com.google.crypto.tink.proto.XChaCha20Poly1305Key.newBuilder()
                .setVersion(version).setKeyValue(ByteString.copyFrom(new byte[32])).build().toByteString();
        return new SerializedKey(url, proto, OutputPrefixType.TINK, 7);
    }

    @Test
    public void parseKeyReadsVersion0KeysOfItsTypeOnly() throws Exception {
        // The TINK prefix maps to the TINK variant, and id 7 carries through as the id
        // requirement.
        XChaCha20Poly1305Key key = (XChaCha20Poly1305Key) new XChaCha20Poly1305KeyParser().parseKey(key(URL, 0));
        assertEquals(XChaCha20Poly1305Parameters.Variant.TINK, key.getParameters().getVariant());
        assertEquals(Integer.valueOf(7), key.getIdRequirementOrNull());
        assertEquals(32, key.getKeyBytes().size());
        // A wrong type URL throws IllegalArgumentException; a wrong version throws
        // GeneralSecurityException.
        assertThrows(IllegalArgumentException.class, () -> new XChaCha20Poly1305KeyParser().parseKey(key("other", 0)));
        assertEquals("Only version 0 keys are accepted",
                assertThrows(GeneralSecurityException.class, () -> new XChaCha20Poly1305KeyParser().parseKey(key(URL, 1))).getMessage());
    }

    @Test
    public void keyParserThrowHelpersJoinTheirParts() {
        // throwSecurity joins its arguments, so m, 1, 2 give m12; throwInvalidValue adds the
        // Integer value prefix.
        assertEquals("m12", assertThrows(GeneralSecurityException.class, () -> XChaCha20Poly1305KeyParser.throwSecurity("m", 1, 2)).getMessage());
        assertEquals("Integer value 5x", assertThrows(InvalidValueException.class, () -> XChaCha20Poly1305KeyParser.throwInvalidValue(5, "x")).getMessage());
    }

    @Test
    public void macTagVerifiesAndRejectsChangedBytesAndShortTags() throws Exception {
        // Test MAC primitive: HMAC-SHA256 truncated to the requested length.
        MacPrimitive hmac = (length, input) -> {
            try {
                javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
                return Arrays.copyOf(mac.doFinal(input), length);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        };
        MacTagVerifier verifier = new MacTagVerifier(hmac, 16);
        byte[] data = {1, 2, 3};
        byte[] tag = verifier.computeMac(data);
        assertEquals(16, tag.length);
        verifier.verifyMac(tag, data);
        // Flipping one bit of the tag must fail verification.
        tag[0] ^= 1;
        assertEquals("invalid MAC", assertThrows(GeneralSecurityException.class, () -> verifier.verifyMac(tag, data)).getMessage());
        // A 9-byte tag length is rejected at construction.
        assertThrows(InvalidAlgorithmParameterException.class, () -> new MacTagVerifier(hmac, 9));
    }

    @Test
    public void hexEncoderWritesItsAlphabetAndNeeds16Symbols() throws Exception {
        StringBuilder out = new StringBuilder();
        // Each byte becomes two symbols, high nibble first, so 0x01 gives 01 and 0xab gives ab.
        new HexEncoder(new HexAlphabet("0123456789abcdef".toCharArray())).encodeTo(out, new byte[] {0x01, (byte) 0xab}, 2);
        assertEquals("01ab", out.toString());
        // A 15-symbol alphabet is refused in the constructor.
        assertThrows(IllegalArgumentException.class, () -> new HexEncoder(new HexAlphabet("0123456789abcde".toCharArray())));
    }

    @Test
    public void aesGcmSivParametersAreEqualByKeySizeAndVariant() {
        AesGcmSivParameters a = new AesGcmSivParameters(16, Variant.TINK);
        assertEquals(a, new AesGcmSivParameters(16, Variant.TINK));
        assertEquals(a.hashCode(), new AesGcmSivParameters(16, Variant.TINK).hashCode());
        assertNotEquals(a, new AesGcmSivParameters(16, Variant.NO_PREFIX));
    }

    @Test
    public void secureStorageCreatesEnginesAndCopiesBytesByType() {
        // getInstance returns a Cipher for the AES-GCM transformation and a KeyAgreement for ECDH.
        assertTrue(new SecureStorage(28).getInstance("AES/GCM/NoPadding", null) instanceof Cipher);
        assertTrue(new SecureStorage().getInstance("ECDH", null) instanceof KeyAgreement);
        byte[] bytes = {1, 2, 3};
        // Copies two bytes from index 1; with the default constructor, a range past the end
        // throws.
        assertArrayEquals(new byte[] {2, 3}, new SecureStorage().copyBytes(bytes, 1, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> new SecureStorage().copyBytes(bytes, 2, 2));
        // Built with 17, an overrunning copy pads with zeros instead: from index 2 only the value
        // 3 exists, giving 3, 0.
        assertArrayEquals(new byte[] {3, 0}, new SecureStorage(17).copyBytes(bytes, 2, 2));
    }
}
