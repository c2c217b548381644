/*
 * Callers can check the declared input and output classes before calling create with a reader.
 */
package unnamed;

/** Makes a service object from a reader; names the input and output types it works with. */
public interface ServiceFactory {
    Object create(ByteReader reader);

    Class getInputType();

    Class getOutputType();
}
