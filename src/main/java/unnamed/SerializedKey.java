/*
 * Immutable holder of a stored key's four parts, each typed as Object, so readers must cast them
 * to the types the class comment gives.
 */
package unnamed;

/** A key as stored: type URL, proto bytes (ByteString), output prefix type and id requirement (Integer or null). */
public final class SerializedKey {
    public final Object typeUrl;
    public final Object value;
    public final Object outputPrefixType;
    public final Object idRequirement;

    public SerializedKey(Object typeUrl, Object value, Object outputPrefixType, Object idRequirement) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.outputPrefixType = outputPrefixType;
        this.idRequirement = idRequirement;
    }
}
