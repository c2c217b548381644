package unnamed;

/** Throws an IllegalStateException whose message is the given parts joined. */
public final class ErrorMessages {
    private ErrorMessages() {
    }

    public static void illegalState(Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            message.append(part);
        }
        throw new IllegalStateException(message.toString());
    }
}
