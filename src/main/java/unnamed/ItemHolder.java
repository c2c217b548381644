/*
 * Keeps the reported item as an untyped Object, so readers must cast it.
 */
package unnamed;

/** Holds the menu item an action provider reports for. */
public class ItemHolder {

    public Object item;
}
