/*
 * Mutable list of strings for protobuf repeated fields, backed by an ArrayList. Reads go straight
 * to the backing list. Every write first calls ensureIsMutable, so a list frozen with
 * makeImmutable throws instead of changing. mutableCopyWithCapacity always returns a new list that
 * is not frozen.
 */
package unnamed;

import java.util.ArrayList;

/** Array-backed {@link UidList}; {@link #EMPTY} is the shared frozen empty list. */
public final class PrimitiveList extends AbstractProtobufList<String> implements UidList {
    public static final PrimitiveList EMPTY = new PrimitiveList(new ArrayList<>(0));

    static {
        // Frozen in the static block, so the shared empty instance rejects writes from every
        // holder.
        EMPTY.makeImmutable();
    }

    private final ArrayList<String> elements;

    private PrimitiveList(ArrayList<String> elements) {
        this.elements = elements;
    }

    @Override
    public PrimitiveList mutableCopyWithCapacity(int capacity) {
        // The capacity is never below the current size; a capacity of 4 on a 10-element list still
        // reserves 10.
        ArrayList<String> copy = new ArrayList<>(Math.max(capacity, elements.size()));
        copy.addAll(elements);
        return new PrimitiveList(copy);
    }

    @Override
    public String get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int index, String element) {
        ensureIsMutable();
        elements.add(index, element);
        // modCount rises only on structural changes (add and remove), so iterators that are open
        // fail fast; set leaves it alone.
        modCount++;
    }

    @Override
    public String set(int index, String element) {
        ensureIsMutable();
        return elements.set(index, element);
    }

    @Override
    public String remove(int index) {
        ensureIsMutable();
        modCount++;
        return elements.remove(index);
    }
}
