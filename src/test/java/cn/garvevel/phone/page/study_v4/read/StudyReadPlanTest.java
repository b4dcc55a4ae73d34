package cn.garvevel.phone.page.study_v4.read;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import androidx.viewpager.widget.ViewPager;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.read.plan.StudyReadExplain;
import cn.garvevel.phone.page.study_v4.read.plan.StudyReadWordExam;
import cn.garvevel.phone.page.study_v4.read.plan.practice.StudyReadPractice;
import cn.garvevel.phone.page.study_v4.read.plan.practice.StudyReadPracticeResult;
import com.lzy.okgo.OkGo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J19: the reading plan's practice is scored from the options chosen, its result shows them; a DD round ends the level test; a joined lesson's word test is kept on its plan. */
@RunWith(RobolectricTestRunner.class)
public class StudyReadPlanTest {

    /** The activity the screen started, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> c) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    @Test
    public void practiceIsScoredAndItsResultShown() throws Exception {
        StudySignIn.signIn();
        StudyReadActivity home = Robolectric.buildActivity(StudyReadActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.mViewPager)).setCurrentItem(1);
        TextView unit = home.findViewById(R.id.selectUnit);
        await(() -> "Unit 1>The Farm".equals(unit.getText().toString()));
        assertEquals("75.0", ((TextView) home.findViewById(R.id.wordExamScore)).getText().toString());

        home.findViewById(R.id.readPracticeBg).performClick();
        StudyReadPractice practice = next(home, StudyReadPractice.class);
        ListView questions = practice.findViewById(R.id.mListView);
        await(() -> questions.getAdapter() != null);
        practice.findViewById(R.id.subOk).performClick();
        assertEquals("您还有2题未做，请继续答题！", shownMessage());

        ListAdapter rows = questions.getAdapter();
        rows.getView(1, null, questions).findViewById(R.id.question02).performClick();
        rows.getView(2, null, questions).findViewById(R.id.question01).performClick();
        practice.findViewById(R.id.subOk).performClick();
        await(() -> scoreDialog() != null);
        Dialog scored = scoreDialog();
        assertEquals("亲爱的 李明 同学您好，您本轮测试成绩为50.0分！正确1题、错误1题。您还需要继续加油哦！",
                ((TextView) scored.findViewById(R.id.sname)).getText().toString());
        scored.findViewById(R.id.subOk).performClick();

        StudyReadPracticeResult result = next(practice, StudyReadPracticeResult.class);
        ListView answered = result.findViewById(R.id.mListView);
        await(() -> answered.getAdapter() != null && answered.getAdapter().getCount() == 3);
        assertEquals("Tom lives on a farm. He has a cow and two horses. Every morning he feeds the sheep.",
                ((TextView) result.findViewById(R.id.qnameTxt)).getText().toString());
        TextView score = home.findViewById(R.id.readPracticeScore);
        await(() -> "50.0".equals(score.getText().toString()));

        home.findViewById(R.id.readExplainBg).performClick();
        StudyReadExplain explain = next(home, StudyReadExplain.class);
        TextView question = explain.findViewById(R.id.question);
        await(() -> "Where does Tom live?".equals(question.getText().toString()));
        explain.findViewById(R.id.toNext).performClick();
        assertEquals("How many horses does Tom have?", question.getText().toString());
        explain.findViewById(R.id.toNext).performClick();
        TextView trans = explain.findViewById(R.id.qnameTrans);
        await(() -> trans.getText().toString().startsWith("汤姆住在农场"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        explain.findViewById(R.id.toNext).performClick();
        TextView time = home.findViewById(R.id.readExplainTime);
        await(() -> "00:05".equals(time.getText().toString()));
    }

    @Test
    public void anotherDdRoundScoresTheWordsAndEndsTheTest() throws Exception {
        StudySignIn.signIn();
        StudyReadActivity home = Robolectric.buildActivity(StudyReadActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.mViewPager)).setCurrentItem(1);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mButton02) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.mButton02).performClick();

        StudyReadDDTest dd = next(home, StudyReadDDTest.class);
        TextView word = dd.findViewById(R.id.question);
        int[] options = {R.id.question01, R.id.question02, R.id.question03, R.id.question04};
        for (int i = 0; i < 4; i++) {
            await(() -> !word.getText().toString().isEmpty());
            dd.findViewById(options[i]).performClick();
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            dd.findViewById(R.id.toNext).performClick();
        }
        await(dd::isFinishing);
        await(() -> tip("100.0分！且已完成") != null);
        Dialog last = tip("100.0分！且已完成");
        last.findViewById(R.id.mButton01).performClick();
        await(() -> !last.isShowing() && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);

        int shown = ShadowDialog.getShownDialogs().size();
        StudyReadActivity again = Robolectric.buildActivity(StudyReadActivity.class).setup().get();
        ((ViewPager) again.findViewById(R.id.mViewPager)).setCurrentItem(1);
        TextView unit = again.findViewById(R.id.selectUnit);
        await(() -> "Unit 1>The Farm".equals(unit.getText().toString()));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theWordTestOfAJoinedLessonIsKeptOnItsPlan() throws Exception {
        StudySignIn.signIn();
        StudyReadActivity home = Robolectric.buildActivity(StudyReadActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.mViewPager)).setCurrentItem(1);
        TextView unit = home.findViewById(R.id.selectUnit);
        await(() -> "Unit 1>The Farm".equals(unit.getText().toString()));
        home.findViewById(R.id.toSelectUnit).performClick();
        ExpandableListView units = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mExpandableListView);
        await(() -> units.getExpandableListAdapter() != null && units.getExpandableListAdapter().getGroupCount() == 2);
        units.performItemClick(units.getExpandableListAdapter().getGroupView(0, false, null, units), 0, 0);
        await(() -> units.getExpandableListAdapter().getChildrenCount(0) == 2 && units.isGroupExpanded(0));
        units.performItemClick(units, units.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Unit 1>The Zoo".equals(unit.getText().toString()) && home.findViewById(R.id.wordExamBg).hasOnClickListeners());

        home.findViewById(R.id.wordExamBg).performClick();
        StudyReadWordExam exam = next(home, StudyReadWordExam.class);
        TextView word = exam.findViewById(R.id.question);
        String[] words = {"lion", "tiger", "panda", "monkey"};
        int[] chosen = {R.id.question01, R.id.question02, R.id.question03, R.id.question01};
        for (int i = 0; i < 4; i++) {
            String w = words[i];
            await(() -> w.equals(word.getText().toString()));
            exam.findViewById(chosen[i]).performClick();
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            exam.findViewById(R.id.toNext).performClick();
        }
        TextView score = home.findViewById(R.id.wordExamScore);
        await(() -> "75.0".equals(score.getText().toString()));
    }

    /** The shown DD tip whose message has this text. */
    private static Dialog tip(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView msg = d.findViewById(R.id.dialogMsg);
            if (d.isShowing() && msg != null && msg.getText().toString().contains(text)) {
                return d;
            }
        }
        return null;
    }

    private static Dialog scoreDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.sname) != null) {
                return d;
            }
        }
        return null;
    }

    private static String shownMessage() {
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
