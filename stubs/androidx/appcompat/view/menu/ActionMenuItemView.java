/* Stand-in for AppCompat's action item view: the served class lacks the fields o, m and j that
 * ForwardingTouchListener reads. */
package androidx.appcompat.view.menu;

import android.content.Context;
import android.view.MenuItem;
import android.widget.TextView;

import app.touch.ForwardingTouchListener;
import app.touch.ItemPopupCallback;
import app.touch.MenuItemInvoker;

public class ActionMenuItemView extends TextView {

    public ItemPopupCallback o;
    public MenuItemInvoker m;
    public MenuItem j;

    public ActionMenuItemView(Context context) {
        super(context);
        setOnTouchListener(new ForwardingTouchListener(this));
    }
}
