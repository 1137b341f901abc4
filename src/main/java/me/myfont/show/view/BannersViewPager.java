/*
 * Shows a horizontally paged banner strip with one indicator dot per banner, advancing on its own
 * every three seconds. showBanners is the entry point. It hides the view for empty data and uses
 * ListPagerAdapter for a single banner. For two or more banners it builds two copies of each
 * banner view for ViewPagerAdapter, whose near-unbounded page count and position mapping make the
 * strip loop. AutoScrollHandler is created on the first non-empty showBanners call and drives the
 * advance; it is paused on detach and resumed on attach, while dispatchTouchEvent decides per
 * gesture whether the parent may take over a mostly vertical drag.
 */
package me.myfont.show.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.open.prase.ModelBanner;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.util.Logger;
import me.myfont.show.ui.store.FontDetailActivity;

@SuppressLint({"InflateParams"})
public class BannersViewPager extends LinearLayout {
    // Message code used for every auto-scroll post and removal, so removeMessages cancels only
    // scroll ticks.
    private static final int MSG_SCROLL = 0x101;
    // Delay in milliseconds between automatic page advances, also used after each page selection
    // to restart the wait.
    private static final int SCROLL_DELAY_MS = 3000;
    private Context context;
    private View rootView;
    private ViewPager viewPager;
    private LinearLayout tagLayout;
    // One dot per banner, indexed like responseData; rebuilt on every full rebuild in showBanners.
    private ImageView[] pointViews;
    // Null until showBanners first receives data, so the attach and detach hooks must null-check
    // it.
    private Handler autoScrollHandler;

    // Number of banners from the last non-empty showBanners call; ViewPagerAdapter and the page
    // listener read it to map pager positions to banners.
    private int bannerCount;

    // Set only for two or more banners; holding it lets showBanners detect unchanged data and skip
    // rebuilding.
    private ViewPagerAdapter viewAdapter;
    // Set only for a single banner; cleared when two or more banners arrive.
    private ListPagerAdapter listAdapter;
    private int currentPage = 0;

    // Touch-down coordinates, kept across events so later moves can be measured from the gesture
    // start.
    private float downX;
    private float downY;
    // Gesture band in pixels read from dimension resources: moves below the minimum or beyond the
    // maximum do not change intercept handling.
    private final int minSwipeDistance = (int) ShowApplication.getInstance()
            .getResources().getDimension(R.dimen.banners_min_distance);
    private final int maxSwipeDistance = (int) ShowApplication.getInstance()
            .getResources().getDimension(R.dimen.banners_max_distance);
    // Becomes true once a gesture has moved mostly sideways inside the band, and stays true until
    // the next ACTION_DOWN.
    private boolean horizontalSwipe;

    public BannersViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BannersViewPager(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    // Inflates the banner layout without a parent and adds it as this layout's only child, so
    // sizing comes from this view's own layout params.
    private void initView() {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.view_banners, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_events);
        tagLayout = (LinearLayout) rootView.findViewById(R.id.layout_events_tag);

        addView(rootView);

    }

    // Restarts the scroll countdown on reattach, but only if data has been shown and the view is
    // visible.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollHandler != null && getVisibility() == View.VISIBLE) {
            autoScrollHandler.removeMessages(MSG_SCROLL);
            autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
        }
    }

    // Drops pending scroll ticks so the handler does not move a pager that is no longer on screen.
    @Override
    protected void onDetachedFromWindow() {
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(MSG_SCROLL);
        }
        super.onDetachedFromWindow();
    }

    // Shows the given banners, reusing the current pages when the picture URLs are unchanged; the
    // scroll countdown is restarted on every non-empty call, even when the UI is then left as is.
    public void showBanners(ModelBanner banner) {

        // Null data, a null list or an empty list hides the whole view and stops auto-scrolling.
        if (null == banner || null == banner.responseData || banner.responseData.size() <= 0) {
            Logger.error("bannerview", "banner is null");
            if (autoScrollHandler != null) {
                autoScrollHandler.removeMessages(MSG_SCROLL);
            }
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
            if (autoScrollHandler != null) {
                autoScrollHandler.removeMessages(MSG_SCROLL);

            } else {
                autoScrollHandler = new AutoScrollHandler();
            }
            autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
            viewPager.setVisibility(View.VISIBLE);
        }
        // One banner gets a plain one-page adapter with no dots; the looping adapter is used only
        // from two banners up.
        bannerCount = banner.responseData.size();
        if (bannerCount <= 1) {
            tagLayout.removeAllViews();


            final ModelBanner.BannerInfo info = banner.responseData.get(0);
            // The lone page is reused when its tag, the picture URL stored below, equals the new
            // URL; concatenating with an empty string turns a null tag into text so equals cannot
            // throw.
            if (null != listAdapter) {
                List<View> list = listAdapter.getItems();
                if (null != list && list.size() == 1 && (list.get(0).getTag() + "").equals(info.picUrl)) {
                    Logger.error("bannerview", "+++++=====+++++=====" + "无需更新UI");
                    return;
                }
            }

            // The picture URL is stored as the view tag so later calls can compare old pages with
            // new data.
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner, null);
            view.setTag(info.picUrl);
            final ImageView banner_iv
                    = (ImageView) view.findViewById(R.id.img_event_show);
            Glide.with(context).load(info.picUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.font_theme_error)
                    .error(R.mipmap.font_theme_error).into(banner_iv);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFontDetail(info);
                }
            });

            List<View> item = new ArrayList<View>();
            item.add(view);
            listAdapter = new ListPagerAdapter(item);
            // Clearing the looping adapter forces a full rebuild if several banners arrive later.
            viewAdapter = null;
            viewPager.setAdapter(listAdapter);
            viewPager.setCurrentItem(0);
            return;
        } else {
            listAdapter = null;
        }

        // Skip rebuilding when the same banners are already shown
        if (null != viewAdapter) {
            View[][] tempViews = viewAdapter.getViews();
            // Both copy rows are compared against responseData by column; any mismatch breaks out
            // of both loops and the views are rebuilt below.
            if (null != tempViews && tempViews[0].length == banner.responseData.size()) {
                boolean suc = true;
                for (int i = 0; i < tempViews.length; i++) {
                    for (int j = 0; j < tempViews[i].length; j++) {
                        if (!(tempViews[i][j].getTag() + "").equals(banner.responseData.get(j).picUrl)) {
                            suc = false;
                        }
                        if (!suc) {
                            break;
                        }
                    }
                    if (!suc) {
                        break;
                    }
                }
                if (suc) {
                    Logger.error("bannerview", "+++++=====+++++=====" + "无需更新UI");
                    return;
                } else {
                    Logger.error("bannerview", "+++++=====+++++=====" + "需更新UI");
                }
            } else {
                Logger.error("bannerview", "校验失败");
            }
        } else {
            Logger.error("bannerview", "校验失败   null");
        }
        if (tagLayout != null) {
            tagLayout.removeAllViews();
        }
        // From here on the data differs from what is shown, so dots and pages are built from
        // scratch.
        pointViews = new ImageView[banner.responseData.size()];

        // Two copies of every banner view so neighbouring pages of the endless pager never share a view
        View[][] views = new View[][]{new View[bannerCount], new View[bannerCount]};
        for (int i = 0; i < views.length; i++) {
            for (int j = 0; j < views[i].length; j++) {
                final ModelBanner.BannerInfo info = banner.responseData.get(j);
                View view = LayoutInflater.from(context).inflate(R.layout.item_banner, null);
                view.setTag(info.picUrl);
                final ImageView banner_iv
                        = (ImageView) view.findViewById(R.id.img_event_show);
                TextView title_iv
                        = (TextView) view.findViewById(R.id.text_event_show_intro);

                Glide.with(context).load(info.picUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.font_theme_error)
                        .error(R.mipmap.font_theme_error).into(banner_iv);

                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openFontDetail(info);
                    }
                });
                views[i][j] = view;
                Logger.verbose("", "add ============================== i=" + i + "   j=" + j);
            }
        }
        // Dots are 15 by 15 pixels with 5-pixel side margins; dot 0 starts selected because the
        // start page chosen below maps to banner 0.
        for (int i = 0; i < bannerCount; i++) {
            LinearLayout.LayoutParams m = new LinearLayout.LayoutParams(
                    15, 15);
            m.setMargins(5, 0, 5, 0);
            pointViews[i] = new ImageView(context);
            pointViews[i].setLayoutParams(m);
            if (i == 0) {
                pointViews[i]
                        .setImageResource(R.mipmap.ic_point_event_p);
            } else {
                pointViews[i]
                        .setImageResource(R.mipmap.ic_point_event_n);
            }
            if (i != 0)
                pointViews[i].setPadding(0, 0, 0, 0);
            tagLayout.addView(pointViews[i]);
        }
        // The old pages are removed and the old adapter's arrays cleared before the new adapter is
        // set, so no view from the previous data stays attached.
        viewPager.removeAllViews();
        if (null != viewAdapter) {
            viewAdapter.recycleViews();
            viewAdapter = null;
        }
        viewAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(viewAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                if (bannerCount > 1) {
                    // Pager positions repeat every bannerCount pages; with 3 banners, position 301
                    // gives 301 % 3 = 1, so dot 1 is highlighted.
                    final int selectItems = arg0 % bannerCount;
                    pointViews[selectItems]
                            .setImageResource(R.mipmap.ic_point_event_p);
                    for (int i = 0; i < pointViews.length; i++) {
                        if (i != selectItems) {

                            pointViews[i]
                                    .setImageResource(R.mipmap.ic_point_event_n);
                            pointViews[i].setPadding(0, 0, 0, 0);
                        } else {
                            pointViews[i].setPadding(0, 0, 0, 0);
                        }
                    }
                    // A manual or automatic page change restarts the full delay, so the next
                    // automatic advance comes 3 seconds after the last change.
                    autoScrollHandler.removeMessages(MSG_SCROLL);
                    autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // With 3 banners the pager starts at 300, which maps to banner 0, leaving 300 pages to
        // scroll back through.
        try {
            // Start far from position 0 so the user can also scroll backwards
            viewPager.setCurrentItem(bannerCount * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Looping adapter over a two-row view array: a position picks column position % bannerCount
    // and row (position / bannerCount) % 2. With 2 banners, positions 200, 201 and 202 map to
    // [0][0], [0][1] and [1][0], so adjacent pages never share a view.
    class ViewPagerAdapter extends PagerAdapter {
        private View[][] views;

        public ViewPagerAdapter(View[][] views) {
            this.views = views;

        }

        public View[][] getViews() {
            return views;
        }

        /**
         * Clears every reference and the array itself; afterwards instantiateItem returns null and
         * destroyItem does nothing.
         */
        public void recycleViews() {
            if (views != null) {
                for (int i = 0; i < views.length; i++) {
                    for (int j = 0; j < views[i].length; j++) {
                        views[i][j] = null;
                    }
                }
            }
            views = null;
        }

        /**
         * A near-unbounded count lets the pager scroll forward practically without end over the
         * same few views.
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Removes the view the same position mapping produced, so add and remove always refer to
         * the same copy.
         */
        @Override
        public void destroyItem(View view, int position, Object object) {
            if (views != null) {
                if (bannerCount == 1) {
                    ((ViewPager) view).removeView(views[position / bannerCount % 2][0]);
                } else {
                    ((ViewPager) view).removeView(views[position / bannerCount % 2][position % bannerCount]);
                }
            }
        }

        /**
         * Inserts the mapped view at child index 0 and returns that view as the page key, which
         * isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            if (views == null) {
                return null;
            } else if (bannerCount == 1) {
                return views[position / bannerCount % 2][0];
            } else {
                ((ViewPager) container).addView(views[position / bannerCount % 2][position % bannerCount], 0);
                return views[position / bannerCount % 2][position % bannerCount];
            }
        }
    }

    /**
     * Adapter for a single banner page.
     */
    public class ListPagerAdapter extends PagerAdapter {
        private List<View> items;

        public List<View> getItems() {
            return items;
        }

        public ListPagerAdapter(List<View> items) {
            this.items = items;
        }

        /**
         * Page count equals the list size; showBanners always passes exactly one view.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(items.get(position));
        }

        /**
         * Adds the view at child index 0 and returns it as the page key for the identity check in
         * isViewFromObject.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(items.get(position), 0);
            return items.get(position);
        }

    }

    // Opens the font detail screen with the banner's font id as the "font_id" extra; a null or
    // empty id makes the tap do nothing.
    private void openFontDetail(ModelBanner.BannerInfo info) {
        if (!TextUtils.isEmpty(info.fontId)) {
            Intent intent = new Intent(context, FontDetailActivity.class);
            intent.putExtra("font_id", info.fontId);
            context.startActivity(intent);
        }
    }

    // Each event first stops the parent from intercepting; only a mostly vertical move inside the
    // swipe band, with no sideways move earlier in the gesture, hands intercepting back to the
    // parent.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // ACTION_DOWN starts a new gesture; every other action is measured as absolute distance
        // from that start point.
        int innerAction = ev.getAction();
        float moveX = 0;
        float moveY = 0;
        if (innerAction == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            horizontalSwipe = false;
        } else {
            moveX = Math.abs(ev.getX() - downX);
            moveY = Math.abs(ev.getY() - downY);
            // Does nothing unless at least one axis has moved past the minimum and neither axis
            // has moved past the maximum.
            if (!(moveX - minSwipeDistance > 0 || moveY - minSwipeDistance > 0)
                    || moveX - maxSwipeDistance > 0 || moveY - maxSwipeDistance > 0) {

            } else {
                // Positive means the move is wider than tall; a sideways move locks the gesture to
                // the banner for its remaining events.
                float temp = moveX - moveY;
                if (temp > 0) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    horizontalSwipe = true;
                } else {
                    // A vertical move after any sideways move keeps the banner in control, so the
                    // gesture cannot switch back to the parent.
                    if (!horizontalSwipe) {
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
            }

        }
        // onTouchEvent is run for its side effects and its result ignored; the return value comes
        // from the normal dispatch below.
        if (onTouchEvent(ev)) {
        }
        return super.dispatchTouchEvent(ev);

    }

    // Handles each scroll tick by advancing one page and scheduling the next tick, so only one
    // pending tick exists at a time.
    private class AutoScrollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCROLL:
                    autoScrollHandler.removeMessages(MSG_SCROLL);
                    try {
                        // While the root view reports pressed, the tick is retried after 1 second
                        // instead of advancing.
                        if (!rootView.isPressed()) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                            autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
                        } else {
                            autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, 1000);
                            viewPager.clearFocus();
                            Logger.info("", "手指正在触摸屏幕，不自动跳转banner，等待1秒");
                        }
                    } catch (Exception e) {
                        // After a failed tick the advance is retried once and the normal 3-second
                        // schedule continues.
                        e.printStackTrace();
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
                    }
                    break;
            }
        }
    }
}
