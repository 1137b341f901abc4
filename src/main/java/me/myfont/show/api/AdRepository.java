/*
 * Fetches the splash-screen ad and the discover-page app list from the app's server through
 * HttpHelper and hands each outcome to a caller-supplied callback. Each load builds a
 * RequestParams from a ServerUrls address, posts it, parses the reply into a ResultInfo, and calls
 * one of the callback's two methods for each reply or transport failure. The repository keeps no
 * data between calls; getInstance only shares one object.
 */
package me.myfont.show.api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import me.myfont.show.config.ServerUrls;
import me.myfont.show.model.AdInfo;
import me.myfont.show.model.AppAd;
import me.myfont.show.model.ResultInfo;
import me.myfont.show.net.callback.ServerCallback;
import me.myfont.show.util.HttpHelper;

import org.xutils.http.RequestParams;

/**
 * 广告数据管理类
 * 获取闪屏广告、发现页的应用列表
 */
public class AdRepository {

    //**************类 变 量 start***************//
    private static AdRepository instance;
    private static final Object LOCK = new Object();
    //**************类 变 量 end***************//

    //**************构 造 函 数 start***************//
    private AdRepository() {
    }
    //**************构 造 函 数 end***************//

    //**************单 例 start***************//
    public static synchronized AdRepository getInstance() {
        // Created lazily on the first call; every later call returns that same object.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AdRepository();
                }
            }
        }
        return instance;
    }
    //**************单 例 end***************//

    //**************回 调 接 口 start***************//
    public interface SplashAdCallback {
        void onSplashAdLoaded(AdInfo adInfo);

        void onError(String error);
    }

    /**
     * onAppAdsLoaded gets the whole list at once; there are no pages.
     */
    public interface AppAdCallback {
        void onAppAdsLoaded(ArrayList<AppAd> appAds);

        void onError(String message);
    }
    //**************回 调 接 口 end***************//

    //*************UI逻辑相关方法定义区 start************//
    /**
     * 获取闪屏广告；没有广告时回调 onError
     */
    public void loadSplashAd(final SplashAdCallback callback) {
        RequestParams params = new RequestParams(ServerUrls.splashAdUrl);
        HttpHelper.getInstance().post(params, new ServerCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<AdInfo> info = new ResultInfo<>(response, AdInfo.class);
                AdInfo adInfo = info.getData();
                // All three checks must pass: a success reply whose data has no splash URL still
                // goes to onError, with the server's message.
                if (info.isSuccess() && adInfo != null && adInfo.getSplashUrl() != null) {
                    callback.onSplashAdLoaded(adInfo);
                } else {
                    callback.onError(info.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                // Transport failures pass the HTTP layer's message; failedType is not forwarded.
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * 获取发现页的应用列表（整表，不分页）；通信失败或操作失败时回调 onError
     */
    public void loadAppAds(final AppAdCallback callback) {
        RequestParams params = new RequestParams(ServerUrls.appAdUrl);
        HttpHelper.getInstance().post(params, new ServerCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<ArrayList<AppAd>> info = new ResultInfo<>(response,
                        new TypeToken<ArrayList<AppAd>>(){}.getType());
                // A reply with no result status has no server message, so the raw response text
                // becomes the error instead.
                if (info.getResultStatus() != null && info.isSuccess()) {
                    ArrayList<AppAd> appAds = info.getData();
                    // A successful reply without data gives an empty list, so onAppAdsLoaded never
                    // receives null.
                    callback.onAppAdsLoaded(appAds != null ? appAds : new ArrayList<AppAd>());
                } else {
                    callback.onError(info.getResultStatus() != null ? info.getMessage() : response);
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                callback.onError(errorMsg);
            }
        });
    }
    //*************UI逻辑相关方法定义区 end************//
}
