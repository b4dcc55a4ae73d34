package cn.garvevel.phone.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.garvevel.phone.R;

import com.google.android.material.tabs.TabLayout;

public class TabUtils {

    /**
     * A tab's own view: its text (id title) over a green bar and a green mark (ids greenView and
     * greenTriangle), both hidden; the screens show them for the selected tab.
     */
    public static View createTabView(Context context, TabLayout.Tab tab) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item_v4, null);
        ((TextView) view.findViewById(R.id.title)).setText(tab.getText());
        return view;
    }

    /** The same view with its text in colorRes. */
    public static View createTabView(Context context, TabLayout.Tab tab, int colorRes) {
        View view = createTabView(context, tab);
        ((TextView) view.findViewById(R.id.title)).setTextColor(context.getResources().getColor(colorRes));
        return view;
    }
}
