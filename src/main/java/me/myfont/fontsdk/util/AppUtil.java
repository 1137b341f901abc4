/*
 * Gathers app and device facts for the SDK: a device identifier with a random fallback, a
 * colon-separated SHA-1 fingerprint of the app's signing certificate, and a check that turns a
 * disabled cache flag into a failure report. getDeviceId reads the shared SdkConfig.context, so
 * that context must be set first, while getSignatureSha1 takes its context as an argument.
 */
package me.myfont.fontsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.config.SdkConfig;

public class AppUtil {

	/**
	 * 获取设备 ID，取不到时返回随机 UUID
	 * 
	 * @return
	 */
	public static String getDeviceId() {
		String deviceId = "";
		try {
			TelephonyManager tm = (TelephonyManager) SdkConfig.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			// With no telephony ID a fresh UUID is made, so the result differs on every call.
			if (deviceId == null || deviceId.length() == 0) {
				deviceId = UUID.randomUUID().toString();
			} else {
				deviceId = tm.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
			deviceId = UUID.randomUUID().toString();
		}
		return deviceId;
	}

	/**
	 * 获取应用签名
	 * 
	 * @param context
	 * @return
	 */
	public static String getSignatureSha1(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Only the first signature is fingerprinted.
		Signature[] signatures = packageInfo.signatures;
		byte[] cert = signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		X509Certificate c = null;
		try {
			c = (X509Certificate) cf.generateCertificate(input);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		String hexString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// The digest covers the whole encoded certificate, giving 20 bytes that toHexString
			// renders as 20 two-digit groups joined by 19 colons.
			byte[] publicKey = md.digest(c.getEncoded());
			hexString = toHexString(publicKey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		return hexString;
	}

	private static String toHexString(byte[] block) {
		StringBuilder buf = new StringBuilder(2 * block.length);
		int len = block.length;
		for (int i = 0; i < len; i++) {
			// Integer.toHexString sign-extends negative bytes: -128 gives "ffffff80", cut to its
			// last two characters "80", while 10 gives "a", padded to "0a" and uppercased to "0A".
			String s = Integer.toHexString(block[i]);
			int length = s.length();
			if (length == 1) {
				s = "0" + s;
			}
			if (length > 2) {
				s = s.substring(length - 2, length);
			}
			buf.append(s.toUpperCase());
			if (i < (len - 1)) {
				buf.append(':');
			}
		}
		return buf.toString();
	}

	/**
	 * 判断是否存在key
	 * 
	 * @param fontHttpCallback
	 * @return
	 */
	public static boolean checkAppKey(FontHttpCallback fontHttpCallback) {
		boolean hasKey = true;
		// Returns false when SdkConfig.fontCacheEnabled is off, after telling the callback, if one
		// is given, and showing a long toast; errors from either are printed and ignored.
		if(!SdkConfig.fontCacheEnabled){
			try {
				if (fontHttpCallback != null) {
					fontHttpCallback.onFailed(new Exception("appkey不可用或app被禁用"));
				}
				Toast.makeText(SdkConfig.context, "appkey不可用或app被禁用",
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			hasKey = false;
		}
		return hasKey;
	}

}
