/*
 * Lets a menu presenter's owner take over opening sub-menus and hear when menus close.
 */
package unnamed;

/** Told when a sub-menu opens and when a menu closes. */
public interface MenuPresenterCallback {

    /** Returns true when the handler opens the given sub-menu itself. */
    boolean onOpenSubMenu(MenuModel menu);

    void onCloseMenu(MenuModel menu, boolean allClosed);
}
