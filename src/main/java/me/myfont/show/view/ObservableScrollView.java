/*
 * A horizontal scroll view that passes each scroll change to one listener, whose type is declared
 * in NoteEffectFragment. It sends itself plus the new and old offsets, after the base class has
 * handled the change.
 */
package me.myfont.show.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import me.myfont.show.ui.notepaper.NoteEffectFragment;

/**
 * 可监控滚动接口
 *
 */
public class ObservableScrollView extends HorizontalScrollView {
	// 监听器
	private NoteEffectFragment.ScrollViewListener scrollListener = null;
	
	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 设置监听器
	 * @param scrollListener
	 */
	public void setScrollViewListener(NoteEffectFragment.ScrollViewListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Without a listener it behaves like a plain HorizontalScrollView.
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
