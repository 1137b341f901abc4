package com.galvovex.colorfont;

/**
 * Log entry point of the colour-font package for callers that already import another Logger
 * class; it hands each message to this package's Logger.
 */
public class ColorFontLog {

    /**
     * Static and stateless; tag and message go on to Logger.debug unchanged.
     */
    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
