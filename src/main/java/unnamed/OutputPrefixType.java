/*
 * Seven named constants, each pairing a display name with an id that controls toString formatting.
 * The pairs TINK/TINK_ALT, CRUNCHY/CRUNCHY_ALT and NO_PREFIX/NO_PREFIX_ALT share names and differ
 * only in id.
 */
package unnamed;

public final class OutputPrefixType {

    public static final OutputPrefixType TINK;
    public static final OutputPrefixType CRUNCHY;
    public static final OutputPrefixType NO_PREFIX;
    public static final OutputPrefixType TINK_ALT;
    public static final OutputPrefixType CRUNCHY_ALT;
    public static final OutputPrefixType LEGACY;
    public static final OutputPrefixType NO_PREFIX_ALT;
    /**
     * Not unique: it only picks the toString format.
     */
    public final int id;
    public final String prefixName;

    public OutputPrefixType(String str, int id) {
        this.id = id;
        this.prefixName = str;
    }

    @Override
    public String toString() {
        String str = this.prefixName;
        // Id 0 or 1 prints the bare name and id 3 prints it in angle brackets. Any other id falls
        // back to Object's class@hash form. Example: TINK (id 0) and TINK_ALT (id 1) both print
        // "TINK".
        switch (this.id) {
            case 0:
            case 1:
                return str;
            case 3:
                return "<" + str + ">";
            default:
                return super.toString();
        }
    }

    static {
        // Every constant gets id 0 or 1, so each prints its bare name.
        OutputPrefixType outputPrefixType = new OutputPrefixType("TINK", 0);
        TINK = outputPrefixType;
        OutputPrefixType outputPrefixType2 = new OutputPrefixType("CRUNCHY", 0);
        CRUNCHY = outputPrefixType2;
        OutputPrefixType outputPrefixType3 = new OutputPrefixType("NO_PREFIX", 0);
        NO_PREFIX = outputPrefixType3;
        OutputPrefixType outputPrefixType4 = new OutputPrefixType("TINK", 1);
        TINK_ALT = outputPrefixType4;
        OutputPrefixType outputPrefixType5 = new OutputPrefixType("CRUNCHY", 1);
        CRUNCHY_ALT = outputPrefixType5;
        OutputPrefixType outputPrefixType6 = new OutputPrefixType("LEGACY", 1);
        LEGACY = outputPrefixType6;
        OutputPrefixType outputPrefixType7 = new OutputPrefixType("NO_PREFIX", 1);
        NO_PREFIX_ALT = outputPrefixType7;
    }
}
