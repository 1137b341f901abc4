// Stand-in for GalleryFinal's EasyPermissions (not served): checks runtime permissions and has an
// Activity ask for missing ones, showing the rationale first when the system says it should be.
package cn.finalteam.galleryfinal.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** object is the Activity that asks and receives the permission result. */
    public static void requestPermissions(final Object object, String rationale, final int requestCode,
                                          final String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!(object instanceof Activity)) {
            throw new IllegalArgumentException("Not an Activity: " + object);
        }
        final Activity activity = (Activity) object;
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale = showRationale || activity.shouldShowRequestPermissionRationale(perm);
        }
        if (!showRationale) {
            activity.requestPermissions(perms, requestCode);
            return;
        }
        // Cancel only closes this dialog in the stub; the library's version reports the
        // permissions as denied to the caller's permission callbacks.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
