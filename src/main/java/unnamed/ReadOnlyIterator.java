/*
 * Walks a source object from index 0, reading it as an IndexedList when type is 0 and as an Object
 * array otherwise. Each call to next reads the current index and then advances it. Past the end,
 * type 0 calls a helper, while the array kind throws NoSuchElementException. remove throws for
 * both types.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-only iterator over either an {@link IndexedList} (type 0) or an array.
 * [remove] is unsupported.
 */
public class ReadOnlyIterator implements Iterator, Indexable {

    @Override
    public final boolean hasNext() {
        int i = this.index;
        switch (this.type) {
            case 0:
                return i < ((IndexedList) this.source).getSize();
            default:
                return i < ((Object[]) this.source).length;
        }
    }

    @Override
    public final Object next() {
        Object obj;
        switch (this.type) {
            case 0:
                if (hasNext()) {
                    obj = ((IndexedList) this.source).get(this.index++);
                } else {
                    ThrowHelpers.throwNoSuchElement();
                    obj = null;
                }
                return obj;
            default:
                try {
                    Object obj2 = ((Object[]) this.source)[this.index++];
                    return obj2;
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Undoes the increment so a failed call leaves the index at the end: with
                    // length 3, the index stays 3.
                    this.index--;
                    throw new NoSuchElementException(e.getMessage());
                }
        }
    }

    @Override
    public final void remove() {
        switch (this.type) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    /**
     * Position of the next element to read; it starts at 0 and is never reset.
     */
    public int index;
    public final int type;
    public final Object source;

    public ReadOnlyIterator(int type, Object source) {
        this.type = type;
        this.source = source;
    }
}
