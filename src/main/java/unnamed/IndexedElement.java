/*
 * Exposes one slot of an IndexedCollection as a Map.Entry without copying it: getKey and getValue
 * read the collection's arrays at the fixed index, and setValue writes into them.
 */
package unnamed;

import java.util.Map;

/** The entry at one slot of an {@link IndexedCollection}, read and written through. */
public final class IndexedElement implements Map.Entry {

    public final IndexedCollection collection;
    public final int index;

    public IndexedElement(IndexedCollection collection, int index) {
        this.collection = collection;
        this.index = index;
    }

    @Override
    public Object getKey() {
        return collection.keys[index];
    }

    @Override
    public Object getValue() {
        return collection.values[index];
    }

    @Override
    public Object setValue(Object value) {
        // The previous value is returned, and modCount is left unchanged because the slot's key
        // stays the same.
        Object old = collection.values[index];
        collection.values[index] = value;
        return old;
    }
}
