/*
 * Builds the rows of an animated expandable phonetics picker. Headers show each unit group's
 * "unitName" entry with an up or down arrow, and children show their "lessonTitle" entry. A child
 * gets the green background only when its parent group's unitId equals selectedUnitId and its own
 * lessonId equals selectedLessonId; every other child gets the yellow background. Both selections
 * are set only in the constructor, since the class has no setters, so a different selection needs
 * a new adapter.
 */
package cn.garvevel.phone.catalog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.common.PhoneticSelectWindow;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.CircularProgress;
import cn.garvevel.phone.ui.animatedExpandable.AnimatedExpandableListView;
import cn.garvevel.phone.ui.animatedExpandable.ExpandableGroup;

import java.util.List;
import java.util.Map;

public class PhoneticExpandableAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {
    private List<ExpandableGroup> groups;
    private Context context;
    private PhoneticSelectWindow fragment;
    /**
     * Plain ints, compared with the unitId and lessonId values truncated to int from the Doubles
     * in the maps.
     */
    private int selectedUnitId;
    private int selectedLessonId;

    public PhoneticExpandableAdapter(Context context, List<ExpandableGroup> groups, PhoneticSelectWindow mFragment,
            int selectedUnitId, int selectedLessonId) {
        this.context = context;
        fragment = mFragment;
        this.groups = groups;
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
            convertView = View.inflate(context, R.layout.lesson_phonetic_select_parent_v4, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.unitName);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            holder.progressView = (CircularProgress) convertView.findViewById(R.id.mCircularProgress);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        Map<String, Object> group = groups.get(groupPosition).getGroupData();
        if (group != null) {
            // The header text comes from unitName, while the unitId in the same map decides which
            // children can be selected.
            holder.nameView.setText(group.get("unitName") + "");
        }
        if (isExpanded) {
            // The arrow is set in both states, because a recycled header may carry the opposite
            // one.
            holder.arrowView.setBackgroundResource(R.mipmap.ic_arrow_up);
        } else {
            holder.arrowView.setBackgroundResource(R.mipmap.ic_arrow_down);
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
            // The child layout is inflated only when no recycled view is passed in. Its views are
            // cached in a holder stored as the tag.
            holder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.lesson_phonetic_select_child_v4, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.lessonTitleBg);
            holder.nameView = (TextView) convertView.findViewById(R.id.lessonTitle);
            holder.lockIcon = (AliFontIconView) convertView.findViewById(R.id.iocLock);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        Map<String, Object> childItem = groups.get(groupPosition).getChildren().get(childPosition);
        if (childItem != null) {
            holder.nameView.setText(childItem.get("lessonTitle") + "");
            // Each group that has children must hold a non-null Double under "unitId". It is
            // truncated to int, so 4.0 becomes 4; null throws NullPointerException on unboxing.
            int unitId = (int) ((double) ((Double) groups.get(groupPosition).getGroupData().get("unitId")));
            int lessonId = (int) ((double) ((Double) childItem.get("lessonId")));
            // Both ids must match. With selectedUnitId 4 and selectedLessonId 9, lessonId 9 under
            // unit 4 turns green, while lessonId 9 under unit 5 stays yellow. Both branches set
            // the background, so a recycled row never keeps a stale green.
            if (selectedUnitId == unitId && selectedLessonId == lessonId) {
                holder.itemLayout.setBackgroundResource(R.drawable.bg_btn_green_corner);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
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
        TextView nameView;
        RelativeLayout itemLayout;
        AliFontIconView lockIcon;
    }
}
