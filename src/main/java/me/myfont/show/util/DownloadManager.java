/*
 * Queues font downloads from the font SDK and tracks each one's state and progress for the store
 * screens. startDownload records a NoteFontItem under a caller key in a shared, insertion-ordered
 * map and starts the SDK download while the map holds at most three entries; otherwise the entry
 * waits. downloadFont2 gives the SDK a callback that updates every entry with the same font id and
 * forwards events to listeners registered by font id. When a download completes, is cancelled or
 * fails, the callback removes that download's entry and starts the earliest waiting one.
 */
package me.myfont.show.util;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.callback.FontDownloadCallback;
import me.myfont.show.ShowApplication;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.ui.store.FontStore;

public class DownloadManager {
	private static final int MAX_CONCURRENT = 3;// 最大同时下载字体数
	/**
	 * Static and insertion-ordered, so the queue outlives the instance and iteration visits
	 * entries in the order they were first put; the handlers rely on that order to pick the
	 * earliest waiting font. Keys are the callers' keys, while fonts are matched across keys by
	 * getFontId.
	 */
	private static Map<String, NoteFontItem> fontItems = new LinkedHashMap<String, NoteFontItem>();
	/**
	 * Outside listeners keyed by font id and compared with font.getFontId() in the SDK callback,
	 * so there is at most one per id.
	 */
	private HashMap<String, FontDownloadCallback> callbacks = new HashMap<String, FontDownloadCallback>();
	// 排队时记录的isDownload，按队列key保存
	private HashMap<String, Boolean> queuedIsDownload = new HashMap<String, Boolean>();

	private FontStore fontStoreHelper;
	private volatile static DownloadManager instance = null;
	/**
	 * Both intents are reused for every broadcast, and each send first puts extra flag 1.
	 */
	private Intent changeStateIntent = new Intent("me.myFont.show.ui.store.FontChangeStateReceiver");
	private Intent downloadIntent = new Intent("me.myFont.show.fontDownloadReceiver");

	private DownloadManager() {
		fontStoreHelper = new FontStore();
	}

	/**
	 * The volatile field lets the unlocked first check see a fully built instance, and the second
	 * check inside the lock stops two threads that both saw null from each building one.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	public static Map<String, NoteFontItem> getDownloadTasks() {
		return fontItems;
	}

	/**
	 * Deletes the partial file at the DownloadInfo's dir, then "/", then name, if it exists; with
	 * no DownloadInfo only the SDK call happens. Queue entries are left alone here, and only the
	 * onDownloadCanceled handler in downloadFont2 marks and removes them.
	 */
	public void cancelDownload(Font font) {
		Logger.error("aaa", "click_cancel");
		Logger.error("aaa", "cancel_" + font.getFontName()+"__"+font);
		FounderFont.getInstance().cancelDownloadFont(font);
		DownloadInfo downloadInfo = font.getDownloadInfo();
		if (null != downloadInfo) {
			String cancel_res = downloadInfo.getDir() + "/"
					+ downloadInfo.getName();

			File res = new File(cancel_res);
			if (res.exists()) {
				Logger.error("aaa", "res:" + res.delete());
			}
		}
	}

	/**
	 * The scan does two things: when isDownload is false, the font already under this key is
	 * cancelled, and any entry with the same font id marks the font as present, so one font id is
	 * added only once even under different keys.
	 */
	public void startDownload(final Font font, final String key, boolean isDownload) {
		Logger.error("aaa", "font:" + font.getFontName() + "_"
				+ font.getSdkShowPicUrl());
			// 如果这个key已经存在于下载队列，取消其下载
		boolean isHave = false;
		for (String key_fontItem : fontItems.keySet()) {
			if (key.equals(key_fontItem) && !isDownload) {
				cancelDownload(fontItems.get(key).getFont());
			}
			Font font2 = fontItems.get(key_fontItem).getFont();
			if (font2 != null && font2.getFontId().equals(font.getFontId())) {
				isHave = true;
			}
		}
		// A new entry waits with state 4 and progress -2. Its isDownload is stored under the same
		// key so that a later queued start can reuse it.
		if (!isHave) {
			NoteFontItem noteFontItem = new NoteFontItem(0);
			noteFontItem.setFont(font);
			noteFontItem.setFontState(4);
			noteFontItem.setProgress(-2);
			fontItems.put(key, noteFontItem);
			queuedIsDownload.put(key, isDownload);
			Logger.error("aaa", "download_PreDownload");
		}
		// 如果没有超过上限下载个数就直接下载字体
		if (fontItems.size() <= MAX_CONCURRENT) {
			// The size check counts waiting and running entries alike and runs even when the font
			// was already present. For example, with two entries in the map, a third key makes the
			// size 3, which is at most 3, so it starts now; a fourth makes it 4 and waits.
			Logger.error("aaa", "download_PreDownload_start");
			downloadFont2(font, key, isDownload);
		}

	}

	// 更新队列中该字体的状态，然后开始下载
	private void downloadFont2(final Font font, final String key, final boolean isDownload) {
		Logger.error("aaa", "download_PreDownload_start_font:" + font);
		// Matching entries leave state 4, so the waiting scans in the handlers no longer pick
		// them. They get state 5 when isDownload is false, or state 3 with progress 0 when it is
		// true.
		for (String key_fontItem : fontItems.keySet()) {
			NoteFontItem item = fontItems.get(key_fontItem);
			if (item.getFont() != null
					&& item.getFont().getFontId().equals(font.getFontId())) {
				NoteFontItem downloadItem = fontItems.get(key_fontItem);
				if (!isDownload) {
					downloadItem.setFontState(5);
				} else {
					downloadItem.setFontState(3);
					downloadItem.setProgress(0);
				}
			}
		}
		// The callback captures font, key and isDownload, so each event updates entries by font id
		// but the end handlers remove only the entry under this key.
		FounderFont.getInstance().downloadFont(font, new FontDownloadCallback() {
			@Override
			public void onStarted() {
				Logger.error("aaa", "FontDetailDownloadManager_onStarted_" + font.getFontName());
			}

			@Override
			public void onConnecting() {
				Logger.error("aaa", "FontDetailDownloadManager_onConnecting_" + font.getFontName());
			}

			@Override
			public void onConnected(long total, boolean isRangeSupport) {
				Logger.error("aaa", "FontDetailDownloadManager_onConnected_"
						+ font.getFontName());

			}

			@Override
			public void onProgress(long finished, long total, int progress) {

				Logger.error("aaa", "FontDetailDownloadManager_onProgress_"
						+ font.getFontName() + "_" + progress);
				// update Note Font item state
				
				for (String key_fontItem : fontItems.keySet()) {
					// Progress goes to every entry for the font, keeping state 5 or 3 as chosen at
					// start, and is then passed unchanged to the listener for the font id.
					Font font2 = fontItems.get(key_fontItem).getFont();
					if (font2 != null
							&& font2.getFontId().equals(font.getFontId())) {
						NoteFontItem downloadItem = fontItems.get(key_fontItem);
						if (!isDownload) {
							downloadItem.setFontState(5);
						} else {
							downloadItem.setFontState(3);
						}
						downloadItem.setProgress(progress);
					}
				}
		

				for (String key_callback : callbacks.keySet()) {
					if (key_callback.equals(font.getFontId())) {
						FontDownloadCallback callback = callbacks
								.get(key_callback);
						callback.onProgress(finished, total, progress);
					}
				}
			}

			@Override
			public void onCompleted() {
				// If no entry holds this font any more, the handler returns before installing,
				// broadcasting or starting a waiting font.
				boolean isFound = false;
				for (String key_fontItem : fontItems.keySet()) {
					Font font2 = fontItems.get(key_fontItem).getFont();
					if (font2 != null
							&& font2.getFontId().equals(font.getFontId())) {
						isFound = true;
						NoteFontItem downloadItem = fontItems.get(key_fontItem);
						downloadItem.setFontState(2);
						downloadItem.setProgress(100);
					}
				}
				if (!isFound) {
					return;
				}
				Logger.error("aaa", "FontDetailDownloadManager_onCompleted_" + font.getFontName());
				// When isDownload is true, the file goes to onFontDownloadFinish; when it is
				// false, changeFont is called with the caller's key as well as the font.
				if(isDownload){
					fontStoreHelper.onFontDownloadFinish(ShowApplication.getInstance(), font);
					
				}else{
					fontStoreHelper.changeFont(ShowApplication.getInstance(), key,
							font);
					Logger.error("aaa", font.getFontName() + "_onCompleted");
				}

				//通知显示
				changeStateIntent.putExtra("flag", 1);
				ShowApplication.getInstance().sendBroadcast(changeStateIntent);

				for (String key_callback : callbacks.keySet()) {
					if (key_callback.equals(font.getFontId())) {
						Logger.error("aaa", key_callback + "_onCompleted2");
						FontDownloadCallback callback = callbacks
								.get(key_callback);
						callback.onCompleted();
					}
				}
				// The download has ended, so its callback goes: the font's next download reports
				// to the screen that starts it, not to this one.
				callbacks.remove(font.getFontId());
				// 下载队列移除元素,且字体下载完成，就在totalList中删除它
				for (int i = 0;i<ShowApplication.fonts.size();i++) {
					// Only the first element with this font id leaves the application-wide font
					// list.
					if (ShowApplication.fonts.get(i).getFontId()
							.equals(font.getFontId())) {
						if (ShowApplication.fonts.size() > 0) {
							ShowApplication.fonts.remove(i);
						}
						break;
					}
				}

				// Only the entry under this download's key is removed; entries holding the same
				// font under other keys were set to state 2 above and stay.
				fontItems.remove(key);

				List<Font> fonts = new ArrayList<Font>();
				List<String> keys = new ArrayList<String>();
				int fonts_number = 0;
				// 判断是否有在等待下载的队列，有的话继续下载
				for (String key_fontItem : fontItems.keySet()) {
					NoteFontItem item = fontItems.get(key_fontItem);
					if (item.getFont() == null) {
						continue;
					}
					// 判断等待下载的数量
					if (item.getFontState() == 4) {
						fonts_number++;
						fonts.add(item.getFont());
						keys.add(key_fontItem);
					}
				}
				// Only the first waiting font starts, so the number of running downloads stays the
				// same. It resumes under its queue key with the isDownload it was queued with, so its
				// completion installs or applies it as requested.
				if (fonts_number > 0) {
					// !Boolean.FALSE.equals treats a missing flag as true: a key with no stored
					// value resumes as a download, and only a stored false resumes with
					// changeFont.
					downloadFont2(fonts.get(0), keys.get(0),
							!Boolean.FALSE.equals(queuedIsDownload.get(keys.get(0))));
				}
				//发送下载完成广播
				downloadIntent.putExtra("flag", 1);
				// This broadcast goes after the next font has started, so receivers see it already
				// in state 3 or 5.
				ShowApplication.getInstance().sendBroadcast(downloadIntent);
				ToastUtils.show(ShowApplication.getInstance(), font.getFontName()+ "下载完成");
			}

			@Override
			public void onDownloadPaused() {
				Logger.error("aaa",
						"FontDetailDownloadManager_onDownloadPaused");
				// A paused download is dropped: its partial file is deleted and its entry removed,
				// with no state change, broadcast or listener call.
				DownloadInfo downloadInfo = font.getDownloadInfo();
				if (null != downloadInfo) {
					String cancel_res = downloadInfo.getDir() + "/"
							+ downloadInfo.getName();

					File res = new File(cancel_res);
					if (res.exists()) {
						Logger.error("aaa", "res:" + res.delete());
					}
				}
				fontItems.remove(key);
			}

			@Override
			public void onDownloadCanceled() {
				// Marks entries the same way onFailed does, with state 1 and progress -1; a font
				// with no entry returns at once.
				boolean isFound = false;
				for (String key_fontItem : fontItems.keySet()) {
					Font font2 = fontItems.get(key_fontItem).getFont();
					if (font2 != null
							&& font2.getFontId().equals(font.getFontId())) {
						isFound = true;
						NoteFontItem downloadItem = fontItems.get(key_fontItem);
						downloadItem.setFontState(1);
						downloadItem.setProgress(-1);
					}
				}
				if (!isFound) {
					return;
				}
				Logger.error("aaa", "FontDetailDownloadManager_onDownloadCanceled_"
						+ font.getFontName());
				ToastUtils.show(ShowApplication.getInstance(), "下载取消");
				changeStateIntent.putExtra("flag", 1);
				ShowApplication.getInstance().sendBroadcast(changeStateIntent);
				for (String key_callback : callbacks.keySet()) {
					if (key_callback.equals(font.getFontId())) {
						FontDownloadCallback callback = callbacks
								.get(key_callback);
						callback.onDownloadCanceled();
					}
				}
				// The download has ended, so its callback goes: the font's next download reports
				// to the screen that starts it, not to this one.
				callbacks.remove(font.getFontId());
				// 下载队列移除元素，并在totalList中删除它
				int index = -1;
				// The index is found first and removed after the loop, so a font that is absent
				// from the list is simply skipped.
				for (int i = 0;i<ShowApplication.fonts.size();i++) {
					if (ShowApplication.fonts.get(i).getFontId()
							.equals(font.getFontId())) {
						index = i;
						break;
					}
				}
				if (index >= 0) {
					ShowApplication.fonts.remove(index);
				}
				fontItems.remove(key);
				// The first waiting font starts, as after a completion or a failure.
				for (String key_fontItem : fontItems.keySet()) {
					NoteFontItem item = fontItems.get(key_fontItem);
					if (item.getFont() != null && item.getFontState() == 4) {
						downloadFont2(item.getFont(), key_fontItem,
								!Boolean.FALSE.equals(queuedIsDownload.get(key_fontItem)));
						// The break limits each cancellation to one new start.
						break;
					}
				}

			}

			@Override
			public void onFailed(Exception e) {
				// Marks entries the same way a cancellation does, but this handler also deletes
				// the partial file itself.
				boolean isFound = false;
				for (String key_fontItem : fontItems.keySet()) {
					Font font2 = fontItems.get(key_fontItem).getFont();
					if (font2 != null
							&& font2.getFontId().equals(font.getFontId())) {
						isFound = true;
						NoteFontItem downloadItem = fontItems.get(key_fontItem);
						downloadItem.setFontState(1);
						downloadItem.setProgress(-1);
					}
				}
				if (!isFound) {
					return;
				}
				Logger.error("aaa", "FontDetailDownloadManager_onFailed_"+ font.getFontName());
				//通知下载失败
				changeStateIntent.putExtra("flag", 1);
				ShowApplication.getInstance().sendBroadcast(changeStateIntent);
				DownloadInfo downloadInfo = font.getDownloadInfo();
				if (null != downloadInfo) {
					String cancel_res = downloadInfo.getDir() + "/"
							+ downloadInfo.getName();

					File res = new File(cancel_res);
					if (res.exists()) {
						Logger.error("aaa", "res:" + res.delete());
					}
				}
				for (String key_callback : callbacks.keySet()) {
					if (key_callback.equals(font.getFontId())) {
						FontDownloadCallback callback = callbacks
								.get(key_callback);
						callback.onFailed(e);
					}
				}
				// The download has ended, so its callback goes: the font's next download reports
				// to the screen that starts it, not to this one.
				callbacks.remove(font.getFontId());
				// 下载队列移除元素
				int index = -1;
				for (int i = 0;i<ShowApplication.fonts.size();i++) {
					if (ShowApplication.fonts.get(i).getFontId()
							.equals(font.getFontId())) {
						index = i;
						break;
					}
				}
				if (index >= 0) {
					ShowApplication.fonts.remove(index);
				}
				fontItems.remove(key);

				List<Font> fonts = new ArrayList<Font>();
				List<String> keys = new ArrayList<String>();
				int fonts_number = 0;
				// 判断是否有在等待下载的队列，有的话继续下载
				for (String key_fontItem : fontItems.keySet()) {
					NoteFontItem item = fontItems.get(key_fontItem);
					if (item.getFont() == null) {
						continue;
					}
					// 判断等待下载的数量
					if (item.getFontState() == 4) {
						fonts_number++;
						fonts.add(item.getFont());
						keys.add(key_fontItem);
					}
				}
				// 等待中的，会继续下
				if (fonts_number > 0) {
					downloadFont2(fonts.get(0), keys.get(0),
							!Boolean.FALSE.equals(queuedIsDownload.get(keys.get(0))));
				}
				ToastUtils.show(ShowApplication.getInstance(), font.getFontName() + "下载失败");

			}

		});
	}

	// 按字体id注册外部的下载回调，已存在时不覆盖
	public void addDownloadCallback(String key, FontDownloadCallback callback) {
		// The first registration for a key wins. Later callbacks for the same key are ignored
		// until removeDownloadCallback is called or the font's download ends.
		boolean isAdd = true;
		for (String key_callback : callbacks.keySet()) {
			if (key_callback.equals(key)) {
				isAdd = false;
			}
		}
		if (isAdd) {
			Logger.error("aaa", "addFontDownloadCallback:" + key + "_");
			callbacks.put(key, callback);
		}
	}

	/**
	 * Removing a key that was never added changes nothing, because the loop only checks presence
	 * before logging and removing.
	 */
	public void removeDownloadCallback(String key) {
		boolean isRemove = false;
		for (String key_callback : callbacks.keySet()) {
			if (key_callback.equals(key)) {
				isRemove = true;
			}
		}
		if (isRemove) {
			Logger.error("aaa", "removeFontDownloadCallback:" + key);
			callbacks.remove(key);
		}
	}

}
