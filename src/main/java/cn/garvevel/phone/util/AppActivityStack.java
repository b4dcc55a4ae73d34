/*
 * Keeps a process-wide list of activities in push order so they can be found or finished by
 * instance, by class or all at once, and so the app can exit. The list is a static Stack that the
 * first push creates. Before that, methods that read it throw NullPointerException, and exitApp
 * turns that into exit code -1. Finishing through this class also removes the entry, while an
 * activity finished elsewhere stays listed.
 */
package cn.garvevel.phone.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Stack;

public final class AppActivityStack {
    private static Stack<Activity> activityStack;
    private final static AppActivityStack INSTANCE = new AppActivityStack();

    private AppActivityStack() {}

    public static AppActivityStack getInstance(){
        return INSTANCE;
    }

    public void push(Activity activity){
        if (activityStack == null){
            activityStack = new Stack<>();
        }
        // Duplicates are allowed, so the same activity pushed twice is listed twice.
        activityStack.add(activity);
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        try {
            // finishAll runs first, so each listed activity is asked to finish before the process
            // ends.
            finishAll();
            Runtime.getRuntime().exit(0);// 正常退出App
        } catch (Exception e) {
            Runtime.getRuntime().exit(-1);// 非正常退出App
        }
    }

    /**
     * 根据class名称获取activity
     *
     * @param cls 指定类名
     * @return ac
     */
    public Activity getActivity(Class<?> cls) {
        Activity ac = null;
        for (Activity activity: activityStack) {
            // The match is on the exact class, so a subclass of cls is not found, and the first
            // (oldest) match wins.
            if (activity.getClass().equals(cls)) {
                ac = activity;
                break;
            }
        }
        return ac;
    }

    /**
     * 结束当前Activity(堆栈中最后一个压入的)
     */
    public void finishLast() {
        // Throws NoSuchElementException when nothing is listed.
        finishActivity(activityStack.lastElement());
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Only the first matching entry is removed, so a duplicate stays listed.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivitiesOf(Class<?> act) {
        // iterate over a copy, finishActivity removes from the stack
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(act))
                finishActivity(activity);
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        // The size is read once, because finish does not change the list; clear then empties it in
        // one step.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 结束其他所有Activity 除了指定的activity
     */
    public void finishOthers(Class<?> someAct) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Every activity of exactly someAct is kept, including duplicates, and all others are
            // finished and removed.
            if (!activity.getClass().equals(someAct))
                finishActivity(activity);
        }
    }

    /**
     * 返回当前Activity堆栈的大小
     */
    public int size() {
        return activityStack.size();
    }

    /**
     * 返回堆栈的最后一个Activity
     */
    public Activity currentActivity() {
        Objects.requireNonNull(activityStack,"Activity stack is Null");
        // An empty list gives null here, while finishLast throws instead.
        if (activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }
}
