package cn.garvevel.phone.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;

import com.google.android.material.tabs.TabLayout;

public class TabUtils {

    /**
     * A tab's own view: its text (id title) in colorRes over a green bar and a green mark (ids
     * greenView and greenTriangle), both hidden; the screens show them for the selected tab.
     */
    public static View createTabView(Context context, TabLayout.Tab tab, int colorRes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(context);
        title.setId(R.id.title);
        title.setText(tab.getText());
        title.setTextColor(context.getResources().getColor(colorRes));
        layout.addView(title);
        layout.addView(mark(context, R.id.greenView, 20, 3));
        layout.addView(mark(context, R.id.greenTriangle, 6, 3));
        return layout;
    }

    private static View mark(Context context, int id, int widthDp, int heightDp) {
        View view = new View(context);
        view.setId(id);
        view.setBackgroundColor(context.getResources().getColor(R.color.green));
        view.setVisibility(View.INVISIBLE);
        view.setLayoutParams(new LinearLayout.LayoutParams(StatusBarUtil.dp2px(context, widthDp), StatusBarUtil.dp2px(context, heightDp)));
        return view;
    }
}
