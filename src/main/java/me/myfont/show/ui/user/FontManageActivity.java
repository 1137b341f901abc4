/*
 * A font management screen with two tabs, the user's own fonts and recommended fonts, each a
 * fragment in one shared container that is switched by hiding and showing rather than replacing.
 * The header button's label doubles as the edit-mode flag: while it reads 取消, both fragments are
 * in selection mode and the back control is hidden. Download progress comes from the shared
 * DownloadManager through per-row FontDownloadListener callbacks, which repaint visible list rows
 * and reload the owning fragment when a download ends. A broadcast receiver, live only between
 * onResume and onPause, triggers scrolling, resuming or reloading. Sharing either sends a file
 * directly or opens a popup whose buttons act on the last font passed to shareFont.
 */
package me.myfont.show.ui.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.R;
import me.myfont.show.adapter.NoteFontAdapter2;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ShareHelper;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.net.callback.DownloadProgressCallback;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.view.SharePopup;

/**
 * Screen that owns both font fragments and acts as the hub for their edit mode, downloads and
 * sharing; its inner classes reach back into the fragment fields and editButton directly.
 */
public class FontManageActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView myText;
    private TextView rcText;
    private TextView rcLine;
    private TextView myLine;
    /**
     * Its text is read as state everywhere: 编辑 means normal mode and 取消 means edit mode, so any
     * label change also changes behaviour.
     */
    private TextView editButton;
    private MyFontFragment     myFontFragment;
    private FontManageFragment recommendFontFragment;
    private FontDownloadReceiver downloadReceiver;
    private DownloadManager                   fontManager;
    private RelativeLayout backLayout;
    private SharePopup shareWindow;
    private ShareHelper shareHelper;
    /**
     * Set by shareFont and read later when a share button in the popup is clicked; it stays null
     * until shareFont has run.
     */
    private Font selectedFont;
    
    /**
     * Package-private accessor for the header back control, whose visibility this class toggles
     * with edit mode.
     */
    RelativeLayout getBackLayout() {
        return backLayout;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is built on every resume so that it pairs with the unregisterReceiver
        // call in onPause; registering without that pairing would leak a receiver each time the
        // screen comes back.
        downloadReceiver = new FontDownloadReceiver();
        IntentFilter filter = new IntentFilter("me.myFont.show.fontDownloadReceiver");
        registerReceiver(downloadReceiver, filter);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The receiver is unregistered here, so broadcasts sent while the screen is paused are not
        // delivered to it.
        unregisterReceiver(downloadReceiver);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // On teardown the recommend fragment is handed the download manager so it can drop the
        // download callbacks registered for its rows, which point at this screen's views.
        recommendFontFragment.unbindDownloads(fontManager);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fontmange_main);
        // Both fragments must exist before initViews, because initViews calls updateTabs, which
        // adds them to the container.
        myFontFragment = new MyFontFragment();
        recommendFontFragment = new FontManageFragment();
        initViews();
        fontManager = DownloadManager.getInstance();
    }

    private void switchTab(int tab, boolean firstTime) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The fragments are added only on the first call; later calls only hide and show, since
        // adding them again would stack duplicate instances in the container.
        if (firstTime) {
            transaction.add(R.id.fra_fontmanage_content, myFontFragment)
                    .add(R.id.fra_fontmanage_content, recommendFontFragment);
        }
        if (tab == 0) {
            transaction.hide(recommendFontFragment).show(myFontFragment);
        } else {
            transaction.hide(myFontFragment).show(recommendFontFragment);
        }
        transaction.commit();
        // When a tab is switched in edit mode, both fragments are put back into selection mode: 3
        // if the fragment reports every item selected, 2 otherwise. Outside edit mode both are
        // reset with 1, and the label and back control are put back to normal.
        if (editButton.getText().toString().equals("取消")) {
            backLayout.setVisibility(View.INVISIBLE);
            editButton.setText("取消");
            if (recommendFontFragment.isAllSelected()) {
                recommendFontFragment.setAllItemsSelect(3);
            } else {
                recommendFontFragment.setAllItemsSelect(2);
            }
            if (myFontFragment.isAllSelected()) {
                myFontFragment.applyFontSelect(3);
            } else {
                myFontFragment.applyFontSelect(2);
            }
        } else {
            editButton.setText("编辑");
            backLayout.setVisibility(View.VISIBLE);
            recommendFontFragment.setAllItemsSelect(1);
            myFontFragment.applyFontSelect(1);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode the back key only leaves edit mode and returns true, which consumes the
        // event so the activity stays open; in any other case the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && editButton.getText().toString().equals("取消")) {
            editButton.setText("编辑");
            backLayout.setVisibility(View.VISIBLE);
            recommendFontFragment.setAllItemsSelect(1);
            myFontFragment.applyFontSelect(1);
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    private void initViews() {
        TextView title = (TextView) findViewById(R.id.head_mine_title_rl);
        title.setText("字体管理");
        editButton = (TextView) findViewById(R.id.search_img_bt);
        backLayout = (RelativeLayout) findViewById(R.id.head_mine_back_rl);
        
        LinearLayout myLayout = (LinearLayout) findViewById(R.id.font_manage_my);
        LinearLayout rcLayout = (LinearLayout) findViewById(R.id.font_manage_rc);
        myText = (TextView) findViewById(R.id.font_manage_my_text);
        rcText = (TextView) findViewById(R.id.font_manage_rc_text);
        rcLine = (TextView) findViewById(R.id.font_manage_rc_line);
        myLine = (TextView) findViewById(R.id.font_manage_my_line);

        editButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        rcLayout.setOnClickListener(this);
        
        // The tab comes from the FONT_MANAGE extra and defaults to 0, the user's fonts; any
        // nonzero value opens the recommended tab. Both branches pass firstTime true, so this is
        // the call that adds the fragments.
        int tab = getIntent().getIntExtra("FONT_MANAGE", 0);
        if (tab == 0) {
            updateTabs(tab, true);
        } else {
            updateTabs(tab, true);
        }

        shareHelper = new ShareHelper(this);
        // The popup's root and its four share targets all route into onClick; a tap on the root
        // only dismisses the popup.
        shareWindow = SharePopup.create(this);
        LinearLayout layout = (LinearLayout) shareWindow.findViewById(R.id.share_pop_root);
        layout.setOnClickListener(this);
        layout = (LinearLayout) shareWindow.findViewById(R.id.font_share_wx);
        layout.setOnClickListener(this);
        layout = (LinearLayout) shareWindow.findViewById(R.id.font_share_pengyou);
        layout.setOnClickListener(this);
        layout = (LinearLayout) shareWindow.findViewById(R.id.font_share_qq);
        layout.setOnClickListener(this);
        layout = (LinearLayout) shareWindow.findViewById(R.id.font_share_qzone);
        layout.setOnClickListener(this);

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_mine_back_rl:
                onBackPressed();
                break;
            case R.id.search_img_bt:
                // Entering edit mode hides the back control, switches both fragments to selection
                // mode 2 and logs an analytics event; leaving it resets both with 1 and sends no
                // event.
                if (editButton.getText().toString().equals("编辑")) {
                    backLayout.setVisibility(View.INVISIBLE);
                    editButton.setText("取消");
                    recommendFontFragment.setAllItemsSelect(2);
                    myFontFragment.applyFontSelect(2);
                    HashMap<String, String> contextPager = new HashMap<>();
                    contextPager.put("on_click", "编辑button");
                    MobclickAgent.onEvent(this, "font_manage", contextPager);
                } else {
                    editButton.setText("编辑");
                    backLayout.setVisibility(View.VISIBLE);
                    recommendFontFragment.setAllItemsSelect(1);
                    myFontFragment.applyFontSelect(1);
                }
                break;
            case R.id.font_manage_my:
                updateTabs(0, false);
                break;
            case R.id.font_manage_rc:
                updateTabs(1, false);
                break;
            case R.id.share_pop_root:
                shareWindow.dismiss();
                break;
            // All four share targets log the same analytics event, share selectedFont, then
            // dismiss the popup. The WeChat-style calls pass 0 for the wx target and 1 for the
            // pengyou target.
            case R.id.font_share_wx: {
                HashMap<String, String> contextPager = new HashMap<>();
                contextPager.put("on_click", "字体分享button");
                MobclickAgent.onEvent(this, "font_manage", contextPager);
                shareHelper.shareToWeChat(selectedFont, 0);
                shareWindow.dismiss();
            }
            break;
            case R.id.font_share_pengyou: {
                HashMap<String, String> contextPager = new HashMap<>();
                contextPager.put("on_click", "字体分享button");
                MobclickAgent.onEvent(this, "font_manage", contextPager);
                shareHelper.shareToWeChat(selectedFont, 1);
                shareWindow.dismiss();
            }
            break;

            case R.id.font_share_qq: {
                HashMap<String, String> contextPager = new HashMap<>();
                contextPager.put("on_click", "字体分享button");
                MobclickAgent.onEvent(this, "font_manage", contextPager);
                shareHelper.shareToQQ(selectedFont);
                shareWindow.dismiss();
            }
            break;
            case R.id.font_share_qzone: {
                HashMap<String, String> contextPager = new HashMap<>();
                contextPager.put("on_click", "字体分享button");
                MobclickAgent.onEvent(this, "font_manage", contextPager);
                shareHelper.shareToQzone(selectedFont);
                shareWindow.dismiss();
            }
            break;
        }
    }

    /**
     * Highlights the chosen tab's label and underline, greys out the other tab, then performs the
     * fragment switch.
     */
    private void updateTabs(int tab, boolean firstTime) {
        if (tab == 0) {
            myText.setTextColor(ContextCompat.getColor(this, R.color.red_fd777e));
            rcText.setTextColor(ContextCompat.getColor(this, R.color.gray_919191));
            rcLine.setVisibility(View.INVISIBLE);
            myLine.setVisibility(View.VISIBLE);
        }else {
            rcText.setTextColor(ContextCompat.getColor(this, R.color.red_fd777e));
            myText.setTextColor(ContextCompat.getColor(this, R.color.gray_919191));
            rcLine.setVisibility(View.VISIBLE);
            myLine.setVisibility(View.INVISIBLE);
        }
        switchTab(tab, firstTime);
    }

    public void shareFont(Font font) {

        selectedFont = font;
        // Fonts whose getFrom() returns 3 are shared as a file straight away without the popup;
        // all other fonts open the popup, which later reads selectedFont.
        if(selectedFont.getFrom() == 3) {
            shareHelper.shareFontFile(selectedFont);
        }else {
            shareWindow.show();
        }
    }
    
    /**
     * Reacts to the download broadcast: a flag of 0, which is also used when the extra is absent,
     * scrolls or resumes, and any other flag reloads a fragment's data.
     */
    class FontDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", 0);
            int fontType = intent.getIntExtra("fontType", -1);
            if (flag == 0) {
                // With flag 0, a fontType of 1 scrolls the user's list to the top and 0 resumes
                // the recommended list's downloads; any other fontType, including the default of
                // -1, does nothing.
                if (fontType == 1) {
                    myFontFragment.scrollToTop();
                } else if (fontType == 0) {
                    recommendFontFragment.resumeDownloads();
                }
            } else {
                // With a nonzero flag, only a fontType of 1 reloads the user's fonts; every other
                // value, including a missing extra, reloads the recommended list.
                if (fontType == 1) {
                    myFontFragment.loadMyFonts(2, null, false);
                } else {
                    recommendFontFragment.loadFonts(0, null, false);
                }
            }
        }
    }

    void startDownload(NoteFontItem item, int position, ListView list, NoteFontAdapter2 adapter,
            int tab, List<NoteFontItem> items) {
        // only start a download for a font that is not queued yet
        boolean notInQueue = true;
        // Compares font ids against every queued task, so a font already being downloaded is
        // neither queued again nor given a second callback.
        for (String s : DownloadManager.getDownloadTasks().keySet()) {
            Font font = DownloadManager.getDownloadTasks().get(s).getFont();
            if (font != null && item.getFont() != null) {
                if (font.getFontId().equals(item.getFont().getFontId())) {
                    notInQueue = false;
                }
            }
        }
        if (notInQueue) {
            DownloadManager.getInstance().startDownload(item.getFont(), item.getFont().getFontId(), true);
            // After queueing, the item copies progress and state from the queued entry of its own
            // font, so the row starts from the manager's current values.
            for (String s : DownloadManager.getDownloadTasks().keySet()) {
                Font font = DownloadManager.getDownloadTasks().get(s).getFont();
                NoteFontItem item2 = DownloadManager.getDownloadTasks().get(s);
                for (NoteFontItem item3 : items) {
                    Font font2 = item3.getFont();
                    if (font2 != null && font != null) {
                        if (font.getFontId().equals(font2.getFontId())
                                && font.getFontId().equals(item.getFont().getFontId())) {
                            item.setProgress(item2.getProgress());
                            item.setFontState(item2.getFontState());
                        }
                    }
                }
            }
            // The callback is registered under the font id and keeps the row index, list and
            // adapter so that progress can repaint the matching visible row.
            fontManager.addDownloadCallback(item.getFont().getFontId(), new FontDownloadListener(item,
                    position,
                    list,
                    adapter,
                    tab,
                    items));
        }
    }

    /**
     * Re-attaches progress callbacks after the list has been rebuilt. Each queued task whose map
     * key equals a row's font id copies its progress and state onto that row and gets a new
     * listener tied to that row's current index.
     */
    void resumeDownloads(ListView list, NoteFontAdapter2 adapter, int tab,
            List<NoteFontItem> items) {
        for (String s : DownloadManager.getDownloadTasks().keySet()) {
            Font font = DownloadManager.getDownloadTasks().get(s).getFont();
            NoteFontItem item2 = DownloadManager.getDownloadTasks().get(s);
            for (int i = 0; i < items.size(); i++) {
                Font font2 = items.get(i).getFont();
                if (font2 != null && font != null) {
                    if (s.equals(font2.getFontId())) {
                        items.get(i).setProgress(item2.getProgress());
                        items.get(i).setFontState(item2.getFontState());
                        fontManager.addDownloadCallback(font.getFontId(), new FontDownloadListener(items.get(i),
                                i,
                                list,
                                adapter,
                                tab,
                                items));
                    }
                }
            }
        }
    }

    /**
     * Package-private accessor for the header button, whose label encodes the edit-mode state.
     */
    TextView getEditButton() {
        return editButton;
    }
    /**
     * A per-row download callback that records the item, its index in items and the list views.
     * From these it updates both the data model and, when the row is on screen, its visible
     * progress.
     */
    class FontDownloadListener extends DownloadProgressCallback {
        private Font font;
        private int position;
        private NoteFontItem item;
        private ListView listView;
        private NoteFontAdapter2 adapter;
        private int tab;
        private List<NoteFontItem> items;
        private View vv;
        
        FontDownloadListener(NoteFontItem item, int position, ListView listView,
                NoteFontAdapter2 adapter, int tab, List<NoteFontItem> items) {
            this.position = position;
            this.listView = listView;
            this.adapter = adapter;
            this.items = items;
            this.tab = tab;
            // Clamps an index that is past the end of items to the last one. With an empty list
            // this gives -1, which onProgress guards against.
            if (this.position >= items.size()) {
                this.position = items.size() - 1;
            }
            this.item = item;
            font = item.getFont();
            if (item.type == 0) {
                // The child index is offset by one from the item position: position 5 with first
                // visible position 3 gives child 3. getChildAt returns null when the row is
                // scrolled off, so the repaint is skipped then.
                vv = listView.getChildAt(this.position + 1 - listView.getFirstVisiblePosition());
                Logger.error("aaa","position:"+position+"_"+vv+"_"+item.getFontState());
                if (vv != null) {
                    adapter.updateProgress(vv, item.getProgress(), font, item.getFontState(),
                            item.getFontSelect());
                }
            }
        }
        
        @SuppressLint("SetTextI18n") @Override
        public void onProgress(long downloadBytes, long totalBytes, int percentage) {
            // The clamp is repeated on every update because items may have shrunk since the
            // callback was created.
            if (position >= items.size() ) {
                position = items.size() - 1;
            }
            if (items.size() > 0 && position >= 0) {
                // The percentage is stored on the row at the clamped index, which may differ from
                // item if the list changed, so the model keeps moving even when nothing is drawn.
                items.get(position).setProgress(percentage);
                vv = listView.getChildAt(this.position + 1 - listView.getFirstVisiblePosition());
                if (vv != null && item.type == 0) {
                    // The view is repainted only for items of type 0 in state 3, and only outside
                    // edit mode, so progress drawing does not overwrite the selection controls.
                    if (item.getFontState() == 3) {
                        if (editButton.getText().toString().equals("编辑")) {
                            Logger.error("aaa","进度"+percentage);
                            adapter.updateProgress(vv, percentage, font, item.getFontState(),
                                    item.getFontSelect());
                        }
                    }
                }
            }
        }
        
        @Override
        public void onCompleted() {
            Logger.error("aaa","onCompleted");
            // On completion the fragment that started the download reloads its data: tab 0 reloads
            // the user's fonts with mode 2, and any other tab reloads the recommended list from 0.
            if (tab == 0) {
                myFontFragment.loadMyFonts(2, null, false);
            } else {
                recommendFontFragment.loadFonts(0, null, false);
            }
        }
        @Override
        public void onFailed(final Exception ex) {
            Logger.error("aaa","onFailed");
            // Failure triggers the same reload as completion so the row leaves its in-progress
            // display, then shows a toast with the font name and prints the stack trace.
            if (tab == 0) {
                myFontFragment.loadMyFonts(2, null, false);
            } else {
                recommendFontFragment.loadFonts(0, null, false);
            }
            ToastUtils.show(FontManageActivity.this, font.getFontName() + "下载失败");
            ex.printStackTrace();
        }
    }
}
