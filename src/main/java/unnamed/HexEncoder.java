package unnamed;

import com.google.common.base.Preconditions;

import java.io.IOException;

/**
 * Base16 encoding from an arbitrary 16 symbol alphabet.
 */
public final class HexEncoder extends BaseEncoder {

    public final char[] hexDigits;

    public HexEncoder(HexAlphabet alphabet) {
        super(alphabet, null);
        char[] symbols = alphabet.symbols;
        if (symbols.length != 16) {
            throw new IllegalArgumentException();
        }
        // Lookup table: index b holds the high digit of byte b, index b | 256 its low digit.
        char[] hexDigits = new char[512];
        for (int i = 0; i < 256; i++) {
            hexDigits[i] = symbols[i >>> 4];
            hexDigits[i | 256] = symbols[i & 0xF];
        }
        this.hexDigits = hexDigits;
    }

    @Override
    public final void encodeTo(StringBuilder builder, byte[] bytes, int count) throws IOException {
        Preconditions.checkPositionIndexes(0, count, bytes.length);
        for (int i = 0; i < count; ++i) {
            int b = bytes[i] & 255;
            builder.append(hexDigits[b]);
            builder.append(hexDigits[b | 256]);
        }
    }
}
