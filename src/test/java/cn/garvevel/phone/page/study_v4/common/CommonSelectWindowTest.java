/*
 * Checks that CommonSelectWindow hands its listener the very map of the row tapped. It builds
 * three rows on a plain Activity, shows the window, and clicks the third row through its ListView.
 */
package cn.garvevel.phone.page.study_v4.common;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import cn.garvevel.phone.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs without signing in or the backend; the window gets its rows directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication joins the build with the screen cycle
public class CommonSelectWindowTest {

    @Test
    public void aTappedRowReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Map<String, Object>> items = new ArrayList<>();
        // Rows carry the keys id and bookmark, one map per row.
        for (int id = 1; id <= 3; id++) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", id);
            item.put("bookmark", "status " + id);
            items.add(item);
        }
        CommonSelectWindow window = new CommonSelectWindow(activity, "2", "状态", items);
        final List<Map<String, Object>> selected = new ArrayList<>();
        window.setOnItemSelectedListener(selected::add);
        // The window is shown before the list is read, so its content view and adapter exist when
        // the click is made.
        window.toggle(activity.getWindow().getDecorView());

        ListView list = window.getContentView().findViewById(R.id.mListView);
        // Position 2 and id 2 both select the third row.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        // assertSame requires the same map instance, not merely an equal copy.
        assertSame(items.get(2), selected.get(0));
    }
}
