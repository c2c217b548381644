package unnamed;

/** State a continuation carries alongside its owner (not stored by CallbackAdapter). */
public interface ContinuationState {
}
