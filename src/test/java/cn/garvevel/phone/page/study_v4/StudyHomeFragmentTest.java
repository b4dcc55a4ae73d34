/*
 * Opens MainActivity after sign-in and checks the study home tab's bar chart and the daily-tasks
 * dialog against the server's data. It waits until the chart's axis has a range and a dialog
 * exists, then reads both.
 */
package cn.garvevel.phone.page.study_v4;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.MainActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The study home tab shows the progress chart and today's tasks from the server. */
@RunWith(RobolectricTestRunner.class)
public class StudyHomeFragmentTest {

    @Test
    public void showsChartPaddedToTenAndDailyTasks() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BarChart chart = main.findViewById(R.id.mBarChart);
        XAxis units = chart.getXAxis();
        // Neither the chart nor the dialog is ready when setup returns, so both are awaited
        // together before any assertion.
        StudySignIn.await(() -> units.getAxisMaximum() > 0 && ShadowDialog.getLatestDialog() != null);
        // The X axis spans ten slots even though only three units have labels. Index 2 reads "Unit
        // 3" and index 3 is blank, which is the padding.
        assertEquals(10f, units.getAxisMaximum(), 0f);
        assertEquals("Unit 3", units.getFormattedLabel(2));
        assertEquals("", units.getFormattedLabel(3));

        // The latest dialog is the task list, whose bookmark rows name each day's lesson and its
        // kind.
        Dialog tasks = ShadowDialog.getLatestDialog();
        assertEquals("Unit 1 Lesson 1（单词）", ((TextView) tasks.findViewById(R.id.bookmark01)).getText().toString());
        assertEquals("Unit 1 Lesson 2（短语）", ((TextView) tasks.findViewById(R.id.bookmark02)).getText().toString());
    }
}
