/*
 * Holds the result and completion flag of a request and walks a chain of ResultNode fallbacks.
 * tryFallback hands a FallbackCallback, bound to this runner, to each node's await in turn.
 */
package unnamed;

/** Completes a request once no result node is left to wait on. */
public class TransformRunner {
    public Object result;
    public boolean completed;

    public static ResultNode fallbackOf(ResultNode node) {
        return node.fallback;
    }

    /** Waits on node, or on the first later node still pending; false when none is. */
    public boolean tryFallback(RequestContext context, ResultNode node, Object input) {
        // The walk starts at node itself and follows the fallback links until null. An await that
        // returns false moves the walk to the next node.
        for (ResultNode next = node; next != null; next = fallbackOf(next)) {
            if (next.await(new FallbackCallback(this, context, next, input))) {
                return true;
            }
        }
        return false;
    }

    public Object buildResult(RequestContext context, Object input) {
        return input;
    }

    public void complete(Object result) {
        this.result = result;
        this.completed = true;
    }
}
