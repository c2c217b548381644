package unnamed;

/** A source of encoded entries. */
public interface ByteReader {
}
