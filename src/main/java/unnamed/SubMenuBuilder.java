package unnamed;

/** A sub-menu opened from one item of its parent menu. */
public class SubMenuBuilder extends MenuBuilder {

    /** The item that opens this sub-menu. */
    public Item info;
}
