package cn.garvevel.phone.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage: the base folder (named by setRootDirName) holds the
 * downloaded lesson audio, the recordings and Glide's image cache.
 */
public class FilePaths {

    private static String rootDirName;

    public static void setRootDirName(String name) {
        rootDirName = name;
    }

    public static void initDirs() {
        new File(getRecordDir()).mkdirs();
        new File(getImageCachePath()).mkdirs();
    }

    public static String getBaseDir() {
        return new File(Environment.getExternalStorageDirectory(), rootDirName).getPath();
    }

    public static String getRecordDir() {
        return getBaseDir() + File.separator + "record";
    }

    public static String getImageCachePath() {
        return getBaseDir() + File.separator + "imageCache";
    }
}
