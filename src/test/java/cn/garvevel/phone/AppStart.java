package cn.garvevel.phone;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.asr.util.ServerAddresses;
import backend.BackendServer;
import backend.SmsHandler;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import speech.ScoringServer;

/**
 * The start: launches the launcher activity under Robolectric as Android would, prints the
 * screen and writes it as a PNG under target/screens/, then takes one action a line from
 * standard input: tap ID-OR-TEXT, type ID TEXT, swipe ID-OR-TEXT SIDE, mic FILE.wav, back, screen,
 * quit (ids by name); a tap and a swipe touch the screen as a finger does. After each it prints the
 * screen with its shown dialogs and popups, and a new toast or text message. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp") // a common phone's screen: a date picker's dialog fits on it, so its year list takes a drag
public class AppStart {

    private int shot;
    /** The activities started and not finished, the shown one last. */
    private final List<Activity> stack = new ArrayList<>();
    /** Each started activity's lifecycle, driven as Android drives it; the covered ones are stopped. */
    private final Map<Activity, ActivityController<? extends Activity>> lifecycle = new HashMap<>();
    private final Set<Activity> stopped = new HashSet<>();
    /** Of each stopped activity, the results it gets as it comes back: of the activities it started for one. */
    private final Map<Activity, List<Runnable>> results = new HashMap<>();
    private Toast toast;
    /** The text messages the phone received and the screen has not shown yet. */
    private final Queue<String> texts = new ConcurrentLinkedQueue<>();
    /** The code in the latest text message shown, which "{sms}" in an action stands for (as a person reads it). */
    private String code = "";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true); // a frame as the clock passes it, not each at once (which ran an animation's time away)
        BackendServer.pointApp();
        SmsHandler.phone = (mobile, text) -> texts.add(mobile + " " + text);
        System.setProperty(ServerAddresses.LOCAL_PROPERTY, new ScoringServer().address());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage is there
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // each sound plays (silent) a second
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
        open(launcher, main.setClassName(main.getPackage(), name));
        Activity current = show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Maven's exec pump never closes the app's input: no first line within 20 s counts as no input.
        for (long end = System.currentTimeMillis() + 20000; !in.ready(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                return;
            }
        }
        for (String line; (line = in.readLine()) != null; ) {
            line = line.replace("{sms}", code);
            System.out.println("> " + line);
            String[] w = line.trim().split(" ", 3);
            for (int t = 0; t < 2000 && w.length > 1 && line.matches("(tap|type|swipe) .*") && !present(current, w[1]); t += 300) {
                frames(100); // a person waits for what they mean to touch to show (two seconds at most)
                current = follow();
            }
            try {
                if (w[0].equals("quit")) {
                    break;
                } else if (w[0].equals("tap") && w.length > 1) {
                    tap(current, line.trim().substring(4).trim());
                } else if (w[0].equals("swipe") && w.length > 2) {
                    String target = line.trim().substring(6, line.trim().lastIndexOf(' ')).trim();
                    View v = id(current, target) != 0 ? byId(current, target) : null;
                    for (View window : windows(current)) { // by text: a list's row that shows it first
                        v = v != null ? v : listed(window, target);
                    }
                    v = v != null ? v : scrolled(current, target);
                    reach(current, v, target);
                    swipe(v, line.trim().substring(line.trim().lastIndexOf(' ') + 1));
                } else if (w[0].equals("mic") && w.length > 1) {
                    mic(line.trim().substring(4).trim());
                } else if (w[0].equals("type") && w.length > 1) {
                    View box = byId(current, w[1]);
                    reach(current, box, w[1]);
                    if (!(box instanceof EditText) || !box.isEnabled() || !box.isFocusableInTouchMode()) {
                        throw new IllegalArgumentException("not a text box to type in: " + w[1]
                                + (!box.isEnabled() ? " (disabled)" : box instanceof EditText ? " (a finger can't focus it)" : ""));
                    }
                    type(box, w.length > 2 ? w[2] : "");
                } else if (w[0].equals("key") && w.length > 1) { // a keyboard's key (key del), to the focused view of the top window
                    int key = KeyEvent.keyCodeFromString("KEYCODE_" + w[1].toUpperCase());
                    if (key == KeyEvent.KEYCODE_UNKNOWN) {
                        throw new IllegalArgumentException("no key " + w[1]);
                    }
                    View top = windows(current).get(0);
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
                } else if (w[0].equals("back")) { // the back key, as the system delivers it: to the top window (a popup or dialog first)
                    View top = windows(current).get(0);
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (w[0].equals("screen")) {
                    frames(2000);
                } else {
                    System.out.println("? tap <id or shown text> | type <id> <text> | swipe <id or text> <left|right|up|down>"
                            + " | key del | mic <file.wav> | back | screen | quit");
                    continue;
                }
            } catch (IllegalArgumentException e) {
                System.out.println("! " + e.getMessage());
                continue;
            }
            current = show();
        }
    }

    /** Runs what is queued, follows started and finished activities, prints and renders the screen. */
    private Activity show() throws Exception {
        Activity current = follow();
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String text; (text = texts.poll()) != null; ) {
            System.out.println("sms: " + text);
            code = text.replaceAll("^\\S+\\D*(\\d*).*$", "$1");
        }
        List<View> windows = windows(current);
        Bitmap bitmap = picture(windows);
        System.out.println("== " + current.getClass().getName());
        dump(windows.get(windows.size() - 1), 0);
        for (int i = windows.size() - 2; i >= 0; i--) {
            System.out.println("== over it, a " + (popup(windows.get(i)) ? "popup" : "dialog"));
            dump(windows.get(i), 0);
        }
        File out = new File("target/screens/" + (shot++) + "-" + current.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return current;
    }

    /** Whether a view with this id name, or a text holding this, shows in a window of the activity. */
    private static boolean present(Activity a, String name) {
        for (View window : windows(a)) {
            if (id(a, name) != 0 && shown(window, id(a, name)) != null) {
                return true;
            }
        }
        return shownText(a, name, true) != null;
    }

    /** Runs what is queued and follows started and finished activities, as Android does: the shown one. */
    private Activity follow() throws Exception {
        settle();
        for (ShadowActivity.IntentForResult request; (request = shadowOf(stack.get(stack.size() - 1)).getNextStartedActivityForResult()) != null; ) {
            Intent next = request.intent;
            Activity by = stack.get(stack.size() - 1);
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) { // the system's dialog: the user allows
                String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                System.out.println("allowed: " + String.join(", ", asked));
                shadowOf(by).receiveResult(next, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]));
                settle();
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            open(c, next);
            Activity started = stack.get(stack.size() - 1);
            if (request.requestCode >= 0) { // started for a result: what it set as it finished goes back to the one that started it
                results.computeIfAbsent(by, k -> new ArrayList<>()).add(() -> shadowOf(by)
                        .receiveResult(next, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent()));
            }
            settle();
        }
        for (Activity a : new ArrayList<>(stack)) { // a finished one is destroyed, the one it uncovers comes back
            if (a.isFinishing()) {
                (stopped.remove(a) ? lifecycle.remove(a) : lifecycle.remove(a).pause().stop()).destroy();
                stack.remove(a);
            }
        }
        if (!stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) { // its results come before it resumes
            Activity back = stack.get(stack.size() - 1);
            lifecycle.get(back).restart();
            results.getOrDefault(back, List.of()).forEach(Runnable::run);
            results.remove(back);
            lifecycle.get(back).resume();
            settle();
        }
        if (stack.isEmpty()) {
            System.out.println("== (the app has closed)");
            System.exit(0);
        }
        return stack.get(stack.size() - 1);
    }

    /** The window drawn, as a frame on the screen draws it. */
    private static Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The screen as a person sees it: the activity's window, then each dialog and popup over it where it stands, dimming what lies below as it asks. */
    private static Bitmap picture(List<View> windows) {
        Bitmap bitmap = draw(windows.get(windows.size() - 1));
        Canvas canvas = new Canvas(bitmap);
        for (int i = windows.size() - 2; i >= 0; i--) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) windows.get(i).getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect at = place(windows.get(i), windows.get(windows.size() - 1));
            canvas.drawBitmap(draw(windows.get(i)), at.left, at.top, null);
        }
        return bitmap;
    }

    /** Where the window stands on the screen, as the window manager places it by its gravity (the shadow leaves each at 0, 0). */
    private static Rect place(View window, View screen) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        Rect at = new Rect();
        Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()), lp.x, lp.y, at);
        return at;
    }

    /** Starts the activity over the shown one, which is paused and stopped. */
    private void open(Class<? extends Activity> c, Intent intent) {
        if (!stack.isEmpty() && stopped.add(stack.get(stack.size() - 1))) {
            lifecycle.get(stack.get(stack.size() - 1)).pause().stop();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(c, intent).setup();
        lifecycle.put(started.get(), started);
        stack.add(started.get());
    }

    /** The shown windows of the activity, the top one first: dialogs and popups over its own window. */
    private static List<View> windows(Activity a) {
        List<View> all = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        List<View> shown = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            View v = all.get(i);
            if (v != a.getWindow().getDecorView() && v.isShown() && activity(v.getContext()) == a) {
                shown.add(v);
            }
        }
        shown.add(a.getWindow().getDecorView());
        return shown;
    }

    private static boolean popup(View window) {
        return window.getClass().getSimpleName().startsWith("Popup");
    }

    /**
     * The windows a finger reaches, the top one first: down to the first that takes every touch, a
     * dialog or a popup that takes the focus (and with it the touches outside it).
     */
    private static List<View> reachable(Activity a) {
        List<View> windows = windows(a);
        int i = 0;
        while (popup(windows.get(i)) && (((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags
                & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) != 0) {
            i++;
        }
        return windows.subList(0, i + 1);
    }

    /** The window as a person names it: the dialog or popup that shows it (its class) and its first text. */
    private static String name(View window) {
        Object owner;
        try {
            owner = popup(window) ? ReflectionHelpers.getField(window, "this$0")
                    : ReflectionHelpers.<android.view.Window>getField(window, "mWindow").getCallback();
        } catch (RuntimeException e) {
            owner = window;
        }
        String first = first(window);
        return (popup(window) ? "a popup " : "a dialog ") + owner.getClass().getName() + (first != null ? " \"" + first + "\"" : "");
    }

    /** The first text shown in the view. */
    private static String first(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String found = first(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Activity activity(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /**
     * Taps as a finger does, through the window: the view with this id name, else the first view
     * with this text (the top window first), else a word in a shown text ("tap [id] word"), else the
     * view with the id in the list row that shows the text ("tap id text"), else the view with this
     * text further down a list.
     */
    private static void tap(Activity a, String target) {
        String[] w = target.split(" ", 2);
        boolean inId = w.length > 1 && id(a, w[0]) != 0;
        View v = shownText(a, target, false);
        v = v != null || id(a, target) == 0 ? v : byId(a, target);
        View at = null; // a word in a shown text, "tap [id] word": the finger touches it there
        String word = inId ? w[1] : target;
        for (View window : windows(a)) {
            View in = inId ? shown(window, id(a, w[0])) : window;
            at = at != null || v != null || in == null ? at : text(in, word, true);
        }
        v = v != null ? v : at != null ? at : inId ? inRow(a, w) : scrolled(a, target);
        List<View> reachable = reachable(a);
        View took = reachable.get(reachable.size() - 1);
        Rect r = new Rect();
        if (popup(took) && v.isShown() && !reachable.contains(v.getRootView()) && v.getGlobalVisibleRect(r)) {
            Rect under = place(v.getRootView(), a.getWindow().getDecorView()); // a focusable popup takes the touch outside it, and closes
            Rect over = place(took, a.getWindow().getDecorView());
            float x = r.exactCenterX() + under.left - over.left;
            float y = r.exactCenterY() + under.top - over.top;
            finger(took, x, y, x, y);
            System.out.println("(the touch went to " + name(took) + ")");
            return;
        }
        r = reach(a, v, target);
        for (View c = v; c != null; c = parent(c)) { // the view that takes the touch: the first clickable one, or a list's row
            if (c.isClickable() || c.getParent() instanceof AdapterView) {
                if (!c.isEnabled()) {
                    throw new IllegalArgumentException("not tappable: " + target + " (disabled)");
                }
                break;
            }
        }
        if (v == at) {
            touch((TextView) v, ((TextView) v).getText().toString().indexOf(word));
        } else {
            finger(v, r.exactCenterX(), r.exactCenterY(), r.exactCenterX(), r.exactCenterY());
        }
    }

    /**
     * "tap ID TEXT": the view with the id in the row (or box) that shows the text, further down a list
     * too; none past the list's row, nor where the box holds the id twice (another row's).
     */
    private static View inRow(Activity a, String[] w) {
        for (View c = scrolled(a, w[1]); c != null; c = parent(c)) {
            List<View> in = new ArrayList<>();
            all(c, id(a, w[0]), in);
            if (in.size() == 1) {
                return in.get(0);
            } else if (in.size() > 1 || c.getParent() instanceof AdapterView || c.getParent() instanceof RecyclerView) {
                break;
            }
        }
        throw new IllegalArgumentException("no shown view " + w[0] + " by " + w[1]);
    }

    /**
     * The view with this text, the top window first; else further down a list or scroll view, which
     * a person drags up until it shows.
     */
    private static View scrolled(Activity a, String text) {
        View v = shownText(a, text, false);
        for (int i = 0; v == null && i < 100; i++) {
            View list = null;
            for (View window : reachable(a)) {
                list = list != null ? list : list(window);
            }
            if (list == null || !scroll(list, 0, -list.getHeight())) {
                break;
            }
            v = shownText(a, text, false);
        }
        if (v == null) {
            throw new IllegalArgumentException("no shown view " + text);
        }
        return v;
    }

    /** The first list or scroll view on screen that scrolls further down (a text that overflows is none). */
    private static View list(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        } else if (v instanceof ViewGroup && v.canScrollVertically(1) && v.getGlobalVisibleRect(new Rect())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /**
     * Brings the view into view as a person does, dragging each list or scroll view that holds it
     * until it shows whole or moves no more; then its area on screen (in its window), or "! not tappable".
     */
    private static Rect reach(Activity a, View v, String name) {
        if (!v.isShown()) {
            throw new IllegalArgumentException("not tappable: " + name + " (not shown)");
        } else if (!reachable(a).contains(v.getRootView())) {
            throw new IllegalArgumentException("not tappable: " + name + " (under " + name(reachable(a).get(reachable(a).size() - 1)) + ")");
        }
        for (View p = parent(v); p != null; p = parent(p)) {
            Rect box = new Rect();
            int[] at = new int[2];
            for (int i = 0; i < 20 && p.getGlobalVisibleRect(box); i++) {
                v.getLocationInWindow(at);
                int dx = need(at[0], at[0] + v.getWidth(), box.left, box.right);
                int dy = need(at[1], at[1] + v.getHeight(), box.top, box.bottom);
                if (!scroll(p, p.canScrollHorizontally(-dx) ? dx : 0, p.canScrollVertically(-dy) ? dy : 0)) {
                    break;
                }
            }
        }
        Rect r = new Rect();
        if (unseen(v) != null || !v.getGlobalVisibleRect(r)) {
            throw new IllegalArgumentException("not tappable: " + name + " (" + unseen(v) + ")");
        }
        return r;
    }

    /** How far a finger moves the content along one axis so that [lo, hi) shows in [boxLo, boxHi): 0 if it shows. */
    private static int need(int lo, int hi, int boxLo, int boxHi) {
        return lo < boxLo ? boxLo - lo : hi > boxHi ? -Math.min(hi - boxHi, lo - boxLo) : 0;
    }

    /** Why a person can't see the view, or null. */
    private static String unseen(View v) {
        return v.getWidth() == 0 || v.getHeight() == 0 ? "no size" : !v.getGlobalVisibleRect(new Rect()) ? "off screen" : null;
    }

    /**
     * Drags the list or scroll view so that its content moves by dx, dy (at most 4/5 of its area), held
     * still before the finger lifts, so it flings nothing: centred, else from other places, as a
     * person moves the finger off what holds it. Whether the content moved.
     */
    private static boolean scroll(View p, int dx, int dy) {
        Rect box = new Rect();
        int slop = ViewConfiguration.get(p.getContext()).getScaledTouchSlop();
        if (dx == 0 && dy == 0 || !p.getGlobalVisibleRect(box)) {
            return false;
        }
        dx = Math.max(-box.width() * 4 / 5, Math.min(box.width() * 4 / 5, dx)) + Integer.signum(dx) * slop;
        dy = Math.max(-box.height() * 4 / 5, Math.min(box.height() * 4 / 5, dy)) + Integer.signum(dy) * slop;
        float[] at = {0.5f, 0.15f, 0.85f};
        for (int i = -1; i < 9; i++) { // centred first, then from other places, inside the view
            float x = within(i < 0 ? box.exactCenterX() - dx / 2f : box.left + at[i % 3] * box.width(), box.left, box.right);
            float y = within(i < 0 ? box.exactCenterY() - dy / 2f : box.top + at[i / 3] * box.height(), box.top, box.bottom);
            float x1 = within(x + dx, box.left, box.right);
            float y1 = within(y + dy, box.top, box.bottom);
            if (Math.max(Math.abs(x1 - x), Math.abs(y1 - y)) <= slop + 1) { // no further than the slop, a touch is a tap
                continue;
            }
            String was = where(p);
            drag(p, x, y, x1, y1, true);
            if (!where(p).equals(was)) {
                return true;
            }
        }
        return false;
    }

    /** The point held within [lo, hi) along one axis. */
    private static float within(float at, int lo, int hi) {
        return Math.max(lo, Math.min(hi - 1, at));
    }

    /** Where a list or scroll view's content stands: its first child and that child's place. */
    private static String where(View p) {
        View c = p instanceof ViewGroup && ((ViewGroup) p).getChildCount() > 0 ? ((ViewGroup) p).getChildAt(0) : p;
        int[] at = new int[2];
        c.getLocationInWindow(at);
        return System.identityHashCode(c) + " " + Arrays.toString(at);
    }

    /**
     * A finger's swipe across the view's area on screen, towards the side named (left, right, up, down);
     * on a list's row, from the row across as much of the list (the finger drags the list).
     */
    private static void swipe(View v, String towards) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        Rect across = new Rect(r);
        float from = 1; // from the far side of the view's centre; on a row, from the row
        for (View p = parent(v); p != null && from > 0; p = parent(p)) {
            if (p instanceof AdapterView || p instanceof RecyclerView) {
                p.getGlobalVisibleRect(across);
                from = 0;
            }
        }
        float dx = towards.equals("left") ? -0.4f : towards.equals("right") ? 0.4f : 0;
        float dy = towards.equals("up") ? -0.4f : towards.equals("down") ? 0.4f : 0;
        if (dx == 0 && dy == 0) {
            throw new IllegalArgumentException("swipe left, right, up or down, not " + towards);
        }
        drag(v, r.exactCenterX() - from * dx * across.width(), r.exactCenterY() - from * dy * across.height(),
                r.exactCenterX() + (2 - from) * dx * across.width(), r.exactCenterY() + (2 - from) * dy * across.height(), false);
    }

    /** The shown view with this id name, the top window first; in the activity a pager pages to it. */
    private static View byId(Activity a, String idName) {
        for (View window : windows(a)) {
            View v = id(a, idName) == 0 ? null : shown(window, id(a, idName));
            if (v != null) {
                return v;
            }
        }
        return find(a, idName);
    }

    /** The first shown view whose text is this (or holds it, as a part), on the pager's current page. */
    private static View text(View v, String text, boolean part) {
        if (v.getVisibility() != View.VISIBLE
                || v.getParent() instanceof ViewPager && v.getLeft() != ((View) v.getParent()).getScrollX()) {
            return null;
        }
        String shown = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (shown != null && (part ? shown.contains(text) : text.equals(shown.trim()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = text(((ViewGroup) v).getChildAt(i), text, part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown row of a list (or a view in it) whose text is this. */
    private static View listed(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        } else if (v instanceof AdapterView || v instanceof RecyclerView) {
            return text(v, text, false);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = listed(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's touch, down and up, on the character at this offset of the text. */
    private static void touch(TextView t, int at) {
        Layout l = t.getLayout();
        int line = l.getLineForOffset(at);
        int[] in = new int[2];
        t.getLocationInWindow(in);
        float x = in[0] + t.getTotalPaddingLeft() + l.getPrimaryHorizontal(at) + 1;
        float y = in[1] + t.getTotalPaddingTop() + (l.getLineTop(line) + l.getLineBottom(line)) / 2f;
        finger(t, x, y, x, y);
    }

    /**
     * A drag from one point of the view's window to another, ten moves as time passes; held, the
     * finger stays still a fifth of a second before it lifts.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1, boolean held) {
        float[] xy = new float[held ? 50 : 24];
        for (int i = 0; i < xy.length; i += 2) {
            xy[i] = x0 + (x1 - x0) * Math.min(1, i / 20f); // the last move at the end, where the finger lifts
            xy[i + 1] = y0 + (y1 - y0) * Math.min(1, i / 20f);
        }
        finger(v, xy);
    }

    /**
     * A finger on the window the view sits in (whatever lies there takes it): down at the first
     * point (x, y in the window), moving through the others as time passes, up at the last.
     */
    private static void finger(View v, float... xy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
            frames(16);
        }
    }

    /**
     * Types as a keyboard does, into the box a finger focused: its text selected whole (typing replaces
     * it), then a character at a time through the focused view's input connection (the box may move the focus).
     */
    private static void type(View box, String text) {
        box.requestFocus();
        input(box).performContextMenuAction(android.R.id.selectAll);
        input(box).commitText("", 1);
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            frames(50);
            input(box).commitText(text.substring(i, text.offsetByCodePoints(i, 1)), 1);
        }
        frames(50);
    }

    /** The input connection of the focused view of the box's window, as a keyboard finds it. */
    private static InputConnection input(View box) {
        View focused = box.getRootView().findFocus();
        InputConnection c = focused == null ? null : focused.onCreateInputConnection(new EditorInfo());
        if (c == null) {
            throw new IllegalArgumentException("no focused text box to type in");
        }
        return c;
    }

    /** The first view with this text (or holding it, as a part), the top window first. */
    private static View shownText(Activity a, String text, boolean part) {
        View v = null;
        for (View window : windows(a)) {
            v = v != null ? v : text(window, text, part);
        }
        return v;
    }

    /** The id of this name; a name of digits only is text (getIdentifier would answer the number). */
    private static int id(Activity a, String name) {
        return name.matches("\\d+") ? 0 : a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    private static View parent(View v) {
        return v.getParent() instanceof View ? (View) v.getParent() : null;
    }

    /**
     * What the microphone hears at the next recording: the WAV's 16 kHz mono 16-bit samples at the
     * pace of the (start-driven) clock, then quiet noise.
     */
    private static void mic(String file) throws Exception {
        byte[] wav = Files.readAllBytes(Paths.get(file));
        byte[] audio = Arrays.copyOfRange(wav, Math.min(44, wav.length), wav.length);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long startMs = -1;
            int pos;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                startMs = startMs < 0 ? SystemClock.uptimeMillis() : startMs;
                while (SystemClock.uptimeMillis() < startMs + (pos + size) / 32) {
                    LockSupport.parkNanos(1_000_000);
                }
                for (int i = 0; i < size; i += 2, pos += 2) {
                    short s = pos + 1 < audio.length ? (short) ((audio[pos] & 0xff) | (audio[pos + 1] << 8)) : (short) (Math.random() * 41 - 20);
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        System.out.println("mic: " + audio.length / 32 + " ms of " + file + " at the next recording");
    }

    /**
     * Lets the time of a tap pass (a fifth of a second): what is due runs and server answers arrive
     * (over a second of the wall clock); then, as a person waits for the screen to settle, on while
     * it moves (an animation runs or a window draws anew), two seconds at most.
     */
    private static void settle() {
        for (int i = 0; i < 40; i++) {
            frames(5);
            LockSupport.parkNanos(30_000_000);
        }
        for (int t = 0; t < 1800 && moving(); t += 16) {
            frames(16);
        }
    }

    /** Whether the screen moves: an animator runs, or a window asks to be drawn anew. */
    private static boolean moving() {
        boolean moving = ReflectionHelpers.<Integer>callStaticMethod(ValueAnimator.class.getClassLoader(), "android.animation.AnimationHandler", "getAnimationCount") > 0;
        for (View root : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            moving |= root.isShown() && root.isDirty();
        }
        return moving;
    }

    /**
     * Lets this much time pass on the phone's clock a frame at a time, drawing each shown window that
     * changed, as the screen does: what scrolls or animates as it draws moves on.
     */
    private static void frames(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
            for (View root : new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"))) {
                if (root.isShown() && root.isDirty() && !root.isLayoutRequested()) { // a frame draws a window once it is laid out, as the screen does
                    draw(root);
                }
            }
        }
    }

    /** The view by id name; a view on another pager page is reached by swiping the pager, as a person does. */
    private static View find(Activity a, String idName) {
        int id = id(a, idName);
        View v = id == 0 ? null : shown(a.getWindow().getDecorView(), id);
        ViewPager pager = v == null ? pager(a.getWindow().getDecorView()) : null;
        int pages = pager != null && unseen(pager) == null ? pager.getAdapter().getCount() : 0;
        for (int i = 0; v == null && i < 2 * pages; i++) { // on to the last page, then back to the first
            swipe(pager, i < pages ? "left" : "right");
            frames(1000);
            v = shown(pager.getRootView(), id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no shown view " + idName);
        }
        return v;
    }

    /**
     * The shown view with the id, on the pager's current page when it sits in a pager: of views sharing
     * the id, the one most on screen (as a finger touches what it sees), else the first.
     */
    private static View shown(View v, int id) {
        List<View> found = new ArrayList<>();
        all(v, id, found);
        View most = found.isEmpty() ? null : found.get(0);
        Rect r = new Rect();
        long area = 0;
        for (View f : found) {
            if (f.getGlobalVisibleRect(r) && (long) r.width() * r.height() > area) {
                area = (long) r.width() * r.height();
                most = f;
            }
        }
        return most;
    }

    /** Each shown view with the id, in the tree's order (on a pager's current page only). */
    private static void all(View v, int id, List<View> found) {
        if (v.getVisibility() != View.VISIBLE
                || v.getParent() instanceof ViewPager && v.getLeft() != ((View) v.getParent()).getScrollX()) {
            return;
        }
        if (v.getId() == id) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    private static ViewPager pager(View v) {
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            return (ViewPager) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager p = pager(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
            try {
                sb.append(" id=").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                // not a resource id
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (unseen(v) != null) {
            sb.append(" [").append(unseen(v)).append(']');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1);
            }
        }
    }
}
