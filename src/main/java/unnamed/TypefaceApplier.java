package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

/** Sets a typeface with a style on a TextView when run. */
public final class TypefaceApplier implements Runnable {
  public final TextView textView;
  public final Typeface typeface;
  public final int style;

  /**
   * @param textView The TextView whose typeface will be set.
   * @param typeface The typeface to set.
   * @param style    The typeface style to use.
   */
  public TypefaceApplier(final TextView textView, final Typeface typeface, final int style) {
    this.textView = textView;
    this.typeface = typeface;
    this.style = style;
  }

  @Override
  public final void run() {
    // TextView may only be changed on the UI thread, so this Runnable must run there.
    textView.setTypeface(typeface, style);
  }
}
