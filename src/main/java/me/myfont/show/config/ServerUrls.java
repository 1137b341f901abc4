/*
 * Holds the app server's API addresses as static strings, all derived from one base address. The
 * static block sets them once when the class is first used, and setBaseUrl rebuilds every field
 * whenever the base changes, so code must read a field at request time to get the current address.
 */
package me.myfont.show.config;

/**
 * Addresses of the app's own server API. The base address is a setting: the system property
 * show.baseUrl when present, else the first host of R.array.host (this machine); the user centre's
 * host choice changes it through setBaseUrl.
 */
public class ServerUrls {

    /**
     * Set by setBaseUrl along with the derived fields.
     */
    private static String baseUrl;

    public static String mainMenuUrl;
    public static String splashAdUrl;
    public static String homePageImageUrl;

    public static String enrollUserUrl;
    public static String queryMobileLoginUrl;
    public static String updatePasswordUrl;
    public static String changeNickUrl;
    public static String changePictureUrl;
    public static String changeMobileUrl;
    public static String addMobileBindingUrl;
    public static String getLabelUrl;
    public static String manageUserLabelUrl;

    public static String wallpaperGroupUrl;
    public static String wallpaperUrl;
    public static String notepaperBgUrl;
    public static String uploadPictureUrl;
    public static String expressionPendantUrl;
    public static String dynamicAnimUrl;
    public static String appAdUrl;

    static {
        // The show.baseUrl system property wins when set; otherwise the built-in default base is
        // used.
        setBaseUrl(System.getProperty("show.baseUrl", "http://127.0.0.1:8780"));
    }


    public static void setBaseUrl(String url) {
        baseUrl = url;
        // Each address is base + "/show" + its path; for base B, mainMenuUrl becomes
        // B/show/menu/list. No slash is trimmed, so a base ending in "/" gives "//show".
        String api = url + "/show";
        mainMenuUrl = api + "/menu/list";
        splashAdUrl = api + "/ad/splash";
        homePageImageUrl = api + "/home/images";

        enrollUserUrl = api + "/user/enroll";
        queryMobileLoginUrl = api + "/user/login";
        updatePasswordUrl = api + "/user/password";
        changeNickUrl = api + "/user/nick";
        changePictureUrl = api + "/user/picture";
        changeMobileUrl = api + "/user/mobile/change";
        addMobileBindingUrl = api + "/user/mobile/bind";
        getLabelUrl = api + "/label/list";
        manageUserLabelUrl = api + "/label/manage";

        wallpaperGroupUrl = api + "/wallpaper/groups";
        wallpaperUrl = api + "/wallpaper/list";
        notepaperBgUrl = api + "/notepaper/backgrounds";
        uploadPictureUrl = api + "/picture/upload";
        expressionPendantUrl = api + "/expression/pendants";
        dynamicAnimUrl = api + "/dynamic/anims";
        appAdUrl = api + "/ad/apps";
    }
}
