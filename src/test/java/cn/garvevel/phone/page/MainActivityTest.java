/*
 * Checks MainActivity's tab shell after signing in. The home tab's StudyHomeFragment shows first,
 * and tab 4's message dot appears. Tapping tab 1 shows ExamErrorFragment and hides home. After a
 * recreate, exactly one visible fragment sits in fl_change. A student with no phone gets a bind
 * prompt that cannot be dismissed. Tabs are switched by clicking CommonTabLayout children and then
 * idling the main looper so the fragment transactions run.
 */
package cn.garvevel.phone.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.app.AlertDialog;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.examError_v4.ExamErrorFragment;
import cn.garvevel.phone.page.study_v4.StudyHomeFragment;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import com.flyco.tablayout.CommonTabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The tab shell after logging in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsCouponDotAndSwitchesTabs() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonTabLayout tabs = main.tabLayout;
        // The dot on tab 4 may be set later than setup, so its visibility is polled with await
        // rather than asserted at once.
        StudySignIn.await(() -> tabs.getMsgView(4).getVisibility() == View.VISIBLE);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_change) instanceof StudyHomeFragment);

        tabs.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudyHomeFragment || f instanceof ExamErrorFragment) {
                // For each of the two tab fragments, being shown must equal being the
                // ExamErrorFragment: the exam-error page is visible and home is hidden.
                assertEquals(f.getClass().getSimpleName(), f instanceof ExamErrorFragment, !f.isHidden());
            }
        }
    }

    @Test
    public void turningThePhoneShowsOneTabPage() throws Exception {
        StudySignIn.signIn();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate(); // the screen turned: the fragment manager brings the home tab back
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        main.tabLayout.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A restored home fragment left visible next to the newly chosen tab would raise this
        // count to 2.
        int shown = 0;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_change && !f.isHidden()) {
                shown++;
                assertTrue(f.getClass().getSimpleName(), f instanceof ExamErrorFragment);
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void unboundPhoneGetsAPromptThatCannotBeDismissed() throws Exception {
        StudySignIn.signedOut();
        StudySignIn.signIn("student02", "123456"); // the seed's student with no phone, asked to bind one
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = null;
        // Every shown dialog is scanned for the bind-phone message, because other dialogs may be
        // shown too; if none matches, prompt stays null and the final check fails.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "你还未绑定手机号码，请立即绑定，谢谢！".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                prompt = (AlertDialog) d;
            }
        }
        // The prompt must not be cancelable, so back or an outside tap cannot close it.
        assertFalse(shadowOf(prompt).isCancelable());
    }
}
