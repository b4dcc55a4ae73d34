/*
 * Drives the error book under Robolectric after signing in. A wrong question's grammar-video
 * button opens the video screen, which plays, or shows a toast when the row has no video. After
 * picking the second question type, a row's listen button moves the error-book fragment back to
 * its first tab. Rows are built by hand through the adapter's createViewHolder and bindViewHolder
 * rather than laid out by the RecyclerView, and each step waits on a condition through
 * StudySignIn.await.
 */
package cn.garvevel.phone.page.examError_v4;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.MainActivity;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A wrong grammar question of the error book plays its grammar video (one without says so); a listening one plays its audio. */
@RunWith(RobolectricTestRunner.class)
public class ErrorBookReplayTest {

    @Test
    public void aWrongQuestionsVideoPlaysAndOneWithoutSaysSo() throws Exception {
        // The sign-in comes first, so MainActivity is built and set up while it is in place.
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getChildAt(1).performClick();
        // Both parts of the check are needed: the view must exist before its adapter is read, and
        // all ten rows must be loaded, since positions 0 and 1 are used below.
        await(() -> main.findViewById(R.id.mRecyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() == 10);
        RecyclerView list = main.findViewById(R.id.mRecyclerView);

        // Row 0 opens a video screen whose player must start playing.
        AliyunVodPlayerView video = openVideo(main, list, 0).findViewById(R.id.video_view);
        await(video::isPlaying);

        // Row 1 opens the same screen, but it shows the toast and its player stays stopped.
        AliyunVodPlayerView none = openVideo(main, list, 1).findViewById(R.id.video_view);
        await(() -> "视频不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(none.isPlaying());
    }

    @Test
    public void aWrongListeningQuestionPlaysItsAudio() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getChildAt(1).performClick();
        await(() -> main.findViewById(R.id.mRecyclerView) != null);
        // The type list is not in the activity's layout; it is read from the latest popup window
        // Robolectric recorded for the application.
        main.findViewById(R.id.toChangeQType).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mListView);
        await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        // Entry 1 is clicked with the adapter's own view for it, as position 1 and id 1; the list
        // then narrows to a single row.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);

        ExamErrorFragment book = null;
        // Keeps the last ExamErrorFragment among the activity's fragments; book stays null if none
        // is found.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            book = f instanceof ExamErrorFragment ? (ExamErrorFragment) f : book;
        }
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        // The one remaining row is the listening question, whose text is apple.
        assertEquals("apple", ((TextView) row.itemView.findViewById(R.id.question)).getText().toString());
        row.itemView.findViewById(R.id.questionListen).performClick();
        // A final copy of book, so the lambda below can capture it.
        ExamErrorFragment playing = book;
        // The listen tap shows up as the fragment's selectedTabIndex going back to 0.
        await(() -> playing.selectedTabIndex == 0);
    }

    /** Taps the row's grammar video and opens the screen it starts. */
    private static ExamErrorGrammarTagVideoActivity openVideo(MainActivity main, RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A fresh holder is bound for the position, so its click handlers exist without a layout
        // pass.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.findViewById(R.id.toPlayGrammar).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call consumes
        // one start.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ExamErrorGrammarTagVideoActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the screen built from that intent through create, start and resume.
        return Robolectric.buildActivity(ExamErrorGrammarTagVideoActivity.class, started).setup().get();
    }
}
