/*
 * Fetches the font list over HTTP and merges it with the fonts stored on the device. onStart
 * submits a GET or POST task to the executor with this object as its callback, and the task later
 * calls onSuccess or onError on its own thread while synchronized on this object. onSuccess
 * reconciles the server list with DataManager's local fonts, attaches saved download progress to
 * fonts not yet on disk, and then hands the list to the ResultCallback. status is only written and
 * logged: 201 on cancel, 205 on success, 208 on error.
 */
package me.myfont.fontsdk.download.callback;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.HttpRequest;
import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.config.ThreadConfig;
import me.myfont.fontsdk.db.DataManager;
import me.myfont.fontsdk.db.ThreadInfo;
import me.myfont.fontsdk.download.DownloadTask;
import me.myfont.fontsdk.download.ResultCallback;
import me.myfont.fontsdk.download.SimpleCallback;
import me.myfont.fontsdk.util.FontLog;

/**
 * 获得字体列表回调
 */
public class FontListLoader implements SimpleCallback,DownloadTask.DownloadTaskCallback{
	private static final String TAG = "FontListImpl";
	private HttpRequest request;
	private DataManager fontStore;
	private ThreadConfig settings;
	private Executor executor;
	private ResultCallback responseListener;
	private int status;
	public FontListLoader(HttpRequest request,ResultCallback responseListener,DataManager _fontStore,Executor _executor,String downloadPath,ThreadConfig _settings){
		this.request = request;
		this.responseListener = responseListener;
		this.fontStore = _fontStore;
		this.executor = _executor;
		this.settings = _settings;
		logInit();
	}
	
	/*合并本地已有字体信息*/
	private List<Font> mergeLocalFonts(Object responseResult,DataManager mStore) {
		List<Font> fonts = new ArrayList<Font>();
		List<Font> deleteFonts = new ArrayList<Font>();
		if(responseResult != null){
			 fonts = (ArrayList<Font>) responseResult;
		}
		List<Font> localFonts = (ArrayList<Font>) mStore.getLocalFonts();
		if (localFonts != null && localFonts.size() > 0 && fonts != null && fonts.size() > 0)
		{
			for (int k = 0; k < fonts.size(); k++)
			{
				for (int kk = 0; kk < localFonts.size(); kk++)
				{
					if(!TextUtils.isEmpty(localFonts.get(kk).getFontLocalPath()))
					{
						File file = new File(localFonts.get(kk).getFontLocalPath());
						if (fonts.get(k).getFontId().equals(localFonts.get(kk).getFontId()))
						{
							//判断本地字体文件是否存在
							if(file.exists()){//存在则设置本地信息
								fonts.get(k).setLocal(true);
								fonts.get(k).setFontLocalPath(localFonts.get(kk).getFontLocalPath());
							}else{//不存在则设置为未下载的初始化状态。
								deleteFonts.add(localFonts.get(kk));
								fonts.get(k).setLocal(false);
								fonts.get(k).setFontLocalPath("");
							}
							break;
						}
						else
						{
							// A non-matching stored font resets the flags, but the loop goes on,
							// so a later id match still sets them; the break at the first match
							// keeps later non-matches from undoing it.
							fonts.get(k).setLocal(false);
							fonts.get(k).setFontLocalPath("");
						}
					}
				}
			}
		}
		//删除本地文件不存在的字体
		for(Font font :deleteFonts){
			FontLog.debug(TAG, "initFonts|deleteFonts--|" + font + "\n");
		}
		// Runs even when nothing was queued, passing an empty list.
		mStore.deleteFonts(deleteFonts);
		
		for(Font font :fonts){
			FontLog.debug(TAG, "initFonts|tempFonts--|" + font + "\n");
		}
		return fonts;
	}
	private void logInit() {
		FontLog.debug(TAG, "init||");
	}
	
	@Override
	public void onStart() {
		FontLog.debug(TAG,"start||");
    	// Only GET and POST submit a task; any other method, or a null request, starts nothing,
    	// and no callback follows.
    	if (request != null ) {
    		if(( request != null ) && request.getHttpMethod().equals("GET") ){
    			executor.execute(new HttpGetTask(request, this));
    		}else if(request != null && request.getHttpMethod().equals("POST") ){
    			executor.execute(new HttpPostTask(request, this));
    		}
    	}
	}
	

	@Override
	public void onCancel() {
        FontLog.debug(TAG,"onHttpStarted||");
		status = 201;
		responseListener.onComplete();
	}
	
	/**
	 * @param error 请求失败的异常
	 */
	@Override
	public void onError(Exception error) {
		FontLog.debug(TAG,"onHttpFailed");
		status = 208;
		responseListener.onError(error);
		FontLog.debug(TAG,"onHttpFailed|Status|"+status);
		FontLog.debug(TAG,"onHttpFailed|DownloadException|"+error);
		onFinish();
	}

	@Override
	public synchronized void onSuccess(final Object responseResult) {
		FontLog.debug(TAG,"onHttpCompleted||");
		List<Font> fonts = new ArrayList<Font>();
		fonts = mergeLocalFonts(responseResult, fontStore);
		// Progress must be attached before the list reaches responseListener, which receives these
		// same Font objects.
		initDownloadInfoMap(fonts);
		status = 205;
		//返回字体列表
		responseListener.onSuccess(fonts);
		FontLog.debug(TAG,"onHttpCompleted|Status|"+status);
		FontLog.debug(TAG,"onHttpCompleted|Fonts|"+responseResult);
		if(responseResult != null){
			List<Font> dbFonts = (ArrayList<Font>) responseResult;
			for(Font font : dbFonts){
				FontLog.debug(TAG,"onICompleted|font|" + font + "\n");
			}
		}
		onFinish();
	}
	

	/**
	 * For each font not on disk, sums the finished counts of the stored ThreadInfo records whose
	 * tag equals the font id, and takes the largest end as the length. For example, two records
	 * for one id with finished 300 and 200 and ends 499 and 999 give finished 500 and length 999.
	 * Fonts already local get no DownloadInfo.
	 */
	public void initDownloadInfoMap(List<Font> fonts) {
		FontLog.debug(TAG,"initDownloadInfoMap||");
		if(fonts != null){
			List<ThreadInfo> threadInfos = fontStore.getThreadInfos(); 
			for(int i = 0;i < fonts.size();i++){
				if(!fonts.get(i).isLocal()){
					String tag = fonts.get(i).getFontId();
					int finished = 0;
					long length = 0;
					for(ThreadInfo threadInfo : threadInfos){
						if(tag.equals(threadInfo.getTag())){
							finished += threadInfo.getFinished();
							if(threadInfo.getEnd() > length){
								length = threadInfo.getEnd();
							}
						}
					}
					DownloadInfo mDownloadInfo = new DownloadInfo();
					mDownloadInfo.setUri(fonts.get(i).getFontDownloadUrl());
					mDownloadInfo.setName("zipName");
					mDownloadInfo.setFinished(finished);
					mDownloadInfo.setLength(length);
					// Any saved progress gives status 106; none gives 109, with finished and
					// length both 0 when no record matches.
					if(finished > 0 ){
						mDownloadInfo.setStatus(106);
					}else{
						mDownloadInfo.setStatus(109);
					}
				    
					fonts.get(i).onStateChanged(mDownloadInfo);
				}
			}
		}
	}
	
	@Override
	public void onFinish() {
	}
}
