package me.myfont.show.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import me.myfont.show.R;

/**
 * Shows one toast at a time. Each show method cancels the previous toast and any pending cancel,
 * shows the new one, and schedules cancelRunnable to hide it after 1000 ms. All three methods
 * share currentToast, handler and cancelRunnable.
 */
public class ToastUtils {
	
	/**
	 * The most recently shown toast, replaced on every call, so older toasts are never cancelled
	 * later.
	 */
	private static Toast currentToast;
	
	/**
	 * Created when the class first loads, so it binds to that thread's Looper; first use must
	 * happen on a thread that has one, typically the main thread.
	 */
	private static Handler handler = new Handler();
	private static Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			// Cancels whichever toast is current when it runs, which is why each show removes the
			// pending callback before replacing the toast.
			if (currentToast != null) {
				currentToast.cancel();
			}
		}
	};

	public static void show(Context context, String content) {
		// Removing first and reposting below restarts the one-second timer for the new toast.
		handler.removeCallbacks(cancelRunnable);
		if (currentToast != null) {
			currentToast.cancel();
		}
		currentToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		// Hides the toast after 1000 ms, shorter than LENGTH_SHORT alone.
		handler.postDelayed(cancelRunnable, 1000);
		currentToast.show();
	}
	
	public static void showResId(Context context, int messageId) {
		show(context, context.getResources().getString(messageId));
	}
	
	public static void showCustom(Context context, String content) {
		handler.removeCallbacks(cancelRunnable);
		if (currentToast != null) {
			currentToast.cancel();
		}
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Null root, so the layout's root layout params are ignored.
		View layout = inflater.inflate(R.layout.toast_view, null);
		TextView tvContent = (TextView) layout.findViewById(R.id.toast_view_tv);
		tvContent.setText(content);
		currentToast = new Toast(context);
		currentToast.setView(layout);
		// The y offset of 50 is in pixels, lifting the toast from the bottom edge by a size that
		// varies with screen density.
		currentToast.setGravity(Gravity.BOTTOM, 0, 50);
		currentToast.setDuration(Toast.LENGTH_SHORT);
		handler.postDelayed(cancelRunnable, 1000);
		currentToast.show();
	}

	public static void showWithIcon(Context context, int textResId, int resId) {
		handler.removeCallbacks(cancelRunnable);
		if (currentToast != null) {
			currentToast.cancel();
		}
		LayoutInflater flator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = flator.inflate(R.layout.toast_center_view, null);
		ImageView ivIcon = (ImageView) layout.findViewById(R.id.toast_center_view_iv);
		// A non-positive resId hides the icon, so 0 shows text only.
		if (resId > 0) {
			ivIcon.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(resId);
		} else {
			ivIcon.setVisibility(View.GONE);
		}
		TextView tvContent = (TextView) layout.findViewById(R.id.toast_center_view_tv);
		tvContent.setText(context.getString(textResId));
		currentToast = new Toast(context);
		currentToast.setView(layout);
		currentToast.setGravity(Gravity.CENTER, 0, 0);
		currentToast.setDuration(Toast.LENGTH_SHORT);
		handler.postDelayed(cancelRunnable, 1000);
		currentToast.show();
	}

}
