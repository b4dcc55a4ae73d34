/*
 * Turns a list of ExpandableGroup objects into rows of an animated expandable filter list; each
 * group holds a map of group data and a list of child maps. Group headers show their "name" entry,
 * with an up or down triangle for whether the group is open. Children of group position 0 are
 * textbooks and children of position 1 are lessons. A child whose numeric id matches the stored
 * selected textbook or lesson id is drawn orange on a light orange card, and the rest are black on
 * gray. The selection lives in two string fields that the setters replace.
 */
package cn.garvevel.phone.catalog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow;
import cn.garvevel.phone.ui.CircularProgress;
import cn.garvevel.phone.ui.animatedExpandable.AnimatedExpandableListView;
import cn.garvevel.phone.ui.animatedExpandable.ExpandableGroup;

import java.util.List;
import java.util.Map;

public class ExpandableFilterAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {
    private List<ExpandableGroup> groups;
    private Context context;
    private LessonFilterWindow fragment;
    /**
     * Held as text and compared with the id string built from each child, so "12" matches a stored
     * value of 12.0. A null selection matches no child, because equals(null) returns false.
     */
    private String selectedTextbookId;
    private String selectedLessonId;

    public ExpandableFilterAdapter(Context context, List<ExpandableGroup> groups, LessonFilterWindow mFragment, String selectedTextbookId, String lessonId) {
        this.context = context;
        fragment = mFragment;
        // Keeps the caller's list itself rather than a copy, so the caller and the adapter see the
        // same groups and children.
        this.groups = groups;
        this.selectedTextbookId = selectedTextbookId;
        this.selectedLessonId = lessonId;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // The header layout is inflated only when no recycled view is passed in. Its views are
        // cached in a holder kept as the tag.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = View.inflate(context, R.layout.lesson_filter_parent_v4, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.unitName);
            holder.arrowView = convertView.findViewById(R.id.arrow);
            holder.progressView = convertView.findViewById(R.id.mCircularProgress);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        Map<String, Object> group = groups.get(groupPosition).getGroupData();
        if (group != null) {
            holder.nameView.setText(group.get("name") + "");
        }
        // The arrow is set on every call, open or closed, because a recycled header may still show
        // the other state.
        if (isExpanded) {
            holder.arrowView.setBackgroundResource(R.mipmap.ic_triangle_up);
        } else {
            holder.arrowView.setBackgroundResource(R.mipmap.ic_triangle_down);
        }
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.lesson_filter_child_v4, null);
            holder.cardView = convertView.findViewById(R.id.lessonTitleBg);
            holder.titleView = (TextView) convertView.findViewById(R.id.lessonTitle);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        Map<String, Object> childItem = groups.get(groupPosition).getChildren().get(childPosition);
        if (childItem != null) {
            // The group position alone decides which keys are read. Position 0 uses bookName and
            // textbookId, and position 1 uses lessonTitle and id.
            if (groupPosition == 0) {
                holder.titleView.setText(childItem.get("bookName") + "");
                // The entry must be a non-null Double. It is cast, unboxed and truncated to int
                // before becoming text, so 12.0 becomes "12". Any other type throws
                // ClassCastException, and null throws NullPointerException on unboxing.
                String bookId = (int) ((double) ((Double) childItem.get("textbookId"))) + "";
                // Both branches set the text colour and the card colour, so a recycled card never
                // keeps the highlight of a book that was selected before.
                if (bookId.equals(selectedTextbookId)) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.orange_light));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.text_black));
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.gray_e9e9e9));
                }
            } else if (groupPosition == 1) {
                String lessonTitle = childItem.get("lessonTitle") + "";
                holder.titleView.setText(lessonTitle);
                String lessonId = (int) ((double) ((Double) childItem.get("id"))) + "";
                // The lesson id goes through the same Double-to-int-to-text conversion as the
                // textbook id. It is matched only against selectedLessonId, never against the
                // textbook selection.
                if (lessonId.equals(selectedLessonId)) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.orange_light));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.text_black));
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.gray_e9e9e9));
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class GroupViewHolder {
        TextView nameView;
        ImageView arrowView;
        CircularProgress progressView;
    }

    private static class ChildViewHolder {
        TextView titleView;
        CardView cardView;
    }

    /**
     * Only stores the new id. Rows already on screen keep their colours until they are bound
     * again.
     */
    public void setSelectedTextbookId(String selectedTextbookId) {
        this.selectedTextbookId = selectedTextbookId;
    }

    public void setSelectedLessonId(String selectedLessonId) {
        this.selectedLessonId = selectedLessonId;
    }
}
