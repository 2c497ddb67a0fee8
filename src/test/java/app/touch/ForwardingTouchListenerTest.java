/*
 * Robolectric tests of drag-to-open menus. A bar holds the action view of a submenu item and the
 * overflow button, and each test sends synthetic touches to one of them. The tests then check the
 * listener's forwarding flag, the popup the presenter opened and the item ids performed. The main
 * looper is idled after every event, so posted openings and delayed runnables run before the
 * checks.
 */
package app.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import dev.bravolor.app.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import widget.ActionBarMenuPresenter;

@RunWith(RobolectricTestRunner.class)
public class ForwardingTouchListenerTest {

    private MainActivity activity;
    private ActionBarMenuPresenter presenter;
    private View item;
    /**
     * Ids delivered to the PopupMenu's click listener, in order; submenu entries land here too.
     */
    private final List<Integer> picked = new ArrayList<>();

    @Before
    public void showBar() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The PopupMenu only supplies a Menu whose performed items reach the click listener. Its
        // anchor view is never attached.
        PopupMenu popupMenu = new PopupMenu(activity, new View(activity));
        popupMenu.setOnMenuItemClickListener(menuItem -> picked.add(menuItem.getItemId()));
        Menu menu = popupMenu.getMenu();
        menu.add(0, 1, 0, "One");
        menu.add(0, 2, 0, "Two");
        // Item 3 is a submenu holding 4 and 5, so the overflow list reads One, Two, Sub and the
        // submenu list reads Four, Five.
        menu.addSubMenu(0, 3, 0, "Sub").add(0, 4, 0, "Four");
        menu.findItem(3).getSubMenu().add(0, 5, 0, "Five");
        presenter = new ActionBarMenuPresenter(activity, menu);
        item = presenter.itemView(menu.findItem(3));
        LinearLayout bar = new LinearLayout(activity);
        bar.addView(item);
        bar.addView(presenter.button);
        activity.setContentView(bar);
        idle();
    }

    private static void idle() {
        // Runs every task due on the main looper, such as a posted opening of the overflow menu.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean touch(View host, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event has one pointer, id 0, at host-local coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = host.dispatchTouchEvent(event);
        event.recycle();
        idle();
        return handled;
    }

    private static ForwardingTouchListener listener(View host) {
        return (ForwardingTouchListener) shadowOf(host).getOnTouchListener();
    }

    /** Presses the host, drags below it, and returns whether its listener forwards. */
    private static boolean dragOut(View host) {
        touch(host, MotionEvent.ACTION_DOWN, 5, 5);
        // Moves to 40 px below the host's bottom edge, outside the host.
        touch(host, MotionEvent.ACTION_MOVE, 5, host.getHeight() + 40);
        return listener(host).forwarding;
    }

    /** Drags onto an entry of the popup's list, in host coordinates, and releases there. */
    private static void releaseOnEntry(View host, ListMenuPopup popup, int position) {
        // Entry origin minus host origin, plus 5 px, puts a host-local point inside the entry. A
        // host at (0, 100) and an entry at (0, 180) give (5, 85).
        int[] hostAt = new int[2];
        int[] entryAt = new int[2];
        host.getLocationOnScreen(hostAt);
        popup.getList().getChildAt(position).getLocationOnScreen(entryAt);
        float x = entryAt[0] - hostAt[0] + 5;
        float y = entryAt[1] - hostAt[1] + 5;
        assertTrue(touch(host, MotionEvent.ACTION_MOVE, x, y));
        // The move alone must press the row under the pointer, before any release.
        assertTrue(popup.getList().getChildAt(position).isPressed());
        assertTrue(touch(host, MotionEvent.ACTION_UP, x, y));
        assertFalse(listener(host).forwarding);
        assertFalse(popup.isShowing());
    }

    @Test
    public void dragOutOfMenuButtonOpensOverflowAndPicksEntry() {
        assertTrue(dragOut(presenter.button));
        // The posted open has already run, so nothing is left pending.
        assertNull(presenter.pendingOpen);
        ListMenuPopup popup = presenter.menuPopup.getPopup();
        assertTrue(popup.isShowing());
        // Position 1 of the overflow list is Two, so id 2 is expected.
        releaseOnEntry(presenter.button, popup, 1);
        assertEquals(List.of(2), picked);
    }

    @Test
    public void dragOutOfItemOpensItsSubmenuAndPicksEntry() {
        assertTrue(dragOut(item));
        ListMenuPopup popup = presenter.itemPopup.getPopup();
        assertTrue(popup.isShowing());
        // The submenu popup lists only the submenu's two entries, and position 1 is Five.
        assertEquals(2, popup.getList().getCount());
        releaseOnEntry(item, popup, 1);
        assertEquals(List.of(5), picked);
    }

    @Test
    public void holdingMenuButtonOpensMenuWithoutMove() {
        touch(presenter.button, MotionEvent.ACTION_DOWN, 5, 5);
        // Only time passes here, up to the long-press timeout, and no move is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        assertTrue(listener(presenter.button).forwarding);
        assertTrue(presenter.menuPopup.getPopup().isShowing());
    }

    @Test
    public void absentPointerOrDisabledHostNeverForwards() {
        touch(item, MotionEvent.ACTION_DOWN, 5, 5);
        // The move's only pointer has id 1 while the down used id 0, so the tracked pointer is
        // absent from the event even though this one lies outside the host.
        MotionEvent.PointerProperties other = new MotionEvent.PointerProperties();
        other.id = 1;
        MotionEvent.PointerCoords away = new MotionEvent.PointerCoords();
        away.y = item.getHeight() + 40;
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {other}, new MotionEvent.PointerCoords[] {away}, 0, 0, 1, 1, 0, 0, 0, 0));
        assertNull(presenter.itemPopup);

        presenter.button.setEnabled(false);
        assertFalse(dragOut(presenter.button));
        assertNull(presenter.pendingOpen);
        assertNull(presenter.menuPopup);
    }

    @Test
    public void cancelOrDetachEndsForwarding() {
        assertTrue(dragOut(item));
        touch(item, MotionEvent.ACTION_CANCEL, 5, 5);
        assertFalse(listener(item).forwarding);
        assertFalse(presenter.itemPopup.getPopup().isShowing());
        assertTrue(dragOut(presenter.button));
        touch(presenter.button, MotionEvent.ACTION_CANCEL, 5, 5);
        assertFalse(listener(presenter.button).forwarding);
        assertFalse(presenter.menuPopup.getPopup().isShowing());

        assertTrue(dragOut(item));
        // Replacing the content view detaches the bar, and forwarding must end without any further
        // touch.
        activity.setContentView(new View(activity));
        assertFalse(listener(item).forwarding);
    }
}
