/*
 * Binds units and their lessons to an animated expandable list. A group row shows the unit name
 * and an arrow that reflects whether the group is expanded. A child row shows the lesson title,
 * with an icon and background picked from the lesson map's "planId" and "progressNew" numbers.
 * Both row kinds reuse inflated views through holder objects stored as view tags.
 */
package cn.garvevel.phone.catalog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.common.LessonSelectPopup;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.CircularProgress;
import cn.garvevel.phone.ui.animatedExpandable.AnimatedExpandableListView;
import cn.garvevel.phone.ui.animatedExpandable.ExpandableGroup;

import java.util.List;
import java.util.Map;

public class LessonSelectAdapter extends AnimatedExpandableListView.AnimatedBaseAdapter {
    private Context context;
    private LessonSelectPopup fragment;

    /**
     * Each group carries its own data map and a list of child maps. The list is held by reference,
     * not copied.
     */
    private List<ExpandableGroup> groups;

    private String unitId;
    private String lessonId;

    public LessonSelectAdapter(Context context, List<ExpandableGroup> groups, LessonSelectPopup mFragment, String unitId,String lessonId){
        this.context = context;
        this.fragment = mFragment;
        this.groups = groups;
        this.unitId = unitId;
        this.lessonId = lessonId;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the lesson map at childPosition inside the given unit.
        ExpandableGroup group = groups.get(groupPosition);
        return group.getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions inside their group.
        return childPosition;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        Map<String,Object> child;

        // A fresh view is inflated once and its holder is stored as the tag, so recycled views
        // skip the findViewById lookups.
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = View.inflate(context, R.layout.lesson_select_child_v4, null);
            holder.background = (RelativeLayout) convertView.findViewById(R.id.lessonTitleBg);
            holder.title = (TextView) convertView.findViewById(R.id.lessonTitle);
            holder.lockIcon = (AliFontIconView) convertView.findViewById(R.id.iocLock);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        child = groups.get(groupPosition).getChildren().get(childPosition);

        if(child != null){

            holder.title.setText(""+child.get("lessonTitle"));

            // a lesson without a plan is still locked
            if((int)((double)child.get("planId")) > 0){
                int progressNew = (int)((double)child.get("progressNew"));

                // progressNew 100.0 gives the check icon on green, while 42.0 falls to the next
                // test and gives the "going" icon on yellow.
                if(progressNew == 100){
                    holder.lockIcon.setText(R.string.right_bg);
                    holder.background.setBackgroundResource(R.drawable.bg_btn_green_corner);
                }
                if(progressNew < 100){
                    holder.lockIcon.setText(R.string.going);
                    holder.background.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                }
            }else{
                // A planId of 0 or less shows the lock icon on a grey background.
                holder.lockIcon.setText(R.string.lock_question);
                holder.background.setBackgroundResource(R.drawable.bg_btn_gray_corner);
            }
        }

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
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
        // Group ids are group positions.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        ExpandableGroup group;
        View view;
        if (convertView == null) {
            holder = new GroupHolder();
            view = View.inflate(context, R.layout.lesson_select_parent_v4, null);
            holder.unitName = (TextView) view.findViewById(R.id.unitName);
            holder.arrow = (ImageView) view.findViewById(R.id.arrow);
            holder.progress = (CircularProgress) view.findViewById(R.id.mCircularProgress);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GroupHolder) view.getTag();
        }
        group  = groups.get(groupPosition);

        Map<String,Object> data = group.getGroupData();

        // The unit name is set only when the group has data, so a recycled view could still show
        // an earlier unit's name.
        if(data != null){
            holder.unitName.setText(""+data.get("unitName"));
        }

        // The arrow is chosen on every bind, so it follows the current expanded state even on
        // recycled views.
        if (isExpanded) {
            holder.arrow.setBackgroundResource(R.mipmap.ic_arrow_up);
        } else {
            holder.arrow.setBackgroundResource(R.mipmap.ic_arrow_down);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group row's views. progress is looked up but not set in getGroupView.
     */
    private static class GroupHolder {
        TextView unitName;
        ImageView arrow;
        CircularProgress progress;
    }

    private static class ChildHolder {
        RelativeLayout background;
        TextView title;
        AliFontIconView lockIcon;
    }
}
