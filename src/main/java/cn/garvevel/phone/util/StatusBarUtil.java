package cn.garvevel.phone.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own screen helpers: the fake status bar (a view in each layout that takes the place of
 * the system status bar, colored by com.jaeger.library.StatusBarUtil), sizes, the app's name and
 * version, and list copies.
 */
public class StatusBarUtil {

    /** Makes fakeStatusBar as tall as the system status bar, so the toolbar starts below it. */
    public static void initFakeStatusBar(Context context, View fakeStatusBar) {
        ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
        lp.height = getStatusBarHeight(context);
        fakeStatusBar.setLayoutParams(lp);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A new list holding the same item maps. */
    public static List<Map<String, Object>> copyList(List<Map<String, Object>> list) {
        return new ArrayList<>(list);
    }

    /**
     * A copy of an exam's question groups (modelName, questionNum, questionDesc, questions) down to
     * each question's map, so building the pages, which changes those maps, can run again on the
     * original.
     */
    public static List<Map<String, Object>> groupQuestions(List<Map<String, Object>> groups) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> group : groups) {
            Map<String, Object> g = new HashMap<>(group);
            List<Map<String, Object>> questions = new ArrayList<>();
            for (Map<String, Object> question : (List<Map<String, Object>>) group.get("questions")) {
                questions.add(new HashMap<>(question));
            }
            g.put("questions", questions);
            copy.add(g);
        }
        return copy;
    }
}
