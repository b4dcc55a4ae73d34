/*
 * Checks that switching ApiEndpoints to the alternate environment moves only the API base URL,
 * while web-page and static-file URLs keep what they were, and that switching back restores the
 * base taken from the host system property or, without it, from siteHost.
 */
package cn.garvevel.phone.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication joins the build with the screen cycle
public class ApiEndpointsTest {

    /**
     * The environment flag is static state, so it is reset after each test and does not reach
     * later tests in the same run.
     */
    @After
    public void release() {
        ApiEndpoints.switchEnvironment(false);
    }

    @Test
    public void switchEnvironmentMovesOnlyTheApiBase() {
        // Captured before the switch, so the asserts after it prove these two builders ignore the
        // environment.
        String web = ApiEndpoints.buildWebUrl("a.html");
        String file = ApiEndpoints.buildStaticUrl("b.png");
        // The expected base uses the same property lookup with siteHost as default, so the assert
        // holds whether or not a host property is set.
        assertEquals(System.getProperty("garvevel.host", ApiEndpoints.siteHost) + "/api/student/login", ApiEndpoints.buildApiUrl(ApiEndpoints.studentLogin));

        ApiEndpoints.switchEnvironment(true);
        assertEquals("http://192.168.10.197:8083/api/student/login", ApiEndpoints.buildApiUrl(ApiEndpoints.studentLogin));
        assertEquals(web, ApiEndpoints.buildWebUrl("a.html"));
        assertEquals(file, ApiEndpoints.buildStaticUrl("b.png"));

        ApiEndpoints.switchEnvironment(false);
        assertEquals(System.getProperty("garvevel.host", ApiEndpoints.siteHost) + "/api/student/login", ApiEndpoints.buildApiUrl(ApiEndpoints.studentLogin));
    }
}
