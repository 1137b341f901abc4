/*
 * Static helpers for unit conversion between dp, sp and px, MD5 hex strings, cached screen size,
 * list height and click timing. getScreenWidth and getScreenHeight share one DisplayMetrics object
 * and cache their first non-zero result. isClickAllowed and isDoubleClick share lastClickTime, so
 * calling one changes what the other sees next.
 */
package me.myfont.show.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * dip:设备独立像素(Density-independent Pixels)
 * px:像素
 * dpi:dot per inch,指每英寸长度上的点数(有时也称为ppi(pixels per inch))
 * dpi = sqrt(宽像素平方 + 高像素平方)/屏幕尺寸(对角线英寸)
 * density:dpi/160
 * scaledDensity:dpi/160,可以根据文字大小首选项进行缩放
 * dpi越高，写入像素的点数越多，所生成的图层就越高
 */
public class DisplayUtils {

	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 */
	public static float dpToPx(Resources r, float dp) {
		// The +0.5f only rounds once a caller casts to int; the float itself is half a pixel
		// large, e.g. 10dp at density 1.5 returns 15.5.
		return (dp * r.getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 * （DisplayMetrics类中属性density）
	 */
	public static int pxToDp(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to nearest: 31px at density 2 gives 15.5 + 0.5 = 16.
		return (int) (pxValue / scale + 0.5f);
	}

	public static float dpToPxByContext(Context context, float dp) {
		return (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 */
	public static float spToPx(Resources res, float sp) {
		// No rounding here, unlike dpToPx; scaledDensity follows the user's font size setting.
		return (sp * res.getDisplayMetrics().scaledDensity);
	}

	/**
	 * Rounded division.
	 *
	 * @param x the dividend
	 * @param y the divisor
	 * @return the quotient
	 */
	public static int divideRound(float x, float y) {
		// Rounds half up for positive results: 7 / 2 gives 3.5 + 0.5 = 4. Negative quotients are
		// not rounded symmetrically, because the cast truncates toward zero.
		return (int) (x / y + 0.5f);
	}


	public static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input may hash
			// differently from SystemInfo.md5, which uses UTF-8.
			md.update(message.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Each byte is split into high and low nibbles, and each nibble gives one hex
				// digit, so every byte yields exactly two characters, including leading zeros.
				sb.append(Integer.toHexString((b >> 4) & 0xf)).append(Integer.toHexString(b & 0xf));
			}
			return sb.toString().toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Cached in statics and filled on first successful call; they are never refreshed, so a later
	 * rotation or resize is not reflected.
	 */
	private static int cachedHeight;
	private static int cachedWidth;
	private static DisplayMetrics displayMetrics;

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Activity a) {
		// The cache is checked before the null Activity check, so a null Activity still gets the
		// cached value once one exists.
		if (cachedWidth != 0)
			return cachedWidth;
		if (a == null)
			return 0;
		if (displayMetrics == null)
			displayMetrics = new DisplayMetrics();
		// Fills both widthPixels and heightPixels, but only the width is cached here.
		a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		cachedWidth = displayMetrics.widthPixels;
		return cachedWidth;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(Activity a) {
		if (cachedHeight != 0)
			return cachedHeight;
		if (a == null)
			return 0;
		if (displayMetrics == null)
			displayMetrics = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		cachedHeight = displayMetrics.heightPixels;
		return cachedHeight;
	}

	// 根据listview高度内容决定其高度
	public static int getListViewHeight(ListView listView) {
		// Total of every item's measured height; dividers and padding are not included.
		if (listView == null) return 0;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return 0;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing null as convertView makes the adapter build a fresh view per item, which is
			// costly for long lists.
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) means UNSPECIFIED in both dimensions, so items report their wrapped
			// height rather than a height constrained to the list width.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		return totalHeight;
	}

	/**
	 * Shared by isClickAllowed and isDoubleClick; both overwrite it on every call.
	 */
	private static long lastClickTime;// 记录时间边变量
	private static final int DEBOUNCE_INTERVAL = 1 * 1000;

	/**
	 * @description: 判断距上次点击是否已超过1秒
	 */
	public static boolean isClickAllowed() {
		long time = System.currentTimeMillis();
		// Both branches store the current time, so taps repeated faster than once a second keep
		// being rejected until a full second of quiet passes.
		if ((time - lastClickTime) > DEBOUNCE_INTERVAL) {
			lastClickTime = time;
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

	/**
	 * @description: 300毫秒内的双击
	 */
	public static boolean isDoubleClick() {
		long time = System.currentTimeMillis();
		long offset = time - lastClickTime;
		// True when less than 300 ms have passed since the previous call of either click method;
		// the very first call compares against 0 and returns false.
		if (offset < 300) {
			lastClickTime = time;
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

	/**
	 * 判断是否未数字
	 */
	public static boolean isNumeric(String str) {
		if (TextUtils.isEmpty(str))
			return false;
		// matches() requires the whole string to be digits; there is no sign or decimal point, and
		// the empty string was already rejected above.
		Pattern pattern = Pattern.compile("[0-9]*");

		Matcher isNum = pattern.matcher(str);

		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

}
