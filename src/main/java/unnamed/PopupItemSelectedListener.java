/*
 * A spinner selection listener. When a real position is selected, it tells the owner's drop-down
 * popup to stop hiding its list selection. A cleared selection causes no action.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class PopupItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final SpinnerPopupOwner owner;

    public PopupItemSelectedListener(SpinnerPopupOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // An INVALID_POSITION selection is ignored, and so is an owner that has no popup yet.
        if (position != AdapterView.INVALID_POSITION) {
            DropDownPopup dropDownPopup = this.owner.dropDown;
            if (dropDownPopup != null) {
                dropDownPopup.setListSelectionHidden(false);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
