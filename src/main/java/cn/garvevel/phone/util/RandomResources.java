/*
 * Picks random visual values: one of three drawables or mipmaps, one of three theme colours, or a
 * mid-range RGB colour. Each method builds its own Random and a fresh array on every call. The
 * index from nextInt(3) is 0 to 2, which matches the three entries in each array.
 */
package cn.garvevel.phone.util;

import android.graphics.Color;

import cn.garvevel.phone.R;

import java.util.Random;

public class RandomResources {

    /**
     * 随机圆角矩形背景
     */
    public static int randomFilletBackground() {
        Random random = new Random();
        int index = random.nextInt(3);
        int[] filletBackgrounds = {
                R.drawable.bg_textview_fillet_01,
                R.drawable.bg_textview_fillet_02,
                R.drawable.bg_textview_fillet_03
        };
        return filletBackgrounds[index];
    }

    /**
     * 随机圆角背景
     */
    public static int randomRoundBackground() {
        Random random = new Random();
        int index = random.nextInt(3);

        int[] roundBackgrounds = {
                R.drawable.bg_textview_round_01,
                R.drawable.bg_textview_round_02,
                R.drawable.bg_textview_round_03
        };
        return roundBackgrounds[index];
    }

    /**
     * 随机颜色
     */
    public static int randomColor() {
        Random random = new Random();
        // Each channel falls in 50 to 199, because nextInt(150) gives 0 to 149. This keeps colours
        // away from black and white; for example, draws of 0, 149 and 75 give rgb(50, 199, 125).
        int red = random.nextInt(150) + 50;
        int green = random.nextInt(150) + 50;
        int blue = random.nextInt(150) + 50;
        return Color.rgb(red, green, blue);
    }

    /**
     * 随机主题色
     */
    public static int randomThemeColor() {
        Random random = new Random();
        int index = random.nextInt(3);
        String[] colors = {"#096F12", "#ED5B5B", "#0E9FCF"};

        return Color.parseColor(colors[index]);
    }

    /**
     * 随机单词背景
     */
    public static int randomWordBackground() {
        Random random = new Random();
        int index = random.nextInt(3);
        int[] resWords = {
                R.mipmap.word_bg_green_01,
                R.mipmap.word_bg_red_01,
                R.mipmap.word_bg_blue_01
        };
        return resWords[index];
    }

}
