/*
 * Narrows the runtime's list type so that mutableCopyWithCapacity returns this interface, letting
 * copies be used without a cast.
 */
package unnamed;

import androidx.health.platform.client.proto.Internal;

/** A list field value of a lite message that can be frozen; its copies are mutable. */
public interface ProtobufList<E> extends Internal.ProtobufList<E> {
    @Override
    ProtobufList<E> mutableCopyWithCapacity(int capacity);
}
