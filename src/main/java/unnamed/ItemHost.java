package unnamed;

/** Marks a wrapper around a platform menu item. */
public interface ItemHost {
}
