/*
 * Adds every string of values to the end of list, with the target list as the second argument.
 */
package unnamed;

import java.util.List;

/** Appends the values of a repeated field to a message's list. */
public final class ListWriter {
    private ListWriter() {
    }

    public static void addAll(List<String> values, List<String> list) {
        list.addAll(values);
    }
}
