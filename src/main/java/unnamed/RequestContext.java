/*
 * Holds the reporter for a request; the field is final, so the reporter is fixed at construction.
 */
package unnamed;

/** The state of a request that waits on its result nodes. */
public class RequestContext {
    public final StatusReporter reporter;

    public RequestContext(StatusReporter reporter) {
        this.reporter = reporter;
    }
}
