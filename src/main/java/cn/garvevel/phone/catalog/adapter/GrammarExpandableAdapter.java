/*
 * Builds the rows of an animated expandable grammar picker. Headers show each group's "oneName"
 * entry with an up or down arrow, and children show their "twoName" entry. A child gets the green
 * background only when its parent group's id equals selectedOneId and its own id equals
 * selectedTwoId; every other child gets the yellow background. Both selected ids are set only in
 * the constructor, since the class has no setters, so changing the selection means building a new
 * adapter.
 */
package cn.garvevel.phone.catalog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.common.GrammarSelectWindow;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.CircularProgress;
import cn.garvevel.phone.ui.animatedExpandable.AnimatedExpandableListView;
import cn.garvevel.phone.ui.animatedExpandable.ExpandableGroup;

import java.util.List;
import java.util.Map;

public class GrammarExpandableAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {
    private List<ExpandableGroup> groups;
    private Context context;
    private GrammarSelectWindow fragment;
    /**
     * Plain ints, compared with ids truncated to int from the Double values stored in the group
     * and child maps.
     */
    private int selectedOneId;
    private int selectedTwoId;

    public GrammarExpandableAdapter(Context context, List<ExpandableGroup> groups, GrammarSelectWindow mFragment,
            int selectedOneId, int selectedTwoId) {
        this.context = context;
        fragment = mFragment;
        this.groups = groups;
        this.selectedOneId = selectedOneId;
        this.selectedTwoId = selectedTwoId;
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
            convertView = View.inflate(context, R.layout.lesson_grammar_select_parent_v4, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.oneName);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            holder.progressView = (CircularProgress) convertView.findViewById(R.id.mCircularProgress);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        Map<String, Object> group = groups.get(groupPosition).getGroupData();
        if (group != null) {
            holder.nameView.setText(group.get("oneName") + "");
        }
        // The arrow is reset on every bind, because a recycled header may carry the opposite open
        // state.
        if (isExpanded) {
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
        // The child layout is inflated only when no recycled view is passed in. Its views are
        // cached in a holder stored as the tag, so rebinding skips findViewById.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.lesson_grammar_select_child_v4, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.lessonTitleBg);
            holder.nameView = (TextView) convertView.findViewById(R.id.twoName);
            holder.lockIcon = (AliFontIconView) convertView.findViewById(R.id.iocLock);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        Map<String, Object> childItem = groups.get(groupPosition).getChildren().get(childPosition);
        if (childItem != null) {
            holder.nameView.setText(childItem.get("twoName") + "");
            // The parent's id is read from the group data map, so every group with children must
            // hold a non-null Double under "id". It is truncated to int, so 3.0 becomes 3; a null
            // value throws NullPointerException on unboxing.
            int oneId = (int) ((double) ((Double) groups.get(groupPosition).getGroupData().get("id")));
            int twoId = (int) ((double) ((Double) childItem.get("id")));
            // Both ids must match. With selectedOneId 3 and selectedTwoId 7, child id 7 under
            // group id 3 turns green, but child id 7 under group id 4 stays yellow. Setting the
            // background in both branches keeps a recycled row from carrying a stale green.
            if (selectedOneId == oneId && selectedTwoId == twoId) {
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
