package unnamed;

/** Throw helpers of the UI-package code: each one throws. */
public final class Logger2 {
    private Logger2() {
    }

    public static void invalidArgument(Object message) {
        throw new IllegalArgumentException(String.valueOf(message));
    }

    public static void illegalState(Object message) {
        throw new IllegalStateException(String.valueOf(message));
    }

    public static void unreachable() {
        throw new UnsupportedOperationException();
    }
}
