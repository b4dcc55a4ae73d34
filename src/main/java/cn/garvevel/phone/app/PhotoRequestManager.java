/*
 * Gives the app a Glide request manager whose request builders and default options are the app's
 * own subclasses. The as method creates each AppRequestBuilder, and the base class's typed
 * shortcuts and load overloads build through it, so their results can be cast to
 * AppRequestBuilder. Option setters return this, cast back to PhotoRequestManager, so chained
 * calls keep the subclass type. setRequestOptions makes sure the stored defaults are
 * AppRequestOptions.
 */
package cn.garvevel.phone.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * 图片库加载图片
 */
public class PhotoRequestManager extends RequestManager {

    public PhotoRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                               @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options already of the app type are stored as they are. Any plain RequestOptions is
        // first applied onto a new AppRequestOptions, so the kept defaults always have the app's
        // option type.
        if (toSet instanceof AppRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(toSet));
        }
    }

    @Override
    @NonNull
    public PhotoRequestManager addDefaultRequestListener(RequestListener<Object> listener) {
        // The base method adds the listener for later requests and returns this; the cast only
        // narrows the type for chaining.
        return (PhotoRequestManager) super.addDefaultRequestListener(listener);
    }

    @Override
    @NonNull
    public synchronized PhotoRequestManager applyDefaultRequestOptions(@NonNull RequestOptions options) {
        // Merges the given options into the current defaults instead of replacing them. It is
        // synchronized like the base method so concurrent callers don't interleave their updates.
        return (PhotoRequestManager) super.applyDefaultRequestOptions(options);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> AppRequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Overriding this one factory decides the builder type for the base helpers such as
        // asBitmap, download and load, which is what lets their casts succeed. Passing this ties
        // each request to this manager's lifecycle.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Bitmap> asBitmap() {
        // asBitmap applies bitmap decoding options to the builder made by as and returns that same
        // builder, hence the cast.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<File> asFile() {
        return (AppRequestBuilder<File>) super.asFile();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<GifDrawable> asGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<File> download(@Nullable Object model) {
        // download and downloadOnly both start from a File builder made by as with download-only
        // options, so the result is a file rather than a decoded image.
        return (AppRequestBuilder<File>) super.download(model);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<File> downloadOnly() {
        return (AppRequestBuilder<File>) super.downloadOnly();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload starts from asDrawable, so the result is a Drawable builder whatever
        // the model type.
        return (AppRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (AppRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable @RawRes @DrawableRes Integer id) {
        return (AppRequestBuilder<Drawable>) super.load(id);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable Object model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    @Deprecated
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable URL url) {
        return (AppRequestBuilder<Drawable>) super.load(url);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable byte[] model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    @NonNull
    public synchronized PhotoRequestManager setDefaultRequestOptions(@NonNull RequestOptions options) {
        // Replaces the defaults outright and passes through setRequestOptions above, so a plain
        // RequestOptions is converted to AppRequestOptions before it is stored.
        return (PhotoRequestManager) super.setDefaultRequestOptions(options);
    }

}
