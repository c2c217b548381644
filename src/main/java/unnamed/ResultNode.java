/*
 * A one-shot completion point. Nodes register through await until finish runs; finish then tells
 * each registered node the failure, once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A pending result; the nodes waiting on it run once it finishes. */
public class ResultNode {
    /** The node to wait on after this one, or null. */
    public ResultNode fallback;
    private List<CompletionNode> waiting = new ArrayList<>();

    /** Waits on this node; false when it has finished already. */
    public synchronized boolean await(CompletionNode node) {
        // waiting becomes null only in finish, so null means finished, and the caller must then
        // handle the outcome itself.
        if (waiting == null) {
            return false;
        }
        waiting.add(node);
        return true;
    }

    public void finish(Throwable failure) {
        List<CompletionNode> nodes;
        synchronized (this) {
            nodes = waiting;
            // Swapping the list out under the lock makes finish take effect once: a second call
            // sees null and does nothing, and later awaits return false.
            waiting = null;
        }
        if (nodes != null) {
            for (CompletionNode node : nodes) {
                // The callbacks run outside the lock, so a node may call back into this object
                // without deadlocking on it.
                node.onFailure(failure);
            }
        }
    }
}
