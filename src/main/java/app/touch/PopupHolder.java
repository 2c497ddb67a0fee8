/*
 * Defers building the popup until show(), which creates a fresh ListMenuPopup from the menu's
 * current items each time and replaces the one held before.
 */
package app.touch;

import android.view.Menu;
import android.view.View;

/** 一个锚点和一个菜单；show() 时才创建并显示弹出窗口。 */
public final class PopupHolder {

    public final View anchor;
    public final Menu menu;
    public ListMenuPopup popup;

    public PopupHolder(View anchor, Menu menu) {
        this.anchor = anchor;
        this.menu = menu;
    }

    public void show() {
        popup = new ListMenuPopup(anchor.getContext(), menu);
        popup.showAsDropDown(anchor);
    }

    /** Null before show(). */
    public ListMenuPopup getPopup() {
        return popup;
    }
}
