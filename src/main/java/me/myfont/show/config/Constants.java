package me.myfont.show.config;

/**
 * Login state the user centre keeps, and the channel the app reports to analytics.
 */
public class Constants {

    /** 当前是否已登录 */
    public static boolean isLogin = false;

    /** 渠道号 */
    public static final int CHANEL = 1;
}
