/*
 * Base for parsers that turn a JSON string into a T, with a shared check that a server reply
 * reports success.
 */
package me.myfont.fontsdk.parser;

import android.text.TextUtils;

import me.myfont.fontsdk.bean.sdk.prase.Result;
import me.myfont.fontsdk.util.FontLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {
	protected static final String TAG = "BaseParser";

	public abstract T parse(String jsonStr) throws JSONException;

	public boolean checkResponse(String pResult) throws JSONException {
		boolean isSuccess = false;
		if (TextUtils.isEmpty(pResult)) {
			isSuccess = false;
		} else {
			JSONObject obj = new JSONObject(pResult);
			Result result = new Result();
			result.setCode(obj.optString("code"));
			result.setMsg(obj.optString("msg"));
			result.setData(obj.optString("data"));
			FontLog.info(TAG, "checkResponse|result" + result.toString());
			// optString yields "" for a missing code and the text "0" for a numeric 0, so only a
			// code equal to zero counts as success; malformed JSON throws before this point.
			if (result.getCode().equals("0")) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		}
		return isSuccess;
	}
}
