/*
 * A white tab strip with two equal-width tabs, a colored cursor bar beneath them and a thin
 * divider, stacked vertically. Clicking a tab only reports its index to the TabSelectListener. The
 * highlight and cursor change only when selectTab is called, so the owner must call it, for
 * instance from that callback. selectTab recolors every tab and then slides the cursor with a
 * translate animation. The cursor's current offset is kept in a field so that each animation
 * starts where the last one ended.
 */
package me.myfont.show.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.myfont.show.R;
import me.myfont.show.util.Logger;

public class FontManageTopIndicator extends LinearLayout {

    private static final String TAG = "MyTopIndicator";

    private int screenWidth;

    private int itemWidth;

    private int gap;

    private View cursorView;

    private View dividerView;

    private List<CheckedTextView> tabNames = new ArrayList<CheckedTextView>();

    private List<View> tabViews = new ArrayList<View>();

    private CharSequence[] titles = {"我的字体", "个性字体"};

    private int cursorOffset = 0;

    private TabSelectListener indicatorListener;

    public FontManageTopIndicator(Context context) {
        super(context);
        init(context);
    }


    public FontManageTopIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FontManageTopIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Each tab gets an equal share of the screen width, and the cursor uses the same width.
        // For example, a 1080 px screen split over two titles gives 540 px per tab.
        itemWidth = screenWidth / titles.length;

        cursorView = new View(context);
        cursorView.setBackgroundColor(Color.parseColor("#fd777e"));
        // The cursor is 4 px tall and the divider below it 1 px, both raw pixel sizes.
        LayoutParams cursorParams = new LayoutParams(itemWidth, 4);

        //添加分割划线
        dividerView = new View(context);
        dividerView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        LayoutParams dividerParams = new LayoutParams(screenWidth, 1);

        LinearLayout tabLayout = new LinearLayout(context);
        LayoutParams layoutParams
            = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabLayout.setOrientation(HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);

        LayoutParams tabParams = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        tabParams.gravity = Gravity.CENTER;

        int size = titles.length;

        for (int i = 0; i < size; i++) {
            final int tabIndex = i;
            // Each tab is inflated with no parent and added with the shared tabParams. Its text
            // view's tag holds the loop index, which selectTab later matches against.
            View topItem = inflater.inflate(R.layout.top_indicator_item, null);
            CheckedTextView textView = (CheckedTextView) topItem.findViewById(R.id.top_item_name);
            textView.setText(titles[i]);

            tabLayout.addView(topItem, tabParams);
            textView.setTag(i);
            tabNames.add(textView);
            tabViews.add(topItem);

            // The listener is read at click time, so it may be set after construction.
            topItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (indicatorListener != null) {
                        indicatorListener.onTabSelected(tabIndex);
                    }

                }
            });
            // The first tab starts checked and in the highlight color, matching the initial
            // cursorOffset of 0.
            if (i == 0) {
                textView.setChecked(true);
                textView.setTextColor(Color.parseColor("#fd777e"));
                textView.setTextSize(15.0F);
            } else {
                textView.setChecked(false);
                textView.setTextColor(Color.parseColor("#666666"));
                textView.setTextSize(15.0F);
            }
        }

        addView(tabLayout, layoutParams);
        addView(cursorView, cursorParams);
        addView(dividerView, dividerParams);
    }

    /**
     * Marks the tab whose tag equals selectedTabIndex as checked in the highlight color and every
     * other tab as unchecked in grey, then moves the cursor to that tab.
     */
    public void selectTab(Context context, int selectedTabIndex) {
        int size = tabNames.size();
        for (int i = 0; i < size; i++) {
            CheckedTextView textView = tabNames.get(i);

            int tabIndex = (Integer) textView.getTag();

            if (tabIndex == selectedTabIndex) {
                Logger.info(TAG, titles[selectedTabIndex] + " is selected...");
                textView.setChecked(true);
                textView.setTextColor(Color.parseColor("#fd777e"));
                textView.setTextSize(15.0F);
            } else {
                textView.setChecked(false);
                textView.setTextColor(Color.parseColor("#666666"));
                textView.setTextSize(15.0F);
            }
        }

        moveCursor(selectedTabIndex);
    }

    /**
     * 移动游标到相应位置
     */
    private void moveCursor(int tabIndex) {
        // The animation runs from the stored offset to the target tab's left edge, e.g. 0 to 540
        // when going from tab 0 to tab 1 with 540 px tabs. fillAfter keeps the cursor drawn at the
        // end position while its layout position stays at 0. Storing the new offset lets the next
        // move start from there.
        TranslateAnimation tAni
            = new TranslateAnimation(cursorOffset, tabIndex * itemWidth, 0, 0);
        tAni.setInterpolator(new AccelerateDecelerateInterpolator());
        tAni.setFillAfter(true);
        tAni.setDuration(150);
        cursorView.startAnimation(tAni);
        cursorOffset = tabIndex * itemWidth;
    }


    public void setOnMyTopIndicatorListener(TabSelectListener listener) {
        this.indicatorListener = listener;
    }

    public interface TabSelectListener {
        public void onTabSelected(int pos);
    }
}
