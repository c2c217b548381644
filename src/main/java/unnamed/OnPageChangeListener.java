/*
 * Base listener with an empty default for scroll events; the constructor does not keep the host it
 * is given.
 */
package unnamed;

/** Told when the pages of a {@link PageScrollHost} scroll. */
public abstract class OnPageChangeListener {

    public OnPageChangeListener(PageScrollHost host) {
    }

    public void onPageScrolled(int position, float positionOffset) {
    }
}
