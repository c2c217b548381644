/*
 * Implements the ListSchema operations for plain java.util.List fields, reading and writing them
 * at a field offset through UnsafeAccessor. makeImmutable wraps the list, mutableListAt swaps the
 * wrapper for an ArrayList when needed, and mergeList appends another message's list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A {@link ListSchema} for the plain {@link List} fields of full messages: a frozen list is an
 * unmodifiable view and is replaced by a mutable copy before it changes.
 */
public final class FullListSchema extends ListSchema {
    /**
     * mutableListAt compares a list against this runtime class to tell a frozen list from one it
     * may change in place.
     */
    private static final Class<?> UNMODIFIABLE_LIST = Collections.unmodifiableList(new LinkedList<>()).getClass();

    @Override
    public final void makeImmutable(long offset, Object message) {
        List list = (List) UnsafeAccessor.memory.getObject(offset, message);
        UnsafeAccessor.putObject(offset, message, Collections.unmodifiableList(list));
    }

    @Override
    public final void mergeList(long offset, Object message, Object other) {
        List fieldList = (List) UnsafeAccessor.memory.getObject(offset, message);
        List otherFieldList = (List) UnsafeAccessor.memory.getObject(offset, other);
        // For example, [a] merged with [b, c] becomes [a, b, c] in a mutable list. If the
        // message's list is empty, the other message's list object itself is stored, and both
        // messages then hold it.
        if (!fieldList.isEmpty() && !otherFieldList.isEmpty()) {
            fieldList = mutableListAt(offset, message);
            fieldList.addAll(otherFieldList);
        }
        UnsafeAccessor.putObject(offset, message, fieldList.isEmpty() ? otherFieldList : fieldList);
    }

    @Override
    public final List mutableListAt(long offset, Object message) {
        List list = (List) UnsafeAccessor.memory.getObject(offset, message);
        // An empty list is always swapped for a new ArrayList, whatever its class, while a
        // non-empty list is swapped only when it is an unmodifiable wrapper.
        if (list.isEmpty() || UNMODIFIABLE_LIST.isInstance(list)) {
            list = new ArrayList(list);
            UnsafeAccessor.putObject(offset, message, list);
        }
        return list;
    }
}
