/*
 * Holds what showing a menu popup needs: the context, menu, anchor view, style attribute and
 * resource, gravity and presenter callback, with popup set while a popup is shown.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/** Shows a menu in a popup anchored to a view. */
public class MenuPopupBase {

    public final Context context;
    public final MenuBuilder menu;
    public final boolean overflowOnly;
    public final int popupStyleAttr;
    public final int popupStyleRes;
    public View anchorView;
    /**
     * Gravity.START applies unless a caller sets another value.
     */
    public int gravity = Gravity.START;
    /** The popup while shown, else null. */
    public MenuPopup popup;
    public WebResourceHandler presenterCallback;

    public MenuPopupBase(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr, int popupStyleRes) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleRes;
    }

    /** Drops the shown popup. */
    public void dismiss() {
        // Only the reference is cleared, and nothing is called on the popup itself.
        popup = null;
    }
}
