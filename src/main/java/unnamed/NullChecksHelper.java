/*
 * Declares nothing of its own; all behavior comes from ResultUtils.
 */
package unnamed;

public final class NullChecksHelper extends ResultUtils {
}
