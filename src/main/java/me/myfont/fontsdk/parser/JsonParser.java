/*
 * Wraps Gson so that a parser bound to one class can turn a JSON string into an instance of that
 * class.
 */
package me.myfont.fontsdk.parser;

import com.google.gson.Gson;
import me.myfont.fontsdk.util.FontLog;

import org.json.JSONException;

/**
 * Extends BaseParser<Object> because parse returns what Gson yields for type.
 */
class JsonParser<T> extends BaseParser<Object> {
	final ParserFactory factory;
	final Class<T> type;

	JsonParser(ParserFactory factory, Class<T> type) {
		this.factory = factory;
		this.type = type;
	}

	@Override
	public Object parse(String jsonStr) throws JSONException {
		FontLog.info(TAG, "jsonStr"+jsonStr);
		Object object = null;
		// Any Gson failure is printed and swallowed, so a bad string yields null instead of an
		// exception.
		try {
			object = new Gson().fromJson(jsonStr, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
