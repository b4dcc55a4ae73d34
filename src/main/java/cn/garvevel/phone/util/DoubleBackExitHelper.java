package cn.garvevel.phone.util;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Back on the main screen: the first press only says "press again", a second one within two
 * seconds closes the screen and with it the app.
 */
public class DoubleBackExitHelper {

    private final Activity activity;
    private long lastBackTime;

    public DoubleBackExitHelper(Activity activity) {
        this.activity = activity;
    }

    /** Handles the back key; other keys are left to the system (false). */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        long now = System.currentTimeMillis();
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            ToastUtils.showShortToast(activity, "再按一次退出程序");
        } else {
            activity.finish();
        }
        return true;
    }
}
