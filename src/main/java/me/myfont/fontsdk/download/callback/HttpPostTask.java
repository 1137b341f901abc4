/*
 * Performs one POST request on an executor thread, sending the request body as JSON and parsing
 * the reply with the request's parser. run calls executePost, then onSuccess, or onError via
 * handleError, inside a block synchronized on the callback, with state set to 201, 205 or 208.
 * Each failure executePost detects becomes a DownloadException with code 208, and the connection
 * is disconnected in finally on every exit.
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

import com.google.gson.Gson;
import me.myfont.fontsdk.bean.FontHttpPrams;
import me.myfont.fontsdk.bean.HttpRequest;
import me.myfont.fontsdk.download.DownloadTask;
import me.myfont.fontsdk.exception.DownloadException;
import me.myfont.fontsdk.util.FontLog;

import org.json.JSONException;

public class HttpPostTask implements DownloadTask{
	private static final String TAG = "HttpPostTaskImpl";
	private volatile int state;
	private final DownloadTask.DownloadTaskCallback listener;
	private final HttpRequest request;
	public HttpPostTask(HttpRequest request,DownloadTask.DownloadTaskCallback listener){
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
			fonts = executePost();
			FontLog.debug(TAG, "executeHttPost|---->"+fonts);
			synchronized (listener) {
				state = 205;
				listener.onSuccess(fonts);
				FontLog.debug(TAG, "run|mOnHttpListener.onHttpCompleted(fonts)|---->"+fonts);
			}
		} catch (DownloadException error) {
			handleError(error);
		} 
	}

	/**
	 * Any code other than 208 throws IllegalArgumentException out of run, and the callback is not
	 * called.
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
	
	private Object executePost() throws DownloadException {
		HttpURLConnection connection = null;
		FontLog.debug(TAG, "executeHttPost||");
		Object fonts = null;
		URL url;
		try {
			// The URI is used unchanged; GET parameters are not appended here.
			url = new URL(request.getUri());
		} catch (MalformedURLException e) {
			throw new DownloadException(208, "Bad url.", e);
		}
		FontLog.debug(TAG, "executeHttPost|url|" + url);
		
		try {
			FontHttpPrams params = request.getParams();
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10 * 1000); //超时设置
			connection.setReadTimeout(10 * 1000);
			connection.setRequestMethod("POST");
			connection.setDoInput(true); // 设置是否从HttpURLConnection读入
			connection.setDoOutput(true); // the JSON body is written below
			// Headers use setRequestProperty, which replaces an earlier value for the same key
			// rather than adding to it as the GET task's addRequestProperty does.
			for(Map.Entry<String, String> entry : params.getRequestProperties().entrySet()){
				 connection.setRequestProperty(entry.getKey(), entry.getValue());	
			}
			if(params.getRequestBody()!= null ){
				// Gson serializes the body object, and getBytes uses the platform default charset.
				// Getting the output stream already connects, so the later connect call has no
				// further effect when a body is sent.
				String writeObj =new Gson().toJson(params.getRequestBody());
				connection.getOutputStream().write(writeObj.getBytes());
				FontLog.debug(TAG,"requestBody -- >" + writeObj);
			}
			
			connection.connect();
			// As in the GET task, codes of 400 and above usually make getInputStream throw, which
			// ends as IO error with 208.
			int html = connection.getResponseCode();
			FontLog.debug(TAG,"httpCode -- >" + html);
			InputStream is = connection.getInputStream();
			String jsonString = new String(readStreamToBytes(is),"UTF-8");
			FontLog.debug(TAG,"httpCode"+html+"--Content"+jsonString);
			if (html == 200) {
				if (!"".equals(jsonString)) {
						try {
							// A JSONException is reported as an error with 208.
							fonts = request.getBaseParser().parse(jsonString);
							FontLog.debug(TAG,"parserJson --- >" + fonts);
						} catch (JSONException e) {
							e.printStackTrace();
							throw new DownloadException(208, "Parse error", e);
						}
						FontLog.debug(TAG,"fonts --- >" + fonts);
				}else{
					// An empty 200 body returns null, which run still reports through onSuccess;
					// finally still disconnects.
					return null;
				}
			} else {
				throw new DownloadException(208, "UnSupported response code:" + html);
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
			throw new DownloadException(208, "Protocol error", e);
		} catch (IOException e) {
			e.printStackTrace();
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
