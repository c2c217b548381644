/*
 * Bridges the app's message classes to the protobuf lite runtime of the health client library. The
 * runtime calls the three-argument dynamicMethod, which is final here and hands off to the
 * subclass's one-argument form. The result is then converted to the runtime's own types. Static
 * helpers cover partial parsing and growing list fields.
 */
package unnamed;

import androidx.health.platform.client.proto.GeneratedMessageLite;
import androidx.health.platform.client.proto.InvalidProtocolBufferException;

/**
 * Base of the lite messages on connect-client's protobuf runtime. Subclasses answer dynamicMethod
 * by case number (see {@link EnumSwitch}); their schema info and parser are turned into the
 * runtime's own here.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ProtoMessage extends GeneratedMessageLite {

    public abstract Object dynamicMethod(int method);

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        // The enum's ordinal is the case number subclasses switch on; arg0 and arg1 are not passed
        // on, so no case can depend on them.
        Object result = dynamicMethod(method.ordinal());
        if (result instanceof RawMessageInfo info) {
            // Converts the app's schema triple into the runtime's message info, field for field.
            return newMessageInfo(info.defaultInstance, info.info, info.objects);
        }
        if (result instanceof ParserInterface) {
            // A ParserInterface result only marks which case it is; the returned parser is always
            // a new DefaultInstanceBasedParser for this type.
            return new DefaultInstanceBasedParser(getDefaultInstanceForType());
        }
        // Any other result goes back unchanged.
        return result;
    }

    /** Parses without the required-field check; a malformed input throws InvalidProtocolBufferException. */
    protected static Object parsePartialFrom(ProtoMessage defaultInstance, byte[] data) {
        try {
            return defaultInstance.getParserForType().parsePartialFrom(data);
        } catch (InvalidProtocolBufferException e) {
            // sneakyThrow always throws, so no value is ever returned; the outer throw only lets
            // the method end without a return.
            throw ProtoMessage.<RuntimeException>sneakyThrow(e);
        }
    }

    /** A mutable copy with room to grow. */
    protected static UidList mutableCopyOf(UidList list) {
        int size = list.size();
        // Doubles the size, or starts at 10 when the list is empty: size 0 gives 10 and size 6
        // gives 12.
        return list.mutableCopyWithCapacity(size == 0 ? 10 : size * 2);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception passes through unchanged
        // while callers need not declare it.
        throw (T) thrown;
    }

    /** Builder of a message: changes a copy of the default instance. */
    public static class Builder extends GeneratedMessageLite.Builder {
        public Builder(ProtoMessage defaultInstance) {
            super(defaultInstance);
        }
    }
}
