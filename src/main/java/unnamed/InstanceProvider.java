package unnamed;

import java.security.Provider;

/** Makes crypto engine instances by algorithm name, from the given provider or the default ones. */
public interface InstanceProvider {
    Object createCipher(String algorithm, Provider provider);
}
