/*
 * Runs a full-screen onboarding ViewPager of three pre-inflated pages, with three indicator dots
 * that follow the selected page. The menu list received under "mainMenuInfo" is passed through
 * unchanged to MainActivity. That happens when the start button on the last page is tapped, which
 * also saves the current version via ShowConfig before finishing. The adapter serves the views in
 * pageViews, and their order in that list defines the positions that onPageSelected maps to dots.
 */
package me.myfont.show.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.model.MainMenu;
import me.myfont.show.util.ShowConfig;

/**
 * 应用的导视界面
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Index in this list is the pager position: 0, 1 and 2.
     */
    private ArrayList<View> pageViews;
    private ArrayList<MainMenu> mainMenus;

    private ImageView guideImage;
    private ImageView indicator1, indicator2, indicator3;
    private View indicatorLayout;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterFullScreen();
        super.onCreate(savedInstanceState);

        // This is an unchecked cast; it is null when the extra is absent, and then MainActivity
        // gets no menu extra.
        mainMenus = (ArrayList<MainMenu>) getIntent().getSerializableExtra("mainMenuInfo");

        setContentView(R.layout.activity_guide);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view);
        indicatorLayout = findViewById(R.id.activity_guide_indicator_ll);
        indicator1 = (ImageView) findViewById(R.id.activity_guide_indicator1_iv);
        indicator2 = (ImageView) findViewById(R.id.activity_guide_indicator2_iv);
        indicator3 = (ImageView) findViewById(R.id.activity_guide_indicator3_iv);

        // Inflated with no parent because the pager attaches them itself in instantiateItem; the
        // lint suppression above covers this.
        View view01 = LayoutInflater.from(this).inflate(R.layout.guide_view01, null);
        View view02 = LayoutInflater.from(this).inflate(R.layout.guide_view02, null);
        View view04 = LayoutInflater.from(this).inflate(R.layout.guide_view04, null);

        ((Button) view04.findViewById(R.id.start_btn)).setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The version is saved before opening MainActivity.
            	new ShowConfig(GuideActivity.this).saveCurrentVersion();
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                if (mainMenus != null) {
                    intent.putExtra("mainMenuInfo", mainMenus);
                }
                startActivity(intent);
                finish();
            }
        });

        pageViews = new ArrayList<View>();
        pageViews.add(view01);
        pageViews.add(view02);
        pageViews.add(view04);

        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GuideActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuideActivity");
        MobclickAgent.onPause(this);
    }

    public class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page objects returned by instantiateItem are the views themselves, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same pre-inflated view is reused each time; destroyItem removes it first, so it
            // is never attached twice.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager does not call this for the initial page 0, so the starting dot state comes
        // from the layout. Position 1 makes the indicator row visible again after page 2 hid it,
        // for example when swiping back from the last page.
        switch (position) {
            case 0://home01
            	indicator1.setImageResource(R.mipmap.guide_page_indicator_selected);
            	indicator2.setImageResource(R.mipmap.guide_page_indicator_unselected);
            	indicator3.setImageResource(R.mipmap.guide_page_indicator_unselected);
                break;
            case 1://home02
                indicator1.setImageResource(R.mipmap.guide_page_indicator_unselected);
                indicator2.setImageResource(R.mipmap.guide_page_indicator_selected);
                indicator3.setImageResource(R.mipmap.guide_page_indicator_unselected);
                indicatorLayout.setVisibility(View.VISIBLE);
                break;
            case 2://home04
                indicator1.setImageResource(R.mipmap.guide_page_indicator_unselected);
                indicator2.setImageResource(R.mipmap.guide_page_indicator_unselected);
                indicator3.setImageResource(R.mipmap.guide_page_indicator_selected);
                // The indicator row is hidden on the last page, where the start button is shown.
                indicatorLayout.setVisibility(View.GONE);
                break;
            case 3:
                indicator1.setImageResource(R.mipmap.guide_page_indicator_unselected);
                indicator2.setImageResource(R.mipmap.guide_page_indicator_unselected);
                indicator3.setImageResource(R.mipmap.guide_page_indicator_unselected);
                break;
        }
    }

}
