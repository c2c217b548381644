/*
 * Pairs a support check with a lookup of raw schema info for a message class.
 */
package unnamed;

/** Supplies the schema info of the message types it supports. */
public interface MessageFactory {
    RawMessageInfo createInfo(Class messageType);

    boolean isSupported(Class messageType);
}
