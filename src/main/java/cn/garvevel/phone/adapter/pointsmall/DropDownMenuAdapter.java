/*
 * Shows a list of maps as rows of text, one value per row. The value comes from the displayKey
 * entry, or from "name" when the key is blank. The row at selectedPosition is highlighted. getView
 * reuses rows through a ViewHolder kept in the view tag, and bindView sets the text and the
 * colors. Only setSelectedPosition refreshes the list by itself.
 */
package cn.garvevel.phone.adapter.pointsmall;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.util.TextUtils2;

import java.util.List;
import java.util.Map;

public class DropDownMenuAdapter extends BaseAdapter {

    /**
     * Holds the list passed to the constructor, not a copy, so the add, remove and clear methods
     * change the caller's list. None of them refreshes the view, so callers must call
     * notifyDataSetChanged afterwards.
     */
    private List<Map<String, Object>> data;

    private Context context;

    /**
     * Starts at 0, so the first row is highlighted until another position is chosen. Setting it to
     * -1 turns the highlight off.
     */
    private int selectedPosition = 0;

    private String displayKey;

    public DropDownMenuAdapter(
            Context context, List<Map<String, Object>> data,
            String displayKey) {

        this.context = context;
        this.data = data;

        // A null or blank key falls back to "name", so bindView always has a key to look up.
        if (TextUtils2.isBlank(displayKey)) {
            this.displayKey = "name";
        } else {
            this.displayKey = displayKey;
        }

    }

    public void addItem(Map<String, Object> goods) {
        data.add(goods);
    }

    public void addAll(List<Map<String, Object>> goodsList) {
        data.addAll(goodsList);
    }

    public void addFirst(Map<String, Object> goods) {
        data.add(0, goods);
    }

    public void clear() {
        data.clear();
    }

    public void removeItem(int position) {
        data.remove(position);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever an item is added or removed before
        // that row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A reused row already holds its ViewHolder in the tag set when it was first inflated, so
        // no lookup is needed.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.drop_down_menu_item, null);
            viewHolder.text = convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        }

        bindView(position, viewHolder);

        return convertView;

    }

    private void bindView(int position, ViewHolder viewHolder) {

        if (data != null && data.size() > 0) {

            // Concatenating with "" turns a missing key into the text "null" instead of throwing.
            viewHolder.text.setText("" + data.get(position).get(displayKey));

            // -1 means no item is highlighted
            if (selectedPosition != -1) {
                // Both branches set the text color and the background, because a reused row keeps
                // the styling it had at its earlier position.
                if (selectedPosition == position) {
                    viewHolder.text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    viewHolder.text.setBackgroundColor(Color.parseColor("#F5F5F5"));
                } else {
                    viewHolder.text.setTextColor(context.getResources().getColor(R.color.text_grey));
                    viewHolder.text.setBackgroundResource(R.color.white);
                }
            } else {
                viewHolder.text.setTextColor(context.getResources().getColor(R.color.text_grey));
                viewHolder.text.setBackgroundResource(R.color.white);
            }
        }

    }

    class ViewHolder {
        TextView text;
    }

}
