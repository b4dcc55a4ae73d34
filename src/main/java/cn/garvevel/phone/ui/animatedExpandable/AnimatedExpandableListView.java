/*
 * Fades in the child rows of a group when it is opened through expandGroupWithAnimation. That
 * method marks the group position in the adapter's animatingGroups set and then expands the group.
 * The adapter's final getChildView makes each child row it builds for a marked group transparent
 * and fades it in, and it clears the mark after building the last child. Collapsing has no
 * animation. Subclasses supply rows and counts through the getReal methods because getChildView
 * and getChildrenCount are final.
 */
package cn.garvevel.phone.ui.animatedExpandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * ExpandableListView whose groups open with their child rows fading in. Adapters extend
 * AnimatedBaseAdapter and supply getRealChildView / getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final long ANIMATION_DURATION = 300;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // Any other adapter still expands the group, but without the fade.
        if (adapter instanceof AnimatedBaseAdapter) {
            ((AnimatedBaseAdapter) adapter).animatingGroups.add(groupPosition);
        }
        // Returns what expandGroup reports, which is false when the group was already expanded.
        return expandGroup(groupPosition, true);
    }

    public boolean collapseGroupWithAnimation(int groupPosition) {
        return collapseGroup(groupPosition);
    }

    public abstract static class AnimatedBaseAdapter extends BaseExpandableListAdapter {
        /**
         * Holds group positions, not group ids, whose rows fade in the next time they are built;
         * only expandGroupWithAnimation fills it.
         */
        private final Set<Integer> animatingGroups = new HashSet<>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (animatingGroups.contains(groupPosition)) {
                // Clearing the mark on the last child means rows rebuilt later, such as during
                // scrolling, appear at once; if the last child is never built, the mark stays and
                // later rows of that group keep fading in.
                if (isLastChild) {
                    animatingGroups.remove(groupPosition);
                }
                // The row starts fully transparent so the 300 ms fade to alpha 1 can be seen.
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(ANIMATION_DURATION);
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
