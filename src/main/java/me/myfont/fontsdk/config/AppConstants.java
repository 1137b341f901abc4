package me.myfont.fontsdk.config;

/**
 * 应用常量配置类。
 *
 * <p>存放网络和调试相关的常量定义。</p>
 */
public class AppConstants {

    /**
     * HTTP 网络配置常量。
     */
    public static final class Http {

        /** 连接超时时间（毫秒） */
        public static final int TIMEOUT_CONNECT = 10000;

        /** 读取超时时间（毫秒） */
        public static final int TIMEOUT_READ = 10000;

        /** GET 请求方法 */
        public static final String METHOD_GET = "GET";
    }

    /**
     * 调试配置常量。
     */
    public static final class Debug {

        /** 调试模式开关 */
        public static final boolean ENABLED = false;
    }
}
