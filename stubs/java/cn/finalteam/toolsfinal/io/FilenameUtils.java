// Stand-in for toolsfinal's FilenameUtils (not served): the extension of a file name.
package cn.finalteam.toolsfinal.io;

public class FilenameUtils {

    /** Text after the last dot of the name part, "" when there is none, null for null. */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        int dot = filename.lastIndexOf('.');
        return dot > separator ? filename.substring(dot + 1) : "";
    }
}
