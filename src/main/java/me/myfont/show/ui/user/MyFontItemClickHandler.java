/*
 * Handles debounced taps on rows of the font list. In edit mode a tap toggles the row's selection
 * and keeps the select-all icon in step. Otherwise a tap on a downloaded font picks it for
 * sharing, and a tap on a font not yet downloaded either starts the download or asks first,
 * depending on the network and the saved mobile-download flag.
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

class MyFontItemClickHandler extends MyFontFragment.DebouncedItemClickListener {
    final MyFontFragment fragment;

    MyFontItemClickHandler(MyFontFragment fragment) {
        // The parent is an inner class of MyFontFragment, so its constructor has to be called on
        // the fragment instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onDebouncedItemClick(AdapterView<?> parent, View view,
                                     int position, long id) {
        if (fragment.items.size() > 0) {
            // The code maps the click position to an index one lower, so position 1 reads
            // items[0].
            NoteFontItem item = fragment.items.get(position - 1);

            FontManageActivity activity = (FontManageActivity) fragment.getActivity();
            if (item.type == 0) {
                Font font = item.getFont();
                // A button reading "取消" means edit mode, where taps change selection instead of
                // picking or downloading a font.
                if (activity.getEditButton().getText().toString().equals("取消")) {
                    if (item.getFontSelect() == 2)   {
                        item.setFontSelect(3);
                    } else {
                        item.setFontSelect(2);
                    }
                    fragment.adapter.notifyDataSetInvalidated();

                    // Select-all turns on only when no row is in state 2; rows in state 1 count as
                    // selected here.
                    boolean allSelected = true;
                    for (NoteFontItem item1 : fragment.items) {
                        if (item1.getFontSelect() == 2) {
                            allSelected = false;
                        }
                    }
                    if (allSelected) {
                        fragment.selectAllIcon.setImageResource(R.mipmap.font_manage_s2);
                        fragment.allSelected = true;
                    } else {
                        fragment.selectAllIcon.setImageResource(R.mipmap.font_manage_s1);
                        fragment.allSelected = false;
                    }
                } else {
                    if (font.isLocal()) {
                        fragment.selectedFont = item.getFont();
                        // The adapter highlights the row by its index in items, not by the click
                        // position.
                        fragment.adapter.setSelectedPosition(position - 1);
                        fragment.adapter.notifyDataSetInvalidated();
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("on_click", "下载button");
                        if (fragment.getActivity() != null) {
                            MobclickAgent.onEvent(fragment.getActivity(), "list_of_fonts", map);
                        }
                        // On Wi-Fi the download always starts. On another connection it starts
                        // only when the saved flag allows it; otherwise a warning dialog appears,
                        // and its confirm callback sets the flag and downloads. With no connection
                        // only a toast is shown.
                        boolean need4G = fragment.downloadQuota.isNeed4GDownload();
                        if (fragment.networkChecker.isWifiConnected())    {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("on_click", "单个字体下载button");
                            MobclickAgent.onEvent(fragment.getActivity(), "font_manage", map1);
                            activity.startDownload(fragment.items.get(position-1), position - 1, fragment.listView, fragment.adapter, 0, fragment.items);
                        } else if (fragment.networkChecker.isNetworkAvailable(false) && need4G)   {
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("on_click", "单个字体下载button");
                            MobclickAgent.onEvent(fragment.getActivity(), "font_manage", map1);
                            activity.startDownload(fragment.items.get(position-1), position - 1, fragment.listView, fragment.adapter, 0, fragment.items);
                        } else if (fragment.networkChecker.isNetworkAvailable(false)) {
                            fragment.fontStore.showBackWarnDialog(fragment.getActivity(),
                                    new DownloadConfirmCallback(this, activity, position));
                        } else if (fragment.getActivity() != null) {
                            ToastUtils.show(fragment.getActivity(), "网络不给力啊");
                        }
                    }
                }
            }

        }

    }
}
