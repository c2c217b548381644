/*
 * Stores pairs by position, where keyAt and valueAt expect an index below size and removeAt keeps
 * the two arrays aligned.
 */
package unnamed;

/** Keys and values in parallel arrays, the first {@code size} slots in use. */
public class KeyValueArray {

    public Object[] keys;
    public Object[] values;
    public int size;

    public Object keyAt(int index) {
        return keys[index];
    }

    public Object valueAt(int index) {
        return values[index];
    }

    /** Removes the pair at index, moving the later ones down. */
    public void removeAt(int index) {
        // For example, with size 4, removeAt(1) moves slots 2 and 3 down to 1 and 2, then nulls
        // slot 3 so it keeps no stale reference.
        int moved = size - index - 1;
        System.arraycopy(keys, index + 1, keys, index, moved);
        System.arraycopy(values, index + 1, values, index, moved);
        size--;
        keys[size] = null;
        values[size] = null;
    }
}
