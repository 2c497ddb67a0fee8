/*
 * Runs the delayed steps of touch forwarding for a ForwardingTouchListener. Any mode other than 0
 * takes the forwarding branch, which shows the popup and then turns forwarding on.
 */
package widget;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.touch.ForwardingTouchListener;

/** 触摸转发的延时任务：mode 0 在点击超时后禁止父视图拦截，mode 1 在长按延时后开始转发。 */
public final class ForwardingRunnable implements Runnable {

    public final ForwardingTouchListener listener;
    public final int mode;

    public ForwardingRunnable(ForwardingTouchListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void run() {
        View host = listener.host;
        if (mode == 0) {
            host.getParent().requestDisallowInterceptTouchEvent(true);
            return;
        }
        // Starts forwarding as a drag out of the host does, without waiting for a move.
        listener.clearCallbacks();
        if (!listener.showPopup()) {
            return;
        }
        host.getParent().requestDisallowInterceptTouchEvent(true);
        long uptime = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        // Calling onTouchEvent directly bypasses the host's OnTouchListener, so only the host's
        // own handling sees the cancel and drops its pressed state and pending tap and long-press
        // checks.
        host.onTouchEvent(cancel);
        cancel.recycle();
        listener.forwarding = true;
    }
}
