// Stand-in for Alibaba feedback's IWxCallback (not served): receives the answer of a feedback query.
package com.alibaba.sdk.android.feedback.util;

public interface IWxCallback {

    void onSuccess(Object... results);

    void onError(int code, String info);

    void onProgress(int progress);
}
