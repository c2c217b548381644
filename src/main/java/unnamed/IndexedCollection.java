/*
 * Serves as plain shared state for IndexedElement, which reads and writes these arrays at one
 * fixed slot.
 */
package unnamed;

/**
 * Map entries kept in parallel key and value arrays; slots below {@code length} are in use, a
 * null key marks an empty one. {@code modCount} counts structural changes.
 */
public class IndexedCollection {

    public int length;
    public Object[] keys;
    public Object[] values;
    public int modCount;
}
