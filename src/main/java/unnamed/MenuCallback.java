package unnamed;

import android.view.MenuItem;

/**
 * Callbacks for menu events.
 */
public interface MenuCallback {

    /** Called when an item of the menu is selected. */
    boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

    void onMenuModeChange(MenuBuilder menu);
}
