/*
 * Holds one public flag, listSelectionHidden, which the setter stores unchanged.
 */
package unnamed;

/** The drop-down list of a spinner popup. */
public class DropDownPopup {

    /** Whether the selected row is drawn without its selection highlight. */
    public boolean listSelectionHidden;

    public void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
    }
}
