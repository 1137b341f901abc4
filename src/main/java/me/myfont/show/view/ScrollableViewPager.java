package me.myfont.show.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be turned off.
 */
public class ScrollableViewPager extends ViewPager {
	// 是否可以左右滑动
	private boolean scrollable = true;

	public ScrollableViewPager(Context context) {
		super(context);
	}

	public ScrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When locked, every touch that reaches the pager is consumed, so the page does not move.
		if (!scrollable) {
			return true;
		}else{
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting while locked lets the pager's children handle touches.
		if (!scrollable) {
			return false;
		}else{
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * 是否允许滑动
	 * @return
	 */
	public boolean isScrollable() {
		return scrollable;
	}

	/**
	 * 设置是否可以左右滑动
	 * @param scrollable
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
}
