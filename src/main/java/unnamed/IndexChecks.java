package unnamed;

import com.google.common.base.Preconditions;

/** Range checks of array indexes. */
public final class IndexChecks {
    private IndexChecks() {
    }

    /** Throws IndexOutOfBoundsException unless 0 <= fromIndex <= toIndex <= length. */
    public static void checkFromToIndex(int fromIndex, int toIndex, int length) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, length);
    }
}
