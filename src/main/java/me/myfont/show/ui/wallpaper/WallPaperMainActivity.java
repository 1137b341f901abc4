/*
 * Shows the wallpaper groups as a horizontally scrolling card list with a tab indicator and the
 * centered group's name, and opens WallPaperMakeActivity for a chosen group. On the first resume a
 * background thread waits 1.5 s and then messages the main-thread handler, which fades out the
 * flag image, reveals the content and calls loadGroups. loadGroups fetches groups from
 * WallpaperRepository and caches them when the network is up, or falls back to the cached list.
 * showGroups then installs the adapter, the SpeedScroller and the scroll listener. Every position
 * read from the scroller is reduced modulo the group count, and settleRunnable updates the
 * indicator and name once scrolling stops.
 */
package me.myfont.show.ui.wallpaper;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.adapter.WallpaperGroupAdapter;
import me.myfont.show.api.WallpaperRepository;
import me.myfont.show.model.WallpaperGroup;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.view.MyTopIndicator;
import me.myfont.show.view.speedrecyclerview.SpeedScroller;

public class WallPaperMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cache key for the last successful group list, read back when the device is offline or the
     * repository reports a failure.
     */
    private static final String WALLPAPER_GROUP_KEY = "WallpaperGroup";
    private ImageView flagBgImage;
    private View contentView;
    /**
     * Replaced as a whole by showGroups; the click handlers and settle updates divide the scroller
     * position by its size.
     */
    private ArrayList<WallpaperGroup> groups = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Created by initSpeedScroller each time showGroups runs; its current item is a raw adapter
     * position that callers reduce modulo the group count.
     */
    private SpeedScroller speedScroller = null;
    private MyTopIndicator indicator;
    private ProgressDialog progressDialog;
    private ImageView errorImage;
    private View contentListView;
    private ImageView blurImage;
    private Handler handler;
    /**
     * Counts resumes that launched the delayed start thread; only the value 0 launches it, so
     * later resumes do not reload.
     */
    private int startCount = 0;
    private CacheManager groupCache;
    private Runnable pendingRunnable;
    private SystemInfo networkHelper;
    private int selectedIndex = -1;
    private TextView groupNameText;
    /**
     * Set in onDestroy so that a delayed start message arriving after the activity is gone does
     * nothing.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this comes
        // before super.onCreate and before setContentView in initViews.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setTintSuppressed(true);
        super.onCreate(savedInstanceState);
        // Created on the main thread, so the message from the background thread in onResume is
        // handled where views may be touched. The message code is not checked, so any message runs
        // the start sequence.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                // Once the start delay ends, the status bar takes the primary color and the
                // navigation bar stays transparent.
                com.readystatesoftware.systembartint.SystemBarTintManager mTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(WallPaperMainActivity.this);
                mTintManager.setStatusBarTintEnabled(true);
                mTintManager.setNavigationBarTintEnabled(true);
                mTintManager.setStatusBarTintResource(R.color.colorPrimary);
                mTintManager.setNavigationBarTintResource(android.R.color.transparent);
                // Fades the flag image from fully opaque to invisible over 300 ms while the
                // content view is revealed underneath it.
                ObjectAnimator flagAnimator = ObjectAnimator.ofFloat(
                        flagBgImage, "alpha", new float[]{1.0f, 0.0f});
                flagAnimator.setDuration(300).start();
                contentView.setVisibility(View.VISIBLE);
                loadGroups();
            }
        };
        // initViews sets the layout, so it must run before initRecycler, which looks up the
        // RecyclerView and also creates the network helper and cache that loadGroups needs.
        initViews();
        initRecycler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume starts the delay, so returning from another activity keeps the
        // groups already shown.
        if (startCount == 0) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The 1.5 s pause keeps the flag image on screen before the fade and the
                        // first load.
                        Thread.sleep(1500l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Hands control back to the main thread; the handler ignores the message if
                    // the activity was destroyed during the pause.
                    handler.sendEmptyMessage(1);
                }
            }.start();
            startCount++;
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Dismisses a load dialog that is still showing when the activity ends, for example if the
        // repository callback has not arrived yet.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViews() {
        setContentView(R.layout.activity_wall_paper_main);
        View titLayout = findViewById(R.id.title_back_rl);
        View backBtn = findViewById(R.id.title_back_iv);
        // 设置背景色
        backBtn.setBackgroundResource(R.drawable.notepaper_back_bg);
        // The whole title bar area acts as the back button and is routed through onClick.
        titLayout.setOnClickListener(this);
        titLayout.setVisibility(View.VISIBLE);
        // 设置标题
        TextView title = (TextView) findViewById(R.id.title_center_tv);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(R.string.wallpaper_text);
        flagBgImage = (ImageView) findViewById(R.id.activity_wall_paper_main_flag_bg_iv);
        contentListView = findViewById(R.id.activity_wall_paper_main_content_list_rl);
        errorImage = (ImageView) findViewById(R.id.activity_wall_paper_main_error_iv);
        // Tapping the error image runs loadGroups again.
        errorImage.setOnClickListener(this);
        contentView = findViewById(R.id.activity_wall_paper_main_content_rl);
        indicator = (MyTopIndicator)findViewById(R.id.indicator);
        groupNameText = (TextView) findViewById(R.id.wall_paper_main_group_name);
        groupNameText.setOnClickListener(this);
    }

    /**
     * 加载所有可选的壁纸
     */
    private void loadGroups() {
        // When offline, a toast is shown and the cached list is used if it holds at least one
        // group; otherwise the list area is hidden and the error image is offered for a retry.
        // When online, a non-cancelable progress dialog covers the screen until the repository
        // callback dismisses it.
        if (!networkHelper.isNetworkAvailable(false)) {
            Toast.makeText(WallPaperMainActivity.this,
                    WallPaperMainActivity.this.getResources().
                            getString(R.string.toast_network_failed),
                    Toast.LENGTH_SHORT).show();
            //如果缓存有数据，则读取缓存
            ArrayList<WallpaperGroup> groupCacheList =
                    (ArrayList<WallpaperGroup>) groupCache.getAsObject(WALLPAPER_GROUP_KEY);
            if (groupCacheList != null && groupCacheList.size() > 0) {
                showGroups(groupCacheList);
            } else {
                contentListView.setVisibility(View.GONE);
                errorImage.setVisibility(View.VISIBLE);
            }
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.load_waiting));
            progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
            progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
            progressDialog.show();
            // Both callbacks dismiss the dialog first. Success overwrites the cache with the fresh
            // list before showing it, and failure uses the same cache-or-error fallback as the
            // offline branch.
            WallpaperRepository.getInstance().loadWallpaperGroups(new WallpaperRepository.WallpaperGroupCallback() {
                @Override
                public void onSuccess(ArrayList<WallpaperGroup> groups) {
                    Logger.error("dbg","壁纸组:" + groups.toString());
                    progressDialog.dismiss();
                    //缓存当前壁纸组的结果
                    groupCache.put(WALLPAPER_GROUP_KEY, groups);
                    showGroups(groups);
                }

                @Override
                public void onFailure(String error) {
                    Logger.error(WallPaperMainActivity.class.getSimpleName(), error);
                    progressDialog.dismiss();
                    //如果缓存有数据，则读取缓存
                    ArrayList<WallpaperGroup> groupCacheList =
                            (ArrayList<WallpaperGroup>) groupCache.getAsObject(WALLPAPER_GROUP_KEY);
                    if (groupCacheList != null && groupCacheList.size() > 0) {
                        showGroups(groupCacheList);
                    } else {
                        contentListView.setVisibility(View.GONE);
                        errorImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Each call rebuilds the adapter, the scroller and the scroll listener around the new list,
     * and sizes the indicator to one tab per group.
     */
    private void showGroups(ArrayList<WallpaperGroup> groupList) {
        contentListView.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.GONE);
        groups = groupList;
        WallpaperGroupAdapter adapter = new WallpaperGroupAdapter(groups, this);
        adapter.setListener(groupClickListener);
        recyclerView.setAdapter(adapter);
        initSpeedScroller();
        initScrollListener();
        indicator.setTabCount(this, groups.size());
    }

    private void initSpeedScroller() {
        speedScroller = new SpeedScroller();
        // Starts far into the position range at a multiple of the group count, so the modulo maps
        // the first card to group 0 and there is room to scroll both ways; with 5 groups the start
        // is 50000, and 50000 % 5 = 0.
        speedScroller.setFirstItemPosition(groups.size() * 10000);
        speedScroller.attachToRecyclerView(recyclerView);
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        networkHelper = new SystemInfo(this);
        groupCache = CacheManager.getInstance(this);
    }

    private WallpaperGroupAdapter.OnGroupClickListener groupClickListener = new WallpaperGroupAdapter.OnGroupClickListener() {
        @Override
        public void onGroupClick(WallpaperGroup group, int index) {
            // Only a tap on the card at the scroller's current position opens the editor. With 5
            // groups and current item 50002, selected is 2, so only index 2 opens it and taps on
            // side cards are ignored.
            int total = groups.size();
            int selected = speedScroller.getCurrentItem()%total;
            if (selected == index) {
                Intent intent = new Intent(WallPaperMainActivity.this,
                        WallPaperMakeActivity.class);
                intent.putExtra("groupId", group.getWpGroupId());
                intent.putExtra("groupFont", group.getWpGroupFont());
                startActivity(intent);
            }
        }
    };

    private void initScrollListener() {
        blurImage = (ImageView) findViewById(R.id.blurView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is the idle state. Removing any pending settle before posting a new one
                // 200 ms later means several quick stops produce a single update after the last
                // one.
                if (newState == 0) {
                    WallPaperMainActivity.this.recyclerView.removeCallbacks(settleRunnable);
                    WallPaperMainActivity.this.recyclerView.postDelayed(settleRunnable, 200);
                }
            }
        });
        // Run once for the first layout too, before any scroll has happened, so the first card's
        // indicator and name show (posted: the indicator gets its tabs after this call).
        recyclerView.post(settleRunnable);
    }

    /**
     * 更新组名
     */
    private void updateGroupName() {
        // Uses the same modulo as the indicator; for example, item 50003 with 5 groups shows the
        // name of group 3.
        int total = groups.size();
        int pos = speedScroller.getCurrentItem() % total;
        groupNameText.setText(groups.get(pos).getWpGroupName());
    }

    /**
     * 更新指示器
     */
    private void updateIndicator() {
        int total = groups.size();
        int pos = speedScroller.getCurrentItem()%total;
        indicator.selectTab(this, pos);
    }

    private Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            // onSettled runs first, then the indicator and the name are updated, all from the same
            // current item.
            onSettled();
            updateIndicator();
            updateGroupName();
        }
    };

    // Hook run when the list stops scrolling; intentionally empty.
    private void onSettled() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the name opens the editor for the centered group without the card-match
            // check used by groupClickListener.
            case R.id.wall_paper_main_group_name:
                int groupsCount = groups.size();
                int current = speedScroller.getCurrentItem() % groupsCount;
                WallpaperGroup group = groups.get(current);
                Intent intent = new Intent(this, WallPaperMakeActivity.class);
                intent.putExtra("groupId", group.getWpGroupId());
                intent.putExtra("groupFont", group.getWpGroupFont());
                startActivity(intent);
                break;
            case R.id.title_back_rl:
                onBackPressed();
                break;
            case R.id.activity_wall_paper_main_error_iv:
                loadGroups();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so the slide animations apply to
        // this exit.
        finish();
        this.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }
}
