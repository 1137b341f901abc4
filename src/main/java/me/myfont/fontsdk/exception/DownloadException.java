/*
 * Carries a download failure with an optional integer error code and its own copy of the message,
 * which callers read through the getters or replace through the setters. errorCode stays 0 and
 * detailMessage stays null unless a constructor or setter supplies them.
 */
package me.myfont.fontsdk.exception;

import me.myfont.fontsdk.util.FontLog;

public class DownloadException extends Exception{
	private final static String TAG = "DownloadException";
	private int errorCode;
	private String detailMessage;
	
	public DownloadException() {
		super();
	}

	/**
	 * Only this constructor logs, and FontLog prints it only while test mode is on.
	 */
	public DownloadException(int errorCode,String message) {
		this(message);
		this.errorCode = errorCode;
		FontLog.info(TAG, "DownloadException|errorCode|"+errorCode+"|detailMessage|"+message);
	}
	
	public DownloadException(int errorCode,String message, Throwable cause) {
		this(message, cause);
		this.errorCode = errorCode;
	}
	
	public DownloadException(String detailMessage) {
		super(detailMessage);
		this.detailMessage = detailMessage;
		
	}
	public DownloadException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.detailMessage = detailMessage;
	}
	
	public DownloadException(Throwable throwable) {
		super(throwable);
	}
	
	
	public String getDetailMessage() {
		return detailMessage;
	}
	
	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
