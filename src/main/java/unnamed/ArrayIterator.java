/*
 * Iterates in one of two modes, picked by the constructor. When built from an IndexedCollection,
 * the collection field is non-null and hasNext and next defer to the BaseIterator cursor and
 * modification check. When built from a KeyValueArray or Buffer, a plain position counter walks
 * indices 0 to size minus 1, and remove deletes the last returned index from the source. In the
 * collection mode, the kind value selects a different element than in the array mode.
 */
package unnamed;

import java.util.Iterator;

/**
 * Index-based iterator over the keys (kind 0) or values (kind 1) of a {@link KeyValueArray},
 * or over the items of a {@link Buffer} (kind 2); supports removal.
 */
public final class ArrayIterator extends BaseIterator implements Iterator, Indexable {
	/**
	 * Count of indices still reachable in the array mode; remove lowers it so the position < size
	 * bound keeps matching the shrunken source.
	 */
	public int size;

	/**
	 * Set by next and cleared by remove, so at most one removal follows each returned element.
	 */
	public boolean canRemove;
	public Object source;
	public int kind;
	public int position;

    /**
     * Collection mode: the modification count is recorded here so later checkForComodification
     * calls can detect outside changes, and advance runs once so the cursor is ready before the
     * first hasNext.
     */
    public ArrayIterator(IndexedCollection collection, int kind) {
        this.kind = kind;
        collection.getClass();
        super(0);
        this.collection = collection;
        this.lastIndex = -1;
        this.expectedModCount = collection.modCount;
        advance();
    }

	public ArrayIterator(final KeyValueArray array, final int kind) {
		this(array.size);
		this.kind = kind;
		source = array;
	}

	public ArrayIterator(final Buffer buffer) {
		this(buffer.size);
		kind = 2;
		source = buffer;
	}

	/** Creates an iterator over {@code size} elements. */
	public ArrayIterator(final int size) {
		this.size = size;
	}

	@Override
	public final boolean hasNext() {
		// A non-null collection marks the collection mode; otherwise only the array-mode counter
		// decides.
		if (this.collection != null) return super.hasNext();
		return position < size;
	}

    @Override
    public final Object next() {
        // Collection mode: kind 0 yields an IndexedElement view of the slot, kind 1 the key, and
        // any other kind the value. Each branch checks for concurrent modification, records
        // lastIndex, and calls advance after reading.
        if (this.collection != null) {
        int i = this.kind;
        Object elementRef = null;
        switch (i) {
            case 0:
                checkForComodification();
                int index = this.index;
                IndexedCollection collection = this.collection;
                if (index < collection.length) {
                    this.index = index + 1;
                    this.lastIndex = index;
                    elementRef = new IndexedElement(collection, index);
                    advance();
                } else {
                    ThrowHelpers.throwNoSuchElement();
                }
                return elementRef;
            case 1:
                checkForComodification();
                int index2 = this.index;
                IndexedCollection collection2 = this.collection;
                if (index2 < collection2.length) {
                    this.index = index2 + 1;
                    this.lastIndex = index2;
                    elementRef = collection2.keys[index2];
                    advance();
                } else {
                    ThrowHelpers.throwNoSuchElement();
                }
                return elementRef;
            default:
                checkForComodification();
                int index4 = this.index;
                IndexedCollection collection3 = this.collection;
                if (index4 < collection3.length) {
                    this.index = index4 + 1;
                    this.lastIndex = index4;
                    Object[] objArr3 = collection3.values;
                    objArr3.getClass();
                    int index5 = this.lastIndex;
                    elementRef = objArr3[index5];
                    advance();
                } else {
                    ThrowHelpers.throwNoSuchElement();
                }
                return elementRef;
        }
        }
		// Array mode: kind 0 reads keyAt, kind 1 reads valueAt, and any other kind reads the
		// Buffer's items array directly.
		if (hasNext()) {
			final int index = position;
			final Object element;
			switch (kind) {
				case 0:
					element = ((KeyValueArray) source).keyAt(index);
					break;
				case 1:
					element = ((KeyValueArray) source).valueAt(index);
					break;
				default:
					element = ((Buffer) source).items[index];
					break;
			}
			position++;
			canRemove = true;
			return element;
		}
		// Past the end, next throws rather than returning null.
		ThrowHelpers.throwNoSuchElement();
		return null;
	}

	@Override
	public final void remove() {
		if (canRemove) {
			// Example: with size 5, after next returned index 2, position is 3. Remove deletes
			// index 2, sets position to 2 and size to 4, so hasNext still reports indices 2 and 3
			// as remaining.
			final int index = position - 1;
			position = index;
			switch (kind) {
				case 0:
					((KeyValueArray) source).removeAt(index);
					break;
				case 1:
					((KeyValueArray) source).removeAt(index);
					break;
				default:
					((Buffer) source).removeAt(index);
					break;
			}
			size--;
			canRemove = false;
			return;
		}
		// Reached when next was never called or the last element was already removed.
		ThrowHelpers.throwIllegalState("Call next() before removing an element.");
	}
}
