// Stand-in for LuckSiege PictureSelector (v2.6, com.luck.picture.lib): one picked file.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String cutPath;

    /** Path of the cropped copy (cropping was asked for). */
    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }
}
