/*
 * Confirm callback for the mobile-network warning dialog. On confirm, it turns on the stored flag
 * that lets downloads run off Wi-Fi. It then starts downloading the clicked font, using list index
 * position - 1.
 */
package me.myfont.show.ui.user;

import me.myfont.show.model.NoteFontItem;
import me.myfont.show.ui.store.FontStore;

class FontDownloadCallback2 implements FontStore.ConfirmCallback {
    final FontItemClickListener listener;

    final FontManageActivity activity;

    final int position;

    FontDownloadCallback2(FontItemClickListener listener, FontManageActivity activity, int position) {
        this.listener = listener;
        this.activity = activity;
        this.position = position;

    }

    @Override
    public void onConfirm() {
        listener.fragment.showConfig.setNeed4GDownload(true);
        this.activity.startDownload(listener.fragment.fontItems.get(position - 1), position - 1, listener.fragment.listView, listener.fragment.adapter, 1, listener.fragment.fontItems);
    }
}
