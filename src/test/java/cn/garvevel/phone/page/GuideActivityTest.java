/*
 * Follows a first launch from a signed-out state. The three-page guide's last page has a start
 * button that clears the "GuideActivity" preference and starts SplashActivity. The splash's policy
 * dialog clears "showPolicy" on consent, and after two seconds of main-looper time LoginActivity
 * is started. A second GuideActivity then goes straight to the splash. The preferences written
 * early in the test are what the final step depends on.
 */
package cn.garvevel.phone.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.util.PrefUtil;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The guide's last page leads through the splash and its consent to the login; neither is shown again. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void lastGuidePageStartsAndSplashOpensLogin() throws Exception {
        StudySignIn.signedOut();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.mViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping to index 2 without animation and then idling the main looper lets the pager
        // create the last page's fragment before it is looked up.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<androidx.fragment.app.Fragment> pages = guide.getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken as the last guide page; its toStart button
        // must be visible there.
        View start = pages.get(pages.size() - 1).getView().findViewById(R.id.toStart);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertFalse(PrefUtil.getBoolean("GuideActivity", true));
        // Each started activity is recorded by the application shadow, so getNextStartedActivity
        // returns what the click launched.
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // The splash is built from the recorded intent, so whatever extras the guide passed reach
        // it.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.policyPositive).performClick(); // the consent, asked once
        assertFalse(PrefUtil.getBoolean("showPolicy", true));
        // Advancing the main looper by two seconds runs what the splash posted with a delay, after
        // which LoginActivity is the next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // the next start skips the guide
        Robolectric.buildActivity(GuideActivity.class).setup();
        // With "GuideActivity" now stored as false, the new guide starts the splash at once
        // instead of showing its pages.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
