/*
 * Gives an action item view a link back to the presenter that built it. Its only state is that
 * presenter.
 */
package widget;

import app.touch.ItemPopupCallback;

/** 动作项的弹出回调：通过 presenter 找到已展开的子菜单。 */
public final class ActionPopupCallback extends ItemPopupCallback {

    public final ActionBarMenuPresenter presenter;

    public ActionPopupCallback(ActionBarMenuPresenter presenter) {
        this.presenter = presenter;
    }
}
