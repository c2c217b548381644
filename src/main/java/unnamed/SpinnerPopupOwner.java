/*
 * A public mutable slot for the drop-down, null until something sets it.
 */
package unnamed;

/** Owns the drop-down of a spinner popup while it is shown. */
public class SpinnerPopupOwner {

    public DropDownPopup dropDown;
}
