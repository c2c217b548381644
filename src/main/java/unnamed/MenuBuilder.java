/*
 * Keeps a menu's recompute flags and its close callback: updateVisibility only sets flags for
 * later work, and close hands the request to closeHandler.
 */
package unnamed;

/** A menu whose visible items are worked out again when marked dirty. */
public class MenuBuilder implements MenuModel {

    /** Whether the visible items must be worked out again. */
    public boolean dirty;

    /** Whether the action items must be worked out again. */
    public boolean actionItemsDirty;

    /** Told when the menu closes. */
    public MenuPresenterCallback closeHandler;

    /** Marks the items changed; a structure change also marks the action items. */
    public void updateVisibility(boolean structureChanged) {
        dirty = true;
        if (structureChanged) actionItemsDirty = true;
    }

    /** Closes the menu, or with {@code all} every menu it belongs to. */
    public void close(boolean all) {
        MenuPresenterCallback handler = this.closeHandler;
        // With no handler set, close does nothing.
        if (handler != null) handler.onCloseMenu(this, all);
    }
}
