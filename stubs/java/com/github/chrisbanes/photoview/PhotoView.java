// Stand-in for com.github.chrisbanes:PhotoView (2.3.0): the zoomable image view, here a plain ImageView
// (the app only loads an image into it).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
