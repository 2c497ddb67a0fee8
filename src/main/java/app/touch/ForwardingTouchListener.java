/*
 * Lets a press on a menu host view be dragged straight into a popup list. While not forwarding, it
 * watches the gesture and posts two delayed runnables on down. Once the pointer leaves the host
 * bounds plus touch slop, it opens the popup and cancels the host's own press. After that, each
 * event is copied, shifted into the list's coordinates and handed to the list, until up, cancel or
 * a rejected event ends forwarding. The mode and source set by the secondary constructors decide
 * how the popup is found, shown and closed, while forwarding and activePointerId carry state
 * between events.
 */
package app.touch;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.view.menu.ActionMenuItemView;

import widget.ActionBarMenuPresenter;
import widget.ActionPopupCallback;
import widget.ForwardTargetListView;
import widget.ForwardingRunnable;
import widget.MenuButton;

/** 长按后把后续拖动转发给展开的弹出菜单列表；mode 0 对应 ActionMenuItemView，mode 1 对应菜单按钮。 */
public final class ForwardingTouchListener implements View.OnTouchListener, View.OnAttachStateChangeListener {

    /**
     * host receives the touches; source is the object whose presenter owns the popup, which in
     * mode 1 differs from host.
     */
    public final View host;
    public final float touchSlop;
    public final int tapTimeout;
    public final int longPressTimeout;
    /**
     * Reused for both getLocationOnScreen calls per forwarded event, so no array is allocated per
     * move.
     */
    public final int[] tmpLocation = new int[2];

    public int activePointerId;
    public ForwardingRunnable pendingPressRunnable;
    public ForwardingRunnable longPressRunnable;
    public boolean forwarding;
    public int mode;
    public View source;

    public ForwardingTouchListener(View host) {
        this.host = host;
        host.setLongClickable(true);
        host.addOnAttachStateChangeListener(this);
        Context context = host.getContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();
        // Halfway between the tap and long-press timeouts, e.g. (400 + 100) / 2 = 250 ms.
        longPressTimeout = (ViewConfiguration.getLongPressTimeout() + tapTimeout) / 2;
    }

    /**
     * Removes both delayed runnables posted on down; called when the gesture ends or forwarding
     * starts so neither fires late.
     */
    public final void clearCallbacks() {
        if (longPressRunnable != null)     host.removeCallbacks(longPressRunnable);
        if (pendingPressRunnable != null)  host.removeCallbacks(pendingPressRunnable);
    }

    /**
     * Walks from source to its presenter's popup holder; returns null whenever a link in the
     * chain, such as the callback or holder, is missing.
     */
    public final ListMenuPopup getPopup() {
        switch (mode) {
            case 0: {
                ItemPopupCallback callback = ((ActionMenuItemView) source).popupCallback;
                if (callback != null) {
                    PopupHolder holder = ((ActionPopupCallback) callback).presenter.itemPopup;
                    if (holder != null) {
                        return holder.getPopup();
                    }
                }
                return null;
            }
            default: {
                PopupHolder holder = ((MenuButton) source).presenter.menuPopup;
                return holder == null ? null : holder.getPopup();
            }
        }
    }

    public final boolean showPopup() {
        switch (mode) {
            case 0: {
                ActionMenuItemView itemView = (ActionMenuItemView) source;
                MenuItemInvoker invoker = itemView.itemInvoker;
                // Mode 0 counts as started only if the invoker handled the item and its popup is
                // now showing. Mode 1 asks the presenter to show the menu and reports true without
                // checking.
                if (invoker != null && invoker.invoke(itemView.item)) {
                    ShowableMenu popup = getPopup();
                    if (popup != null && popup.isShowing()) {
                        return true;
                    }
                }

                return false;
            }
            default: {
                ((MenuButton) source).presenter.showMenu();
                return true;
            }
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // wasForwarding is kept so that the event which ends forwarding is still reported as
        // consumed by the return at the end.
        boolean wasForwarding = this.forwarding;
        boolean forwardingNow;
        forward: {
            if (wasForwarding) {
                // 转发中：把事件换算到弹出列表的坐标系后交给列表处理
                ShowableMenu popup = this.getPopup();
                if (popup != null && popup.isShowing()) {
                    ForwardTargetListView list = (ForwardTargetListView) popup.getList();
                    if (list != null && list.isShown()) {
                        MotionEvent forwarded = MotionEvent.obtainNoHistory(event);
                        int[] location = this.tmpLocation;
                        // Host-local coordinates are converted to list-local ones via the screen.
                        // With the host at (100, 200), the list at (50, 400) and the event at (10,
                        // 20), the point is (110, 220) on screen and (60, -180) in the list.
                        this.host.getLocationOnScreen(location);
                        forwarded.offsetLocation(location[0], location[1]);
                        list.getLocationOnScreen(location);
                        forwarded.offsetLocation(-location[0], -location[1]);
                        boolean handled = list.forwardEvent(this.activePointerId, forwarded);
                        forwarded.recycle();
                        int action = event.getActionMasked();
                        // Up, cancel or an event the list rejects ends forwarding.
                        if (handled && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                            forwardingNow = true;
                            break forward;
                        }
                    }
                }

                // 列表不再接收事件：尝试结束转发
                boolean stopped;
                // In mode 1, a presenter with a pendingOpen keeps forwarding on, since stopped
                // stays false and the menu is not hidden; otherwise the menu is hidden. Mode 0
                // dismisses a still-showing popup and always stops.
                switch (this.mode) {
                    case 1: {
                        ActionBarMenuPresenter presenter = ((MenuButton) this.source).presenter;
                        if (presenter.pendingOpen != null) {
                            stopped = false;
                            break;
                        }
                        presenter.hideMenu();
                        stopped = true;
                        break;
                    }
                    default: {
                        ShowableMenu current = this.getPopup();
                        if (current != null && current.isShowing()) {
                            current.dismiss();
                        }
                        stopped = true;
                        break;
                    }
                }

                forwardingNow = !stopped;
            } else {
                boolean startForwarding = false;
                if (this.host.isEnabled()) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Remember the first pointer so later moves read that pointer's
                            // coordinates even after others join.
                            this.activePointerId = event.getPointerId(0);
                            if (this.pendingPressRunnable == null) {
                            	this.pendingPressRunnable = new ForwardingRunnable(this, 0);
                            }
                            // The runnables are created once, then reposted on every down.
                            this.host.postDelayed(this.pendingPressRunnable, tapTimeout);
                            if (this.longPressRunnable == null) {
                            	this.longPressRunnable = new ForwardingRunnable(this, 1);
                            }
                            this.host.postDelayed(this.longPressRunnable, longPressTimeout);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            clearCallbacks();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            int i = event.findPointerIndex(this.activePointerId);
                            // findPointerIndex gives -1 once the tracked pointer is gone, so that
                            // move is ignored.
                            if (i >= 0) {
                                float x = event.getX(i);
                                float y = event.getY(i);
                                float slop = this.touchSlop;
                                // Coordinates are host-local, so the width is right minus left.
                                // With width 100 and slop 8, x from -8 up to but not including 108
                                // stays inside, and x = 108 starts forwarding. The negated
                                // comparisons also count NaN as outside.
                                float min = -slop;
                                // 拖出宿主范围（含触摸容差）后开始转发
                                if (!(x >= min) || !(y >= min)
                                        || !(x < this.host.getRight() - this.host.getLeft() + slop)
                                        || !(y < this.host.getBottom() - this.host.getTop() + slop)) {
                                    this.clearCallbacks();
                                    // Stop ancestors from intercepting the rest of the gesture, so
                                    // scrolling parents do not take the drag away from the popup.
                                    this.host.getParent().requestDisallowInterceptTouchEvent(true);
                                    startForwarding = this.showPopup();
                                }
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            this.clearCallbacks();
                            break;
                        }
                    }
                }

                if (startForwarding) {
                    // 给宿主发一个取消事件，结束它自身的按压状态
                    long uptime = SystemClock.uptimeMillis();
                    // The cancel clears the host's own pressed and long-press state.
                    MotionEvent cancel = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                    this.host.onTouchEvent(cancel);
                    cancel.recycle();
                }

                forwardingNow = startForwarding;
            }
        }

        this.forwarding = forwardingNow;
        return forwardingNow || wasForwarding;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Detaching ends any forwarding and drops the pointer id, so events after reattachment
        // start from the not-forwarding path.
        this.forwarding = false;
        this.activePointerId = -1;
        if (this.pendingPressRunnable != null) {
        	this.host.removeCallbacks(this.pendingPressRunnable);
        }
    } 

    /**
     * Mode 0: the item view is both host and source.
     */
    public ForwardingTouchListener(ActionMenuItemView view) {
        this((View) view);
        mode = 0;
        source = view;
    }

    /**
     * Mode 1: touches arrive on view, but the popup is reached through owner's presenter.
     */
    public ForwardingTouchListener(MenuButton owner, MenuButton view) {
        this((View) view);
        mode = 1;
        source = owner;
    }
}
