// Stand-in for LuckSiege PictureSelector (v2.6, com.luck.picture.lib): the kinds of media the picker can open.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static final int TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
