/*
 * Starts and stops an endless fade on a view between full and half opacity; both methods ignore a
 * null view.
 */
package cn.garvevel.phone.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class AnimationUtils {


    public static void startBlink(View view) {
        if (view == null) {
            return;
        }

        // The fade goes from alpha 1 to 0.5, and REVERSE alternates each 1000 ms leg, so one full
        // pulse back to opaque takes 2 seconds.
        AlphaAnimation blinkAnimation = new AlphaAnimation(1, 0.5f);

        blinkAnimation.setDuration(1000);// 设置动画持续时间
        blinkAnimation.setFillBefore(true);

        // 常用方法
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(blinkAnimation);
    }

    public static void stopBlink(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
    }
}
