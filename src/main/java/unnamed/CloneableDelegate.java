/*
 * A node that exposes its content reference as its delegate, with Object.clone giving the result
 * of copy().
 */
package unnamed;

public final class CloneableDelegate extends AbstractNode implements Copyable {
    public CloneableDelegate(ContentRef contentRef) {
        super(contentRef);
    }

    @Override
    public final ContentRef getDelegate() {
        return this.delegate;
    }

    @Override
    public final Object clone() {
        return copy();
    }
}
