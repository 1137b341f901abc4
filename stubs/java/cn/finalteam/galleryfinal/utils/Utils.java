// Stand-in for GalleryFinal's Utils (not served): a file-name-safe name derived from a path (the
// MD5 digest of the path in hex).
package cn.finalteam.galleryfinal.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    public static String getFileName(String path) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(path).getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(String.valueOf(path).hashCode());
        }
    }
}
