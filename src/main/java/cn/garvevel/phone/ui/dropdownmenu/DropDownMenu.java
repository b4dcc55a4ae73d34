/*
 * Builds a vertical layout with a tab row above a frame that stacks the content, a dimming mask
 * and a holder for menu views. setDropDownMenu must run before any tab can be tapped, and tab i
 * opens menu view i. currentTab records the open menu, or -1 for none, and openMenu, closeMenu and
 * setTabText all read it. Together they keep the visible menu, the mask and the highlighted tab in
 * step.
 */
package cn.garvevel.phone.ui.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import cn.garvevel.phone.R;

/**
 * 下拉筛选菜单：a row of tabs above the content. Tapping a tab opens its menu view over the
 * content (tapping it again, or the dimmed area, closes it); setTabText names the open tab.
 */
public class DropDownMenu extends LinearLayout {
    private final LinearLayout tabBar;
    private final FrameLayout container;
    private final View maskView;
    private final FrameLayout menuHolder;
    /**
     * Holds -1 when no menu is open, otherwise the index of the open tab and its menu view.
     */
    private int currentTab = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        tabBar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // The tab row takes its natural height; the container below has height 0 and weight 1, so
        // it fills the remaining space.
        addView(tabBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container = new FrameLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        maskView = new View(context);
        // The colour is ARGB semi-transparent black laid over the content.
        maskView.setBackgroundColor(0x88000000);
        // A tap on the dimmed content closes the open menu.
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        // The holder joins the container only in setDropDownMenu, where it is placed above the
        // mask.
        menuHolder = new FrameLayout(context);
    }

    /**
     * tabTexts and popupViews are paired by index, so popupViews needs at least as many entries as
     * tabTexts; each menu view starts hidden.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        // Converts 12 dp to pixels, for example 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabTexts.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open tab closes it; tapping any other tab switches to its menu,
                    // because openMenu hides the rest.
                    if (currentTab == index) {
                        closeMenu();
                    } else {
                        openMenu(index);
                    }
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            popupViews.get(i).setVisibility(GONE);
            menuHolder.addView(popupViews.get(i), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // The adding order sets the stacking: content at the bottom, the mask above it, and the
        // menu holder on top, pinned to the container's top.
        container.addView(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        maskView.setVisibility(GONE);
        container.addView(maskView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(menuHolder, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    private void openMenu(int index) {
        // Walks the holder's children and treats tab i as the pair of menu i, so the tab row and
        // the holder must have the same count.
        for (int i = 0; i < menuHolder.getChildCount(); i++) {
            menuHolder.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
            ((TextView) tabBar.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == index ? R.color.colorPrimary : R.color.text_black));
        }
        maskView.setVisibility(VISIBLE);
        currentTab = index;
    }

    public void closeMenu() {
        // With nothing open it returns early, so -1 is never used to look up a child.
        if (currentTab < 0) {
            return;
        }
        menuHolder.getChildAt(currentTab).setVisibility(GONE);
        ((TextView) tabBar.getChildAt(currentTab)).setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
        maskView.setVisibility(GONE);
        currentTab = -1;
    }

    public void setTabText(String text) {
        // When no menu is open the text is dropped.
        if (currentTab >= 0) {
            setTabTextAt(currentTab, text);
        }
    }

    /**
     * Renames a tab by position, whether or not its menu is open.
     */
    public void setTabTextAt(int index, String text) {
        ((TextView) tabBar.getChildAt(index)).setText(text);
    }
}
