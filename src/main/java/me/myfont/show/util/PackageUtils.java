package me.myfont.show.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Looks up other apps on the device.
 */
public class PackageUtils {

    /**
     * Whether an app with the given package name is installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 only ask whether the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
