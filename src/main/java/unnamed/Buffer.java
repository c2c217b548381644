/*
 * For example, removeAt(1) with size 5 shifts slots 2 to 4 down, sets size to 4 and nulls slot 4,
 * releasing the stale reference.
 */
package unnamed;

/** Items in an array, the first {@code size} slots in use. */
public class Buffer {

    public Object[] items;
    public int size;

    /** Removes the item at index, moving the later ones down. */
    public void removeAt(int index) {
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        size--;
        items[size] = null;
    }
}
