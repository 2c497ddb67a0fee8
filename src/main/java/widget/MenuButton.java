/*
 * An overflow button wired to its presenter: a click asks showMenu to post the opening. The
 * ForwardingTouchListener sees each touch of the enabled button before the button's own click
 * handling does.
 */
package widget;

import android.content.Context;
import android.widget.ImageButton;

import app.touch.ForwardingTouchListener;

/** 溢出菜单按钮：点击或拖出时展开 presenter 的菜单。 */
public final class MenuButton extends ImageButton {

    public final ActionBarMenuPresenter presenter;

    public MenuButton(Context context, ActionBarMenuPresenter presenter) {
        super(context);
        this.presenter = presenter;
        setImageResource(android.R.drawable.ic_menu_more);
        setContentDescription("More");
        setOnTouchListener(new ForwardingTouchListener(this, this));
        setOnClickListener(view -> presenter.showMenu());
    }
}
