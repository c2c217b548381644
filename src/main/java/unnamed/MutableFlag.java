/*
 * Boxes one boolean that a callee writes and its caller reads afterwards.
 */
package unnamed;

/** A boolean that a called method can set for its caller. */
public final class MutableFlag {
    public boolean value;
}
