/*
 * Keeps loaded Typefaces in a static map from font file path to soft reference. The runtime may
 * reclaim a font under memory pressure, and a lookup then yields null. loadTypeface both reads and
 * fills this map; the other methods inspect or edit it directly.
 */
package me.myfont.show.util;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public final class TypefaceCache {
    private TypefaceCache() {}

    private static final HashMap<String, SoftReference<Typeface>> CACHE = new HashMap<>();

    public static String hashKey(String fontFilePath) {
        // Returns the path's hashCode as text; the map itself is keyed by the raw path.
        return "" + fontFilePath.hashCode();
    }

    public static Typeface getCachedTypeface(String fontFilePath) {
        SoftReference<Typeface> ref = CACHE.get(fontFilePath);
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    public static boolean cacheTypeface(String fontFilePath, Typeface typeface) {
        CACHE.put(fontFilePath, new SoftReference<Typeface>(typeface));
        // Always returns true; an existing entry for the same path is replaced.
        return true;
    }

    public static Typeface removeTypeface(String fontFilePath) {
        SoftReference<Typeface> ref = CACHE.remove(fontFilePath);
        return ref == null ? null : ref.get();
    }

    public static Collection<String> getCachedKeys() {
        synchronized (CACHE) {
            // Copies the keys while holding a lock on the map, so callers get a snapshot that
            // later changes do not affect.
            return new HashSet<>(CACHE.keySet());
        }
    }

    public static void clearCache() {
        CACHE.clear();
    }

    /**
     * Load a font <code>Typeface</code> from the specified file path
     */
    public static Typeface loadTypeface(String fontFilePath) {
        Typeface retTypeface = null;
        try {
            if (!TextUtils.isEmpty(fontFilePath)) {
                // A key whose reference was cleared counts as absent, and the font is reloaded
                // from disk.
                if (CACHE.containsKey(fontFilePath) && CACHE.get(fontFilePath) != null
                        && CACHE.get(fontFilePath).get() != null) {
                    retTypeface = CACHE.get(fontFilePath).get();
                } else {
                    File file = new File(fontFilePath);
                    // File.length() is 0 for a missing file, so a missing or empty file returns
                    // null without touching the cache. Any failure while loading is swallowed and
                    // also yields null.
                    if (file.length() > 0) {
                        retTypeface = Typeface.createFromFile(fontFilePath);
                        CACHE.put(fontFilePath, new SoftReference<>(retTypeface));
                    }
                }
            }
        } catch (Exception e) {
        }
        return retTypeface;
    }
}
