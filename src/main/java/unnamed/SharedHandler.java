package unnamed;

/** Told when a sub-menu opens and when a menu closes. */
public interface SharedHandler {

    /** Returns true when the handler opens the given sub-menu itself. */
    boolean canHandle(MenuModel menu);

    void onStateChanged(MenuModel menu, boolean allClosed);
}
