/*
 * Abstract contract for a contextual action mode: subclasses supply the title, subtitle, custom
 * view, menu and lifecycle calls, and the two public fields carry caller-owned state.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public abstract class ActionMode {

    /**
     * Free slot for the caller's own object; no code in this class reads or writes it.
     */
    public Object tag;
    public boolean titleOptionalHint;

    public abstract CharSequence getTitle();

    public abstract void setTitle(CharSequence title);

    public abstract void setTitle(int resId);

    public abstract CharSequence getSubtitle();

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setSubtitle(int resId);

    public abstract View getCustomView();

    public abstract void setCustomView(View view);

    public abstract void invalidate();

    public abstract void finish();

    public abstract Menu getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract boolean isTitleOptional();

    public abstract void setTitleOptionalHint(boolean titleOptional);
}
