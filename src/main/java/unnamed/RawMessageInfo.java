/*
 * Immutable triple that a message's dynamicMethod returns for schema info; ProtoMessage passes all
 * three fields to the runtime's newMessageInfo unchanged.
 */
package unnamed;

import androidx.health.platform.client.proto.MessageLite;

/** The schema of a lite message: its default instance, the encoded field info and the field names. */
public final class RawMessageInfo {
    public final MessageLite defaultInstance;
    public final String info;
    public final Object[] objects;

    public RawMessageInfo(MessageLite defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
