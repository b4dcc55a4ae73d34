/*
 * Shows a list of strings as a drop-down popup menu below an anchor view. The constructor builds a
 * focusable PopupWindow whose content is an inflated ListView backed by MenuAdapter. Callers set
 * the item click listener and the x/y offsets, then show the menu with a width either scaled from
 * the anchor or given in pixels. The adapter keeps the caller's list reference, so refresh redraws
 * the rows after that list is edited.
 */
package cn.garvevel.phone.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garvevel.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单
 */
public class MoreMenuPopup {
    private ListView listView;
    private MenuAdapter adapter;
    private PopupWindow popupWindow;
    private int xOffset = 0;
    private int yOffset = 0;

    public MoreMenuPopup(Context context, List<String> items) {
        popupWindow = new PopupWindow(context);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        View view = LayoutInflater.from(context).inflate(R.layout.widget_pop_menu_more, null);
        listView = (ListView) view.findViewById(R.id.mListView);
        // 设置适配器
        adapter = new MenuAdapter(context, items);
        listView.setAdapter(adapter);
        // The popup is stored as the list view's tag so an item click listener can fetch it from
        // the parent view and dismiss it.
        listView.setTag(popupWindow);
        popupWindow.setContentView(view);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Both show methods read these offsets when they run, so they must be set before showing; both
     * default to 0.
     */
    public void setOffset(int xOffset, int yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void showAsDropDownScaled(View view, float scale) {
        // 宽度为锚点View宽度乘以比例
        popupWindow.setWidth((int) (view.getWidth() * scale));
        popupWindow.showAsDropDown(view, xOffset, yOffset);
        popupWindow.update();
    }

    public void showAsDropDownWithWidth(View view, int width) {
        popupWindow.setWidth(width);
        popupWindow.showAsDropDown(view, xOffset, yOffset);
        popupWindow.update();
    }

    class MenuAdapter extends BaseAdapter {
        private List<String> items;
        private Context context;

        public MenuAdapter(Context context, List<String> datas) {
            this.context = context;
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            this.items = datas == null ? new ArrayList<String>() : datas;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView title = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.widget_pop_menu_more_item, null);
                title = (TextView) convertView.findViewById(R.id.tv_item_pw_menu);// 视图中的标题
                // The title TextView is kept as the row's tag so recycled rows skip findViewById.
                convertView.setTag(title);
            } else {
                title = (TextView) convertView.getTag();
            }
            // Concatenating with an empty string turns the item into text; a null entry shows as
            // "null".
            title.setText("" + getItem(position));

            return convertView;
        }

    }

}
