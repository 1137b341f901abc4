/*
 * Shows a horizontally paged banner strip with one indicator dot per banner, advancing on its own
 * every three seconds and loading pictures through xUtils with the options built in the
 * one-argument constructor. showBanners is the entry point: empty data hides the view, a single
 * banner uses ListPagerAdapter, and two or more banners get two copies each in ViewPagerAdapter,
 * whose near-unbounded count and position mapping make the strip loop. AutoScrollHandler is
 * created on the first non-empty call and is paused on detach and resumed on attach.
 * dispatchTouchEvent decides per gesture whether the parent may take over a mostly vertical drag.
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

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.open.prase.ModelBanner;
import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.util.Logger;
import me.myfont.show.ui.store.FontDetailActivity;

import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressLint({"InflateParams"})
public class BannersViewPagerDetail extends LinearLayout {
    // Message code for every auto-scroll post and removal, so removeMessages cancels only scroll
    // ticks.
    private static final int MSG_SCROLL = 0x101;
    // Delay in milliseconds between automatic advances, also restarted after each page selection.
    private static final int SCROLL_DELAY_MS = 3000;
    private Context context;
    private View rootView;
    private ViewPager viewPager;
    private LinearLayout tagLayout;
    // One dot per banner, indexed like responseData and rebuilt on every full rebuild.
    private ImageView[] pointViews;
    // Null until showBanners first receives data; the lifecycle hooks null-check it.
    private Handler autoScrollHandler;
    // Passed to both x.image().bind calls in showBanners: center-cropped pictures, with one
    // default drawable while loading and on failure.
    private ImageOptions imageOptions;

    // Number of banners from the last non-empty call; the adapter and page listener use it to map
    // pager positions to banners.
    private int bannerCount;

    // Present only for two or more banners; used to detect unchanged data and skip rebuilding.
    private ViewPagerAdapter viewAdapter;
    private ListPagerAdapter listAdapter;
    private int currentPage = 0;

    // Touch-down coordinates that later moves in the same gesture are measured from.
    private float downX;
    private float downY;
    // Gesture band in pixels from dimension resources; moves outside it leave intercept handling
    // unchanged.
    private final int minSwipeDistance = (int) ShowApplication.getInstance()
            .getResources().getDimension(R.dimen.banners_min_distance);
    private final int maxSwipeDistance = (int) ShowApplication.getInstance()
            .getResources().getDimension(R.dimen.banners_max_distance);
    // Set once a gesture moves mostly sideways inside the band and cleared on the next
    // ACTION_DOWN.
    private boolean horizontalSwipe;

    public BannersViewPagerDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BannersViewPagerDetail(Context context) {
        super(context);
        this.context = context;
        initView();
        imageOptions = new ImageOptions.Builder()
                .setCrop(true)
                .setFailureDrawableId(R.mipmap.notepager_bg_item_default)
                .setLoadingDrawableId(R.mipmap.notepager_bg_item_default)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
    }

    // Inflates the detail banner layout without a parent and adds it as this layout's only child.
    private void initView() {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.view_banners_detail, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_events);
        tagLayout = (LinearLayout) rootView.findViewById(R.id.layout_events_tag);

        addView(rootView);

    }

    // Shows the given banners, reusing current pages when picture URLs are unchanged; any
    // non-empty call restarts the scroll countdown before that check.
    public void showBanners(ModelBanner banner) {

        // Null or empty data hides the view; unlike the non-empty path, this branch leaves any
        // pending scroll tick in place.
        if (null == banner || null == banner.responseData || banner.responseData.size() <= 0) {
            Logger.error("bannerview", "banner is null");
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
        bannerCount = banner.responseData.size();
        // A single banner gets a one-page adapter and no dots; looping is used only from two
        // banners up.
        if (bannerCount <= 1) {
            tagLayout.removeAllViews();


            final ModelBanner.BannerInfo info = banner.responseData.get(0);
            // The lone page is kept when its tag equals the new picture URL; concatenation turns a
            // null tag into text so equals cannot throw.
            if (null != listAdapter) {
                List<View> list = listAdapter.getItems();
                if (null != list && list.size() == 1 && (list.get(0).getTag() + "").equals(info.picUrl)) {
                    Logger.error("bannerview", "+++++=====+++++=====" + "无需更新UI");
                    return;
                }
            }

            View view = LayoutInflater.from(context).inflate(R.layout.item_banner, null);
            // The picture URL is stored as the tag so the next call can compare the shown pages
            // with new data.
            view.setTag(info.picUrl);
            final ImageView banner_iv
                    = (ImageView) view.findViewById(R.id.img_event_show);
            x.image().bind(banner_iv, info.picUrl, imageOptions);

            List<View> item = new ArrayList<View>();
            item.add(view);
            listAdapter = new ListPagerAdapter(item);
            viewPager.setAdapter(listAdapter);
            // Clearing the looping adapter forces a full rebuild if several banners arrive later.
            viewAdapter = null;
            viewPager.setCurrentItem(0);
            return;
        } else {
            listAdapter = null;
        }

        // Skip rebuilding when the same banners are already shown
        if (null != viewAdapter) {
            View[][] tempViews = viewAdapter.getViews();
            // Both copy rows are compared with responseData column by column; a mismatch breaks
            // out of both loops and the views are rebuilt.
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
        // From here the data differs from what is shown, so dots and pages are rebuilt.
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

                x.image().bind(banner_iv, info.picUrl, imageOptions);
                views[i][j] = view;
                Logger.verbose("", "add ============================== i=" + i + "   j=" + j);
            }
        }
        // Dots are 15 by 15 pixels with 5-pixel side margins; dot 0 starts selected to match the
        // start page chosen below.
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
        // Old pages are removed and the old adapter's arrays cleared before the new adapter is
        // installed.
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
                    // Positions repeat every bannerCount pages; with 4 banners, position 402 gives
                    // 402 % 4 = 2, so dot 2 is highlighted.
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
                    // Any page change restarts the full 3-second wait before the next automatic
                    // advance.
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
        // With 4 banners the pager starts at 400, which maps to banner 0 and leaves 400 pages to
        // scroll back through.
        try {
            // Start far from position 0 so the user can also scroll backwards
            viewPager.setCurrentItem(bannerCount * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Looping adapter: a position uses column position % bannerCount and row (position /
    // bannerCount) % 2. With 3 banners, positions 299, 300 and 301 map to [1][2], [0][0] and
    // [0][1], so adjacent pages never share a view.
    class ViewPagerAdapter extends PagerAdapter {
        private View[][] views;

        public ViewPagerAdapter(View[][] views) {
            this.views = views;

        }

        public View[][] getViews() {
            return views;
        }

        /**
         * Clears all references and the array; afterwards instantiateItem returns null and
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
         * A near-unbounded count lets the pager keep scrolling forward over the same views.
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
         * Removes the copy chosen by the same mapping instantiateItem used for this position.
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
         * Adds the mapped view at child index 0 and returns it as the page key, matched by
         * identity in isViewFromObject.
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
         * Adds the listed view at child index 0 and returns it as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(items.get(position), 0);
            return items.get(position);
        }

    }

    // Starts the font detail screen with the font id as the "font_id" extra; a null or empty id
    // does nothing.
    private void openFontDetail(ModelBanner.BannerInfo info) {
        if (!TextUtils.isEmpty(info.fontId)) {
            Intent intent = new Intent(context, FontDetailActivity.class);
            intent.putExtra("font_id", info.fontId);
            context.startActivity(intent);
        }
    }

    // Each event first stops the parent from intercepting; only a mostly vertical move inside the
    // band, before any sideways move, returns control to the parent.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        int innerAction = ev.getAction();
        float moveX = 0;
        float moveY = 0;
        // ACTION_DOWN starts a new gesture; other actions are measured as absolute distance from
        // its start point.
        if (innerAction == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            horizontalSwipe = false;
        } else {
            moveX = Math.abs(ev.getX() - downX);
            moveY = Math.abs(ev.getY() - downY);
            // Acts only when at least one axis passed the minimum and neither passed the maximum.
            if (!(moveX - minSwipeDistance > 0 || moveY - minSwipeDistance > 0)
                    || moveX - maxSwipeDistance > 0 || moveY - maxSwipeDistance > 0) {

            } else {
                // A wider-than-tall move locks the gesture to the banner; a taller one frees the
                // parent only if no sideways move came first.
                float temp = moveX - moveY;
                if (temp > 0) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    horizontalSwipe = true;
                } else {
                    if (!horizontalSwipe) {
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
            }

        }
        // onTouchEvent runs for its side effects and its result is ignored; the normal dispatch
        // supplies the return value.
        if (onTouchEvent(ev)) {
        }
        return super.dispatchTouchEvent(ev);

    }

    // On reattach the countdown restarts whenever data has been shown, regardless of visibility.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(MSG_SCROLL);
            autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
        }
    }

    // Drops pending ticks so the handler stops moving a detached pager.
    @Override
    protected void onDetachedFromWindow() {
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(MSG_SCROLL);
        }
        super.onDetachedFromWindow();
    }

    // Each tick advances one page and schedules the next, keeping at most one pending tick.
    private class AutoScrollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCROLL:
                    autoScrollHandler.removeMessages(MSG_SCROLL);
                    try {
                        // While the root view reports pressed, the advance is retried after 1
                        // second.
                        if (!rootView.isPressed()) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                            autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
                        } else {
                            autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, 1000);
                            viewPager.clearFocus();
                            Logger.info("", "手指正在触摸屏幕，不自动跳转banner，等待1秒");
                        }
                    } catch (Exception e) {
                        // After a failed tick the advance is attempted once more and the 3-second
                        // schedule resumes.
                        e.printStackTrace();
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, SCROLL_DELAY_MS);
                    }
                    break;
            }
        }
    }
}
