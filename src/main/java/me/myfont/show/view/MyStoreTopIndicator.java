/*
 * Builds a three-tab header in code: a row of inflated tab titles, a 4-pixel colored bar under the
 * selected tab, and a 1-pixel divider, stacked vertically. Each tab is one third of the screen
 * width. A click only reports the tab index to the listener. The owner must then call selectTab to
 * recolor the titles and slide the bar, so the highlight changes only through selectTab.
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

public class MyStoreTopIndicator extends LinearLayout{
	private static final String TAG = "MyTopIndicator";
	// 子tab的列表
	private List<CheckedTextView> tabViews = new ArrayList<CheckedTextView>();
	private List<View> tabContainers = new ArrayList<View>();	
	// 监听器
	private StoreTabListener listener;
	// 标题
	private CharSequence[] tabTitles = { "推荐字体", "全部字体", "字体专题" };
	// 指示条
	private View indicatorLine;
	// 间隔线
	private View divider;
	// 指示条偏移量
	private int indicatorOffset = 0;
	private int screenWidth;
	/**
	 * Width in pixels of each tab and of the bar, set once in initView by integer division, e.g.
	 * 1080 / 3 = 360; any remainder is left empty at the right edge.
	 */
	private int itemWidth;
	private int itemGap;
	
	public MyStoreTopIndicator(Context context) {
		super(context);
		initView(context);
	}
		
	public MyStoreTopIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public MyStoreTopIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Both constructors that take an AttributeSet reach this through the three-argument one, so
	 * every instance builds its tabs exactly once at construction.
	 */
	private void initView(final Context context) {
		// 整体容器布局
		this.setOrientation(LinearLayout.VERTICAL);
		// 背景颜色
		this.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// 屏幕宽度
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// tab宽度
		itemWidth = screenWidth / tabTitles.length;
		/** 指示条线 **/
		indicatorLine = new View(context);
		indicatorLine.setBackgroundColor(Color.parseColor("#fd777e"));
		// 商店切换tab
		LayoutParams indicatorLp = new LayoutParams(itemWidth, 4);
		// 间隔线
		divider = new View(context);
		divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
		LayoutParams dividerLp = new LayoutParams(screenWidth, 1);
		/** 文本区布局 **/
		LinearLayout tabLayout = new LinearLayout(context);
		LayoutParams tabLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 预期初始化资源文件
		LayoutInflater inflater = LayoutInflater.from(context);
		// item的布局
		LayoutParams itemLp = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
		// Every item gets the same fixed width and the full row height, so the titles sit in equal
		// columns whatever their text length.
		itemLp.gravity = Gravity.CENTER;
		// 添加项项
		for (int index = 0, tabTitlesLen = tabTitles.length; index < tabTitlesLen; index++) {
			View viewName = inflater.inflate(R.layout.top_indicator_item, null);
			// 设置文本
			final CheckedTextView name = (CheckedTextView) viewName.findViewById(R.id.top_item_name);
			name.setText(tabTitles[index]);
			tabLayout.addView(viewName, itemLp);
			// The tag holds the tab index as an Integer; selectTab casts it back to find the title
			// to highlight, so it must stay an Integer.
			name.setTag(index);
			tabViews.add(name);
			tabContainers.add(viewName);
			// Copied into a final local so each click listener captures its own index rather than
			// the loop variable.
			final int tabIndex = index;
			viewName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click before a listener is set is ignored, and a click never changes the
					// highlight by itself.
					if (listener != null)
						listener.onTabSelected(tabIndex);
				}
			});
			// Tab 0 starts highlighted, which matches indicatorOffset starting at 0 with the bar
			// under the first tab.
			if (index == 0) {
				name.setChecked(true);
				name.setTextColor(Color.parseColor("#fd777e"));
				name.setTextSize(15);
			} else {
				name.setChecked(false);
				name.setTextColor(Color.parseColor("#666666"));
				name.setTextSize(15);
			}
		}
		// 主布局控件添加
		this.addView(tabLayout, tabLp);
		// The order of the addView calls sets the vertical stacking: titles, then bar, then
		// divider.
		this.addView(indicatorLine, indicatorLp);	
		this.addView(divider, dividerLp);		
	}
	
	/**
	 * 文本选中状态处理
	 * @param context
	 * @param tagIndex
	 */
	public void selectTab(Context context, int tagIndex) {
		int tabSize = tabViews.size();
		for(int index = 0; index < tabSize; index++) {
			CheckedTextView name = tabViews.get(index);
			// An index that matches no tag leaves every title grey, yet the bar still moves to
			// itemWidth * index.
			if(((Integer) name.getTag()).intValue() == tagIndex) {
				Logger.info(TAG, tabTitles[tagIndex] + " is selected...");
				name.setChecked(true);
				name.setTextColor(Color.parseColor("#fd777e"));
				name.setTextSize(15);
			} else {
				name.setChecked(false);
				name.setTextColor(Color.parseColor("#666666"));
				name.setTextSize(15);
			}
		}
		// 执行动画
		animateIndicator(tagIndex);
	}

	/**
	 * 指示条动画
	 */
	private void animateIndicator(int index) {
		// 从offset移动到itemWidth * index位置
		TranslateAnimation ta = new TranslateAnimation(indicatorOffset, itemWidth * index, 0, 0);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		// Fill-after keeps the bar drawn at its end position after the 150 ms run, but the view's
		// layout position stays at x = 0. That is why each animation starts from indicatorOffset
		// and not from 0: for example, going from tab 0 to tab 2 on a 1080-pixel screen animates
		// from 0 to 720.
		ta.setFillAfter(true);
		ta.setDuration(150);
		indicatorLine.startAnimation(ta);
		// 偏移量重新赋值
		indicatorOffset = itemWidth * index;
	}
	
	/**
	 * tab点击监听
	 * @param listener
	 */
	public void setOnMyTopIndicatorListener(StoreTabListener listener) {
		// Replaces any earlier listener; passing null turns click reporting off.
		this.listener = listener;
	}
	
	/**
	 * 监听器接口
	 *
	 */
	public interface StoreTabListener {
		public void onTabSelected(int position);
	}
}
