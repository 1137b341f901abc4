/*
 * Performs one GET request on an executor thread and reports the result to its callback. run
 * lowers the thread to background priority and calls executeGet. It then calls onSuccess, or
 * onError through handleError, each inside a block synchronized on the callback. executeGet turns
 * each failure it detects into a DownloadException with code 208 and disconnects in finally. The
 * volatile state field is only written: 201 while running, 205 on success, 208 on error.
 */
package me.myfont.fontsdk.download.callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

import me.myfont.fontsdk.bean.FontHttpPrams;
import me.myfont.fontsdk.bean.HttpRequest;
import me.myfont.fontsdk.download.DownloadTask;
import me.myfont.fontsdk.exception.DownloadException;
import me.myfont.fontsdk.util.FontLog;

import org.json.JSONException;

public class HttpGetTask implements DownloadTask{
	private static final String TAG = "HttpGetTaskImpl";
	private volatile int state;
	private final DownloadTask.DownloadTaskCallback listener;
	private final HttpRequest request;
	public HttpGetTask(HttpRequest request,DownloadTask.DownloadTaskCallback listener){
		this.listener = listener;
		this.request = request;
	}
	
	@Override
	public void run() {
		FontLog.debug(TAG, "run");
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Object fonts;
		try {
			state = 201;
			fonts = executeGet();
			synchronized (listener) {
				state = 205;
				listener.onSuccess(fonts);
				FontLog.debug(TAG, "run|mOnHttpListener.onHttpCompleted(fonts)|");
			}
		} catch (DownloadException error) {
			handleError(error);
		}
	}

	/**
	 * Only code 208 is forwarded; any other code throws IllegalArgumentException out of run on the
	 * executor thread, and the callback is never told.
	 */
	private void handleError(DownloadException error) {
		switch (error.getErrorCode()) {
		case 208:
			synchronized (listener) {
				state = 208;
				listener.onError(error);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown state");
		}
	}
	
	/**
	 * 读取流为byte数组
	 */
	public static byte[] readStreamToBytes(InputStream inputStream) throws IOException{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ( (len = inputStream.read(buffer) ) != -1 ) {
			byteArrayOutputStream.write(buffer, 0, len);
		}
		byteArrayOutputStream.close();
		inputStream.close();
		return byteArrayOutputStream.toByteArray();
	}
	
	private Object executeGet() throws DownloadException {
		HttpURLConnection connection = null;
		FontLog.debug(TAG, "executeHttpGet||");
		Object fonts = null;
		Map<String, String> httpGetParams = request.getParams().getGETParams();
		// Builds ?k1=v1&k2=v2& and cuts the last character. For example, params id=7 and page=2
		// give ?id=7&page=2, in the map's iteration order. An empty map leaves just ?, which is
		// cut to an empty string, so the URL is the uri alone. Keys and values are appended as
		// given, without encoding.
		StringBuilder fontUrlParams = new StringBuilder("?");
		for (String fontKey : httpGetParams.keySet()) {
			fontUrlParams.append(fontKey).append("=").append(httpGetParams.get(fontKey)).append("&");
		}
		String paramString = fontUrlParams.substring(0, fontUrlParams.length() - 1); // 去除最后的&号
		URL url;
		try {
			url = new URL(request.getUri() + paramString);
		} catch (MalformedURLException e) {
			throw new DownloadException(208, "Bad url.", e);
		}
		FontLog.debug(TAG, "executeHttpGet|url|" + url);
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10 * 1000); //超时设置
			connection.setReadTimeout(10 * 1000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true); // 设置是否从HttpURLConnection读入
			
			FontHttpPrams requestParams = request.getParams();
			if(requestParams != null && requestParams.getRequestProperties() != null ){
				for(String key :(requestParams.getRequestProperties()).keySet()){
					connection.addRequestProperty(key, requestParams.getRequestProperties().get(key));
					FontLog.debug("********requestParams( " + key + "," + requestParams.getRequestProperties().get(key) + " )");
				}
			}
			connection.connect();
			// Per HttpURLConnection, getInputStream throws for codes of 400 and above, so those
			// end as IO error before the 200 check below; other non-200 codes reach that check.
			int html = connection.getResponseCode();
			InputStream is = connection.getInputStream();
			String jsonString = new String(readStreamToBytes(is),"UTF-8");
			FontLog.debug(TAG,"httpCode"+html+"--Content"+jsonString);
			System.out.println(jsonString);
			if (html == 200) {
				// An empty 200 body still reports success with a null result.
				if (!"".equals(jsonString)) {
						try {
							fonts = request.getBaseParser().parse(jsonString);
						} catch (JSONException e) {
							throw new DownloadException(208, "Parse error", e);
						}
						FontLog.debug(TAG,"fonts"+fonts);
				}
			} else {
				throw new DownloadException(208, "UnSupported response code:" + html);
			}
		} catch (ProtocolException e) {
			throw new DownloadException(208, "Protocol error", e);
		} catch (IOException e) {
			throw new DownloadException(208, "IO error", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return fonts;
	}
	
	@Override
	public boolean isCancelled() {
		return false;
	}
	
	@Override
	public boolean isPaused() {
		return false;
	}
}
