/*
 * Implemented by ActionBarMenuPresenter, which opens submenus and performs other items.
 */
package app.touch;

import android.view.MenuItem;

/** 执行菜单项；返回 true 表示已处理。 */
public interface MenuItemInvoker {

    boolean invoke(MenuItem item);
}
