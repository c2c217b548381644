/*
 * Callers pair each beginBatchEdit with an endBatchEdit; both methods report success as a boolean.
 */
package unnamed;

/** Groups edits into one change, as an InputConnection does. */
public interface BatchEditTarget {

    boolean beginBatchEdit();

    boolean endBatchEdit();
}
