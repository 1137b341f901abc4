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
		// When locked, every touch is consumed, so children get no touch events and the page does
		// not move.
		if (!scrollable) {
			return true;
		}else{
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every event while locked keeps the pager's children from handling touches.
		if (!scrollable) {
			return true;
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
