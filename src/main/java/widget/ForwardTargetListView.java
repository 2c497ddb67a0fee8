/*
 * Lets a drag that began on another view work this list. The caller passes each event in this
 * list's coordinates, together with the pointer it tracks.
 */
package widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/** 接收转发来的拖动：按下拖到的那一项，松手时点击所在项。 */
public final class ForwardTargetListView extends ListView {

    public ForwardTargetListView(Context context) {
        super(context);
    }

    /**
     * Returns true while the drag goes on; false on up, on cancel, or when the pointer is absent
     * from the event.
     */
    public boolean forwardEvent(int pointerId, MotionEvent event) {
        int index = event.findPointerIndex(pointerId);
        int action = event.getActionMasked();
        int position = index < 0 ? INVALID_POSITION : pointToPosition((int) event.getX(index), (int) event.getY(index));
        boolean dragging = index >= 0 && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        // Turns the adapter position into a child index: with position 5 and first visible 3,
        // child 2 is pressed. An invalid position gives a negative index that matches no child, so
        // every row is released.
        int pressed = position - getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPressed(dragging && i == pressed);
        }
        // By now every row has been unpressed, and the click on the row under the pointer reaches
        // the list's OnItemClickListener.
        if (action == MotionEvent.ACTION_UP && position != INVALID_POSITION) {
            performItemClick(getChildAt(pressed), position, getItemIdAtPosition(position));
        }
        return dragging;
    }
}
