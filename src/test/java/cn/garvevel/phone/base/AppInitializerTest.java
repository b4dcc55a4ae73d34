/*
 * Rebuilds a cold start: it stores showPolicy as false, clears the preference cache in PrefUtil
 * and the AppInitializer singleton by reflection, runs init as the application would, and checks
 * that PrefUtil then reads the stored value.
 */
package cn.garvevel.phone.base;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import cn.garvevel.phone.util.PrefUtil;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication joins the build with the screen cycle
public class AppInitializerTest {

    @Test
    public void preferencesAreReadyBeforeThePrivacyStepReadsShowPolicy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before the caches are cleared. If
        // the preferences were not read, the default true would come back and fail the assert.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("showPolicy", false).commit();
        clearStatic(PrefUtil.class, "prefs"); // as at a cold start
        clearStatic(AppInitializer.class, "instance");

        // as BaseApplication does; the privacy step would fail on preferences not yet opened
        AppInitializer.getInstance(app).setDebugMode(false).init();

        assertFalse(PrefUtil.getBoolean("showPolicy", true));
        // debugMode is static, so the false set above is undone and does not reach other tests.
        AppInitializer.debugMode = true;
    }

    /**
     * Passes null as the target object, so it only works on static fields, which it sets to null.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
