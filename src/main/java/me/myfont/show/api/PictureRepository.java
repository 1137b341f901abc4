package me.myfont.show.api;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

import me.myfont.show.config.ServerUrls;
import me.myfont.show.model.HomePageImage;
import me.myfont.show.model.ResultInfo;
import me.myfont.show.model.UploadPicture;
import me.myfont.show.net.callback.ServerCallback;
import me.myfont.show.util.HttpHelper;

import org.xutils.http.RequestParams;

/**
 * 图片数据管理类
 * 获取首页背景图，上传图片
 */
public class PictureRepository {

    //**************类 变 量 start***************//
    private static PictureRepository instance;
    private static final Object LOCK = new Object();
    //**************类 变 量 end***************//

    //**************构 造 函 数 start***************//
    private PictureRepository() {
    }
    //**************构 造 函 数 end***************//

    //**************单 例 start***************//
    public static synchronized PictureRepository getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PictureRepository();
                }
            }
        }
        return instance;
    }
    //**************单 例 end***************//

    //**************回 调 接 口 start***************//
    public interface HomeImageCallback {
        void onSuccess(ArrayList<HomePageImage> images);

        void onError(String error);
    }

    public interface UploadCallback {
        /**
         * picture is the server's record of the stored file; it may be null when the server
         * answered success without one.
         */
        void onUploadSucceeded(UploadPicture picture);

        void onError(String error);
    }
    //**************回 调 接 口 end***************//

    //*************UI逻辑相关方法定义区 start************//
    public void loadHomePageImages(final HomeImageCallback callback) {
        // No parameters; the address alone selects the home page images.
        RequestParams params = new RequestParams(ServerUrls.homePageImageUrl);
        HttpHelper.getInstance().post(params, new ServerCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<ArrayList<HomePageImage>> info = new ResultInfo<>(response,
                        new TypeToken<ArrayList<HomePageImage>>() {
                        }.getType());
                // A success with no data is reported through onError with the server's message.
                if (info.isSuccess() && info.getData() != null) {
                    callback.onSuccess(info.getData());
                } else {
                    callback.onError(info.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * Sends the file at filePath as a multipart part "picFile"; the server stores it and answers
     * with the addresses it serves the picture and its thumbnail from.
     */
    public void uploadPicture(String filePath, final UploadCallback callback) {
        RequestParams params = new RequestParams(ServerUrls.uploadPictureUrl);
        // Multipart is needed to send the file as a request body part.
        params.setMultipart(true);
        // The part name has to match the field the server reads.
        params.addBodyParameter("picFile", new File(filePath));
        HttpHelper.getInstance().post(params, new ServerCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<UploadPicture> info = new ResultInfo<>(response, UploadPicture.class);
                // Data is not checked, so onUploadSucceeded can receive null, as its contract
                // states.
                if (info.isSuccess()) {
                    callback.onUploadSucceeded(info.getData());
                } else {
                    callback.onError(info.getMessage());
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
