package me.myfont.show.util;

import android.util.Base64;

/**
 * Base64 text of binary data, e.g. a picture sent inside a form field.
 */
public class Base64Utils {

    /**
     * Standard Base64 (RFC 2045 style, with line breaks every 76 characters).
     */
    public static String encode(byte[] data) {
        // The result carries "=" padding and newline characters.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
