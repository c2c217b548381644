/*
 * Keeps a cursor into the key slots of an IndexedCollection, with lastIndex for the previous
 * result and expectedModCount for noticing changes made during the walk.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

/** Walks the slots of an {@link IndexedCollection}; with none it is empty. */
public class BaseIterator implements Iterator {

    public IndexedCollection collection;
    public int index;
    /** The slot last returned by next(), or -1. */
    public int lastIndex = -1;
    public int expectedModCount;

    public BaseIterator() {
    }

    public BaseIterator(int index) {
        this.index = index;
    }

    @Override
    public boolean hasNext() {
        return collection != null && index < collection.length;
    }

    @Override
    public Object next() {
        ThrowHelpers.throwNoSuchElement();
        return null;
    }

    /** Moves index past empty slots. */
    public final void advance() {
        while (index < collection.length && collection.keys[index] == null) index++;
    }

    /**
     * For example, expectedModCount 3 against modCount 4 throws ConcurrentModificationException.
     */
    public final void checkForComodification() {
        if (collection.modCount != expectedModCount) throw new ConcurrentModificationException();
    }
}
