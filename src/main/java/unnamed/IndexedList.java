/*
 * Lets callers read a list's size and its elements by position.
 */
package unnamed;

/** A list read by index. */
public interface IndexedList {

    int getSize();

    Object get(int index);
}
