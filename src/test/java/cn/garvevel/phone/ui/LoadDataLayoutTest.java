/*
 * Drives a LoadDataLayout that holds one content child through statuses 10 to 14. Status 10 shows
 * the progress indicator and hides the content, and 11 shows the content and hides the state view.
 * Statuses 12, 13 and 14 show the custom empty text, the error string and the no-network string.
 * The state view is clicked in statuses 10, 12, 13 and 14, but the retry listener must record only
 * 12, 13 and 14.
 */
package cn.garvevel.phone.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.garvevel.phone.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadDataLayoutTest {

    @Test
    public void statusShowsContentOrStateViewAndRetriesFromEmptyErrorAndNoNetwork() {
        LoadDataLayout layout = new LoadDataLayout(RuntimeEnvironment.getApplication());
        TextView content = new TextView(layout.getContext());
        layout.addView(content);
        // Index 0 holds the layout's own state view, not the added content, and the visibility
        // checks below rely on this.
        View stateView = layout.getChildAt(0);
        TextView message = layout.findViewById(R.id.loadStateText);
        List<Integer> retried = new ArrayList<>();
        layout.setOnRetryListener((v, status) -> retried.add(status));

        layout.setStatus(10);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.loadStateProgress).getVisibility());
        // A click while loading (status 10) must not reach the retry listener, as the final list
        // shows.
        stateView.performClick();

        layout.setStatus(11);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, stateView.getVisibility());

        // The empty text is set before status 12, so the message shows it in place of a default.
        layout.setEmptyText("该视频不存在...");
        layout.setStatus(12);
        assertEquals("该视频不存在...", message.getText().toString());
        stateView.performClick();
        layout.setStatus(13);
        assertEquals(layout.getContext().getString(R.string.load_state_error), message.getText().toString());
        stateView.performClick();
        layout.setStatus(14);
        assertEquals(layout.getContext().getString(R.string.load_state_no_network), message.getText().toString());
        // In the no-network state the progress indicator is hidden, leaving only the message.
        assertEquals(View.GONE, layout.findViewById(R.id.loadStateProgress).getVisibility());
        stateView.performClick();

        assertEquals(List.of(12, 13, 14), retried);
    }
}
