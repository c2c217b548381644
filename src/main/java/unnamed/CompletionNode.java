/*
 * Subclasses decide whether to retry and react to the outcome. onFailure gets null on success, so
 * implementations have to check for it.
 */
package unnamed;

/** A handler that runs when a {@link ResultNode} completes. */
public abstract class CompletionNode {
    public abstract boolean isRetryable();

    /** Called with the completion's failure, or null when it succeeded. */
    public abstract void onFailure(Throwable throwable);
}
