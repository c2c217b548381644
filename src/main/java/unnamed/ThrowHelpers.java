/*
 * Static helpers that throw on every call, so a caller can put a throw behind a void call. The
 * message helpers build their text from the arguments. throwSecurityError throws the checked
 * GeneralSecurityException through sneakyThrow, without callers having to declare it.
 */
package unnamed;

import java.util.NoSuchElementException;

/** Throw helpers: each one throws, so the dead return after every call is never reached. */
public final class ThrowHelpers {
    private ThrowHelpers() {
    }

    public static void throwIllegalState(Object message) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        throw new IllegalStateException(String.valueOf(message));
    }

    /** Throws an IllegalStateException whose message is the given parts joined. */
    public static void throwIllegalState(Object... parts) {
        StringBuilder message = new StringBuilder();
        // Parts are appended with no separator: a null part appends "null", and no parts give an
        // empty message.
        for (Object part : parts) {
            message.append(part);
        }
        throw new IllegalStateException(message.toString());
    }

    public static void throwIllegalArgument(Object message) {
        throw new IllegalArgumentException(String.valueOf(message));
    }

    /** Throws an IllegalArgumentException whose message is prefix followed by value. */
    public static void throwIllegalArgumentWith(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void unreachable() {
        throw new UnsupportedOperationException();
    }

    /** Throws a GeneralSecurityException although the callers declare none. */
    public static void throwSecurityError(String message) {
        ThrowHelpers.<RuntimeException>sneakyThrow(new java.security.GeneralSecurityException(message));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
