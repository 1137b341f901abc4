// Stand-in for Umeng share's ShareContent (not served): a plain holder for what is shared.
package com.umeng.socialize;

import com.umeng.socialize.media.UMImage;

public class ShareContent {

    public String mTitle;
    public String mText;
    public String mTargetUrl;
    public UMImage mMedia;
}
