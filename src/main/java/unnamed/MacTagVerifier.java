package unnamed;

import com.google.crypto.tink.Mac;

import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;

/**
 * Berechnet und prüft MAC-Tags fester Länge.
 */
public final class MacTagVerifier implements Mac {
	public final int tagSize;
	public final MacPrimitive primitive;

	public MacTagVerifier(final MacPrimitive primitive, final int tagSize)
			throws InvalidAlgorithmParameterException {
		this.primitive = primitive;
		this.tagSize = tagSize;
		// Tags under 10 bytes are rejected: a size of 9 fails and 10 passes.
		if (tagSize < 10) {
			throw new InvalidAlgorithmParameterException(
					"tag size too small, need at least 10 bytes");
		}
        primitive.compute(tagSize, new byte[0]);
		// The calculation above will fail if the size of the MAC implementation is not long enough to output |tagSize| number of bytes.
	}

	@Override
	public final void verifyMac(final byte[] tag, final byte[] data) {
		// MessageDigest.isEqual takes the same time wherever the bytes differ, so timing does not
		// show how much of the tag matched.
		if (MessageDigest.isEqual(computeMac(data), tag)) {
			return;
		}
		ThrowHelpers.throwSecurityError("invalid MAC");
	}

	@Override
	public final byte[] computeMac(final byte[] data) {
        return primitive.compute(tagSize, data);
	}
}
