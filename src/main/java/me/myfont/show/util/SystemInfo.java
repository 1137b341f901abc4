/*
 * Device and app queries gathered in one class. The static methods cover screen size, dp
 * conversion, process and task checks, resource ids and MD5. The instance methods use the Context
 * passed to the constructor for network state, package version, device id and storage figures.
 * Screen width and height are cached in static fields after the first lookup and shared by all
 * callers.
 */
package me.myfont.show.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import me.myfont.show.R;

public class SystemInfo {
	
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
	/**
	 * Zero means not yet measured; once set, the value is never refreshed, so rotation after the
	 * first call is not reflected.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;

	/**
	 * Used only by the instance methods.
	 */
	private Context context;

	public SystemInfo(Context context) {
		this.context = context;
	}

    /**
     * Uses system-wide metrics and truncates instead of rounding: 3dp at density 1.5 gives 4.5,
     * cast to 4.
     */
    public static int dpToPx(int dp) {
        // There is no need to get the context. You can use android resources like this:
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density));
    }

	/**
	 * 获取屏幕高度
     */
	public static int getScreenHeight(Context ctx) {
		// Only the first caller's context matters; later calls return the cached height.
		if (screenHeight == 0) {
			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenHeight = size.y;
		}
		return screenHeight;
	}

	/**
	 * 获取屏幕宽度
     */
	public static int getScreenWidth(Context ctx) {
		if (screenWidth == 0) {
			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		}
		return screenWidth;
	}

	/**
	 * Return whether device version above android 5(Lollipop)
	 * return android 5 or later
	 */
	public static boolean isLollipop(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){  //Build.VERSION_CODES.LOLLIPOP == 21
			return true;
		}
		return false;
	}
	
	/**
	 * Return whether the first process whose name starts with the given prefix
	 * is running in background, or the screen is locked.
	 * @param context  context
	 * @param packagesMayCauseCrash  process name prefix.
	 * return true or false.
	 */
	public static boolean isProcessRunning(Context context, String packagesMayCauseCrash) {  
	    // Only the first process whose name starts with the prefix decides the result. It counts
	    // as running in background when its importance is neither foreground nor visible, or when
	    // the keyguard restricts input.
	    ActivityManager am = (ActivityManager) context  
	            .getSystemService(Context.ACTIVITY_SERVICE);  
	    KeyguardManager km = (KeyguardManager) context  
	            .getSystemService(Context.KEYGUARD_SERVICE);  
	    List<ActivityManager.RunningAppProcessInfo> procInfos = null;  
	    if (am != null) {  
	        procInfos = am.getRunningAppProcesses();  
	    } else {  
	        return false;  
	    }  
	  
	    for (Iterator<ActivityManager.RunningAppProcessInfo> i = procInfos  
	            .iterator(); i.hasNext();) {  
	        ActivityManager.RunningAppProcessInfo appProcess = i.next();  
	        if (appProcess.processName.startsWith(packagesMayCauseCrash)) {  
	              
	            boolean isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND  
	                && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;  
	            boolean isLockedState = km.inKeyguardRestrictedInputMode();  
	              
	            if (isBackground || isLockedState)  
	                return true;  
	            else  
	                return false;                 
	              
	              
	        }  
	    }  
	    return false;  
	}  
	
	/**
	 * Whether the give activity is at the top of the current task.
	 * @param cxt  context.
	 * @param cls  target activity class
	 * @return isTop? true or false
	 */
	
	@SuppressWarnings("deprecation")
	public static boolean isTopActivity(Context cxt, String cls) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just the top task. From API 21 this call returns only the caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo != null && tasksInfo.size() > 0) {
			// cls must be the fully qualified class name, for example "com.example.MainActivity".
			if (cls.equals(tasksInfo.get(0).topActivity.getClassName()))
				return true;
		}
		return false;
	}
	/**
	 * return whether the top app is this app.
	 * @param ctx  context.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isTopAppForeground(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Assumes getRunningTasks returns at least one task, since get(0) is called without a size
		// check.
		String topPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
		if (!TextUtils.isEmpty(topPackageName)) {
			return topPackageName.equals(ctx.getPackageName());
		}
		return false;
	}

	/**
	 * Check if there is any connectivity
	 *
	 * @param showToast
	 * show alert message
	 * @return is connected
	 */
	public boolean isNetworkAvailable(boolean showToast) {

		// True when the active network is connected or still connecting.
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
				return true;
			}
		}
		// The toast is only shown when no connection was found.
		if (showToast) {
			ToastUtils.showResId(context,R.string.check_connection);
		}
		return false;
	}

	/**
	 * Check if there is wifi connectivity
	 *
	 * @return is wifi connected
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi only counts if it is the active network, not merely switched on.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
				&& activeNetworkInfo.isConnectedOrConnecting());
	}

	public String getVersionName() {
		PackageManager pm = this.context.getPackageManager();
		// An empty string is returned when the package lookup throws; the error is only logged.
		String appVersionName = "";

		try {
			PackageInfo packageinfo = pm.getPackageInfo(this.context.getPackageName(), 0);
			appVersionName = packageinfo.versionName;
		} catch (Exception e) {
			Logger.error(SystemInfo.class.getSimpleName(), "getApkVersionName fail:" + e.getMessage());
		}
		return appVersionName;

	}

	public String getAppPackageName() {
		PackageManager pm = this.context.getPackageManager();
		String appPackageName = "";

		try {
			PackageInfo packageinfo = pm.getPackageInfo(this.context.getPackageName(), 0);
			appPackageName = packageinfo.packageName;
		} catch (Exception e) {
			Logger.error(SystemInfo.class.getSimpleName(), "getPackageName fail:" + e.getMessage());
		}
		return appPackageName;

	}
	public int getVersionCode() {
		PackageManager pm = this.context.getPackageManager();
		// Zero signals that the version code could not be read.
		int appVersionCode = 0;

		try {
			PackageInfo packageinfo = pm.getPackageInfo(this.context.getPackageName(), 0);
			appVersionCode = packageinfo.versionCode;
		} catch (Exception e) {
			Logger.error(SystemInfo.class.getSimpleName(), "getApkVersionCode fail:" + e.getMessage());
		}
		return appVersionCode;

	}
	/**
	 * The telephony device id may be null or empty, and a missing phone-state permission makes it
	 * throw. Both cases end in null or empty, which getMacAddress3 then replaces.
	 */
	private  String getDeviceId2() {
		String deviceID = null;
		try {
			//Device ID，设备唯一标识
			TelephonyManager tm = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = tm.getDeviceId();
		} catch (Exception e) {
			Logger.error(SystemInfo.class.getSimpleName(),e.getMessage());
		}
		return deviceID;
	}

	//用getDeviceId2 失败后，用wifi mac address
	public String getMacAddress3() {
		// Falls back to the Wi-Fi MAC address only when there is no telephony id, so the result
		// mixes two kinds of identifiers.
		String deviceID = getDeviceId2();
		if (deviceID == null || deviceID.length() == 0) {
			WifiManager wifi = (WifiManager) this.context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				deviceID = info.getMacAddress();
			}
		}
		return deviceID;
	}

	public boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts; read-only mounts return false.
		String externalStorageState = Environment.getExternalStorageState();
		return externalStorageState.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * @return available data gb(2 decimals)
	 */
	@SuppressWarnings("deprecation")
	public String getAvailableStorageGb() {
		// Using external storage
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Casting to long before multiplying keeps the product from overflowing int, e.g.
		// 1,000,000 blocks × 4096 bytes.
		long bytesAvailable = stat.getAvailableBlocks() * (long) stat.getBlockSize();
		DecimalFormat df = new DecimalFormat("#.##");
		// The first two divisions truncate to whole MB before the last divides as double:
		// 1,610,612,736 bytes gives 1536 MB, then 1.5. "#.##" shows at most two decimals and drops
		// trailing zeros.
		return df.format((bytesAvailable / 1024 / 1024 / 1024.0));
	}
	/**
	 * @return available data mb
	 */
	@SuppressWarnings("deprecation")
	public long getAvailableStorageMb() {
		// Using external storage
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long bytesAvailable = stat.getAvailableBlocks() * (long) stat.getBlockSize();
		// Integer division, so a partial megabyte is dropped.
		return (bytesAvailable / 1024 / 1024 );
	}
	/**
	 * @return Total data gb(2 decimals)
	 */

	@SuppressWarnings("deprecation")
	public String getTotalStorageGb() {
		// Using external storage
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long bytesTotal = stat.getBlockCount() * (long) stat.getBlockSize();
		DecimalFormat df = new DecimalFormat("#.##");
		// Uses the same MB truncation and formatting as getAvailableStorageGb, but with the block
		// count instead of available blocks.
		return df.format((bytesTotal / 1024 / 1024 / 1024.0));
	}
	
	

	private static int getResourceId(Context context, String resourceName, String resourcetype) {
		// getIdentifier returns 0 when no resource of that name and type exists, and callers
		// receive that 0 unchanged.
		return context.getResources().getIdentifier(resourceName, resourcetype, context.getPackageName());
	}

	public static int getFontTemplateLayoutId(Context context, int index) {
		// Index 3 resolves the layout named "font_template_3".
		return getResourceId(context, "font_template_" + index, "layout");
	}

	public static int getFontTemplateLayoutIdByName(Context context, String name) {
		return getResourceId(context, "font_template_" + name, "layout");
	}

	public static String md5(String input) {
		String res = "";
		byte[] bytes = null;
		try {
			// Uses UTF-8 bytes; both exceptions are rethrown as RuntimeException rather than
			// returning a value.
			bytes = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder sb = new StringBuilder(2 * bytes.length);
		for (int b : bytes) {
			// Masking turns the signed byte into 0–255, e.g. -1 becomes 255, "ff". Values below 16
			// get a leading zero, so 10 becomes "0a" and the result is always 32 lowercase chars.
			int i = b & 0xFF;
			if (i < 0x10)
				sb.append('0');
			sb.append(Integer.toHexString(i));
		}
		res = sb.toString();
		return res;
	}

}
