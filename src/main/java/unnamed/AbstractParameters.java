package unnamed;

/** Base of the key parameter values. */
public abstract class AbstractParameters {
}
