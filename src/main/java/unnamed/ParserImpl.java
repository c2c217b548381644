package unnamed;

/** Stands for the parser based on the message's default instance; {@link ProtoMessage} hands that one out. */
public final class ParserImpl implements ParserInterface {
}
