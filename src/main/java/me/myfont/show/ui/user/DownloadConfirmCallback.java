/*
 * Runs when the user confirms the warning shown before a download on a non-Wi-Fi network. It
 * records that choice, logs an analytics event and starts downloading the tapped font.
 */
package me.myfont.show.ui.user;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.myfont.show.ui.store.FontStore;

class DownloadConfirmCallback implements FontStore.ConfirmCallback {
    final MyFontItemClickHandler handler;
    final FontManageActivity activity;
    final int position;

    DownloadConfirmCallback(MyFontItemClickHandler handler, FontManageActivity activity, int position) {
        this.handler = handler;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onConfirm() {
        // Setting the flag lets later taps on a mobile network download at once instead of showing
        // the dialog again.
        handler.fragment.downloadQuota.setNeed4GDownload(true);
        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("on_click", "单个字体下载button");
        MobclickAgent.onEvent(handler.fragment.getActivity(), "font_manage", map1);
        activity.startDownload(handler.fragment.items.get(position-1), position - 1, handler.fragment.listView, handler.fragment.adapter, 0, handler.fragment.items);
    }
}
