/*
 * Dispatches a generic HTTP request to a GET or POST task on the executor and relays the outcome
 * to a ResultCallback unchanged, recording 205, 208 or 201 in status for success, error or cancel.
 * Unlike the font list loader it does no merging; the task calls onSuccess or onError from the
 * executor thread while synchronized on this object.
 */
package me.myfont.fontsdk.download.callback;

import java.util.concurrent.Executor;

import me.myfont.fontsdk.bean.HttpRequest;
import me.myfont.fontsdk.config.ThreadConfig;
import me.myfont.fontsdk.download.DownloadTask;
import me.myfont.fontsdk.download.ResultCallback;
import me.myfont.fontsdk.download.SimpleCallback;
import me.myfont.fontsdk.util.FontLog;

public class HttpDispatcher implements SimpleCallback,DownloadTask.DownloadTaskCallback{
	private static final String TAG = "HttpImpl";
	private HttpRequest request;
	private ThreadConfig settings;
	private Executor executor;
	private ResultCallback responseListener;
	private int status;
	
	public HttpDispatcher(HttpRequest request,ResultCallback responseListener,Executor executor,String downloadPath,ThreadConfig settings){
		this.request = request;
		this.responseListener = responseListener;
		this.executor = executor;
		this.settings = settings;
		logInit();
	}
	
	private void logInit() {
		FontLog.debug(TAG, "init||");
	}
	
	@Override
	public void onStart() {
		FontLog.debug(TAG, "start||");
    	// A null method, or any value other than GET or POST, submits nothing, so no callback ever
    	// follows.
    	if (request != null && request.getHttpMethod() != null) {
    		switch(request.getHttpMethod()){
    		case "GET" :
    			executor.execute(new HttpGetTask(request, this));
    			break;
    		case "POST":
    			executor.execute(new HttpPostTask(request, this));
    	        break;
    		}
    	} 
	}
	@Override
	public void onCancel() {
		FontLog.debug(TAG, "onHttpStarted||");
		status = 201;
		responseListener.onComplete();
	}
	
	@Override
	public void onError(Exception error) {
		FontLog.debug(TAG,"onHttpFailed");
		status = 208;
		responseListener.onError(error);
		onFinish();
		FontLog.debug(TAG,"onHttpFailed|Status|"+status);
		FontLog.debug(TAG,"onHttpFailed|DownloadException|"+error);
	}

	@Override
	public void onSuccess(Object responseResult) {
		FontLog.debug(TAG,"onHttpCompleted||");
		status = 205;
		// The parsed object is passed on as is, including null for an empty 200 body.
		responseListener.onSuccess(responseResult);
		onFinish();
		FontLog.debug(TAG,"onHttpCompleted|Status|"+status);
		FontLog.debug(TAG,"onHttpCompleted|Fonts|"+responseResult);
	}

	@Override
	public void onFinish() {
	}
}
