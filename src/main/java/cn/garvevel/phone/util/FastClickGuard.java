/*
 * Tells whether a call lands within 1000 ms of the previous one. Every call resets the shared
 * timestamp, and the first call compares against -1, so it is never fast.
 */
package cn.garvevel.phone.util;

public class FastClickGuard {

    // 两次点击按钮之间的点击间隔不能少于1000毫秒
    private static final int FAST_CLICK_INTERVAL_MS = 1000;
    private static long lastClickTime = -1L;

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeBetweenClick = currentTime - lastClickTime;
        lastClickTime = currentTime;
        return timeBetweenClick <= FAST_CLICK_INTERVAL_MS;
    }

}
