/*
 * Implementations return length bytes of output computed over input.
 */
package unnamed;

/** A pseudo-random function: the first {@code length} bytes of its output over {@code input}. */
public interface MacPrimitive {
    byte[] compute(int length, byte[] input);
}
