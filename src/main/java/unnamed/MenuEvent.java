package unnamed;

/** The owner an observer is registered for. */
public interface MenuEvent {
}
