/*
 * Stores the wrapped ContentRef in two final fields that hold the same reference. copy() uses
 * Object.clone, which works because the class implements Cloneable, so the copy shares both
 * references.
 */
package unnamed;

/** Base of the nodes wrapping a {@link ContentRef}, held as both {@code content} and {@code delegate}. */
public abstract class AbstractNode implements Cloneable {
    public final ContentRef content;
    public final ContentRef delegate;

    protected AbstractNode(ContentRef content) {
        this.content = content;
        this.delegate = content;
    }

    /** A shallow copy wrapping the same value. */
    protected final Object copy() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
