/*
 * Singleton front end for a font SDK that sends paged catalogue, search, theme and account queries
 * to a server and manages font downloads. Every query method fills a request model and passes it
 * to commonPost, which adds the shared headers from SdkConfig and picks a parser by the expected
 * response class. commonPost then runs the call on the shared executor through HttpDispatcher and
 * sends the result to the caller's callback through the request handler. Downloads are kept in an
 * insertion-ordered map keyed by font id. Each FontDownloadTask gets this manager as its
 * TaskRegistrar and calls register with its key, which drops the entry and starts the next queued
 * one. init must run before any request or download, because the executor, handlers, cache and
 * thread settings are only assigned there.
 */
package me.myfont.fontsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.myfont.fontsdk.bean.BaseModelPrase;
import me.myfont.fontsdk.bean.BaseModelReq;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.FontHttpPrams;
import me.myfont.fontsdk.bean.HttpRequest;
import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.bean.open.BaseModelReqOpen;
import me.myfont.fontsdk.bean.open.prase.ModelAllFontList;
import me.myfont.fontsdk.bean.open.prase.ModelBanner;
import me.myfont.fontsdk.bean.open.prase.ModelFilter;
import me.myfont.fontsdk.bean.open.prase.ModelFontDetail;
import me.myfont.fontsdk.bean.open.prase.ModelRankProductList;
import me.myfont.fontsdk.bean.open.prase.ModelRecomendList;
import me.myfont.fontsdk.bean.open.prase.ModelSearch;
import me.myfont.fontsdk.bean.open.prase.ModelSeriesFontChildList;
import me.myfont.fontsdk.bean.open.prase.ModelSeriesFontList;
import me.myfont.fontsdk.bean.open.prase.ModelThemeDetail;
import me.myfont.fontsdk.bean.open.prase.ModelThemeDtailFontList;
import me.myfont.fontsdk.bean.open.prase.ModelThemeList;
import me.myfont.fontsdk.bean.open.request.ModelFontDetailReq;
import me.myfont.fontsdk.bean.open.request.ModelFontDownloadReq;
import me.myfont.fontsdk.bean.open.request.ModelSearchReq;
import me.myfont.fontsdk.bean.open.request.ModelSeriesFontChildListReq;
import me.myfont.fontsdk.bean.open.request.ModelSeriesFontDetailReq;
import me.myfont.fontsdk.bean.open.request.ModelSeriesFontReq;
import me.myfont.fontsdk.bean.open.request.ModelThemeDetailReq;
import me.myfont.fontsdk.bean.sdk.prase.FontLabelList;
import me.myfont.fontsdk.bean.sdk.prase.FontList;
import me.myfont.fontsdk.bean.sdk.prase.Result;
import me.myfont.fontsdk.bean.sdk.request.ModelOpenplatformCheckAppKey;
import me.myfont.fontsdk.bean.sdk.request.ModelOpenplatformFontListAllReq;
import me.myfont.fontsdk.bean.sdk.request.ModelOpenplatformFontListLabelsReq;
import me.myfont.fontsdk.bean.sdk.request.ModelOpenplatformFontListTelReq;
import me.myfont.fontsdk.bean.sdk.request.ModelOpenplatformLabelsReq;
import me.myfont.fontsdk.callback.FontDownloadCallback;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.fontsdk.config.ApiUrls;
import me.myfont.fontsdk.config.SdkConfig;
import me.myfont.fontsdk.config.ThreadConfig;
import me.myfont.fontsdk.download.DownloadStateHolder;
import me.myfont.fontsdk.download.EventDispatcher;
import me.myfont.fontsdk.download.ResponseSink;
import me.myfont.fontsdk.download.ResultCallback;
import me.myfont.fontsdk.db.DataManager;
import me.myfont.fontsdk.db.ThreadInfo;
import me.myfont.fontsdk.download.callback.DownloadEventForwarder;
import me.myfont.fontsdk.download.callback.FontDownloadTask;
import me.myfont.fontsdk.download.callback.HandlerDispatcher;
import me.myfont.fontsdk.download.callback.HttpDispatcher;
import me.myfont.fontsdk.download.callback.LocalFontsImpl;
import me.myfont.fontsdk.download.callback.ResponseForwarder;
import me.myfont.fontsdk.parser.ParserFactory;
import me.myfont.fontsdk.util.FileUtils2;
import me.myfont.fontsdk.util.FontLog;

/**
 * Holds one set of network, cache and download state for the whole process, reached through
 * getInstance.
 */
public class FontDataManager implements DownloadStateHolder.TaskRegistrar {
	public static final String TAG = "FontDataManager";
	private static FontDataManager instance = null;
	private Context context;
	/**
	 * Wraps a Handler on the main Looper; download events from FontDownloadTask are forwarded
	 * through it.
	 */
	private EventDispatcher downloadHandler;
	/**
	 * Wraps a separate Handler on the main Looper; HTTP and local-font results are forwarded
	 * through it to FontHttpCallback.
	 */
	private ResponseSink requestHandler;
	private ThreadConfig threadConfig;
	private DataManager fontCache;
	/**
	 * Fixed pool created in init and shared by HTTP calls, local-font reads and download tasks.
	 */
	private ExecutorService executor;
	/**
	 * Active or queued downloads keyed by font id; LinkedHashMap keeps insertion order, which
	 * decides what startNext resumes.
	 */
	private Map<String, DownloadStateHolder> downloaders;
	private List<Font> fontList;
	
	/**
	 * Converts a 1-based page to the server's 0-based index, clamping anything below 1 to the
	 * first page: 3 gives 2, while 0 or -5 give 0.
	 */
	private int toZeroBasedPage(int page) {
		int idx = page - 1;
		if (idx < 0) {
			idx = 0;
		}
		return idx;
	}
	/**
	 * 标签id连接成字符串
	 * 
	 * @param labelIds
	 */
	public static String joinLabelIds(String[] labelIds) {
		// Builds a comma-separated list by appending "id," per element and then cutting the final
		// comma, so {"3","7"} gives "3,7"; a null or empty array gives "".
		String labelId = "";
		if (labelIds != null && labelIds.length > 0) {
			for (String s : labelIds) {
				labelId = labelId + s + ",";
			}
		}
		if (labelId.length() > 0) {
			labelId = labelId.substring(0, labelId.length() - 1);
		}
		return labelId;
	}

	private FontDataManager() {
		downloaders = new LinkedHashMap<String, DownloadStateHolder>();
	}

	/**
	 * Creates the instance lazily on first call and returns the same object afterwards.
	 */
	public static FontDataManager getInstance() {
		if (instance == null) {
			synchronized (FontDataManager.class) {
				instance = new FontDataManager();
			}
		}
		return instance;
	}
	/**
	 * Builds a GET request: each map entry becomes a query parameter, with the same headers that
	 * commonPost sends; a null map sends no parameters.
	 */
	private void commonGet(HashMap<String, String> data, HttpRequest request,
			final FontHttpCallback callback,
			Class clazz) {
		// Header values come from SdkConfig at call time, so setAppKey must run before requests
		// that should carry the new key.
		FontHttpPrams definedParams = new FontHttpPrams();
		definedParams.addRequestProperty("Content-Type", "application/json");
		definedParams.addRequestProperty("sha", SdkConfig.channel);
		definedParams.addRequestProperty("appKey", SdkConfig.appKey);
		definedParams.addRequestProperty("os", "android");
		definedParams.addRequestProperty("bundleId", SdkConfig.appSecret);
		if (data != null) {
			Iterator<String> iterator = data.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				definedParams.setGETParams(key, data.get(key));
			}
		}
		request.setParams(definedParams);
		request.setHttpMethod("GET");
		// The parser is chosen by the response class, so clazz must match the type the callback
		// expects.
		request.setBaseParser(new ParserFactory().createParser(clazz));

		// ResponseForwarder posts the parsed result through requestHandler instead of calling the
		// callback on the worker thread.
		ResultCallback resultCallback = new ResponseForwarder(requestHandler,
				callback);
		HttpDispatcher task = new HttpDispatcher(request, resultCallback, executor,
				null, threadConfig);
		task.onStart();
		FontLog.info(TAG, "commonGet|request|" + request);
	}
	/**
	 * Shared path for every POST query below: the request model is serialized as the body and the
	 * response is parsed into clazz.
	 */
	private void commonPost(BaseModelReq data, HttpRequest request,
			FontHttpCallback callback, Class clazz) {
		FontHttpPrams definedParams = new FontHttpPrams();
		definedParams.setRequestBody(data);
		definedParams.addRequestProperty("Content-Type", "application/json");
		definedParams.addRequestProperty("sha", SdkConfig.channel);
		definedParams.addRequestProperty("appKey", SdkConfig.appKey);
		definedParams.addRequestProperty("os", "android");
		definedParams.addRequestProperty("bundleId", SdkConfig.appSecret);
		request.setParams(definedParams);
		request.setHttpMethod("POST");
		ParserFactory parserFactory = new ParserFactory();
		request.setBaseParser(parserFactory.createParser(clazz));

		ResultCallback resultCallback = new ResponseForwarder(requestHandler,
				callback);
		HttpDispatcher task = new HttpDispatcher(request, resultCallback, executor,
				null, threadConfig);
		task.onStart();
		FontLog.info(TAG, "commonPost|request|" + request);
	}
	/**
	 * 获取当前用户关联的手机号的在线字体信息S
	 */
	public void getOpenPlatformFontListWithTel(int page, int size,
			String str, FontHttpCallback<FontList> callback) {
		// A null callback makes the whole call a no-op, since there would be nowhere to deliver
		// the result.
		if (callback != null) {
			FontLog.info(TAG, "getOpenPlatformFontListWithTel||");
			// Page is 1-based for callers and sent 0-based; a size below 1 falls back to 10, and
			// this method sets no upper limit.
			if (page < 1) {
				page = 1;
			}
			page = page - 1;
			if (size < 1) {
				size = 10;
			}
			ModelOpenplatformFontListTelReq data = new ModelOpenplatformFontListTelReq();
			data.pageNumber = "" + page;
			data.pageSize = "" + size;
			data.searchMap.mobile = str;
			data.searchMap.appKey = SdkConfig.appKey;
			HttpRequest request = new HttpRequest(ApiUrls.FONT_BY_APP_KEY_URL);
			commonPost(data, request, callback, FontList.class);
		}
	}
	/**
	 * 获取当前用户的在线字体信息S
	 */
	public void getOpenPlatformFontListAll(int page, int size,
			FontHttpCallback<FontList> callback) {
		// Same paging as the phone-number query, but size is clamped to 1..20: 0 becomes 1 and 50
		// becomes 20.
		if (callback != null) {
			if (page < 1) {
				page = 1;
			}
			page = page - 1;
			if (size < 1) {
				size = 1;
			}
			if (size > 20) {
				size = 20;
			}
			ModelOpenplatformFontListAllReq data = new ModelOpenplatformFontListAllReq();
			data.pageNumber = "" + page;
			data.pageSize = "" + size;
			data.searchMap.appKey = SdkConfig.appKey;
			HttpRequest request = new HttpRequest(ApiUrls.FONT_BY_APP_KEY_URL);
			commonPost(data, request, callback, FontList.class);
		}
	}
	/**
	 * 获取当前用户标签的在线字体信息S
	 */
	public void getOpenPlatformFontListByLabels(int page, int size,
			String[] labelIds, FontHttpCallback<FontList> callback) {
		if (callback != null) {
			if (page < 1) {
				page = 1;
			}
			page = page - 1;
			if (size < 1) {
				size = 1;
			}
			if (size > 20) {
				size = 20;
			}
			// Multiple labels are sent as one comma-joined string; null or empty labelIds sends an
			// empty labelId.
			String labelId = joinLabelIds(labelIds);
			ModelOpenplatformFontListLabelsReq data = new ModelOpenplatformFontListLabelsReq();
			data.pageNumber = "" + page;
			data.pageSize = "" + size;
			data.searchMap.labelId = labelId;
			data.searchMap.appKey = SdkConfig.appKey;
			HttpRequest request = new HttpRequest(ApiUrls.FONT_BY_APP_KEY_URL);
			commonPost(data, request, callback, FontList.class);
		}
	}
	
	/**
	 * 查询授权用户模块 根据appkey查询是否存在用户
	 */
	public void getUserStatusByAppkey(String appKey, FontHttpCallback<Result> callback) {
		// The appKey argument is only logged; the request body is filled from SdkConfig.appKey and
		// SdkConfig.appSecret.
		FontLog.info(TAG, "getUserStatusByAppkey|appKey|"+appKey);
		ModelOpenplatformCheckAppKey data = new ModelOpenplatformCheckAppKey();
		data.parMap.appKey = SdkConfig.appKey;
		data.parMap.bundleId = SdkConfig.appSecret;
		HttpRequest request = new HttpRequest(ApiUrls.VERIFY_APP_KEY_URL);
		commonPost(data, request, callback, Result.class);
	}
	/**
	 * 获取用户所有字体标签S
	 */
	public void getAllFontLabelList(FontHttpCallback<FontLabelList> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getAllFontLabelList||");
			ModelOpenplatformLabelsReq data = new ModelOpenplatformLabelsReq();
			data.parMap.appKey = SdkConfig.appKey;
			HttpRequest request = new HttpRequest(ApiUrls.LABEL_LIST_BY_APP_KEY_URL);
			commonPost(data, request, callback, FontLabelList.class);
		}
	}
	/**
	 * 获取在线推荐字体列表
	 */
	public void getOpenRecomendList(int page,
			FontHttpCallback<ModelRecomendList> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getOpenRecomendList||");
			BaseModelReqOpen data = new BaseModelReqOpen();
			// Recommendation pages use an int pageNumber, unlike the string page fields of the
			// openplatform requests.
			int idx = toZeroBasedPage(page);
			data.pageNumber = idx;
			HttpRequest request = new HttpRequest(ApiUrls.RECOMMEND_PAGE_URL);
			commonPost(data, request, callback, ModelRecomendList.class);
		}
	}
	/**
	 * 获取推荐横幅列表
	 */
	public void getOpenRecomendBanner(FontHttpCallback<ModelBanner> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getOpenRecomendBanner||");
			BaseModelReqOpen data = new BaseModelReqOpen();
			HttpRequest request = new HttpRequest(ApiUrls.BANNER_LIST_URL);
			commonPost(data, request, callback, ModelBanner.class);
		}
	}
	/**
	 * 获取字体排行
	 */
	public void getOpenFontRankList(FontHttpCallback<ModelRankProductList> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getOpenFontRankList||");
			BaseModelReqOpen data = new BaseModelReqOpen();
			HttpRequest request = new HttpRequest(ApiUrls.FONT_DOWNLOADS_URL);
			commonPost(data, request, callback, ModelRankProductList.class);
		}
	}
	/**
	 * 根据关键词搜索单独字体
	 */
	public void searchOpenFontList(String str, int page,
			FontHttpCallback<ModelSearch> callback) {
		if (callback != null) {
			FontLog.info(TAG, "doOpenSearchFontList||");
			ModelSearchReq data = new ModelSearchReq();
			// platType is fixed to "0" for every search.
			data.pageNumber = toZeroBasedPage(page);
			data.searchMap.searchStr = str;
			data.searchMap.platType = "0";
			HttpRequest request = new HttpRequest(ApiUrls.SEARCH_URL);
			commonPost(data, request, callback, ModelSearch.class);
		}
	}
	/**
	 * 根据关键字搜索字体系列
	 * @param str
	 * @param callback
	 */
	public void searchOpenFontSeriesList(String str, int page,
			FontHttpCallback<ModelSeriesFontList> callback) {
		if (callback != null) {
			FontLog.info(TAG, "doOpenSearchFontSeriesList||");
			ModelSeriesFontReq data = new ModelSeriesFontReq();
			data.pageNumber = toZeroBasedPage(page);
			data.searchMap.searchStr = str;
			HttpRequest request = new HttpRequest(ApiUrls.SERIES_LIST_URL);
			commonPost(data, request, callback, ModelSeriesFontList.class);
		}
	}
	/**
	 * 获取字体系列列表
	 */
	public void getOpenFontSeriesList(int page,
			FontHttpCallback<ModelSeriesFontList> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getOpenFontSeriesList||");
			ModelSeriesFontReq data = new ModelSeriesFontReq();
			int idx = toZeroBasedPage(page);
			data.pageNumber = idx;
			// An empty search string is used here to list all series through the same endpoint as
			// searchOpenFontSeriesList.
			data.searchMap.searchStr = "";
			data.searchMap.platType = "0";
			HttpRequest request = new HttpRequest(ApiUrls.SERIES_LIST_URL);
			commonPost(data, request, callback, ModelSeriesFontList.class);
		}
	}
	/**
	 * 获取字体详情
	 * @param fontId
	 * @param callback
	 */
	public void getFontDetail(String fontId,
			FontHttpCallback<ModelFontDetail> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getFontDetail||");
			ModelFontDetailReq data = new ModelFontDetailReq();
			data.searchMap.fontId = fontId;
			HttpRequest request = new HttpRequest(ApiUrls.FONT_DETAIL_URL);
			commonPost(data, request, callback, ModelFontDetail.class);
		}
	}
	/**
	 * 获取字体系列的筛选信息
	 */
	public void getOpenFontSeriesFilter(String fontId,
			FontHttpCallback<ModelFilter> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getOpenFontSeriesFilter||");
			ModelSeriesFontDetailReq data = new ModelSeriesFontDetailReq();
			// The argument passed in as fontId is sent as the series id for the attribute lookup.
			data.searchMap.seriesId = fontId;
			data.searchMap.type = "0";
			HttpRequest request = new HttpRequest(ApiUrls.ATTRIBUTES_URL);
			commonPost(data, request, callback, ModelFilter.class);
		}
	}
	/**
	 * 获取某种类型字体的详细列表
	 */
	public void getOpenFontSeriesChild(String seriesId, int page,
			String fontcode, String fontMode, String formater, String level,
			String thickness, FontHttpCallback<ModelSeriesFontChildList> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getOpenFontSeriesChild||");
			ModelSeriesFontChildListReq data = new ModelSeriesFontChildListReq();
			data.pageNumber = toZeroBasedPage(page);
			data.searchMap.seriesId = seriesId;
			data.searchMap.type = "0";
			// Each filter is set only when non-empty, so null or "" leaves that field at the
			// request model's default.
			if (!TextUtils.isEmpty(fontcode)) {
				data.searchMap.fontCode = fontcode;
			}
			if (!TextUtils.isEmpty(fontMode)) {
				data.searchMap.fontMode = fontMode;
			}
			if (!TextUtils.isEmpty(formater)) {
				data.searchMap.formater = formater;
			}
			if (!TextUtils.isEmpty(level)) {
				data.searchMap.level = level;
			}
			if (!TextUtils.isEmpty(thickness)) {
				data.searchMap.thickness = thickness;
			}
			HttpRequest request = new HttpRequest(ApiUrls.SERIES_FONT_LIST_URL);
			commonPost(data, request, callback, ModelSeriesFontChildList.class);
		}
	}
	/**
	 * 获取所有的在线专题
	 */
	public void getOpenThemeList(int page,
			FontHttpCallback<ModelThemeList> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getOpenThemeList||");
			BaseModelReqOpen data = new BaseModelReqOpen();
			int idx = toZeroBasedPage(page);
			data.pageNumber = idx;
			HttpRequest request = new HttpRequest(ApiUrls.SUBJECT_LIST_URL);
			commonPost(data, request, callback, ModelThemeList.class);
		}
	}
	/**
	 * 获取单独专题详情
	 */
	public void getOpenThemeDetail(String subjectId,
			FontHttpCallback<ModelThemeDetail> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getOpenThemeDetail||");
			ModelThemeDetailReq data = new ModelThemeDetailReq();
			data.searchMap.subjectId = subjectId;
			HttpRequest request = new HttpRequest(ApiUrls.SUBJECT_HEADER_URL);
			commonPost(data, request, callback, ModelThemeDetail.class);
		}
	}
	/**
	 * 获取单独专题包含的字体列表
	 * 
	 */
	public void getOpenThemeFontList(String subjectId, int page,
			FontHttpCallback<ModelThemeDtailFontList> callback) {
		if (callback != null) {
			ModelThemeDetailReq data = new ModelThemeDetailReq();
			data.pageNumber = toZeroBasedPage(page);
			data.searchMap.subjectId = subjectId;
			HttpRequest request = new HttpRequest(ApiUrls.SUBJECT_FONT_LIST_URL);
			commonPost(data, request, callback, ModelThemeDtailFontList.class);
		}
	}
	/**
	 * 所有字体列表
	 */
	public void getOpenAllFontList(int page,
			FontHttpCallback<ModelAllFontList> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getOpenAllFontList||");
			BaseModelReqOpen data = new BaseModelReqOpen();
			int idx = toZeroBasedPage(page);
			data.pageNumber = idx;
			// The URL is set through the setUri builder instead of the constructor used elsewhere.
			HttpRequest request = new HttpRequest().setUri(ApiUrls.NEW_FONT_LIST_URL);
			commonPost(data, request, callback, ModelAllFontList.class);
		}
	}
	/**
	 * 累加字体下载统计次数
	 */
	public void onFontDownload(String fontId, String versionId,
			FontHttpCallback<BaseModelPrase> callback) {
		if (callback != null) {
			FontLog.info(TAG, "onFontDownload||");
			ModelFontDownloadReq data = new ModelFontDownloadReq();
			data.fontId = fontId;
			data.versionId = versionId;
			HttpRequest request = new HttpRequest(ApiUrls.STATS_ADD_URL);
			commonPost(data, request, callback, BaseModelPrase.class);
		}
	}
	/**
	 * 获取当前用户登陆手机下的所有字体
	 */
	public void getOpenFontListByTel(String str, FontHttpCallback<FontList> callback) {
		if (callback != null) {
			FontLog.info(TAG, "getOpenFontListByTel||");
			// Fetches a single fixed page: index 0 with 100 entries, so fonts beyond the first 100
			// are not returned.
			int page = 0;
			int size = 100;
			ModelOpenplatformFontListTelReq data = new ModelOpenplatformFontListTelReq();
			data.pageNumber = "" + page;
			data.pageSize = "" + size;
			data.searchMap.mobile = str;
			data.searchMap.appKey = SdkConfig.appKey;
			HttpRequest request = new HttpRequest(ApiUrls.FONT_BY_APP_KEY_URL);
			commonPost(data, request, callback, FontList.class);
		}
	}
	/**
	 * Uses a default ThreadConfig.
	 */
	public void init(Context context) {
		init(context, new ThreadConfig());
	}
	public void init(Context context, ThreadConfig threadConfig) {
		FontLog.info(TAG, "init|");
		int coreNum = threadConfig.getThreadNum();
		int maxNum = threadConfig.getMaxThreadNum();
		// Rejects a configuration whose core thread count exceeds the maximum; nothing is assigned
		// in that case.
		if (coreNum > maxNum) {
			throw new IllegalArgumentException(
					"thread num must < max thread num");
		}
		this.context = context;
		// Appends the app key and a slash to the cache dir, so setAppKey should come first; each
		// further init call appends the key again.
		SdkConfig.fontCacheDir = SdkConfig.fontCacheDir + SdkConfig.appKey
				+ "/";
		this.threadConfig = threadConfig;
		fontCache = DataManager.getInstance(context);
		// Pool size is the maximum download thread count plus 3, leaving room for HTTP and
		// local-font work beside download threads.
		executor = Executors.newFixedThreadPool(threadConfig
				.getMaxThreadNum() + 3);
		// Both dispatchers wrap Handlers bound to the main Looper, so callbacks are posted to the
		// main thread.
		downloadHandler = new HandlerDispatcher(new Handler(Looper.getMainLooper()));
		requestHandler = new HandlerDispatcher(new Handler(Looper.getMainLooper()));
	}
	public void setAppKey(String appKey){
		SdkConfig.appKey = appKey;
	}
	/*
	 * 设置字体保存文件夹，目录存在时才生效
	 */
	public void setDownloadDir(String dir) {
		if(!TextUtils.isEmpty(dir)){
			File file = FileUtils2.createFile(dir);
			if(file!=null && file.exists()){
				SdkConfig.fontCacheDir = dir;
			}
			FontLog.info(TAG, "setFoldFonts|mDownloadDir|"+dir);
		}
	}
	/**
	 * 获取sdk下载字体保存的文件地址
	 */
	public String getDownloadDir(){
		return SdkConfig.fontCacheDir;
	}
	/**
	 * Called by a download task through TaskRegistrar with its key; it removes that entry rather
	 * than adding one, then starts the next queued download. Synchronized because tasks call it
	 * from worker threads.
	 */
	@Override
	public synchronized void register(String key,
			final DownloadStateHolder downloader) {
		FontLog.info("onDestroyedD", "key|" + key + "|downloader|" + downloader.toString());
		if (downloaders.containsKey(key)) {
			downloaders.remove(key);
		}
		startNext();
		FontLog.info("onDestroyedD", "onDestroyed|-----|");
	}
	/**
	 * True only when no downloader is stored under key, which is how downloadFont skips fonts
	 * already queued or running.
	 */
	private boolean isIdle(String key) {
		DownloadStateHolder downloader = downloaders.get(key);
		if (downloader == null) {
			return true;
		}
		return false;
	}
	/**
	 * Font ids are the map keys and database tags; a null id throws at once instead of being
	 * stored as a null key.
	 */
	private static String requireTag(String tag) {
		if (tag == null) {
			throw new NullPointerException("Tag can't be null!");
		}
		return String.valueOf(tag);
	}
	/**
	 * Looks only at the first entry in insertion order: if it is inactive it is started, and if it
	 * is already active nothing else is started.
	 */
	private void startNext() {
		FontLog.info("onDestroyedD", "startNext||");
		DownloadStateHolder mDownloader = null;
		String mKey = null;
		Iterator<Map.Entry<String, DownloadStateHolder>> iterator = downloaders
				.entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry<String, DownloadStateHolder> entry = iterator.next();
			mKey = entry.getKey();
			mDownloader = entry.getValue();
			boolean isActive = mDownloader.isActive();
			if (!isActive) {
				mDownloader.start();
				FontLog.info("onDestroyedD", "startNext|mDownloader|"
						+ mDownloader + "|mKey|" + mKey);
			}
		} else {
			FontLog.info("onDestroyedD", "startNext|-----|");
		}
	}
	/**
	 * Paths: a null callback is only logged; a null font or a missing URL reports onFailed. A font
	 * already in the map is skipped without any callback.
	 */
	public void downloadFont(final Font font, FontDownloadCallback callBak) {
		if (callBak != null) {
			if (font != null) {
				FontLog.info("downloadQ", "download|font|" + font.toString());
				final String key = requireTag(font.getFontId());
				boolean isIdle = isIdle(key);
				if (isIdle) {
					// Falls back to the TTF URL when the main download URL is empty; if both are
					// empty the font fails.
					if (TextUtils.isEmpty(font.getFontDownloadUrl())) {
						font.setFontDownloadUrl(font.fontTTFDownUrl);
					}
					FontLog.info("downloadQ",
							"download|getFontDownloadUrl|"
									+ font.getFontDownloadUrl());
					if (TextUtils.isEmpty(font.getFontDownloadUrl())) {
						callBak.onFailed(new Exception(
								"font download url is null!"));
					} else {
						DownloadEventForwarder task = new DownloadEventForwarder(
								downloadHandler, callBak);
						// The target directory is the cache dir at this moment, so a later
						// setDownloadDir does not move running downloads.
						File file = FileUtils2.createFile(SdkConfig.fontCacheDir);
						DownloadStateHolder downloader = new FontDownloadTask(font, file,
								context, task, executor, fontCache, key,
								threadConfig, this);
						// The entry is stored before start, so the task can later find and remove
						// its key through register.
						downloaders.put(key, downloader);
						downloader.start();
					}
				}
			} else {
				FontLog.error("downloadQ", "download|font|   font  is Null");
				callBak.onFailed(new Exception("font is null"));
			}
		} else {
			FontLog.error("downloadQ", "download|font|   callBak  is Null");
		}
	}
	/**
	 * Reads downloaded fonts from the local cache on the executor and delivers the list through
	 * requestHandler, like an HTTP result.
	 */
	public void getLocalFonts(FontHttpCallback<ArrayList<Font>> callback) {
		FontLog.info(TAG, "getLocalFonts||");
		ResultCallback resultCallback = new ResponseForwarder(requestHandler,
				callback);
		new LocalFontsImpl(fontCache, resultCallback, executor, null,
				threadConfig).onStart();
	}
	/**
	 * Builds progress from the cached per-thread records for the font; it returns null when none
	 * exist.
	 */
	public DownloadInfo getDownloadInfo(Font font) {
		String tag = requireTag(font.getFontId());
		List<ThreadInfo> queryAll = fontCache.getThreadInfosByTag(tag);
		DownloadInfo downloadInfo = null;
		if (!queryAll.isEmpty()) {
			int finished = 0;
			int length = 0;
			for (ThreadInfo fontCacheItem : queryAll) {
				// Sums finished bytes and each range length (end minus start): ranges 0-100 and
				// 100-200 with 50 and 30 finished give finished 80, length 200, progress 40.
				finished += (int) (fontCacheItem.getFinished());
				length += (int) (fontCacheItem.getEnd() - fontCacheItem.getStart());
			}
			// Multiplying by 100L keeps the intermediate product in long range before the
			// division.
			int progress = (int) (finished * 100L / length);
			downloadInfo = new DownloadInfo();
			downloadInfo.setFinished(finished);
			downloadInfo.setLength(length);
			downloadInfo.setProgress(progress);
		}
		return downloadInfo;
	}
	/**
	 * 暂停正在执行的下载任务
	 * 
	 * @param font
	 */
	public void pauseFont(Font font) {
		if (font != null) {
			final String key = requireTag(font.getFontId());
			boolean contains = downloaders.containsKey(key);
			if (contains) {
				DownloadStateHolder downloader = downloaders.get(key);
				FontLog.info("downloadQ",
						"pause|isRunning|" + downloader.toString());
				if (downloader != null) {
					boolean isActive = downloader.isActive();
					FontLog.info("downloadQ", "pause|isRunning|" + isActive);
					if (isActive) {
						downloader.pause();
					}
				}
				downloaders.remove(key);
			}
			// Runs even when the font was not in the map, so a pause call can also resume the
			// first queued download.
			startNext();
		}
	}
	/**
	 * 取消下载任务
	 * 
	 * @param font
	 */
	public void cancelFont(Font font) {
		if (font != null) {
			final String key = requireTag(font.getFontId());
			boolean contains = downloaders.containsKey(key);
			if (contains) {
				DownloadStateHolder downloader = downloaders.get(key);
				if (downloader != null) {
					downloader.cancel();
				}
				downloaders.remove(key);
			}
			startNext();
		}
	}
	/**
	 * Pauses every active download but keeps them in the map, so resumeAll can restart them.
	 */
	public void pauseAll() {
		Collection<DownloadStateHolder> values = downloaders.values();
		for (DownloadStateHolder mDownloader : values) {
			if (mDownloader != null) {
				if (mDownloader.isActive()) {
					mDownloader.pause();
				}
			}
		}
	}
	/**
	 * Starts every inactive downloader in the map, not just the first one as startNext does.
	 */
	public void resumeAll() {
		Collection<DownloadStateHolder> values = downloaders.values();
		for (DownloadStateHolder mDownloader : values) {
			if (mDownloader != null) {
				if (!mDownloader.isActive()) {
					mDownloader.start();
				}
			}
		}
	}

}
