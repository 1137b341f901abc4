/*
 * Saves any object as Gson JSON in an app-private file and loads it back into a given class. Every
 * exception is swallowed, so a failed save is silent and a failed load returns null.
 */
package me.myfont.show.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import me.myfont.show.ShowApplication;

/**
 * Saves objects as JSON to private app files and loads them back.
 * @param <T> type of the stored object
 */
public class JsonFileStore<T> {

	public void saveToFile(T obj, String fileName) {
		// A new Gson is built per call, using default settings.
		String jsonStr = new Gson().toJson(obj);
		try {
			FileOutputStream fos = ShowApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
			// getBytes() uses the default charset. MODE_PRIVATE replaces any earlier content of
			// the file.
			fos.write(jsonStr.getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}

	public T loadFromFile(String fileName, Class<T> cls) {
		T obj = null;
		try {
			FileInputStream fis = ShowApplication.getInstance().openFileInput(fileName);
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);
			// Only the first line is read; this is enough because Gson's default output has no
			// line breaks, but a hand-edited multi-line file would fail to parse.
			String line = br.readLine();
			br.close();
			obj = new Gson().fromJson(line, cls);
		} catch (Exception e) {
		}
		return obj;
	}
	
}
