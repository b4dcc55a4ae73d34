/*
 * Builds an animated expandable filter whose three levels sit at fixed group positions: textbooks
 * at 0, units at 1 and lessons at 2. Each header shows its group's "name" entry and an up or down
 * triangle for its open state. Within each group, a child whose truncated numeric id matches that
 * level's selected id string is drawn orange on a light orange card, and the rest are black on
 * gray. The three selections are checked independently of one another. The setters only replace
 * the stored strings, so rows change once they are bound again.
 */
package cn.garvevel.phone.catalog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.ui.CircularProgress;
import cn.garvevel.phone.ui.animatedExpandable.AnimatedExpandableListView;
import cn.garvevel.phone.ui.animatedExpandable.ExpandableGroup;

import java.util.List;
import java.util.Map;

public class LessonFilterAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {
    private List<ExpandableGroup> groups;
    private Context context;
    private LessonFilterWindow2 fragment;
    private String selectedTextbookId;
    private String selectedUnitId;
    /**
     * All three are compared as text against ids built from Double values, so "5" matches 5.0. A
     * null selection matches no child, because equals(null) is false.
     */
    private String selectedLessonId;

    public LessonFilterAdapter(Context context, List<ExpandableGroup> groups, LessonFilterWindow2 mFragment,
                               String selectedTextbookId, String selectedUnitId, String selectedLessonId) {
        this.context = context;
        fragment = mFragment;
        // Keeps the caller's list itself, so the group order the caller builds decides which level
        // each group is treated as.
        this.groups = groups;
        this.selectedTextbookId = selectedTextbookId;
        this.selectedUnitId = selectedUnitId;
        this.selectedLessonId = selectedLessonId;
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
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = View.inflate(context, R.layout.lesson_filter_parent_v4, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.unitName);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            holder.progressView = (CircularProgress) convertView.findViewById(R.id.mCircularProgress);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        Map<String, Object> group = groups.get(groupPosition).getGroupData();
        if (group != null) {
            holder.nameView.setText(group.get("name") + "");
        }
        // The arrow is set in both states, because a recycled header may still show the other one.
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
        // The child layout is inflated only when no recycled view is passed in. The card and title
        // views are cached in a holder kept as the tag.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.lesson_filter_child_v4, null);
            holder.cardView = (CardView) convertView.findViewById(R.id.lessonTitleBg);
            holder.titleView = (TextView) convertView.findViewById(R.id.lessonTitle);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        Map<String, Object> childItem = groups.get(groupPosition).getChildren().get(childPosition);
        if (childItem != null) {
            // The group position alone decides which keys a child map must carry. Position 0 needs
            // bookName and textbookId, position 1 needs unitName and id, and position 2 needs
            // lessonTitle and id.
            if (groupPosition == 0) {
                holder.titleView.setText(childItem.get("bookName") + "");
                // The id must be a non-null Double. It is cast, unboxed and truncated to int, then
                // turned into text, so 12.0 becomes "12". Any other type throws
                // ClassCastException, and null throws NullPointerException.
                String bookId = (int) ((double) ((Double) childItem.get("textbookId"))) + "";
                // Every branch sets both the text colour and the card colour, so a recycled card
                // never keeps an earlier highlight.
                if (bookId.equals(selectedTextbookId)) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.orange_light));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.text_black));
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.gray_e9e9e9));
                }
            } else if (groupPosition == 1) {
                String unitName = childItem.get("unitName") + "";
                holder.titleView.setText(unitName);
                // Unit and lesson children both store their id under the same key. What keeps them
                // apart is which selected field each level compares against.
                String unitId = (int) ((double) ((Double) childItem.get("id"))) + "";
                if (unitId.equals(selectedUnitId)) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.orange_light));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.text_black));
                    holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.gray_e9e9e9));
                }
            } else if (groupPosition == 2) {
                String lessonTitle = childItem.get("lessonTitle") + "";
                holder.titleView.setText(lessonTitle);
                String lessonId = (int) ((double) ((Double) childItem.get("id"))) + "";
                // A lesson highlight depends only on selectedLessonId. The same lesson id in
                // another textbook or unit would also show orange.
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

    public void setSelectedLessonId(String selectedLessonId) {
        this.selectedLessonId = selectedLessonId;
    }

    public void setSelectedTextbookId(String selectedTextbookId) {
        this.selectedTextbookId = selectedTextbookId;
    }

    /**
     * Only stores the new id. Visible unit rows keep their colours until they are bound again.
     */
    public void setSelectedUnitId(String selectedUnitId) {
        this.selectedUnitId = selectedUnitId;
    }
}
