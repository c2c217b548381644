package unnamed;

import java.util.NoSuchElementException;

/** Throw helpers: each one throws, so the dead return after every call is never reached. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void throwIllegalState(Object message) {
        throw new IllegalStateException(String.valueOf(message));
    }

    public static void stateError(Object message) {
        throw new IllegalStateException(String.valueOf(message));
    }

    public static void reportError(Object message) {
        throw new IllegalStateException(String.valueOf(message));
    }

    public static void throwIllegalArgument(Object message) {
        throw new IllegalArgumentException(String.valueOf(message));
    }

    public static void argumentError(Object message) {
        throw new IllegalArgumentException(String.valueOf(message));
    }

    /** Throws an IllegalArgumentException whose message is prefix followed by value. */
    public static void argumentErrorWith(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static void reportInvalid(Object message) {
        throw new IllegalArgumentException(String.valueOf(message));
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void logMissing() {
        throw new NoSuchElementException();
    }

    /** Throws a GeneralSecurityException although the callers declare none. */
    public static void throwSecurityError(String message) {
        ErrorLogger.<RuntimeException>sneakyThrow(new java.security.GeneralSecurityException(message));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
