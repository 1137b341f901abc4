package com.galvovex.colorfont;

import java.io.File;
import java.util.HashMap;

/**
 * Keeps one ColorFontDrawer per colour-font file, keyed by the file's path: load parses the file
 * once, and getEntry hands the drawer to later callers on any thread.
 */
public class ColorFontManager {

    private static final String TAG = "ColorFontManager";

    /**
     * Created lazily under the class lock by getInstance, so every caller shares one map of
     * drawers.
     */
    private static ColorFontManager instance;

    /**
     * Guarded by this object's lock. It is written only in loadDrawer and read only in getEntry,
     * and both are synchronized.
     */
    private final HashMap<String, ColorFontDrawer> entries = new HashMap<String, ColorFontDrawer>();

    /**
     * Told when a load has ended; success is false when the file is missing or holds no glyphs.
     */
    public interface LoadCallback {
        void onLoadFinished(boolean success);
    }

    public static synchronized ColorFontManager getInstance() {
        if (instance == null) {
            instance = new ColorFontManager();
        }
        return instance;
    }

    /**
     * Parses the font file on the calling thread, stores its drawer under fontPath and then tells
     * the callback. A failed load keeps any drawer an earlier load stored for the same path.
     *
     * @param fontPath    path of the colour-font file
     * @param glyphSize   height in pixels the caller means to draw at; glyphs are drawn at the
     *                    size given to ColorFontDrawer.renderText, so nothing is kept here
     * @param cacheGlyphs whether the drawer keeps the bitmaps it renders
     * @param callback    told the result; may be null
     */
    public void load(String fontPath, int glyphSize, boolean cacheGlyphs, LoadCallback callback) {
        // load itself holds no lock, so the callback runs after the lock is released and may call
        // getEntry right away.
        boolean success = loadDrawer(fontPath, cacheGlyphs);
        if (callback != null) {
            callback.onLoadFinished(success);
        }
    }

    /**
     * Returns the drawer of the last successful load of fontPath, or null if there was none.
     */
    public synchronized ColorFontDrawer getEntry(String fontPath) {
        // Shares the lock with loadDrawer, so a caller here waits while any font is being parsed.
        return entries.get(fontPath);
    }

    // Synchronized so that two loads never parse at once: ColorFontParser.unzippedPath is shared.
    private synchronized boolean loadDrawer(String fontPath, boolean cacheGlyphs) {
        // A null path or a directory fails here without touching entries.
        if (fontPath == null || !new File(fontPath).isFile()) {
            Logger.error(TAG, "font file not found: " + fontPath);
            return false;
        }
        ColorFontDrawer drawer;
        try {
            drawer = new ColorFontDrawer(fontPath, cacheGlyphs);
        } catch (RuntimeException e) {
            Logger.error(TAG, "cannot load font " + fontPath, e);
            return false;
        }
        // The constructor drops load's result, so success is judged by the glyph index it built:
        // an unreadable file leaves both maps empty.
        ColorFontParser parser = drawer.fontData;
        if (parser.charOffsets.isEmpty() && parser.componentOffsets.isEmpty()) {
            Logger.error(TAG, "no glyphs in font " + fontPath);
            return false;
        }
        // Replaces any drawer an earlier load stored for the same path.
        entries.put(fontPath, drawer);
        return true;
    }
}
