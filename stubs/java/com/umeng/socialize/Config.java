// Stand-in for Umeng share's Config (not served): global switches of the share library.
package com.umeng.socialize;

public class Config {

    /** Whether the library would show its own toast tips; nothing here shows any. */
    public static boolean IsToastTip = true;
}
