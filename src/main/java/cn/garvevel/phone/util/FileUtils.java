/*
 * Tells whether a path names an existing file or directory.
 */
package cn.garvevel.phone.util;

import java.io.File;

public class FileUtils {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
