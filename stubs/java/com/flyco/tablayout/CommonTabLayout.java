// Stand-in for FlycoTabLayout 2.x (com.flyco.tablayout:FlycoTabLayout_Lib) class com.flyco.tablayout.CommonTabLayout:
// a row of equal tabs, each an icon over a title with a hidden badge (msg view) at the icon's top right. The selected
// tab shows its selected icon and the theme's colorPrimary; tapping a tab selects it and tells the listener.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {
    private final ArrayList<CustomTabEntity> tabEntitys = new ArrayList<>();
    private final int selectColor;
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        // Unlike the library, which reads its tl_* layout attributes, this stub reads none of
        // them: no indicator, underline or divider is drawn, and icon and text sizes are fixed.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        // Title colours come from the theme's colorPrimary when selected and fixed grey otherwise,
        // not from the library's tl_textSelectColor and tl_textUnselectColor.
        selectColor = found && value.type >= TypedValue.TYPE_FIRST_COLOR_INT ? value.data : 0xff333333;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        // An empty list leaves the bar with no tabs here, where the library throws
        // IllegalStateException.
        this.tabEntitys.clear();
        this.tabEntitys.addAll(tabEntitys);
        removeAllViews();
        for (int i = 0; i < tabEntitys.size(); i++) {
            RelativeLayout tab = new RelativeLayout(getContext());
            ImageView icon = new ImageView(getContext());
            icon.setId(View.generateViewId());
            RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconLp.topMargin = dp(4);
            tab.addView(icon, iconLp);
            TextView title = new TextView(getContext());
            title.setText(tabEntitys.get(i).getTabTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleLp.addRule(RelativeLayout.BELOW, icon.getId());
            titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tab.addView(title, titleLp);
            TextView msg = new TextView(getContext());
            msg.setGravity(Gravity.CENTER);
            msg.setTextColor(0xffffffff);
            msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(0xfffd481f);
            dot.setCornerRadius(dp(100));
            msg.setBackground(dot);
            msg.setVisibility(GONE);
            RelativeLayout.LayoutParams msgLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            msgLp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            msgLp.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
            tab.addView(msg, msgLp);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != position) {
                        setCurrentTab(position);
                        if (listener != null) listener.onTabSelect(position);
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setCurrentTab(currentTab < tabEntitys.size() ? currentTab : 0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Selects a tab without telling the listener. */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        for (int i = 0; i < getChildCount(); i++) {
            RelativeLayout tab = (RelativeLayout) getChildAt(i);
            boolean selected = i == currentTab;
            CustomTabEntity entity = tabEntitys.get(i);
            ((ImageView) tab.getChildAt(0)).setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? selectColor : 0xff999999);
        }
    }

    public TextView getMsgView(int position) {
        return (TextView) ((RelativeLayout) getChildAt(position)).getChildAt(2);
    }

    /** Moves the badge of a tab leftPadding dp right of the icon's right edge and bottomPadding dp above its top. */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TextView msg = getMsgView(position);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msg.getLayoutParams();
        lp.leftMargin = dp(leftPadding);
        lp.topMargin = -dp(bottomPadding);
        msg.setLayoutParams(lp);
    }

    public void hideMsg(int position) {
        getMsgView(position).setVisibility(GONE);
    }
}
