/*
 * Plain holder with public fields and no logic. The presenter that uses it reads and writes the
 * fields directly, so the class enforces no invariants.
 */
package unnamed;

import android.view.View;

/** What a menu presenter keeps about its menu, its anchors and its open popups. */
public class MenuPresenterState {

    public MenuBuilder menu;

    /** The callback handed to every popup the presenter opens. */
    public WebResourceHandler presenterCallback;

    public View primaryAnchor;

    public Object fallbackAnchor;

    public OverflowMenuPopup actionButtonPopup;

    public OverflowMenuPopup overflowPopup;
}
