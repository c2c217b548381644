/*
 * Shows a menu popup for a presenter state that keeps references to an overflow popup and an
 * action-button popup. Each constructor sets a mode, and dismiss later uses it to clear the
 * matching field on the owner. Both constructors copy the owner's presenter callback into the
 * superclass field and bind it to the inner popup when there is one.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import graphics.simon.dearcalories.R;

/** Popup for the overflow menu (mode 1) or the sub-menu of an action button (mode 0). */
public final class OverflowMenuPopup extends MenuPopupBase {

    public final int mode;

    public final MenuPresenterState owner;

    /** Overflow menu popup, placed with end gravity. */
    public OverflowMenuPopup(MenuPresenterState owner, Context context, MenuBuilder menu, View anchor) {
        super(context, menu, anchor, true, R.attr.actionOverflowMenuStyle, 0);
        this.mode = 1;
        this.owner = owner;
        this.gravity = Gravity.END;
        MenuPopup popup = this.popup;
        WebResourceHandler presenterCallback = owner.presenterCallback;
        this.presenterCallback = presenterCallback;
        if (popup != null) popup.bind(presenterCallback);
    }

    /** Sub-menu popup of an action button, anchored to the overflow button unless the item is an action button. */
    public OverflowMenuPopup(MenuPresenterState owner, Context context, SubMenuBuilder menu, View anchor) {
        super(context, menu, anchor, false, R.attr.actionOverflowMenuStyle, 0);
        this.mode = 0;
        this.owner = owner;
        // When flag bit 32 of the item is clear, the given anchor is replaced by the owner's
        // primary anchor, or by its fallback anchor when the primary is null.
        if ((menu.info.flags & 32) != 32) {
            View shown = owner.primaryAnchor;
            if (shown == null) shown = (View) owner.fallbackAnchor;
            this.anchorView = shown;
        }
        MenuPopup popup = this.popup;
        WebResourceHandler presenterCallback = owner.presenterCallback;
        this.presenterCallback = presenterCallback;
        if (popup != null) popup.bind(presenterCallback);
    }

    @Override
    public final void dismiss() {
        int mode = this.mode;
        MenuPresenterState owner = this.owner;
        switch (mode) {
            case 0:
                // Clearing this field lets the owner see that no action-button popup is open.
                owner.actionButtonPopup = null;
                super.dismiss();
                return;
            default:
                MenuBuilder menu = owner.menu;
                // Dismissing the overflow popup also closes the owner's menu, when one is set.
                if (menu != null) menu.close(true);
                owner.overflowPopup = null;
                super.dismiss();
                return;
        }
    }
}
