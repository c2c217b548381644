/*
 * Passes an action provider's visibility changes on to the menu of the held item. The menu is
 * marked dirty and then asked to update its visibility.
 */
package unnamed;

import android.view.ActionProvider;

public final class ActionProviderVisibilityBridge implements ActionProvider.VisibilityListener {
    public final ActionProvider actionProvider;
    public ItemHolder holder;

    public ActionProviderVisibilityBridge(ItemHost host, ActionProvider actionProvider) {
        this.actionProvider = actionProvider;
    }

    @Override
    public final void onActionProviderVisibilityChanged(boolean isVisible) {
        ItemHolder itemHolder = this.holder;
        // With no holder attached, the change is dropped.
        if (itemHolder != null) {
            MenuBuilder menuBuilder = ((Item) itemHolder.item).menu;
            menuBuilder.dirty = true;
            menuBuilder.updateVisibility(true);
        }
    }
}
