/*
 * An immutable box around one value, which may be null.
 */
package unnamed;

/** A result value handed to a callback. */
public final class Result {
    public final Object value;

    public Result(final Object value) {
        this.value = value;
    }
}
