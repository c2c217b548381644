/*
 * Subclasses supply encodeTo, which appends text for a prefix of the byte array. The alphabet and
 * the padding character are fixed at construction.
 */
package unnamed;

import java.io.IOException;

/** Encodes bytes as text over an alphabet, with an optional padding character. */
public abstract class BaseEncoder {
    public final HexAlphabet alphabet;
    public final Character paddingChar;

    protected BaseEncoder(HexAlphabet alphabet, Character paddingChar) {
        this.alphabet = alphabet;
        this.paddingChar = paddingChar;
    }

    /** Appends the encoding of the first {@code count} bytes. */
    public abstract void encodeTo(StringBuilder builder, byte[] bytes, int count) throws IOException;
}
