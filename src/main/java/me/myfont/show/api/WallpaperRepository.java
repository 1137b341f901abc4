/*
 * Fetches wallpaper groups and the wallpapers of one group from the server. Each request is posted
 * through HttpHelper, and the reply is parsed into a typed list with ResultInfo and a Gson
 * TypeToken. The list is sorted ascending by its sort field before it reaches the caller's
 * callback. Like UserRepository, it is a lazily created singleton.
 */
package me.myfont.show.api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.myfont.show.config.ServerUrls;
import me.myfont.show.model.ResultInfo;
import me.myfont.show.model.Wallpaper;
import me.myfont.show.model.WallpaperGroup;
import me.myfont.show.net.callback.ServerCallback;
import me.myfont.show.util.HttpHelper;

import org.xutils.http.RequestParams;

/**
 * 墙纸数据管理类
 * 统一管理墙纸组、墙纸的获取、保存、修改等操作
 */
public class WallpaperRepository {

    //**************类 变 量 start***************//
    private static WallpaperRepository instance;
    /**
     * Monitor for the inner null check, which runs while the synchronized getInstance already
     * holds the class lock.
     */
    private static final Object LOCK = new Object();
    //**************类 变 量 end***************//

    //**************构 造 函 数 start***************//
    private WallpaperRepository(){}
    //**************构 造 函 数 end***************//

    //**************单 例 start***************//
    public static synchronized WallpaperRepository getInstance(){
        if(instance == null){
            synchronized(LOCK){
                if(instance == null){
                    instance = new WallpaperRepository();
                }
            }
        }
        return instance;
    }
    //**************单 例 end***************//

    //**************回 调 接 口 start***************//
    public interface WallpaperGroupCallback{
        void onSuccess(ArrayList<WallpaperGroup> groups);
        void onFailure(String errorMsg);
    }

    public interface WallpaperCallback{
        void onSuccess(ArrayList<Wallpaper> wallpapers);
        void onFailure(String errorMsg);
    }
    //**************回 调 接 口 end***************//

    //*************UI逻辑相关方法定义区 start************//
    public void loadWallpaperGroups(final WallpaperGroupCallback callback) {
        // The group list is requested with no parameters.
        RequestParams params = new RequestParams(ServerUrls.wallpaperGroupUrl);
        HttpHelper.getInstance().post(params, new ServerCallback() {
            @Override
            public void onSucceed(String response) {
                // 请求成功，解析数据
                ResultInfo<ArrayList<WallpaperGroup>> info = new ResultInfo<>(response,
                        new TypeToken<ArrayList<WallpaperGroup>>(){}.getType());

                if(info.isSuccess()){
                    ArrayList<WallpaperGroup> groups = info.getData();
                    // A null or empty group list counts as a failure with the server's message,
                    // whereas loadWallpapers accepts an empty list.
                    if(groups != null && groups.size() > 0){
                        //排序
                        Collections.sort(groups, new Comparator<WallpaperGroup>() {
                            @Override
                            public int compare(WallpaperGroup g1, WallpaperGroup g2) {
                                // A negative result puts g1 first, so smaller sort values come
                                // first. For example, values 5 and 2 give 3, which places g2 ahead
                                // of g1.
                                int sortDiff = g1.getWpGroupSort() - g2.getWpGroupSort();
                                return sortDiff;
                            }
                        });
                        callback.onSuccess(groups);
                    } else {
                        // 通信成功，操作失败
                        callback.onFailure(info.getMessage());
                    }
                } else {
                    // 通信失败
                    callback.onFailure(info.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                // Transport failures pass HttpHelper's message through unchanged.
                callback.onFailure(errorMsg);
            }
        });
    }

    public void loadWallpapers(String groupId, final WallpaperCallback callback) {
        RequestParams params = new RequestParams(ServerUrls.wallpaperUrl);
        // Selects which group's wallpapers the server returns.
        params.addParameter("wpGroupId", groupId);
        HttpHelper.getInstance().post(params, new ServerCallback() {
            @Override
            public void onSucceed(String response) {
                // 请求成功
                ResultInfo<ArrayList<Wallpaper>> info = new ResultInfo<ArrayList<Wallpaper>>(response,
                        new TypeToken<ArrayList<Wallpaper>>(){}.getType());

                if(info.isSuccess()){
                    // 通信成功
                    ArrayList<Wallpaper> wallpapers = info.getData();
                    // Only null data counts as failure. An empty list skips the sort and is still
                    // delivered through onSuccess.
                    if(wallpapers != null){
                        if(wallpapers.size() > 0){
                            //排序
                            Collections.sort(wallpapers, new Comparator<Wallpaper>() {
                                @Override
                                public int compare(Wallpaper w1, Wallpaper w2) {
                                    // Ascending by getWpSort. For example, sort values 4, 1 and 3
                                    // come out in the order 1, 3, 4.
                                    return w1.getWpSort() - w2.getWpSort();
                                }
                            });
                        }

                        callback.onSuccess(wallpapers);
                    } else {
                        // 通信成功，操作失败
                        callback.onFailure(info.getMessage());
                    }
                } else {
                    // 通信失败
                    callback.onFailure(info.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                // Same pass-through of the transport error as in loadWallpaperGroups.
                callback.onFailure(errorMsg);
            }
        });
    }

    //*************UI逻辑相关方法定义区 end************//

}
