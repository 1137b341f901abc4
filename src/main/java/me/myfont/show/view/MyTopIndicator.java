/*
 * Builds a tab indicator whose tab count is set at runtime. The view shows only a colored bar and
 * a divider: the tab titles are built, tagged and tracked, but their row is never added to this
 * view. The constructors build nothing. setTabCount must run first, because it sizes the title
 * array and calls initView, which creates the indicatorLine that selectTab animates. The tabs
 * share the screen width minus 30 dp on each side. selectTab recolors the titles and slides the
 * bar, and setTabName changes one title's text.
 */
package me.myfont.show.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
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

public class MyTopIndicator extends LinearLayout{
	private static final String TAG = "MyTopIndicator";
	// 子tab的列表
	private List<CheckedTextView> tabViews = new ArrayList<CheckedTextView>();
	private List<View> tabContainers = new ArrayList<View>();
	// 监听器
	private TabClickListener listener;
	// 标题
	private CharSequence[] tabTitles = { "推荐图片", "本地相册" };
	// 指示条
	private View indicatorLine;
	// 间隔线
	private View divider;
	// 指示条偏移量
	private int indicatorOffset = 0;
	/**
	 * Screen width minus two 30 dp paddings, e.g. at density 3 on a 1080-pixel screen, 1080 - 90 *
	 * 2 = 900, so two tabs are 450 pixels each.
	 */
	private int contentWidth;
	private int itemWidth;
	private int itemGap;
	
	public MyTopIndicator(Context context) {
		super(context);
	}
		
	public MyTopIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyTopIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Divides by tabTitles.length, so it relies on setTabCount having set the final count; a count
	 * of zero throws ArithmeticException from the integer division.
	 */
	private void initView(final Context context) {
		// 整体容器布局
		this.setOrientation(LinearLayout.VERTICAL);
		// 背景颜色
		this.setBackgroundColor(Color.parseColor("#dad4d4"));
		// 屏幕宽度减去两边的padding值
		contentWidth = context.getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				                                                         30.0F, getResources().getDisplayMetrics()) * 2;
		// tab宽度
		itemWidth = contentWidth / tabTitles.length;
		/** 指示条线 **/
		indicatorLine = new View(context);
		indicatorLine.setBackgroundColor(Color.parseColor("#feacb1"));
		// The 4 dp bar height is converted to pixels and truncated, e.g. 12 pixels at density 3.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		LayoutParams indicatorLp = new LayoutParams(itemWidth, height);
		// 间隔线
		divider = new View(context);
		divider.setBackgroundColor(Color.parseColor("#dad4d4"));
		// The divider spans contentWidth, not the full screen, and is 1 pixel high.
		LayoutParams dividerLp = new LayoutParams(contentWidth, 1);
		/** 文本区布局 **/
		LinearLayout tabLayout = new LinearLayout(context);
		LayoutParams tabLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 预期初始化资源文件
		LayoutInflater inflater = LayoutInflater.from(context);
		// item的布局
		LayoutParams itemLp = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
		itemLp.gravity = Gravity.CENTER;
		// 添加项项
		for (int index = 0, tabTitlesLen = tabTitles.length; index < tabTitlesLen; index++) {
			View viewName = inflater.inflate(R.layout.top_indicator_item, null);
			// 设置文本
			final CheckedTextView name = (CheckedTextView) viewName.findViewById(R.id.top_item_name);
			name.setText(tabTitles[index]);
			tabLayout.addView(viewName, itemLp);
			// The Integer index tag is what selectTab and setTabName match against, so renaming a
			// title never changes which index it answers to.
			name.setTag(index);
			tabViews.add(name);
			tabContainers.add(viewName);
			// A final copy, so each listener captures its own index instead of the loop variable.
			final int tabIndex = index;
			viewName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onTabClick(tabIndex);
				}
			});
			// The first tab starts highlighted, which matches indicatorOffset 0 with the bar at
			// the left.
			if (index == 0) {
				name.setChecked(true);
				name.setTextColor(Color.parseColor("#ffce00"));
				name.setTextSize(15);
			} else {
				name.setChecked(false);
				name.setTextColor(Color.parseColor("#666666"));
				name.setTextSize(15);
			}
		}
		// 主布局控件添加（文本区不添加，只显示指示条和间隔线）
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
			// An index with no matching tag leaves all titles grey, and the bar still moves to
			// itemWidth * index.
			if(((Integer) name.getTag()).intValue() == tagIndex) {
				Logger.info(TAG, tabTitles[tagIndex] + " is selected...");
				name.setChecked(true);
				name.setTextColor(Color.parseColor("#ffce00"));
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
	 * 设置Tab名称
	 * @param tagIndex
	 */
	public void setTabName(int tagIndex, String name) {
		int tabSize = tabViews.size();
		for(int index = 0; index < tabSize; index++) {
			CheckedTextView tabName = tabViews.get(index);
			// Only the view's text changes, not tabTitles, so this log and later selectTab logs
			// print the entry set by setTabCount.
			if(((Integer) tabName.getTag()).intValue() == tagIndex) {
				Logger.info(TAG, "setTabName:" + tabTitles[tagIndex] + "|" + name);
				tabName.setText(name);
			}
		}
	}
	
	/**
	 * 指示条动画
	 */
	private void animateIndicator(int index) {
		// 从offset移动到itemWidth * index位置
		TranslateAnimation ta = new TranslateAnimation(indicatorOffset, itemWidth * index, 0, 0);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		// Fill-after keeps the bar at its end position while its layout x stays 0, so each move
		// starts from indicatorOffset; e.g. with 450-pixel tabs, selecting tab 1 animates from 0
		// to 450.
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
	public void setOnMyTopIndicatorListener(TabClickListener listener) {
		// Replaces any earlier listener; null turns click reporting off.
		this.listener = listener;
	}
	
	public interface TabClickListener {
		public void onTabClick(int tabIndex);
	}

	/**
	 * tab个数
	 * @param count
	 */
	public void setTabCount(Context context, int count) {
		// The new array holds count null entries, so each title shows empty text until setTabName
		// fills it.
		tabTitles = new CharSequence[count];
		initView(context);
	}
}
