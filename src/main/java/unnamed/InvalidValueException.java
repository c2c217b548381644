/*
 * A checked exception whose message describes the rejected value.
 */
package unnamed;

/** A value outside its allowed range. */
public final class InvalidValueException extends Exception {
    public InvalidValueException(String message) {
        super(message);
    }
}
