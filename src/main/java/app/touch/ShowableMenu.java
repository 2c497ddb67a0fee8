/*
 * Implemented by ListMenuPopup, where PopupWindow supplies isShowing and dismiss.
 */
package app.touch;

import android.widget.ListView;

/** 可显示的弹出菜单：是否显示、关闭、其列表视图。 */
public interface ShowableMenu {

    boolean isShowing();

    void dismiss();

    ListView getList();
}
