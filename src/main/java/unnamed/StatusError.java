/*
 * Carries one int status code; nothing here checks or limits its range.
 */
package unnamed;

/** A status reported for a request. */
public final class StatusError {
    public final int code;

    public StatusError(int code) {
        this.code = code;
    }
}
