/*
 * A composite factory that asks its factories array in order. The first member that supports a
 * type creates that type's info. A type counts as supported when any member supports it.
 */
package unnamed;

public final class MessageFactoryRegistry implements MessageFactory {
    public MessageFactory[] factories;

    @Override
    public final RawMessageInfo createInfo(Class messageType) {
        for (MessageFactory messageFactory : this.factories) {
            if (messageFactory.isSupported(messageType)) {
                return messageFactory.createInfo(messageType);
            }
        }
        // This is reached exactly for the types where isSupported returns false, because both
        // methods use the same loop.
        throw new UnsupportedOperationException("No factory is available for message type: ".concat(messageType.getName()));
    }

    @Override
    public final boolean isSupported(Class messageType) {
        for (MessageFactory messageFactory : this.factories) {
            if (messageFactory.isSupported(messageType)) {
                return true;
            }
        }
        return false;
    }
}
