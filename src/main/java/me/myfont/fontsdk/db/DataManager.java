/*
 * Keeps one process-wide pair of DAOs, one for ThreadInfo rows and one for Font rows, and forwards
 * each call to the matching DAO. Every method that writes or deletes is synchronized on the single
 * instance, so those writes run one at a time. Reads are not synchronized and may run alongside
 * them. Each DAO builds its own DbHelper, so two helpers open the same database file.
 */
package me.myfont.fontsdk.db;

import android.content.Context;

import java.util.List;

import me.myfont.fontsdk.bean.Font;

public class DataManager {

	private static DataManager instance;
	
	private final ThreadInfoDao threadInfoDao;
	private final FontDao fontDao;
	
	private DataManager(Context context) {
		super();
		
		this.threadInfoDao = new ThreadInfoDao(context);
		this.fontDao = new FontDao(context);
	}

	/**
	 * Creates the instance lazily on the first call, using that call's Context; later calls return
	 * the same object and ignore their Context.
	 */
	public static DataManager getInstance(Context context) {
		if(instance == null) {
			instance = new DataManager(context);
		}
		
		return instance;
	}
	
	public List<ThreadInfo> getThreadInfos() {
		return this.threadInfoDao.getAllThreadInfos();
	}
	
	public synchronized void deleteThreadInfos(String tag) {
		this.threadInfoDao.deleteThreadInfos(tag);
	}
	
	public synchronized void updateThreadInfoFinished(String tag, int id, long finished) {
		this.threadInfoDao.updateFinished(tag, id, finished);
	}
	
	public synchronized void deleteFonts(List<Font> fonts) {
		this.fontDao.deleteFonts(fonts);
	}
	
	public synchronized void insertFont(Font font) {
		this.fontDao.insertFont(font);
	}
	
	public synchronized void insertThreadInfo(ThreadInfo threadInfo) {
		this.threadInfoDao.insertThreadInfo(threadInfo);
	}
	
	public boolean hasThreadInfo(String tag, int id) {
		return this.threadInfoDao.hasThreadInfo(tag, id);
	}
	
	public List<ThreadInfo> getThreadInfosByTag(String tag) {
		return this.threadInfoDao.getThreadInfosByTag(tag);
	}
	
	public synchronized void clearThreadInfos() {
		this.threadInfoDao.clearThreadInfos();
	}
	
	public synchronized void removeFont(Font font) {
		this.fontDao.deleteFont(font);
	}
	
	public List<Font> getLocalFonts() {
		return this.fontDao.getLocalFonts();
	}
	
	public synchronized void updateLocalState(Font font) {
		this.fontDao.updateLocalState(font);
	}
	
	public synchronized void clearFonts() {
		this.fontDao.clearFonts();
	}
}
