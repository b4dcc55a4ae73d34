/*
 * Backs a flat list of courses in which each row is a map whose "courseName" entry is shown as
 * text. The row whose position equals the fragment's selectedPosition is drawn bold on a white
 * background with its select icon visible. Every other row is plain on a transparent background
 * with the icon hidden. Callers change the backing list through the add, insert, remove, clear and
 * setData methods, and rows show those changes only when the list view binds them again.
 */
package cn.garvevel.phone.catalog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.common.course.AllCourseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseBookClassAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list. setData puts the caller's own list object here, so later add and
     * remove calls change that same list. It must not be null, because getCount calls size on it.
     */
    private List<Map<String, Object>> items = null;
    private AllCourseFragment courseFragment;

    public CourseBookClassAdapter(Context context, AllCourseFragment mFragment) {
        items = new ArrayList<Map<String, Object>>();
        this.context = context;
        courseFragment = mFragment;
    }

    public void addItem(final Map<String, Object> product) {
        items.add(product);
    }

    public void addItems(final List<Map<String, Object>> subList) {
        items.addAll(subList);
    }

    public void setData(final List<Map<String, Object>> data) {
        items = data;
    }

    public void insertItemFirst(final Map<String, Object> product) {
        items.add(0, product);
    }

    public void clear() {
        items.clear();
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    public void removeItem(final int index) {
        items.remove(index);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        CourseViewHolder holder;
        // The row layout is inflated only when no recycled view is passed in. Its child views are
        // cached in a holder stored as the view's tag, so reused rows skip the findViewById
        // lookups.
        if (contentView == null) {
            holder = new CourseViewHolder();
            contentView = View.inflate(context, R.layout.course_all_item_v4, null);
            holder.courseNameLayout = contentView.findViewById(R.id.courseNameBy);
            holder.selectIcon = contentView.findViewById(R.id.selectIoc);
            holder.courseNameText = contentView.findViewById(R.id.courseName);
            contentView.setTag(holder);
        } else {
            holder = (CourseViewHolder) contentView.getTag();
        }
        Map<String, Object> courseData = items.get(position);
        if (courseData != null) {
            // String concatenation turns any value into text, so a missing courseName entry shows
            // the word null instead of throwing.
            holder.courseNameText.setText("" + courseData.get("courseName"));
            // The fragment's selectedPosition is read each time a row is bound. Both branches set
            // the text weight, the background and the icon, because rows are recycled: a view last
            // used for the selected row would otherwise keep its bold text, white background and
            // visible icon.
            if (position == courseFragment.selectedPosition) {
                holder.courseNameText.getPaint().setFakeBoldText(true);
                holder.courseNameLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.courseNameText.getPaint().setFakeBoldText(false);
                holder.courseNameLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }
        }
        return contentView;
    }

    class CourseViewHolder {
        RelativeLayout courseNameLayout;
        View selectIcon;
        TextView courseNameText;
    }

}
