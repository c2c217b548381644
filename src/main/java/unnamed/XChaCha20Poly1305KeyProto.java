package unnamed;

import com.google.crypto.tink.proto.XChaCha20Poly1305Key;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

/** Parses Tink's XChaCha20-Poly1305 key proto. */
public final class XChaCha20Poly1305KeyProto {
    private XChaCha20Poly1305KeyProto() {
    }

    public static XChaCha20Poly1305Key parseFrom(ByteString value, ExtensionRegistryLite registry) throws ParseException {
        try {
            return XChaCha20Poly1305Key.parseFrom(value, registry);
        } catch (InvalidProtocolBufferException e) {
            throw new ParseException(e);
        }
    }
}
