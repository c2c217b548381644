package unnamed;

/**
 * Predicate over {@link Item}s.
 */
public interface Filter {
    /**
     * Evaluates the predicate.
     *
     * @return The filtering result
     */
    boolean accept(final Item item);
}
