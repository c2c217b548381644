/*
 * Implementations turn a SerializedKey into a Tink Key and throw GeneralSecurityException when it
 * cannot be parsed.
 */
package unnamed;

import com.google.crypto.tink.Key;

import java.security.GeneralSecurityException;

/** Turns a serialized key into a Tink key. */
public interface KeyParser {
    Key parseKey(SerializedKey serializedKey) throws GeneralSecurityException;
}
