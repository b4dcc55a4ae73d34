/*
 * Static facade over Glide; each method forwards to the Glide method of the same name and returns
 * its result. The with overloads cast the returned request manager to PhotoRequestManager. That
 * works only when Glide hands back that type; anything else throws ClassCastException at the call.
 * Lifecycle binding follows the argument: an activity or fragment scopes requests to it, while
 * other contexts fall back as Glide decides.
 */
package cn.garvevel.phone.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideApp {
    /**
     * Private constructor, so only the static methods are used.
     */
    private GlideApp() {
    }

    /**
     * See {@link Glide#get(Context)}.
     */
    @NonNull
    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }


    /**
     * See {@link Glide#getPhotoCacheDir(Context)} .
     */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        // Null when no cache directory is available, as the annotation states.
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * See {@link Glide#getPhotoCacheDir(Context,String)} .
     */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }


    /**
     * See {@link Glide#init(Context, GlideBuilder)} .
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Test hook; replaces any existing Glide singleton with one built from builder.
        Glide.init(context, builder);
    }


    /**
     * See {@link Glide#init(Glide)} .
     */
    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initGlide(Glide glide) {
        // Deprecated test hook that installs the given instance as the singleton.
        Glide.init(glide);
    }

    /**
     * See {@link Glide#tearDown()} .
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        // Test hook that releases the current singleton, so the next get builds a new one.
        Glide.tearDown();
    }

    /**
     * See {@link Glide#with(Activity)}.
     */
    @NonNull
    public static PhotoRequestManager with(@NonNull Activity activity) {
        // Requests are tied to this activity's lifecycle.
        return (PhotoRequestManager) Glide.with(activity);
    }

    /**
     * See {@link Glide#with(Fragment)}.
     */
    @Deprecated
    @NonNull
    public static PhotoRequestManager with(@NonNull Fragment fragment) {
        return (PhotoRequestManager) Glide.with(fragment);
    }

    /**
     * See {@link Glide#with(Context)}.
     */
    @NonNull
    public static PhotoRequestManager with(@NonNull Context context) {
        // An application context gives requests that live as long as the app.
        return (PhotoRequestManager) Glide.with(context);
    }

    /**
     * See {@link Glide#with(View)}.
     */
    @NonNull
    public static PhotoRequestManager with(@NonNull View view) {
        return (PhotoRequestManager) Glide.with(view);
    }

    /**
     * See {@link Glide#with(androidx.fragment.app.Fragment)}.
     */
    @NonNull
    public static PhotoRequestManager with(@NonNull androidx.fragment.app.Fragment fragment) {
        return (PhotoRequestManager) Glide.with(fragment);
    }

    /**
     * See {@link Glide#with(FragmentActivity)}.
     */
    @NonNull
    public static PhotoRequestManager with(@NonNull FragmentActivity activity) {
        return (PhotoRequestManager) Glide.with(activity);
    }


}
