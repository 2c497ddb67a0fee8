/* Stand-in for AppCompat's action item view: the served class keeps its popup callback, item
 * invoker and item in package-private fields of AppCompat's own types, which ForwardingTouchListener
 * cannot read. */
package androidx.appcompat.view.menu;

import android.content.Context;
import android.view.MenuItem;
import android.widget.TextView;

import app.touch.ForwardingTouchListener;
import app.touch.ItemPopupCallback;
import app.touch.MenuItemInvoker;

/**
 * Extends TextView here, whereas AppCompat's ActionMenuItemView extends AppCompatTextView.
 */
public class ActionMenuItemView extends TextView {

    public ItemPopupCallback popupCallback;
    public MenuItemInvoker itemInvoker;
    public MenuItem item;

    public ActionMenuItemView(Context context) {
        super(context);
        setOnTouchListener(new ForwardingTouchListener(this));
    }
}
