package cn.garvevel.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import app.asr.util.ServerAddresses;
import backend.BackendServer;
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
import java.util.Set;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import speech.ScoringServer;

/**
 * The start: launches the launcher activity under Robolectric as Android would, prints the
 * screen and writes it as a PNG under target/screens/, then takes one action a line from
 * standard input: tap ID-OR-TEXT, type ID TEXT, mic FILE.wav, back, screen, quit (ids by name).
 * After each it prints the screen with its shown dialogs and popups, and a new toast. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shot;
    /** The activities started and not finished, the shown one last. */
    private final List<Activity> stack = new ArrayList<>();
    /** Each started activity's lifecycle, driven as Android drives it; the covered ones are stopped. */
    private final Map<Activity, ActivityController<? extends Activity>> lifecycle = new HashMap<>();
    private final Set<Activity> stopped = new HashSet<>();
    private Toast toast;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BackendServer.pointApp();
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
            System.out.println("> " + line);
            String[] w = line.trim().split(" ", 3);
            if (w[0].equals("quit")) {
                break;
            } else if (w[0].equals("tap") && w.length > 1) {
                try {
                    tap(current, line.trim().substring(4).trim());
                } catch (IllegalArgumentException e) {
                    System.out.println("! " + e.getMessage());
                    continue;
                }
            } else if (w[0].equals("mic") && w.length > 1) {
                mic(line.trim().substring(4).trim());
            } else if (w[0].equals("type") && w.length > 1) {
                ((TextView) byId(current, w[1])).setText(w.length > 2 ? w[2] : "");
            } else if (w[0].equals("back")) {
                Dialog top = ShadowDialog.getLatestDialog();
                View over = windows(current).get(0);
                if (over.getClass().getSimpleName().startsWith("Popup")) { // a shown popup takes the back key first
                    over.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    over.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (top != null && top.isShowing() && activity(top.getContext()) == current) {
                    top.onBackPressed();
                } else { // the back key, as the system delivers it: the screen's own key handling first
                    current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            } else if (!w[0].equals("screen")) {
                System.out.println("? tap <id or shown text> | type <id> <text> | mic <file.wav> | back | screen | quit");
                continue;
            }
            current = show();
        }
    }

    /** Runs what is queued, follows started and finished activities, prints and renders the screen. */
    private Activity show() throws Exception {
        settle();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) { // the system's dialog: the user allows
                String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                System.out.println("allowed: " + String.join(", ", asked));
                shadowOf(stack.get(stack.size() - 1)).receiveResult(next, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]));
                settle();
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            open(c, next);
            settle();
        }
        for (Activity a : new ArrayList<>(stack)) { // a finished one is destroyed, the one it uncovers comes back
            if (a.isFinishing()) {
                (stopped.remove(a) ? lifecycle.remove(a) : lifecycle.remove(a).pause().stop()).destroy();
                stack.remove(a);
            }
        }
        if (!stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) {
            lifecycle.get(stack.get(stack.size() - 1)).restart().resume();
            settle();
        }
        if (stack.isEmpty()) {
            System.out.println("== (the app has closed)");
            System.exit(0);
        }
        Activity current = stack.get(stack.size() - 1);
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<View> windows = windows(current);
        System.out.println("== " + current.getClass().getName());
        dump(windows.get(windows.size() - 1), 0);
        for (int i = windows.size() - 2; i >= 0; i--) {
            System.out.println("== over it, a " + (windows.get(i).getClass().getSimpleName().startsWith("Popup") ? "popup" : "dialog"));
            dump(windows.get(i), 0);
        }
        View root = windows.get(windows.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + (shot++) + "-" + current.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return current;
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

    private static Activity activity(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /**
     * Taps the view with this id name, else the first shown view with this text (the top window
     * first), or the row or clickable view that holds it.
     */
    private static void tap(Activity a, String target) {
        View v = null;
        for (View window : windows(a)) {
            v = v != null ? v : text(window, target, false);
        }
        try {
            boolean isId = a.getResources().getIdentifier(target, "id", a.getPackageName()) != 0;
            v = v != null ? v : isId ? byId(a, target) : scrolled(a, target);
        } catch (IllegalArgumentException e) { // a word in a shown text, "tap [id] word": the finger touches it there
            for (View window : windows(a)) {
                v = v != null ? v : text(window, target, true);
            }
            String[] w = target.split(" ", 2);
            if (v == null && w.length > 1 && a.getResources().getIdentifier(w[0], "id", a.getPackageName()) != 0) {
                v = byId(a, w[0]);
                target = w[1];
            }
            if (!(v instanceof TextView) || !((TextView) v).getText().toString().contains(target)) {
                v = inRow(a, w, e);
            } else {
                touch((TextView) v, ((TextView) v).getText().toString().indexOf(target));
                return;
            }
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int at = list.getPositionForView(c);
                list.performItemClick(c, at, list.getItemIdAtPosition(at));
                return;
            } else if (c.hasOnClickListeners() || c.isClickable()) {
                c.performClick();
                return;
            }
        }
        v.performClick();
    }

    /** "tap ID TEXT": the view with the id in the row (or box) that shows the text. */
    private static View inRow(Activity a, String[] w, IllegalArgumentException e) {
        int id = w.length > 1 ? a.getResources().getIdentifier(w[0], "id", a.getPackageName()) : 0;
        for (View window : windows(a)) {
            for (View c = id == 0 ? null : text(window, w[1], false); c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (shown(c, id) != null) {
                    return shown(c, id);
                }
            }
        }
        throw e;
    }

    /** The view with this text further down a list of the activity, which scrolls to it as a person does. */
    private static View scrolled(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        AbsListView list = list(root);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            View v = text(root, text, false);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no shown view " + text);
    }

    private static AbsListView list(View v) {
        if (v instanceof AbsListView && v.isShown() && ((AbsListView) v).getChildCount() < ((AbsListView) v).getCount()) {
            return (AbsListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AbsListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** The shown view with this id name, the top window first; in the activity a pager pages to it. */
    private static View byId(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        for (View window : windows(a)) {
            View v = id == 0 ? null : shown(window, id);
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

    /** A finger's touch, down and up, on the character at this offset of the text. */
    private static void touch(TextView t, int at) {
        Layout l = t.getLayout();
        int line = l.getLineForOffset(at);
        float x = t.getTotalPaddingLeft() + l.getPrimaryHorizontal(at) + 1;
        float y = t.getTotalPaddingTop() + (l.getLineTop(line) + l.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        t.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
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
     * Lets two seconds pass, as a person waits: delayed posts run and server answers arrive; over a
     * second of the wall clock too, which the app's guard against double taps reads.
     */
    private static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(30_000_000);
        }
    }

    /** The view by id name; a view on a pager page not built yet is reached by paging on, as a person swipes. */
    private static View find(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = id == 0 ? null : shown(a.getWindow().getDecorView(), id);
        ViewPager pager = v == null ? pager(a.getWindow().getDecorView()) : null;
        for (int i = 0; pager != null && v == null && i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            v = shown(pager.getChildAt(0).getRootView(), id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no shown view " + idName);
        }
        return v;
    }

    /** The shown view with the id, on the pager's current page when it sits in a pager. */
    private static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE
                || v.getParent() instanceof ViewPager && v.getLeft() != ((View) v.getParent()).getScrollX()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1);
            }
        }
    }
}
