package unnamed;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;

/** The extension registries used when parsing key protos. */
public final class ExtensionRegistry {
    private ExtensionRegistry() {
    }

    public static ExtensionRegistryLite emptyRegistry() {
        return ExtensionRegistryLite.getEmptyRegistry();
    }
}
