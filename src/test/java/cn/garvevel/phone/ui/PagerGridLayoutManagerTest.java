/*
 * Puts three items into a RecyclerView paged by a PagerGridLayoutManager with a
 * PagerGridSnapHelper attached, so that each item forms one page. The listener records the page
 * count and each selected page as strings, and the test checks their order. The count of 3 comes
 * from the first layout, followed by one selection per scrollToPage call. Scrolling to page 5
 * lands on the last page, 2, whose item q2 then fills the view from its left edge across its whole
 * width.
 */
package cn.garvevel.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.garvevel.phone.ui.pagerlayout.PagerGridLayoutManager;
import cn.garvevel.phone.ui.pagerlayout.PagerGridSnapHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerGridLayoutManagerTest {

    @Test
    public void onePagePerQuestionReportsCountAndSelectedPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        List<String> events = new ArrayList<>();
        // Three arguments of 1 give one item per page, so three items make 3 pages.
        PagerGridLayoutManager manager = new PagerGridLayoutManager(1, 1, 1);
        manager.setPageListener(new PagerGridLayoutManager.OnPageSelectedListener() {
            @Override
            public void onPageSizeChanged(int pageSize) {
                events.add("pages " + pageSize);
            }

            @Override
            public void onPageSelect(int pageIndex) {
                events.add("page " + pageIndex);
            }
        });
        manager.setContinuousScroll(false);
        recyclerView.setLayoutManager(manager);
        new PagerGridSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("q" + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(recyclerView);
        // Idling lets the first layout run, which produces the "pages 3" event before any scroll.
        shadowOf(Looper.getMainLooper()).idle();

        // the callers move to page 1 and back so that page 0 is reported
        manager.scrollToPage(1);
        manager.scrollToPage(0);
        // Page 5 does not exist with three items, and the event list shows the manager lands on
        // page 2 instead.
        manager.scrollToPage(5);
        shadowOf(Looper.getMainLooper()).idle();
        // After the scroll settles, the child at index 0 is the item of the selected page.
        TextView shown = (TextView) recyclerView.getChildAt(0);
        assertEquals("q2", shown.getText().toString());
        assertEquals(0, shown.getLeft());
        // A left edge of 0 and equal widths mean one page's item spans the whole RecyclerView.
        assertEquals(recyclerView.getWidth(), shown.getWidth());
        assertEquals(List.of("pages 3", "page 1", "page 0", "page 2"), events);
    }
}
