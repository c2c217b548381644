package unnamed;

/** A key proto that could not be parsed. */
public final class ParseException extends Exception {
    public ParseException(Throwable cause) {
        super(cause);
    }
}
