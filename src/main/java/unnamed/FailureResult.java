/*
 * Holds the Throwable that a failed call produced, so it can be passed on as data.
 */
package unnamed;

/** The failure of a call whose result is kept as a value. */
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
