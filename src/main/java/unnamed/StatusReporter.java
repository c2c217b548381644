/*
 * One callback receives both a StatusError and a separate int code for each status change.
 */
package unnamed;

/** Receives the status changes of a request. */
public interface StatusReporter {
    void report(StatusError status, int code);
}
