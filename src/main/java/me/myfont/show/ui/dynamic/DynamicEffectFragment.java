/*
 * Effect panel that restyles a preview text view and a background image owned by the host
 * activity. Two color pickers set the text and stroke color, eight round thumbnails pick the
 * background, and two horizontal strips show or hide edge arrows as they scroll. onCreateView
 * inflates the panel, finds the views, binds the listeners, and queues a one-time scroll of both
 * strips after the first is laid out. Because findViews looks up the preview views in the
 * activity, the activity's layout with those ids must already be set when this fragment creates
 * its view.
 */
package me.myfont.show.ui.dynamic;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.ui.notepaper.NoteEffectFragment;
import me.myfont.show.util.DensityUtil2;
import me.myfont.show.view.CircleImageView;
import me.myfont.show.view.LineColorPicker.LineColorPicker;
import me.myfont.show.view.LineColorPicker.OnColorChangedListener;
import me.myfont.show.view.ObservableScrollView;
import me.myfont.show.view.animatetext.HTextView;

public class DynamicEffectFragment extends Fragment implements OnClickListener {
	private LineColorPicker normalColorPicker;
	private LineColorPicker strokeColorPicker;
	/**
	 * Starts black to match the initial picker selection made in findViews. It keeps pure black
	 * even though the preview shows dark grey for it.
	 */
	private int textColor = Color.BLACK;
	/**
	 * Holds the substituted dark grey, not pure black, when black is picked.
	 */
	private int strokeColor;
	private HTextView previewText;
	private ImageView bgImage;
	private View rootView;

	private ImageView leftArrow;
	private ImageView rightArrow;
	private ImageView leftArrow2;
	private ImageView rightArrow2;
	private ObservableScrollView normalScrollView;
	private ObservableScrollView normalScrollView2;

	private CircleImageView bgOption1;
	private CircleImageView bgOption2;
	private CircleImageView bgOption3;
	private CircleImageView bgOption4;
	private CircleImageView bgOption5;
	private CircleImageView bgOption6;
	private CircleImageView bgOption7;
	private CircleImageView bgOption8;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_dynamic_effect, container, false);

		findViews();
		bindListeners();

		// init the scroll position
		normalScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The strip has no width before layout, and this callback can fire several times.
				// So the scroll waits for a nonzero measured width and then removes the listener,
				// which makes it run only once.
				if (normalScrollView.getMeasuredWidth() > 0) {
					// Both strips scroll to three screen widths in pixels as reported by
					// DensityUtil2, e.g. 3 × 1080 = 3240 on a 1080-wide screen.
					normalScrollView.scrollTo(DensityUtil2.getScreenSize((Context) getActivity()).x * 3, 0);
					normalScrollView2.scrollTo(DensityUtil2.getScreenSize((Context) getActivity()).x * 3, 0);
					normalScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		return rootView;
	}

	private void findViews() {
		// These two lookups search the host activity, not this fragment's root view.
		previewText = (HTextView) getActivity().findViewById(R.id.activity_dynamic_show_text_rl);
		bgImage = (ImageView) getActivity().findViewById(R.id.activity_dynamic_show_text_bg_iv);
		normalColorPicker = (LineColorPicker) rootView.findViewById(R.id.normal_picker);
		strokeColorPicker = (LineColorPicker) rootView.findViewById(R.id.stroke_picker);

		//初始化
		normalColorPicker.setSelectedColor(Color.BLACK);

		normalScrollView = (ObservableScrollView) rootView.findViewById(R.id.normal_scrollview);
		normalScrollView2 = (ObservableScrollView) rootView.findViewById(R.id.normal_scrollview2);
		leftArrow = (ImageView) rootView.findViewById(R.id.normal_note_effect_arrow_left);
		rightArrow = (ImageView) rootView.findViewById(R.id.normal_note_effect_arrow_right);
		leftArrow2 = (ImageView) rootView.findViewById(R.id.normal_note_effect_arrow_left2);
		rightArrow2 = (ImageView) rootView.findViewById(R.id.normal_note_effect_arrow_right2);

		bgOption1 = (CircleImageView) rootView.findViewById(R.id.dynamic_bg1);
		bgOption2 = (CircleImageView) rootView.findViewById(R.id.dynamic_bg2);
		bgOption3 = (CircleImageView) rootView.findViewById(R.id.dynamic_bg3);
		bgOption4 = (CircleImageView) rootView.findViewById(R.id.dynamic_bg4);
		bgOption5 = (CircleImageView) rootView.findViewById(R.id.dynamic_bg5);
		bgOption6 = (CircleImageView) rootView.findViewById(R.id.dynamic_bg6);
		bgOption7 = (CircleImageView) rootView.findViewById(R.id.dynamic_bg7);
		bgOption8 = (CircleImageView) rootView.findViewById(R.id.dynamic_bg8);
	}

	private void bindListeners() {
		// 绑定事件
		bgOption1.setOnClickListener(this);
		bgOption2.setOnClickListener(this);
		bgOption3.setOnClickListener(this);
		bgOption4.setOnClickListener(this);
		bgOption5.setOnClickListener(this);
		bgOption6.setOnClickListener(this);
		bgOption7.setOnClickListener(this);
		bgOption8.setOnClickListener(this);

		normalColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int c) {
				textColor = c;

				Log.e("aaa", "c:" + c);
				// 纯黑色显示为深灰色
				int shownColor = c;
				// Only the displayed color is swapped: pure black shows as rgb(20, 20, 20) in the
				// preview, while textColor keeps the picked black.
				if (shownColor == Color.BLACK) {
					shownColor = Color.rgb(20, 20, 20);
				}
				previewText.setTextColor(shownColor);
			}
		});

		strokeColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int c) {
				// Unlike the text picker, the substitution here is stored, so strokeColor never
				// holds pure black.
				if (c == Color.BLACK) {
					c = Color.rgb(20, 20, 20);
				}
				strokeColor = c;

				previewText.setOutStrokeColor(strokeColor);
			}
		});

		normalScrollView.setScrollViewListener(new NoteEffectFragment.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				// The left arrow is hidden only at scroll position 0.
				if (x == 0) {
					leftArrow.setVisibility(View.INVISIBLE);
				} else {
					leftArrow.setVisibility(View.VISIBLE);
				}

				// Right-end check: a 720 px wide strip whose content is 2000 px wide hides its
				// right arrow exactly at scrollX 1280, since 720 + 1280 = 2000.
				if (scrollView.getWidth() + scrollView.getScrollX() == scrollView.getChildAt(0).getWidth()) {
					rightArrow.setVisibility(View.INVISIBLE);
				} else {
					rightArrow.setVisibility(View.VISIBLE);
				}
			}
		});

		normalScrollView2.setScrollViewListener(new NoteEffectFragment.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				if (x == 0) {
					leftArrow2.setVisibility(View.INVISIBLE);
				} else {
					leftArrow2.setVisibility(View.VISIBLE);
				}

				// Same arrow logic as the first strip, applied to the second strip's arrows.
				if (scrollView.getWidth() + scrollView.getScrollX() == scrollView.getChildAt(0).getWidth()) {
					rightArrow2.setVisibility(View.INVISIBLE);
				} else {
					rightArrow2.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each option highlights its thumbnail and sets the background resource. It also stores
		// the same resource id as the image's tag, so other code can read back which background is
		// set. The first option sets ShowApplication.isFirstLaunch to false, and the seven image
		// options set it to true.
		switch (v.getId()) {
		case R.id.dynamic_bg1:
			highlightBg(bgOption1);
			bgImage.setBackgroundResource(R.color.transparent);
			bgImage.setTag(R.color.transparent);
			ShowApplication.isFirstLaunch = false;
			break;
		case R.id.dynamic_bg2:
			highlightBg(bgOption2);
			bgImage.setBackgroundResource(R.mipmap.dynamic_bg_big_1);
			bgImage.setTag(R.mipmap.dynamic_bg_big_1);
			ShowApplication.isFirstLaunch = true;
			break;
		case R.id.dynamic_bg3:
			highlightBg(bgOption3);
			bgImage.setBackgroundResource(R.mipmap.dynamic_bg_big_2);
			bgImage.setTag(R.mipmap.dynamic_bg_big_2);
			ShowApplication.isFirstLaunch = true;
			break;
		case R.id.dynamic_bg4:
			highlightBg(bgOption4);
			bgImage.setBackgroundResource(R.mipmap.dynamic_bg_big_3);
			bgImage.setTag(R.mipmap.dynamic_bg_big_3);
			ShowApplication.isFirstLaunch = true;
			break;
		case R.id.dynamic_bg5:
			highlightBg(bgOption5);
			bgImage.setBackgroundResource(R.mipmap.dynamic_bg_big_4);
			bgImage.setTag(R.mipmap.dynamic_bg_big_4);
			ShowApplication.isFirstLaunch = true;
			break;
		case R.id.dynamic_bg6:
			highlightBg(bgOption6);
			bgImage.setBackgroundResource(R.mipmap.dynamic_bg_big_5);
			bgImage.setTag(R.mipmap.dynamic_bg_big_5);
			ShowApplication.isFirstLaunch = true;
			break;
		case R.id.dynamic_bg7:
			highlightBg(bgOption7);
			bgImage.setBackgroundResource(R.mipmap.dynamic_bg_big_6);
			bgImage.setTag(R.mipmap.dynamic_bg_big_6);
			ShowApplication.isFirstLaunch = true;
			break;
		case R.id.dynamic_bg8:
			highlightBg(bgOption8);
			bgImage.setBackgroundResource(R.mipmap.dynamic_bg_big_7);
			bgImage.setTag(R.mipmap.dynamic_bg_big_7);
			ShowApplication.isFirstLaunch = true;
			break;
		}
	}

	private void highlightBg(CircleImageView newOne) {
		// Every thumbnail is first reset to the grey border at width 2, so exactly one ends up
		// highlighted. The chosen one then gets the highlight color and a width of 1 dp converted
		// to pixels.
		int defColor = getActivity().getResources().getColor(R.color.grey_e8e8e8);
		int hlColor = getActivity().getResources().getColor(R.color.red_fd777e);

		bgOption1.setBorderColor(defColor);
		bgOption2.setBorderColor(defColor);
		bgOption3.setBorderColor(defColor);
		bgOption4.setBorderColor(defColor);
		bgOption5.setBorderColor(defColor);
		bgOption6.setBorderColor(defColor);
		bgOption7.setBorderColor(defColor);
		bgOption8.setBorderColor(defColor);

		bgOption1.setBorderWidth(2);
		bgOption2.setBorderWidth(2);
		bgOption3.setBorderWidth(2);
		bgOption4.setBorderWidth(2);
		bgOption5.setBorderWidth(2);
		bgOption6.setBorderWidth(2);
		bgOption7.setBorderWidth(2);
		bgOption8.setBorderWidth(2);

		newOne.setBorderColor(hlColor);
		newOne.setBorderWidth(DensityUtil2.dp2px(getActivity(), 1.0f));
	}
}
