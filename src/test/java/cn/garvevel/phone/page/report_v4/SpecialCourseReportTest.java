/*
 * Covers the lesson, grammar, reading, writing and oral pages of the report tab, plus a grammar
 * row in the exam library tab and an oral study session whose saved report the oral page then
 * lists. firstRow clicks a tab index, waits for that page's fragment and for a data row past the
 * headers, and returns that first data row. started checks the class of the activity the given
 * activity started and builds it, and text reads a TextView's string. The oral test starts a local
 * scoring server and feeds a microphone source; tearDown releases the audio player, clears that
 * source and the server property, and closes the server so nothing carries into the next test.
 */
package cn.garvevel.phone.page.report_v4;

import cn.garvevel.phone.page.study_v4.StudySignIn;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import cn.garvevel.phone.page.exam.ExamGrammarFragment;
import cn.garvevel.phone.page.exam.ExamTabFragment;
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.StudyGrammarCoursesResult;
import java.time.LocalDateTime;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.report_v4.grammar.plan.ReportGrammarFragment;
import cn.garvevel.phone.page.report_v4.lesson.ReportLessonFragment;
import cn.garvevel.phone.page.report_v4.read.ReportReadFragment;
import cn.garvevel.phone.page.report_v4.read.ReportReadStudyActivity;
import cn.garvevel.phone.page.report_v4.write.ReportWriteFragment;
import cn.garvevel.phone.page.report_v4.lesson.ReportLessonStudyActivity;
import cn.garvevel.phone.page.report_v4.lesson.ReportLessonStudyDetailActivity;
import cn.garvevel.phone.page.report_v4.oral.ReportOralFragment;
import cn.garvevel.phone.page.report_v4.oral.ReportOralStudyActivity;
import cn.garvevel.phone.page.report_v4.oral.ReportOralStudyDetailActivity;
import cn.garvevel.phone.page.study_v4.oral.StudyOralActivity;
import cn.garvevel.phone.page.study_v4.oral.StudyOralStudy;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteModelEssayReport;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import android.content.DialogInterface;
import android.os.Looper;
import app.asr.util.ServerAddresses;
import java.time.Duration;
import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import speech.ScoringServer;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lesson, grammar, reading, writing and oral tabs list the student's plans; a step of a plan opens what was kept of it. */
@RunWith(RobolectricTestRunner.class)
public class SpecialCourseReportTest {

    /**
     * Set only by the oral test and null in every other test, which is why tearDown checks it
     * before closing.
     */
    private ScoringServer server;

    @After
    public void tearDown() throws Exception {
        AudioPlayer.getInstance().release(); // the replayed recording stops with its test
        ShadowAudioRecord.clearSource();
        // The property is cleared after every test, whether or not that test set it.
        System.clearProperty(ServerAddresses.LOCAL_PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    /**
     * Tab indices 3, 5 and 6 are the lesson, reading and writing pages; each check reads the
     * bookmark of that page's first data row.
     */
    @Test
    public void lessonGrammarReadingAndWritingTabsListTheirPlans() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        assertEquals("Unit 1 Section A", firstBookmark(a, tabs, 3, ReportLessonFragment.class));
        assertEquals("阅读 Unit 1 The Farm", firstBookmark(a, tabs, 5, ReportReadFragment.class));
        assertEquals("写作 My Family", firstBookmark(a, tabs, 6, ReportWriteFragment.class));
    }

    @Test
    public void aGrammarPlansBeforeTestShowsInItsReportAndItsTestRecordAndOpensItsResult() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        // A grammar plan is created first, so the before-test save that follows has a studyPlanId
        // 1 to attach to.
        PhraseSentenceReportTest.saved("studyGrammarDDTest/createPlan", "studyCourseId", "1");
        PhraseSentenceReportTest.saved("studyGrammar/saveExamBefore", "studyPlanId", "1", "examDuration", "90", "content", "[{id:1,op:1},{id:2,op:1}]");
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        tabs.getTabAt(4).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(a, ReportGrammarFragment.class) != null);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) StudySignIn.view(a, ReportGrammarFragment.class).findViewById(R.id.refreshLayout)).autoRefresh();
        View plan = firstRow(a, tabs, 4, ReportGrammarFragment.class);
        // The plan's bookmark and its step-1 score are joined with a space and checked in one
        // assertion.
        assertEquals("初中语法>第1课 一般现在时 50.0分", text(plan, R.id.bookmark) + " " + text(plan, R.id.step01Score));
        plan.findViewById(R.id.step01LookExam).performClick();
        // started asserts that the tap opened StudyGrammarCoursesResult before building it.
        TextView score = started(a, StudyGrammarCoursesResult.class).findViewById(R.id.score);
        StudySignIn.await(() -> score.getText().length() > 0);
        assertEquals("50", score.getText().toString());

        // A second, bare host is built so the exam library's tab fragment can be checked on its
        // own.
        FragmentActivity b = Robolectric.buildActivity(AppCompatActivity.class).setup().get(); // the exam library's grammar test records
        // commitNow attaches the fragment synchronously, so its tab layout can be found on the
        // next line.
        b.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ExamTabFragment()).commitNow();
        View test = firstRow(b, b.findViewById(R.id.mTabLayout), 3, ExamGrammarFragment.class);
        assertEquals("初中语法 第1课 一般现在时 学前测试：50分", text(test, R.id.examTitle) + " " + text(test, R.id.toBeforeExam));
        // The start time's space is swapped for 'T' so LocalDateTime can parse it; the
        // examDuration of 90 seconds is added and the 'T' is swapped back, so a start of 10:00:00
        // must be shown with an end of 10:01:30. Both texts must use the layout that
        // LocalDateTime.toString produces.
        assertEquals(text(test, R.id.beforeEndExamTime), LocalDateTime.parse(text(test, R.id.beforeExamTime).replace(' ', 'T')).plusSeconds(90).toString().replace('T', ' '));
    }

    @Test
    public void readingAndWritingRowsOpenTheKeptSteps() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        // The reading row's step-1 tap opens a word list that must hold exactly 4 rows, and the
        // row at index 3 is then checked.
        firstRow(a, tabs, 5, ReportReadFragment.class).findViewById(R.id.step01LookExam).performClick();
        ReportReadStudyActivity words = started(a, ReportReadStudyActivity.class);
        ListView list = words.findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View sheep = list.getAdapter().getView(3, null, list);
        assertEquals("sheep 错误 马", text(sheep, R.id.wname) + " " + text(sheep, R.id.res) + " " + text(sheep, R.id.trans));
        firstRow(a, tabs, 5, ReportReadFragment.class).findViewById(R.id.step03LookProgress).performClick(); // the spelling drill: a right word as spelled
        // The reading activity class is opened a second time, this time for the spelling step, and
        // its list must hold a single word.
        ListView spelled = started(a, ReportReadStudyActivity.class).findViewById(R.id.mListView);
        StudySignIn.await(() -> spelled.getAdapter() != null && spelled.getAdapter().getCount() == 1);
        View farm = spelled.getAdapter().getView(0, null, spelled);
        assertEquals("farm 正确 我的输入：farm", text(farm, R.id.wname) + " " + text(farm, R.id.res) + " " + text(farm, R.id.transTitle) + text(farm, R.id.trans));

        // The writing row's step-2 tap must open StudyWriteModelEssayReport.
        firstRow(a, tabs, 6, ReportWriteFragment.class).findViewById(R.id.step02LookProgress).performClick();
        StudyWriteModelEssayReport essay = started(a, StudyWriteModelEssayReport.class);
        // The sentence view is awaited because the essay's views appear only after its content is
        // bound.
        StudySignIn.await(() -> essay.findViewById(R.id.sentence) != null);
        // Both texts are looked up from the window's decor view, not from the content view.
        assertEquals("There are ... people in my family.", text(essay.getWindow().getDecorView(), R.id.template));
        assertEquals("There are three people in my family.", text(essay.getWindow().getDecorView(), R.id.sentence));
    }

    @Test
    public void lessonAndOralReportsOpenTheirSentencesAndReplayTheirAudio() throws Exception {
        // Every media source is reported as 1000 ms long with a preparation delay of 0, so shadow
        // MediaPlayers can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        firstRow(a, tabs, 3, ReportLessonFragment.class); // the second plan (lesson 2) has its robot talk kept
        ListView plans = StudySignIn.view(a, ReportLessonFragment.class).findViewById(R.id.mListView);
        // headers + 1 selects the second data row, the lesson 2 plan, whose step 2 opens its kept
        // robot talks.
        plans.getAdapter().getView(plans.getHeaderViewsCount() + 1, null, plans).findViewById(R.id.step02LookProgress).performClick();
        ReportLessonStudyActivity talks = started(a, ReportLessonStudyActivity.class);
        ListView kept = talks.findViewById(R.id.mListView);
        StudySignIn.await(() -> kept.getAdapter() != null && kept.getAdapter().getCount() == 1);
        kept.getAdapter().getView(0, null, kept).findViewById(R.id.toDetail).performClick();
        // started is passed talks, not a, because the detail was started by a tap inside the talks
        // activity.
        ReportLessonStudyDetailActivity talk = started(talks, ReportLessonStudyDetailActivity.class);
        // The instanceof check covers a view that is missing or of another type, and the count of
        // 2 must be reached before rows are read.
        StudySignIn.await(() -> talk.findViewById(R.id.mListView) instanceof ListView && ((ListView) talk.findViewById(R.id.mListView)).getCount() == 2);
        ListView said = talk.findViewById(R.id.mListView);
        View row = said.getAdapter().getView(0, null, said);
        assertEquals("Nice to meet you.", text(row, R.id.sname));
        assertEquals(View.GONE, ((View) row.findViewById(R.id.score).getParent()).getVisibility()); // a robot talk has no score to show
        row.findViewById(R.id.studyPlayRecord).performClick();
        // Playback starts asynchronously, so isPlaying is awaited rather than asserted straight
        // away.
        StudySignIn.await(() -> AudioPlayer.getInstance().isPlaying());

        server = LorsaNoUtilsTest.scoringServer(); // an oral lesson's first item said, then left: its report is kept
        StudyOralActivity oral = Robolectric.buildActivity(StudyOralActivity.class).setup().get();
        // The oral activity's first fragment holds the lesson list, which must show two lessons.
        ListView lessons = ((FragmentActivity) oral).getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mListView);
        StudySignIn.await(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() == 2);
        lessons.getAdapter().getView(0, null, lessons).findViewById(R.id.toStudy).performClick();
        StudyOralStudy study = started(oral, StudyOralStudy.class);
        StudySignIn.await(() -> "Good morning".equals(text(study.getWindow().getDecorView(), R.id.content)));
        // The speech is fed to the microphone before the record tap, so the recording reads it.
        LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
        study.findViewById(R.id.toRecord).performClick();
        // At most 2000 steps of 20 ms move the main looper forward by up to 40 seconds, and each 5
        // ms real sleep gives other threads time to run.
        for (int i = 0; i < 2000 && !study.findViewById(R.id.toNext).isEnabled(); i++) { // the recording runs on the test-driven clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // The score text must be one or more digits followed by a one-character suffix.
        StudySignIn.await(() -> text(study.getWindow().getDecorView(), R.id.fractionStr).matches("\\d+分"));
        study.findViewById(R.id.toNext).performClick();
        study.findViewById(R.id.toBack).performClick();
        // The back tap opens a confirm dialog, and its positive button is pressed to leave the
        // session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StudySignIn.await(study::isFinishing);

        // firstRow is called here only to wait until the oral list has loaded, before the picker
        // is opened.
        firstRow(a, tabs, 7, ReportOralFragment.class);
        View oralTab = StudySignIn.view(a, ReportOralFragment.class);
        oralTab.findViewById(R.id.toSelectBookMark).performClick(); // the course picker lists the oral course's textbooks
        // The picker is a popup window, so its list is taken from the latest popup that the
        // application shadow recorded.
        ListView books = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mListView);
        StudySignIn.await(() -> books.getAdapter() != null && books.getAdapter().getCount() == 3);
        // Tapping position 1 with id 1 selects the second textbook, whose name must then show in
        // the selected-book field.
        books.performItemClick(books.getAdapter().getView(1, null, books), 1, 1);
        assertEquals("口语大师课上册", text(oralTab, R.id.selectBookMark));
        firstRow(a, tabs, 7, ReportOralFragment.class).findViewById(R.id.toDetail).performClick(); // Lesson 1, of that textbook
        ReportOralStudyActivity reports = started(a, ReportOralStudyActivity.class);
        ListView rounds = reports.findViewById(R.id.mListView);
        StudySignIn.await(() -> rounds.getAdapter() != null && rounds.getAdapter().getCount() == 1);
        View round = rounds.getAdapter().getView(0, null, rounds);
        // The total, complete and surplus counts are joined: 2 items, 1 said and 1 left.
        assertEquals("2 1 1", text(round, R.id.totalTask) + " " + text(round, R.id.completeTask) + " " + text(round, R.id.surplusTask));
        round.findViewById(R.id.toDetail).performClick();
        ReportOralStudyDetailActivity detail = started(reports, ReportOralStudyDetailActivity.class);
        // Waits until the detail list exists and holds the one saved item.
        StudySignIn.await(() -> detail.findViewById(R.id.mListView) instanceof ListView && ((ListView) detail.findViewById(R.id.mListView)).getCount() == 1);
        ListView items = detail.findViewById(R.id.mListView);
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("Good morning", text(item, R.id.content));
        // The player is released before the tap so the isPlaying check below reflects this item's
        // playback, not the lesson talk started earlier.
        AudioPlayer.getInstance().release();
        item.findViewById(R.id.toPlayer).performClick();
        StudySignIn.await(() -> AudioPlayer.getInstance().isPlaying());
    }

    /** Opens the tab and reads the bookmark of the first plan row its list shows. */
    private static String firstBookmark(FragmentActivity a, TabLayout tabs, int tab, Class<? extends Fragment> page) throws Exception {
        return text(firstRow(a, tabs, tab, page), R.id.bookmark);
    }

    private static View firstRow(FragmentActivity a, TabLayout tabs, int tab, Class<? extends Fragment> page) throws Exception {
        // The tab is clicked on every call, so the helper also works when the page is already
        // showing.
        tabs.getTabAt(tab).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(a, page) != null);
        ListView list = StudySignIn.view(a, page).findViewById(R.id.mListView);
        // A null adapter or an adapter holding only headers keeps the wait going, so the returned
        // row is always a data row.
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Header views come first in adapter positions, so the first data row is at
        // getHeaderViewsCount().
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private static <T extends Activity> T started(Activity from, Class<T> c) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // The started class is checked by name before building, so a wrong start fails on this
        // assertion and not later.
        assertEquals(c.getName(), started.getComponent().getClassName());
        // The activity is built with the started intent, so its extras are available during setup.
        return Robolectric.buildActivity(c, started).setup().get();
    }

    private static String text(View in, int id) {
        // Throws a ClassCastException if the id is not a TextView, or a NullPointerException if no
        // view with that id exists.
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
