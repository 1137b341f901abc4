// Stand-in for GalleryFinal's GalleryFinal (not served): keeps the core and function configs and
// checks an open request; the host screen shows the photos itself, so no picker screen is started.
package cn.finalteam.galleryfinal;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    private static CoreConfig coreConfig;
    private static FunctionConfig functionConfig;

    public static void init(CoreConfig config) {
        coreConfig = config;
        functionConfig = config.getFunctionConfig();
    }

    public static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    public static FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    /**
     * Makes the given config the current one for a one-photo pick; a missing image loader or
     * config is reported through the callback's failure method.
     */
    public static void openGallerySingle(int requestCode, FunctionConfig config,
                                         OnHanlderResultCallback callback) {
        if (coreConfig == null || coreConfig.getImageLoader() == null) {
            fail(callback, requestCode, "GalleryFinal is not initialised with an ImageLoader");
            return;
        }
        if (config == null) {
            fail(callback, requestCode, "FunctionConfig is null");
            return;
        }
        // This stub only stores the config and never calls onHanlderSuccess; the library's
        // openGallerySingle opens its picker screen.
        functionConfig = config;
    }

    private static void fail(OnHanlderResultCallback callback, int requestCode, String message) {
        if (callback != null) {
            callback.onHanlderFailure(requestCode, message);
        }
    }

    public interface OnHanlderResultCallback {

        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
