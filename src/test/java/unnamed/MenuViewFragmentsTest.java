/*
 * Robolectric tests for menu, popup, listener, text-editing and platform-compat helpers, each
 * built directly with its fields set by hand. The popup test wires a MenuPresenterState owner with
 * a close handler that records each callback, and then checks how dismissing a popup updates the
 * owner and where a popup is anchored. The deletion test builds text with one emoji span and
 * checks that deleteSurroundingText removes whole spans inside a batch edit. The remaining tests
 * check that small forwarding classes pass their arguments through unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.CollapsibleActionView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuViewFragmentsTest {

    /**
     * Plain application context, enough for creating Views and TextViews.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void actionModeHandsOutAPlatformMenu() throws Exception {
        // Checked by reflection: getMenu is declared to return the platform Menu type.
        assertEquals(Menu.class, ActionMode.class.getMethod("getMenu").getReturnType());
    }

    @Test
    public void overflowPopupClosesTheMenuAndSubMenuPopupIsReanchored() {
        MenuPresenterState owner = new MenuPresenterState();
        owner.menu = new MenuBuilder();
        List<Object> closed = new ArrayList<>();
        // Records each closed menu together with its allClosed flag, so the dismiss tests can
        // check both.
        owner.menu.closeHandler = new MenuPresenterCallback() {
            public boolean onOpenSubMenu(MenuModel menu) {
                return false;
            }

            public void onCloseMenu(MenuModel menu, boolean allClosed) {
                closed.add(menu);
                closed.add(allClosed);
            }
        };
        View anchor = new View(context);
        owner.primaryAnchor = new View(context);
        OverflowMenuPopup overflow = new OverflowMenuPopup(owner, context, new MenuBuilder(), anchor);
        owner.overflowPopup = overflow;
        // Checks the gravity value that the constructor sets.
        assertEquals(8388613, overflow.gravity);
        overflow.dismiss();
        // Dismissing the overflow popup closes the owner's whole menu with allClosed true and
        // clears owner.overflowPopup.
        assertEquals(List.of(owner.menu, true), closed);
        assertNull(owner.overflowPopup);

        SubMenuBuilder sub = new SubMenuBuilder();
        sub.info = new Item();
        OverflowMenuPopup subPopup = new OverflowMenuPopup(owner, context, sub, anchor);
        // A submenu whose item lacks flag 32 is anchored at the owner's primary anchor rather than
        // the anchor passed in.
        assertSame(owner.primaryAnchor, subPopup.anchorView);
        owner.actionButtonPopup = subPopup;
        subPopup.dismiss();
        assertNull(owner.actionButtonPopup);
        sub.info.flags = 32;
        // With flag 32 set, the anchor passed in is kept.
        assertSame(anchor, new OverflowMenuPopup(owner, context, sub, anchor).anchorView);
    }

    @Test
    public void listenersForwardToTheirOwners() {
        Item item = new Item();
        item.menu = new MenuBuilder();
        ActionProviderVisibilityBridge bridge = new ActionProviderVisibilityBridge(null, null);
        bridge.holder = new ItemHolder();
        bridge.holder.item = item;
        bridge.onActionProviderVisibilityChanged(false);
        // Any change in the action provider's visibility marks the item's menu dirty.
        assertTrue(item.menu.dirty);

        SpinnerPopupOwner spinner = new SpinnerPopupOwner();
        spinner.dropDown = new DropDownPopup();
        spinner.dropDown.listSelectionHidden = true;
        PopupItemSelectedListener selected = new PopupItemSelectedListener(spinner);
        // Position -1 leaves the list selection hidden, while a real position (3) clears it.
        selected.onItemSelected(null, null, -1, 0);
        assertTrue(spinner.dropDown.listSelectionHidden);
        selected.onItemSelected(null, null, 3, 0);
        assertFalse(spinner.dropDown.listSelectionHidden);

        PageScrollHost pager = new PageScrollHost();
        List<String> scrolled = new ArrayList<>();
        pager.pageScrollListener = (position, value) -> scrolled.add(position + ":" + value);
        // The forwarder hands the position and offset unchanged to the pager's listener.
        new PageScrollForwarder(pager).onPageScrolled(2, 0.5f);
        assertEquals(List.of("2:0.5"), scrolled);
    }

    /**
     * ActionViewWrapper casts its child to CollapsibleActionView, so it needs this subclass; a
     * plain View throws ClassCastException.
     */
    static class CollapsibleView extends View implements CollapsibleActionView {
        CollapsibleView(Context context) { super(context); }
        public void onActionViewExpanded() {}
        public void onActionViewCollapsed() {}
    }

    @Test
    public void actionViewWrapperAndTypefaceApplier() {
        CollapsibleView view = new CollapsibleView(context);
        ActionViewWrapper wrapper = new ActionViewWrapper(view);
        assertSame(view, wrapper.getChildAt(0));
        assertThrows(ClassCastException.class, () -> new ActionViewWrapper(new View(context)));

        TextView text = new TextView(context);
        // The applier runs as a posted task, so the looper is idled before the style is checked.
        new Handler(Looper.getMainLooper()).post(new TypefaceApplier(text, Typeface.DEFAULT, Typeface.BOLD));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Typeface.BOLD, text.getTypeface().getStyle());
    }

    private static SpannableStringBuilder emojiText(int cursor) {
        // Characters are "a" at 0, the two surrogate halves of the emoji at 1 and 2, and "b" at 3;
        // the span covers 1 to 3.
        SpannableStringBuilder text = new SpannableStringBuilder("a\uD83D\uDE00b");
        text.setSpan(new EmojiSpanItem(), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Selection.setSelection(text, cursor);
        return text;
    }

    @Test
    public void deleteAroundCursorTakesWholeEmojiSpans() {
        List<String> batch = new ArrayList<>();
        BatchEditTarget target = new BatchEditTarget() {
            public boolean beginBatchEdit() { return batch.add("begin"); }
            public boolean endBatchEdit() { return batch.add("end"); }
        };
        SpannableStringBuilder text = emojiText(3);
        // With the cursor at 3, deleting one character before it takes the whole two-character
        // span, leaving "ab", inside a single begin/end batch.
        assertTrue(SecureStorage.handleDeleteSurroundingText(target, text, 1, 0, false));
        assertEquals("ab", text.toString());
        assertEquals(List.of("begin", "end"), batch);

        text = emojiText(1);
        // With the cursor at 1, deleting one unit after it also removes the whole span.
        assertTrue(SecureStorage.handleDeleteSurroundingText(target, text, 0, 1, true));
        assertEquals("ab", text.toString());

        text = emojiText(4);
        // Zero lengths at the end of the text return false and leave the text unchanged.
        assertFalse(SecureStorage.handleDeleteSurroundingText(target, text, 0, 0, false));
        assertEquals("a\uD83D\uDE00b", text.toString());
    }

    @Test
    public void platformCompatPassesThePlatformValues() {
        List<Integer> priorities = new ArrayList<>();
        OnBackInvokedDispatcher dispatcher = new OnBackInvokedDispatcher() {
            @Override public void registerOnBackInvokedCallback(int priority, OnBackInvokedCallback callback) { priorities.add(priority); }
            @Override public void unregisterOnBackInvokedCallback(OnBackInvokedCallback callback) { }
        };
        PlatformCompat.registerBackCallback(dispatcher, () -> { });
        // The callback is registered with this priority value.
        assertEquals(List.of(1_000_000), priorities);
        assertEquals(4096L, PlatformCompat.getPermissionsFlags().getValue());
        Bundle data = new Bundle();
        data.putParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI", Uri.parse("https://p/1"));
        // Reads the profile picture Uri back from the bundle under the Google ID key.
        assertEquals(Uri.parse("https://p/1"), PlatformCompat.getProfilePictureUri(data));
    }
}
