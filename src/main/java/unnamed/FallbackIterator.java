/*
 * Adds nothing of its own, so all iteration behaviour comes from BaseIterator.
 */
package unnamed;

public final class FallbackIterator extends BaseIterator {
}
