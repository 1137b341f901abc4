/*
 * Hard-coded Android resource IDs grouped by type, in the 0xPPTTEEEE form where 0x7f is the app
 * package, TT the type and EEEE the entry; they must equal what aapt assigns in the build, or a
 * lookup returns another resource or fails.
 */
package com.galvovex.res;

public final class AppResources {

    public final static class  Layout2{
        public final static int activity_list = 0x7f04002c;
        public final static int item_list= 0x7f040073;
    }

    public final static class  Dimen{
        public static final int activity_horizontal_margin=0x7f0a0016;
        public static final int activity_vertical_margin=0x7f0a0050;
    }

    public final static class  Drawable2 {

        public static final int b = 0x7f03000e;
        public static final int b2 = 0x7f03000f;
        public static final int b3 = 0x7f030010;
        public static final int b4 = 0x7f030011;

        public static final int bubble = 0x7f030019;

        public static final int ic_launcher = 0x7f0300da;
    }
    public final static class Id{
        public static final int imgs = 0x7f0e02be;
        public static final int list = 0x7f0e0283;
        public static final int text = 0x7f0e02bd;
    }
    /**
     * Inside AppResources the plain name String means this nested class, so java.lang.String must
     * be written in full here.
     */
    public final static  class  String {

	public static final int app_name = 0x7f0800bd;
    }
    public final static class  Style {

        public static final int AppTheme=0x7f0b00a4;
    }
    public final static class  Selector {

        public static final int selector_btn_bg= 0x7f0200da;
    }
    public static final class Color2{
        public final static int colorAccent=0x7f0d002c;
        public final static int colorPrimary=0x7f0d002d;
        public final static int colorPrimaryDark=0x7f0d002e;
    }
}
