/*
 * Supplies the list of dynamic text animations without waiting on the network: getDynamicAnims
 * returns what the local cache last held, or a fixed default list, and at the same time starts a
 * server request whose reply only fills the cache for a later call. The cache stores the raw
 * response string under one key, and parse turns it into objects both when reading the cache and
 * when checking a fresh reply.
 */
package me.myfont.show.api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import me.myfont.show.ShowApplication;
import me.myfont.show.config.ServerUrls;
import me.myfont.show.model.DynamicAnim;
import me.myfont.show.model.ResultInfo;
import me.myfont.show.net.callback.ServerCallback;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.HttpHelper;

import org.xutils.http.RequestParams;

/**
 * 动效数据管理类
 * 动效列表来自服务器：返回上次取到并缓存的列表，没有时提供默认动效，同时在后台刷新缓存
 */
public class DynamicAnimRepository {

    //**************类 变 量 start***************//
    private static DynamicAnimRepository instance;
    private static final Object LOCK = new Object();
    /**
     * Holds the server's whole response text, not parsed objects; it is parsed again on every
     * read.
     */
    private static final String CACHE_KEY = "dynamic_anims";
    //**************类 变 量 end***************//

    //**************构 造 函 数 start***************//
    private DynamicAnimRepository() {
    }
    //**************构 造 函 数 end***************//

    //**************单 例 start***************//
    public static synchronized DynamicAnimRepository getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DynamicAnimRepository();
                }
            }
        }
        return instance;
    }
    //**************单 例 end***************//

    //*************UI逻辑相关方法定义区 start************//
    /**
     * 动效列表：上次从服务器取到的列表，没有时为默认动效。每次调用都解析出新的对象，所以选中状态
     * 不会带到下一次打开的页面。调用的同时向服务器请求最新列表，存入缓存供下次使用。
     */
    public ArrayList<DynamicAnim> getDynamicAnims() {
        ArrayList<DynamicAnim> anims = null;
        Object cached = CacheManager.getInstance(ShowApplication.getInstance()).get(CACHE_KEY);
        // A null or non-String entry skips parsing and leads to the defaults.
        if (cached instanceof String) {
            anims = parse((String) cached);
        }
        if (anims == null || anims.size() == 0) {
            anims = getDefaultAnims();
        }
        // Started after the list is chosen, so its reply cannot change what this call returns.
        refreshDynamicAnims();
        return anims;
    }

    /**
     * 默认动效：文字渐变、排字机、乱码变文字
     */
    private ArrayList<DynamicAnim> getDefaultAnims() {
        ArrayList<DynamicAnim> anims = new ArrayList<>();
        anims.add(new DynamicAnim("文字渐变", 1));
        anims.add(new DynamicAnim("排字机", 2));
        anims.add(new DynamicAnim("乱码变文字", 3));
        return anims;
    }
    //*************UI逻辑相关方法定义区 end************//

    /**
     * 从服务器获取动效列表，成功且不为空时缓存服务器的应答
     */
    private void refreshDynamicAnims() {
        RequestParams params = new RequestParams(ServerUrls.dynamicAnimUrl);
        HttpHelper.getInstance().post(params, new ServerCallback() {
            @Override
            public void onSucceed(String response) {
                ArrayList<DynamicAnim> anims = parse(response);
                // Only a successful, non-empty list replaces the cache, so a bad reply never
                // erases a good list.
                if (anims != null && anims.size() > 0) {
                    CacheManager.getInstance(ShowApplication.getInstance()).put(CACHE_KEY, response);
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                // 保留已缓存的列表
            }
        });
    }

    private static ArrayList<DynamicAnim> parse(String response) {
        ResultInfo<ArrayList<DynamicAnim>> info = new ResultInfo<>(response,
                new TypeToken<ArrayList<DynamicAnim>>() {
                }.getType());
        // Gives null when the server reports failure; a success may still carry null data, so
        // callers check for both null and empty.
        return info.isSuccess() ? info.getData() : null;
    }
}
