package cn.garvevel.phone.update;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app's update service, which cannot be reached: there is never a newer version,
 * so no update is offered.
 */
public class UpdateChecker {

    public static void init(Context context, boolean debugMode) {
    }

    public static void checkUpdate(Activity activity) {
        Log.d("UpdateChecker", "no update");
    }
}
