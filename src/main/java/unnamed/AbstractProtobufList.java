/*
 * Holds the one-way mutable flag of protobuf lists. Subclasses call ensureIsMutable before each
 * change, and nothing here sets the flag back once makeImmutable clears it.
 */
package unnamed;

import java.util.AbstractList;

/** Base of the protobuf lists: mutable until {@link #makeImmutable()}. */
public abstract class AbstractProtobufList<E> extends AbstractList<E> implements ProtobufList<E> {
    public boolean isMutable = true;

    @Override
    public boolean isModifiable() {
        return isMutable;
    }

    @Override
    public void makeImmutable() {
        isMutable = false;
    }

    /** Throws UnsupportedOperationException once the list is frozen. */
    protected final void ensureIsMutable() {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
    }
}
