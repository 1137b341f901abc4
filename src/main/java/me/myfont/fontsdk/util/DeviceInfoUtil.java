/*
 * Reads identifiers from the app and device: the app key from manifest meta-data, and a channel
 * string chosen from the telephony device ID, then the Wi-Fi MAC address, then the literal
 * "android".
 */
package me.myfont.fontsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import me.myfont.fontsdk.config.SdkConfig;

public class DeviceInfoUtil {
	public static String getAppKey(Context context) {
		// Meta-data is read only while SdkConfig.appKey is empty; once a key is configured this
		// returns null, not that key.
		if(TextUtils.isEmpty(SdkConfig.appKey)){
			String appKey = readMetaData(context, "FOUNDER_FONT_APP_KEY");
			return appKey;
		}
		return null;
	}

	private static String readMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				// A missing meta-data bundle throws here and lands in the catch, so both failure
				// routes log and return null.
				String appkey = ai.metaData.getString(key);
				if (!TextUtils.isEmpty(appkey)) {
					return appkey.trim();
				} else {
					FontLog.error("read " + key
							+ " meta-data from AndroidManifest.xml ,fail.");
				}
			}
		} catch (Exception e) {
			FontLog.error("read " + key
					+ " meta-data meta-data from AndroidManifest.xml ,fail.");
		}
		return null;
	}

	public static String getChannel(Context context) {

		String chanel = getImei(context);
		// TextUtils.isEmpty treats null and "" alike, so a missing IMEI falls through to the MAC
		// address.
		if (!TextUtils.isEmpty(chanel)) {
			return chanel;
		}

		chanel = getMacAddress2(context);

		if (!TextUtils.isEmpty(chanel)) {
			return chanel;
		} else {
			return "android";
		}

	}

	public static String getImei(Context context) {

		String chanel = null;
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			chanel = manager.getDeviceId();
		} catch (Exception e) {
			FontLog.error(
					DeviceInfoUtil.class.getSimpleName(), e.getMessage());
		}
		return chanel;
	}

	/**
	 * Call requires android.permission.ACCESS_WIFI_STATE
	 * 
	 * @param context
	 * @return
	 */
	private static String getMacAddress2(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo info = wifiManager.getConnectionInfo();
			return info.getMacAddress();
		} else {
			return null;
		}
	}
}
