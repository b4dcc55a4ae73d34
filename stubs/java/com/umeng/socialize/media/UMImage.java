// Stand-in for the Umeng SDK (share-core): an image (url or path) attached to a share (nothing is shared here, so none is kept).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
