package me.myfont.show.api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import me.myfont.show.config.ServerUrls;
import me.myfont.show.model.NotepaperBg;
import me.myfont.show.model.ResultInfo;
import me.myfont.show.net.callback.ServerCallback;
import me.myfont.show.util.HttpHelper;

import org.xutils.http.RequestParams;

/**
 * 便签数据管理类
 * 获取便签背景列表（分页）
 */
public class NotepaperRepository {

    //**************类 变 量 start***************//
    private static NotepaperRepository instance;
    private static final Object LOCK = new Object();
    //**************类 变 量 end***************//

    //**************构 造 函 数 start***************//
    private NotepaperRepository() {
    }
    //**************构 造 函 数 end***************//

    //**************单 例 start***************//
    public static synchronized NotepaperRepository getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NotepaperRepository();
                }
            }
        }
        return instance;
    }
    //**************单 例 end***************//

    //**************回 调 接 口 start***************//
    public interface NotepaperCallback {
        void onSuccess(ArrayList<NotepaperBg> list);

        void onFailure(String msg);
    }
    //**************回 调 接 口 end***************//

    //*************UI逻辑相关方法定义区 start************//

    /**
     * Loads one page of notepaper backgrounds (pages start at 1). An empty page is a success
     * with an empty list.
     */
    public void loadNotepaperBackgrounds(int pageIndex, final NotepaperCallback callback) {
        RequestParams params = new RequestParams(ServerUrls.notepaperBgUrl);
        // Only the page index is sent, under the name pageIndex; the server decides the page size.
        params.addParameter("pageIndex", pageIndex);
        HttpHelper.getInstance().post(params, new ServerCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<ArrayList<NotepaperBg>> info = new ResultInfo<>(response,
                        new TypeToken<ArrayList<NotepaperBg>>() {
                        }.getType());
                // A success with no data marks the end of the pages, not a failure.
                if (info.isSuccess()) {
                    ArrayList<NotepaperBg> bgs = info.getData();
                    callback.onSuccess(bgs != null ? bgs : new ArrayList<NotepaperBg>());
                } else {
                    callback.onFailure(info.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                // Network failures and server rejections both reach onFailure; only the message
                // tells them apart.
                callback.onFailure(errorMsg);
            }
        });
    }
    //*************UI逻辑相关方法定义区 end************//
}
