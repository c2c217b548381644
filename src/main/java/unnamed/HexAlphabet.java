/*
 * Holds the character table that an encoder indexes by digit value.
 */
package unnamed;

/** The symbols of an encoding, indexed by digit value. */
public final class HexAlphabet {
    public final char[] symbols;

    public HexAlphabet(char[] symbols) {
        this.symbols = symbols;
    }
}
