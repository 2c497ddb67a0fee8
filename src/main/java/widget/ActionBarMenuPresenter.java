/*
 * Builds the overflow MenuButton and one ActionMenuItemView per action item, with this presenter
 * as their invoker. Item views are recorded in itemViews so that invoke can open a submenu under
 * the item's own view. The overflow menu opens through showMenu, which posts the opening to the
 * button's queue. pendingOpen and menuPopup together keep a second open from stacking on the
 * first, and hideMenu undoes whichever of them is in effect.
 */
package widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

import app.touch.MenuItemInvoker;
import app.touch.PopupHolder;

import java.util.HashMap;
import java.util.Map;

/** 持有菜单，生成溢出按钮与各动作项视图，并管理展开的子菜单和溢出菜单。 */
public final class ActionBarMenuPresenter implements MenuItemInvoker {

    public final Menu menu;
    public final MenuButton button;
    public final Map<MenuItem, View> itemViews = new HashMap<>();
    public PopupHolder itemPopup;
    public PopupHolder menuPopup;
    public Runnable pendingOpen;

    public ActionBarMenuPresenter(Context context, Menu menu) {
        this.menu = menu;
        this.button = new MenuButton(context, this);
    }

    public ActionMenuItemView itemView(MenuItem item) {
        ActionMenuItemView view = new ActionMenuItemView(button.getContext());
        view.popupCallback = new ActionPopupCallback(this);
        view.itemInvoker = this;
        view.item = item;
        view.setText(item.getTitle());
        view.setOnClickListener(v -> invoke(item));
        // A later call for the same item replaces this entry.
        itemViews.put(item, view);
        return view;
    }

    /** An item with a submenu opens it under its view; any other item is performed. */
    @Override
    public boolean invoke(MenuItem item) {
        if (!item.hasSubMenu()) {
            return menu.performIdentifierAction(item.getItemId(), 0);
        }
        // An item with no recorded view has its submenu anchored to the overflow button.
        itemPopup = new PopupHolder(itemViews.getOrDefault(item, button), item.getSubMenu());
        itemPopup.show();
        return true;
    }

    /** Posts the opening of the overflow menu, unless it is pending or showing already. */
    public void showMenu() {
        // && binds tighter than ||, so this returns when an open is pending, or when a popup
        // exists and is showing. A dismissed popup lets a new one open. For example, two clicks
        // before the queue runs post only one opening.
        if (pendingOpen != null || menuPopup != null && menuPopup.getPopup().isShowing()) {
            return;
        }
        pendingOpen = () -> {
            menuPopup = new PopupHolder(button, menu);
            menuPopup.show();
            pendingOpen = null;
        };
        button.post(pendingOpen);
    }

    /** Drops a pending open, or dismisses the overflow menu. */
    public void hideMenu() {
        if (pendingOpen != null) {
            button.removeCallbacks(pendingOpen);
            pendingOpen = null;
        } else if (menuPopup != null) {
            menuPopup.getPopup().dismiss();
        }
    }
}
