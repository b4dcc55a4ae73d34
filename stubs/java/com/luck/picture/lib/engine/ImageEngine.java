// Stand-in for LuckSiege PictureSelector (v2.6, com.luck.picture.lib): how the picker loads its thumbnails (the app's own AppGlideEngine implements it with Glide).
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
