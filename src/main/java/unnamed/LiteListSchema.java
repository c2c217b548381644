/*
 * Implements ListSchema for ProtobufList fields read and written at a field offset through
 * UnsafeAccessor. Unlike the full-message schema, freezing clears the list's isMutable flag in
 * place instead of wrapping the list, and growth is done by mutableCopyWithCapacity.
 */
package unnamed;

import java.util.List;

/**
 * A {@link ListSchema} for the {@link ProtobufList} fields of lite messages, which carry their own
 * mutable flag: a frozen list is replaced by a mutable copy before it changes.
 */
public final class LiteListSchema extends ListSchema {

    @Override
    public final void makeImmutable(long offset, Object message) {
        ((AbstractProtobufList) UnsafeAccessor.memory.getObject(offset, message)).isMutable = false;
    }

    @Override
    public final void mergeList(long offset, Object message, Object other) {
        UnsafeMemoryAccess memory = UnsafeAccessor.memory;
        ProtobufList fieldList = (ProtobufList) memory.getObject(offset, message);
        List otherFieldList = (ProtobufList) memory.getObject(offset, other);
        int fieldSize = fieldList.size();
        int otherSize = otherFieldList.size();
        if (fieldSize > 0 && otherSize > 0) {
            // An immutable target list is replaced by a mutable copy before appending.
            if (!((AbstractProtobufList) fieldList).isMutable) {
                // The capacity is the two sizes added together, so the appended elements fit
                // without further growth.
                fieldList = fieldList.mutableCopyWithCapacity(otherSize + fieldSize);
            }
            fieldList.addAll(otherFieldList);
        }
        // If the message's list was empty, the other message's list object itself is stored, and
        // both messages then hold it.
        UnsafeAccessor.putObject(offset, message, fieldSize > 0 ? fieldList : otherFieldList);
    }

    @Override
    public final List mutableListAt(long offset, Object message) {
        ProtobufList list = (ProtobufList) UnsafeAccessor.memory.getObject(offset, message);
        if (!((AbstractProtobufList) list).isMutable) {
            int size = list.size();
            // For example, a frozen empty list gets capacity 10 and a frozen list of 7 gets 14,
            // which leaves room before the next growth.
            int newSize = size == 0 ? 10 : size * 2;
            list = list.mutableCopyWithCapacity(newSize);
            UnsafeAccessor.putObject(offset, message, list);
        }
        return list;
    }
}
