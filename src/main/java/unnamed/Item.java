/*
 * Holds a menu item's owning MenuBuilder and its flag bits.
 */
package unnamed;

/** A menu item; flag 32 marks an item shown as an action button. */
public class Item {

    public MenuBuilder menu;

    public int flags;
}
