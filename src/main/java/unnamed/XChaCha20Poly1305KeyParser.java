/*
 * Turns a SerializedKey holding a Tink XChaCha20Poly1305Key proto into a Tink
 * XChaCha20Poly1305Key. The class also makes a Binder call to a health data service and holds
 * throw helpers. parseKey checks the type URL, parses the proto bytes, maps the output prefix type
 * to a variant and copies the key bytes. getApiVersion writes a request parcel, transacts it,
 * reads one int back and recycles both parcels.
 */
package unnamed;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.aead.XChaCha20Poly1305Key;
import com.google.crypto.tink.aead.XChaCha20Poly1305Parameters.Variant;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.util.SecretBytes;

import java.security.GeneralSecurityException;

/**
 * Parses serialized XChaCha20-Poly1305 keys and holds shared throw helpers.
 */
public final class XChaCha20Poly1305KeyParser implements KeyParser {

	/**
	 * Sends transaction code 1 to the remote health data service and returns the int from its
	 * reply.
	 */
	public static Integer getApiVersion(final IInterface interface_) throws RemoteException {
		// The cast requires a HealthServiceProxy; any other IInterface throws ClassCastException
		// before a parcel is obtained.
		final var proxy = (HealthServiceProxy) interface_;
		final Parcel obtain = Parcel.obtain();
		final Parcel obtain2 = Parcel.obtain();
		int intResponse;
		try {
			// The token must match the interface descriptor the service checks, or the call is
			// rejected.
			obtain.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
			// Flag 0 makes the call synchronous, so the reply parcel is filled by the time
			// transact returns.
			proxy.remote.transact(1, obtain, obtain2, 0);
			// Rethrows an exception sent back by the remote side before the reply int is read.
			obtain2.readException();
			intResponse = obtain2.readInt();
		} finally {
			// Both parcels go back to the pool on every path, including a RemoteException or an
			// exception in the reply; the int is copied out first.
			obtain2.recycle();
			obtain.recycle();
		}
		return intResponse;
	}

	/**
	 * Each helper below always throws; the message and its arguments are joined with no separator.
	 */
	public static void throwInvalidValue(final long value, final Object any) throws InvalidValueException {
		// The literal ends without a space, so value 5 and "x" give "Integer value 5x".
		throw new InvalidValueException("Integer value " + value + any);
	}

	public static void throwIllegalArgument(final Object any) {
		throw new IllegalArgumentException(any.toString());
	}

	public static void throwIllegalState(final Object any, final String message) {
		// The message comes first, then the object: "bad: " and 7 give "bad: 7".
		throw new IllegalStateException(message + any);
	}

	public static void throwSecurity(
			final String message,
			final Object any1,
			final Object any2)
			throws GeneralSecurityException {
		throw new GeneralSecurityException(message + any1 + any2);
	}

	public static void throwStateWith4(
			final String message,
			final Object key,
			final Object any,
			final Object p2,
			final Object p3) {
		throw new IllegalStateException(message + key + any + p2 + p3);
	}

	public static void throwRuntime(
			final String message,
			final Object parsed,
			final Throwable caught) {
		// The caught throwable is kept as the cause, so its stack trace is reported with the new
		// exception.
		throw new RuntimeException(message + parsed, caught);
	}

	public static void throwRuntimeWithCause(final String message, final Throwable caught) {
		throw new RuntimeException(message, caught);
	}

	public static void throwIllegalArgumentWith2(
			final String message,
			final Object any1,
			final Object any2) {
		throw new IllegalArgumentException(message + any1 + any2);
	}

	public static void throwIllegalStateWith4(
			final String message,
			final Object p0,
			final Object p1,
			final Object p2,
			final Object p3) {
		throw new IllegalStateException(message + p0 + p1 + p2 + p3);
	}

	@Override
	public Key parseKey(final SerializedKey serializedKey)
			throws GeneralSecurityException {
		// Only XChaCha20-Poly1305 keys are parsed; any other type URL is rejected before the
		// payload is read.
		if (!((String) serializedKey
				.typeUrl)
				.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
			// A wrong type URL therefore fails with an unchecked IllegalArgumentException, not a
			// GeneralSecurityException.
			ThrowHelpers.throwIllegalArgument("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
			return null;
		}
		try {
			// The payload is parsed with an empty extension registry, and malformed bytes raise
			// InvalidProtocolBufferException.
			final var parse = com.google.crypto.tink.proto.XChaCha20Poly1305Key.parseFrom(
					(ByteString) serializedKey.value,
					ExtensionRegistryLite.getEmptyRegistry());
			// Only key format version 0 is accepted.
			if (parse.getVersion() != 0) {
				throw new GeneralSecurityException("Only version 0 keys are accepted");
			}
			final var prefixType = (OutputPrefixType) serializedKey.outputPrefixType;
            // Switches on the enum ordinal, not the proto number: 1 gives TINK, 2 and 4 give
            // CRUNCHY, 3 gives NO_PREFIX, and any other ordinal fails. Reordering the enum
            // constants changes this mapping.
            final var variant = switch (prefixType.ordinal()) {
                case 1 -> Variant.TINK;
                case 2, 4 -> Variant.CRUNCHY;
                case 3 -> Variant.NO_PREFIX;
                default -> throw new GeneralSecurityException(
                        "Unable to parse OutputPrefixType: " + prefixType.getNumber());
            };
            // copyFrom copies the raw key bytes into SecretBytes, and idRequirement is passed on
            // as stored in the serialized key.
            return XChaCha20Poly1305Key.create(
					variant,
					SecretBytes.copyFrom(parse.getKeyValue().toByteArray(), InsecureSecretKeyAccess.get()),
					(Integer) serializedKey.idRequirement);
		} catch (final InvalidProtocolBufferException parseException) {
			// Malformed proto bytes become a GeneralSecurityException with a fixed message.
			ThrowHelpers.throwSecurityError("Parsing XChaCha20Poly1305Key failed");
			return null;
		}
	}
}
