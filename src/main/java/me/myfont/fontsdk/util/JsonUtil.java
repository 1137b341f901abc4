/*
 * Converts a font's label list to and from a JSON array of objects with labelId and labelName
 * keys.
 */
package me.myfont.fontsdk.util;

import java.util.ArrayList;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.sdk.prase.FontLabelList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	public static final String TAG = "JsonUtil";
	
	public static String toJsonArray(Font font) {
		JSONArray localJSONArray = new JSONArray();
		ArrayList<FontLabelList.Label> labels = font.getFontLabelList();
		// A null or empty list yields "[]"; a JSONException mid-loop keeps the labels added so
		// far.
		if (labels != null && labels.size() > 0) {
			try {
				for (FontLabelList.Label item : labels) {
					JSONObject localJSONObject = new JSONObject();
					localJSONObject.put("labelId", item.labelId);
					localJSONObject.put("labelName", item.labelName);
					localJSONArray.put(localJSONObject);
				}
			} catch (JSONException e) {
				FontLog.info(TAG,"insert|sqlStr|labels|"+e.getMessage());
			}
		}
		return localJSONArray.toString();
	}
	
	public static ArrayList<FontLabelList.Label> fromJsonArray(String strtmp) {
		JSONObject item = null;
		ArrayList<FontLabelList.Label> tagsList = new ArrayList<FontLabelList.Label>();
		try {
			JSONArray ja = new JSONArray(strtmp);
			// Missing keys become "" through optString; malformed input is logged and returns the
			// labels parsed before the error, possibly none.
			for (int j = 0; j < ja.length(); j++) {
				item = ja.getJSONObject(j);
				FontLabelList.Label bean = new FontLabelList.Label();
				if (item != null) {
					bean.labelId = item.optString("labelId");
					bean.labelName = item.optString("labelName");
					tagsList.add(bean);
				}
			}
		} catch (JSONException e) {
			FontLog.info(TAG,"insert|sqlStr|labels|"+e.getMessage());
		}
		return tagsList;
	}

}
