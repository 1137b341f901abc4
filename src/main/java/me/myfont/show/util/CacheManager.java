/*
 * Saves each Serializable value with Java serialization in its own file under a "data" folder in
 * the app's cache directory, naming the file with DisplayUtils.md5Hex of the key. One shared
 * instance is handed out by getInstance, and get and from are only other names for it. put and get
 * are synchronized on that instance, so calls through it never overlap. Read and write failures
 * are logged and swallowed, and a failed read returns null.
 */
package me.myfont.show.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable data across launches, one file per key in the app's cache folder, so screens
 * can show what they loaded last time before the network answers.
 */
public class CacheManager {

    private static CacheManager instance;
    private final File dir;

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "data");
        dir.mkdirs();
    }

    public static synchronized CacheManager getInstance(Context context) {
        // dir's parent is the cache directory it was built from, so the instance is rebuilt
        // whenever the application context now reports a different one.
        if (instance == null || !instance.dir.getParentFile().equals(context.getApplicationContext().getCacheDir())) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public static CacheManager get(Context context) {
        return getInstance(context);
    }

    public static CacheManager from(Context context) {
        return getInstance(context);
    }

    public synchronized void put(String key, Serializable value) {
        // Made again on each write, since the cache folder may have been emptied after
        // construction.
        dir.mkdirs();
        // FileOutputStream truncates, so a second put under the same key replaces the earlier
        // value.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName(key))))) {
            out.writeObject(value);
        } catch (Exception e) {
            // The caller is not told of the failure; a later get simply finds no value or an
            // unreadable one.
            Logger.error(CacheManager.class.getSimpleName(), "put " + key + " failed: " + e.getMessage());
        }
    }

    /** Null when nothing was kept under the key or it can no longer be read. */
    public synchronized Object get(String key) {
        File file = new File(dir, fileName(key));
        // A key that was never stored returns null without logging.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.error(CacheManager.class.getSimpleName(), "get " + key + " failed: " + e.getMessage());
            return null;
        }
    }

    public void putObject(String key, Serializable value) {
        put(key, value);
    }

    public Object getObject(String key) {
        return get(key);
    }

    public Object getAsObject(String key) {
        return get(key);
    }

    private static String fileName(String key) {
        return DisplayUtils.md5Hex(key);
    }
}
