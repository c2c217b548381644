/*
 * Runnable that recolours the activity's window for the current page. When bg parses as a colour,
 * that colour goes to the status bar, the navigation bar and the web view. The bar appearance is
 * set from dark on every run, even when bg is null or invalid.
 */
package unnamed;

import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import graphics.simon.dearcalories.MainActivity;

/** Applies the page's theme to the window: bar colours from bg, light bars unless dark (accent is not used). */
public final class ThemeAction implements Runnable {
    private final boolean dark;
    private final MainActivity activity;
    private final String bg;

    public ThemeAction(boolean dark, MainActivity activity, String bg, String accent) {
        this.dark = dark;
        this.activity = activity;
        this.bg = bg;
    }

    @Override
    public void run() {
        Window window = activity.getWindow();
        if (bg != null) {
            try {
                // Trimming lets a value with surrounding spaces parse. Color.parseColor throws for
                // an unknown name or bad hex, which skips all three setters, the web view's
                // included.
                int color = Color.parseColor(bg.trim());
                window.setStatusBarColor(color);
                window.setNavigationBarColor(color);
                activity.binding.webView.setBackgroundColor(color);
            } catch (IllegalArgumentException e) {
                // not a colour: the bars keep theirs
            }
        }
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        // Light bars mean dark icons, so dark false gives dark icons and dark true gives light
        // ones.
        controller.setAppearanceLightStatusBars(!dark);
        controller.setAppearanceLightNavigationBars(!dark);
    }
}
