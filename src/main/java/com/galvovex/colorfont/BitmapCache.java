package com.galvovex.colorfont;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache holding glyph bitmaps keyed by character code. Preloaded bitmaps and
 * recently used bitmaps are kept in separate maps; the recent map is capped at
 * 150 entries, and an entry is removed before adding when the cap is reached.
 */
public class BitmapCache {

	/**
	 * Two maps: preloaded entries stay until clear(), while recent ones are evicted past the cap;
	 * getBitmap checks recent first, so a recent entry shadows a preloaded one for the same code.
	 */
	private HashMap<Integer, FounderColorFontBitmap> preloadedBitmaps;
	private HashMap<Integer, FounderColorFontBitmap> recentBitmaps;
	private String fontName;

	public BitmapCache(String fontName) {
		this.preloadedBitmaps = new HashMap<Integer, FounderColorFontBitmap>();
		this.recentBitmaps = new HashMap<Integer, FounderColorFontBitmap>();
		this.fontName = fontName;
	}

	/**
	 * Retrieves bitmaps from both the preloadedBitmaps or recentBitmaps cache
	 * 
	 * @param utfCode
	 *            character code of the glyph
	 * @return the cached glyph bitmaps
	 */
	public Bitmap getBitmap(int utfCode) {

		// Check for bitmap in recent cache first
		FounderColorFontBitmap bitmap = recentBitmaps.get(utfCode);
		if (null == bitmap) {
			// Get bitmap from preload cache
			bitmap = preloadedBitmaps.get(utfCode);
		}
		return (null == bitmap) ? null : bitmap.bitmap;
	}

	/**
	 * Clears the cache and fills it with the given glyphs, skipping missing bitmaps
	 * 
	 * @param oldTestString
	 *            characters of the preloaded glyphs
	 * @param oldBitmaps
	 *            bitmaps of the preloaded glyphs
	 * @param preloadTestString
	 *            characters of the recent glyphs
	 * @param preloadLoadedBitmaps
	 *            bitmaps of the recent glyphs
	 */
	public void loadBitmaps(String oldTestString, Bitmap[] oldBitmaps, String preloadTestString,
			Bitmap[] preloadLoadedBitmaps) {
		// Recycles every bitmap currently cached before refilling, so callers must not keep using
		// bitmaps they obtained earlier.
		clear();

		// The bitmap arrays must be at least as long as their strings, or indexing throws. The hex
		// round trip yields the char's own code, for example 'A' gives "41" and then 65.
		for (int i = 0; i < oldTestString.length(); i++) {
	    	if (oldBitmaps[i] == null) continue;	    	
			preloadedBitmaps
					.put(Integer.parseInt(Integer.toHexString(oldTestString.charAt(i)), 16),
							new FounderColorFontBitmap(oldBitmaps[i], new Date()));
		}
		for (int i = 0; i < preloadTestString.length(); i++) {
			if (preloadLoadedBitmaps[i] == null) continue;
			recentBitmaps.put(Integer.parseInt(Integer.toHexString(preloadTestString.charAt(i)),
					16), new FounderColorFontBitmap(preloadLoadedBitmaps[i], new Date()));
		}
	}

	/**
	 * Adds a bitmap to the recentBitmaps cache
	 * 
	 * @param uICode
	 *            character code of the glyph
	 * @param finalBitmap
	 *            cached bitmap to add to recent cache
	 */
	public void putBitmap(int uICode, Bitmap finalBitmap) {
		// If cache is over hard cap, remove one item before adding
		if (recentBitmaps.size() >= 150) {
			// HashMap iteration order is unspecified, so the evicted entry is arbitrary rather
			// than the oldest. The evicted bitmap is not recycled.
			Iterator<Map.Entry<Integer, FounderColorFontBitmap>> it = recentBitmaps.entrySet()
					.iterator();
			Integer key = -1;

			if (it.hasNext()) {
				key = it.next().getKey();
			}

			// A key of -1 is never evicted, so a glyph stored under -1 keeps the map above its
			// cap.
			if (null != key && key != -1) {
				recentBitmaps.remove(key);
			}
		}
		recentBitmaps.put(uICode, new FounderColorFontBitmap(finalBitmap, new Date()));
	}

	/**
	 * Recycles all cached bitmaps and clears preloadedBitmaps and recentBitmaps
	 */
	public void clear() {
		// Every cached entry must have a non-null bitmap, or recycle throws a NullPointerException
		// here.
		for (Map.Entry<Integer, FounderColorFontBitmap> set : preloadedBitmaps.entrySet())
			set.getValue().bitmap.recycle();
		preloadedBitmaps.clear();
		preloadedBitmaps = new HashMap<Integer, FounderColorFontBitmap>();

		for (Map.Entry<Integer, FounderColorFontBitmap> set : recentBitmaps.entrySet()) {
			set.getValue().bitmap.recycle();
		}
		recentBitmaps.clear();
		recentBitmaps = new HashMap<Integer, FounderColorFontBitmap>();
	}
}
