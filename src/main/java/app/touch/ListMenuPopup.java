/*
 * Shows a menu's item titles as a list in a drop-down PopupWindow, performs the item whose row is
 * clicked, then closes. The list is a ForwardTargetListView, so a drag forwarded from the anchor
 * can press and click rows as a tap would. Both routes end in onItemClick.
 */
package app.touch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import widget.ForwardTargetListView;

/** 以列表显示菜单各项标题的弹出窗口；点击某项即执行该项并关闭。 */
public final class ListMenuPopup extends PopupWindow implements ShowableMenu, AdapterView.OnItemClickListener {

    public final Menu menu;

    public ListMenuPopup(Context context, Menu menu) {
        super(new ForwardTargetListView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.menu = menu;
        ListView list = getList();
        // Titles are copied once here, in menu order, so adapter position i is menu item i. Items
        // added to the menu later do not show.
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle());
        }
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    public ListView getList() {
        // The cast holds only while the content view is still the list passed to the constructor.
        return (ListView) getContentView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        menu.performIdentifierAction(menu.getItem(position).getItemId(), 0);
        dismiss();
    }
}
