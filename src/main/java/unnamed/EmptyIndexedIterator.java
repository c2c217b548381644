/*
 * Declares no members of its own, so it behaves exactly as BaseIterator.
 */
package unnamed;

public final class EmptyIndexedIterator extends BaseIterator {
}
