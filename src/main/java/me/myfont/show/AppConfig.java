/*
 * Compile-time build constants; IS_DEBUG is read by ShowApplication to switch SDK debug logging
 * and activity-duration tracking on or off.
 */
package me.myfont.show;

public final class AppConfig {

    public static final String PACKAGE_NAME = "me.myfont.show";
    public static final boolean IS_DEBUG = false;
    public static final boolean IS_TEST = false;
    public static final String VERSION_NAME = "1.7.0";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 8;
    public static final String CHANNEL = "ali_uc";
}
