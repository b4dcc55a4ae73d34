/*
 * Gives the picture selector one shared ImageEngine that loads each image URL or path into its
 * ImageView through Glide.
 */
package cn.garvevel.phone.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/** Loads the image picker's pictures with Glide. */
public class AppGlideEngine implements ImageEngine {

    private static final AppGlideEngine INSTANCE = new AppGlideEngine();

    public static AppGlideEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with(context) ties the load to the lifecycle of that context.
        Glide.with(context).load(url).into(imageView);
    }
}
