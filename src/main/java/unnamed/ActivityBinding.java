/*
 * Inflates activity_main without a parent and looks up its WebView and two overlay views by id, so
 * callers reach them through final fields instead of repeated lookups.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import graphics.simon.dearcalories.R;

/** Views of res/layout/activity_main.xml. */
public final class ActivityBinding {
    public final FrameLayout root;
    public final WebView webView;
    /** Loading overlay shown while a page outside the local UI loads. */
    public final View overlay;
    /** Startup overlay shown by MainActivity.showStartupOverlay. */
    public final View intro;

    public ActivityBinding(FrameLayout root, WebView webView, View overlay, View intro) {
        this.root = root;
        this.webView = webView;
        this.overlay = overlay;
        this.intro = intro;
    }

    public static ActivityBinding inflate(LayoutInflater inflater) {
        // attachToRoot is false, so the root comes back unattached and MainActivity hands it to
        // setContentView. The cast requires the layout's root to be a FrameLayout, or it throws
        // ClassCastException.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.activity_main, null, false);
        return new ActivityBinding(root, root.findViewById(R.id.webView), root.findViewById(R.id.overlay), root.findViewById(R.id.intro));
    }
}
