/*
 * Narrows mutableCopyWithCapacity so that a copy stays a UidList of strings.
 */
package unnamed;

/** The list type of a repeated string field. */
public interface UidList extends ProtobufList<String> {
    @Override
    UidList mutableCopyWithCapacity(int capacity);
}
