/*
 * Forwards page scroll positions to one optional listener field.
 */
package unnamed;

/** A pager that reports page scrolls to its listener. */
public class PageScrollHost {

    public FloatValueListener pageScrollListener;

    public static void dispatchPageScrolled(PageScrollHost host, int position, float positionOffset) {
        FloatValueListener listener = host.pageScrollListener;
        // A null listener drops the event; position and offset go through unchanged as the two
        // arguments of onValueChanged.
        if (listener != null) listener.onValueChanged(position, positionOffset);
    }
}
