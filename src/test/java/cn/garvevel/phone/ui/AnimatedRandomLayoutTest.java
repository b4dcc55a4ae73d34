/*
 * Fills an AnimatedRandomLayout on a 15 by 15 grid with two one-letter TextViews, then removes
 * them one at a time. It checks that onComplete fires exactly once, and only when the last item
 * goes. After each step the main looper is advanced one second, well past the 300 ms duration, so
 * the animations are over before the counts are read.
 */
package cn.garvevel.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cn.garvevel.phone.ui.randomLayout.AnimatedRandomLayout;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimatedRandomLayoutTest {

    @Test
    public void completesOnceWhenTheLastItemIsRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnimatedRandomLayout layout = new AnimatedRandomLayout(activity);
        activity.setContentView(layout);
        // A one-element array lets the anonymous listener increment a counter the test can read,
        // which a local int would not allow.
        int[] completed = {0};
        layout.setGridSize(15, 15);
        layout.setDefaultDruation(300);
        layout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public View createItemView(int position, View convertView) {
                TextView letter = new TextView(layout.getContext());
                // Position 0 gives "a" and position 1 gives "b".
                letter.setText("ab".substring(position, position + 1));
                return letter;
            }

            @Override
            public void onComplete() {
                completed[0]++;
            }
        });
        layout.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, layout.getChildCount());

        // Removing getChildAt(0) twice works because the remaining child moves to index 0.
        layout.removeItemView(layout.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, layout.getChildCount());
        // One item is still left after the first removal, so completion must not have fired yet.
        assertEquals(0, completed[0]);
        layout.removeItemView(layout.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, layout.getChildCount());
        assertEquals(1, completed[0]);
    }
}
