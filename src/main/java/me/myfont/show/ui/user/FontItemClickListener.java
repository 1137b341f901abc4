/*
 * Handles taps on rows of the font management list, after the parent class's 200 ms debounce. Edit
 * mode is detected by the activity's edit button reading "取消". In edit mode a tap toggles the
 * row's selection and keeps the fragment's select-all icon and flag in step. Outside edit mode, a
 * tap on a local font makes it the fragment's selected font and highlights it. A tap on a remote
 * font starts a download or, off Wi-Fi, may ask first. It reads and writes the fragment's
 * package-private state directly.
 */
package me.myfont.show.ui.user;

import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.R;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.util.ToastUtils;

class FontItemClickListener extends FontManageFragment.DebouncedItemClickListener {
    final FontManageFragment fragment;

    FontItemClickListener(FontManageFragment fragment) {
        // DebouncedItemClickListener is an inner class of the fragment, so this qualified super
        // call is needed to bind it to that fragment instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.fontItems.size() > 0) {
            // Click positions are one ahead of list indexes, e.g. position 3 is fontItems.get(2).
            NoteFontItem fontItem = fragment.fontItems.get(position - 1);
            final FontManageActivity fontManageActivity = (FontManageActivity) fragment.getActivity();

            if (fontItem.type == 0) {
                Font font = fontItem.getFont();
                if (fontManageActivity.getEditButton().getText().toString().equals("取消")) {
                    if (fontItem.getFontSelect() == 2) {
                        fontItem.setFontSelect(3);
                    } else {
                        fontItem.setFontSelect(2);
                    }
                    fragment.adapter.notifyDataSetInvalidated();

                    // fis stays true only if no row is still at 2, i.e. every row is selected; the
                    // icon and allSelected then switch to the all-selected state.
                    boolean fis = true;
                    for (NoteFontItem fontItem2 : fragment.fontItems) {
                        if (fontItem2.getFontSelect() == 2) {
                            fis = false;
                        }
                    }
                    if (fis) {
                        fragment.selectAllView.setImageResource(R.mipmap.font_manage_s2);
                        fragment.allSelected = true;
                    } else {
                        fragment.selectAllView.setImageResource(R.mipmap.font_manage_s1);
                        fragment.allSelected = false;
                    }
                } else if (font.isLocal()) {
                    fragment.selectedFont = fontItem.getFont();
                    fragment.adapter.setSelectedPosition(position - 1);
                    fragment.adapter.notifyDataSetInvalidated();
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("on_click", "下载button");
                    if (fragment.getActivity() != null) {
                        MobclickAgent.onEvent(fragment.getActivity(), "list_of_fonts", map);
                    }
                    // Wi-Fi always downloads. Other networks download only once the stored 4G flag
                    // is set; otherwise the warning dialog asks, and FontDownloadCallback2 sets
                    // the flag on confirm. With no network a toast is shown.
                    boolean onlyMobile = fragment.showConfig.isNeed4GDownload();
                    if (fragment.systemInfo.isWifiConnected()) {
                        fontManageActivity.startDownload(fragment.fontItems.get(position - 1), position - 1, fragment.listView, fragment.adapter, 1, fragment.fontItems);
                    } else if (fragment.systemInfo.isNetworkAvailable(false) && onlyMobile) {
                        fontManageActivity.startDownload(fragment.fontItems.get(position - 1), position - 1, fragment.listView, fragment.adapter, 1, fragment.fontItems);
                    } else if (fragment.systemInfo.isNetworkAvailable(false)) {
                        fragment.fontStore.showBackWarnDialog(fragment.getActivity(), new FontDownloadCallback2(this, fontManageActivity, position));
                    } else if (fragment.getActivity() != null) {
                        ToastUtils.show(fragment.getActivity(), "网络不给力啊");
                    }
                }
            }
        }
    }
}
