package unnamed;

/**
 * A value paired with an int code.
 */
public final class CodedValue {

    public final int code;

    public final Object value;

    public CodedValue(ContentRef value, int code) {
        this.value = value;
        this.code = code;
    }
}
