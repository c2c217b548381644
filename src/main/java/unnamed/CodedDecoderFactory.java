package unnamed;

import java.util.logging.Logger;

/** Creates a {@link CodedDecoder} from a reader; input and output type are {@link ProtoEntry}. */
public final class CodedDecoderFactory implements ServiceFactory {

    public static final CodedDecoderFactory INSTANCE = new CodedDecoderFactory();

    public static final Logger LOGGER = Logger.getLogger(CodedDecoderFactory.class.getName());

    @Override
    public final Object create(ByteReader reader) {
        return new CodedDecoder(reader);
    }

    @Override
    public final Class getInputType() {
        return ProtoEntry.class;
    }

    @Override
    public final Class getOutputType() {
        return ProtoEntry.class;
    }
}
