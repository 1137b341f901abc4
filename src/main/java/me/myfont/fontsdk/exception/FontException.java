/*
 * Mirrors the download exception for general font errors: an integer code plus a message kept in
 * its own field, with no logging.
 */
package me.myfont.fontsdk.exception;

public class FontException extends Exception {

	private int errorCode;
	private String detailMessage;

	public FontException() {
		super();
	}

	public FontException(int errorCode, String message) {
		this(message);
		this.errorCode = errorCode;
	}

	public FontException(int errorCode, String message, Throwable cause) {
		this(message, cause);
		this.errorCode = errorCode;
	}

	public FontException(String detailMessage) {
		super(detailMessage);
		this.detailMessage = detailMessage;
	}

	public FontException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.detailMessage = detailMessage;
	}

	/**
	 * Leaves detailMessage null and errorCode 0, although getMessage still returns the cause's
	 * toString under the Throwable contract.
	 */
	public FontException(Throwable throwable) {
		super(throwable);
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
