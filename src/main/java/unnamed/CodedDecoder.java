/*
 * A ProtoEntry that keeps the ByteReader it was built with in a final field.
 */
package unnamed;

/** Decodes entries from its reader. */
public final class CodedDecoder implements ProtoEntry {
    public final ByteReader reader;

    public CodedDecoder(ByteReader reader) {
        this.reader = reader;
    }
}
