// Stand-in for toolsfinal's FileUtils (not served): creates a folder with its parents.
package cn.finalteam.toolsfinal.io;

import java.io.File;

public class FileUtils {

    /** True when the folder exists afterwards. */
    public static boolean mkdirs(File directory) {
        if (directory == null) {
            return false;
        }
        return directory.isDirectory() || directory.mkdirs();
    }
}
