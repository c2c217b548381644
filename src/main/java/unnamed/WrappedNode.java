/*
 * A node whose delegate is the content passed at construction, held in the field inherited from
 * AbstractNode. clone returns the result of copy().
 */
package unnamed;

public final class WrappedNode extends AbstractNode implements Copyable {

    public WrappedNode(ContentRef content) {
        super(content);
    }

    @Override
    public final ContentRef getDelegate() {
        return content;
    }

    @Override
    public final Object clone() {
        return copy();
    }
}
