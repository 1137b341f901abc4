/*
 * Adapts ResultCallback events into one TaskResult that carries the FontHttpCallback, and hands it
 * to the ResponseSink. Each event sets the code and then delivers: 201 for onComplete, 208 with
 * the error for onError, 205 with the data for onSuccess.
 */
package me.myfont.fontsdk.download.callback;

import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.download.ResponseSink;
import me.myfont.fontsdk.download.ResultCallback;
import me.myfont.fontsdk.download.TaskResult;
import me.myfont.fontsdk.util.FontLog;

public class ResponseForwarder implements ResultCallback{
	private final static String TAG = "IResponseImpl";
	private ResponseSink sink;
	private TaskResult holder;
	public ResponseForwarder(ResponseSink sink,FontHttpCallback callback) {
		this.sink = sink;
		// One holder is reused for every event, so fields set by an earlier event stay set, and
		// each delivery passes the same object.
		this.holder = new TaskResult();
		holder.setCallback(callback);
	}

	@Override
	public void onComplete() {
		FontLog.debug(TAG,"onHttpStarted");
		holder.setCode(201);
		sink.deliver(holder);
		FontLog.debug(TAG,"onHttpStarted|Status|"+holder.getCode());
	}
	
	@Override
	public void onError(Exception error) {
		FontLog.debug(TAG,"onHttpFailed");
		holder.setError(error);
		holder.setCode(208);
		sink.deliver(holder);
		FontLog.debug(TAG,"onHttpFailed|Status|"+holder.getCode());
		FontLog.debug(TAG,"onHttpFailed|Fonts|"+holder.getError());
	}

	@Override
	public void onSuccess(Object object) {
		FontLog.debug(TAG,"onHttpCompleted");
		holder.setData(object);
		holder.setCode(205);
		sink.deliver(holder);
		FontLog.debug(TAG,"onHttpCompleted|Status|"+holder.getCode());
		FontLog.debug(TAG,"onHttpCompleted|Fonts|"+holder.getData());
	}
}
