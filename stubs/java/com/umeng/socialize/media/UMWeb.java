// Stand-in for the Umeng SDK (share-core): a web link to share, with title, description and thumbnail (nothing is shared here, so none is kept).
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
