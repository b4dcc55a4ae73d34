// Stand-in for LuckSiege PictureSelector (v2.6, com.luck.picture.lib): the picker's options and its start. There is no gallery to pick from here: forResult
// hands back one plain picture that it writes (a grey square of the crop size, as PNG, in the app's cache) as the picked and cropped file.
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class PictureSelectionModel {

    private final Activity activity;
    private int width = 500, height = 500;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    /**
     * This option setter, like every one below except cropImageWideHigh, ignores its argument and
     * only returns this; the real model records each option in its selection config.
     */
    public PictureSelectionModel imageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        return this;
    }

    public PictureSelectionModel isPreviewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean enable) {
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean enable) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel cutOutQuality(int quality) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    public PictureSelectionModel cropImageWideHigh(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int orientation) {
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        File file = new File(activity.getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write reports onCancel, posted to the main looper just as the result is.
            new Handler(Looper.getMainLooper()).post(listener::onCancel);
            return;
        }
        LocalMedia media = new LocalMedia();
        media.setCutPath(file.getPath());
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(Collections.singletonList(media)));
    }
}
