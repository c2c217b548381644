package unnamed;

/** An entry decoded from protobuf bytes. */
public interface ProtoEntry {
}
