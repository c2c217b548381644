/*
 * Listens for page scrolls and hands each position and offset to PageScrollHost's static dispatch
 * together with the host passed at construction.
 */
package unnamed;

public final class PageScrollForwarder extends OnPageChangeListener {

    public final PageScrollHost outer;

    public PageScrollForwarder(PageScrollHost host) {
        this.outer = host;
        super(host);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        PageScrollHost.dispatchPageScrolled(this.outer, position, positionOffset);
    }
}
