package unnamed;

import com.google.crypto.tink.util.Bytes;

/** Secret key bytes and the kind of key they belong to. */
public final class KeyMaterial {
    public final int kind;
    public final Bytes bytes;

    public KeyMaterial(int kind, Bytes bytes) {
        this.kind = kind;
        this.bytes = bytes;
    }
}
