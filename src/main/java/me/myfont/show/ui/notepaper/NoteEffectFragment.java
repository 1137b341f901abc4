/*
 * Lets the user recolor the notepaper text shown in the host activity's AutoAdaptTextView through
 * two LineColorPicker strips, one for unselected (normal) characters and one for selected
 * (highlighted) ones. Each pick runs applyColor, which reads the character list stored as the text
 * view's tag, adds a color span to each word item's stored SpannableString, writes the color into
 * a shared AppConstants field and then re-sets the whole text. NoteStyleFragment reads those same
 * AppConstants colors when it rebuilds spans, so a chosen color is kept through later style
 * changes. Each picker strip sits in a horizontal scroll view whose edge arrows are shown or
 * hidden as it scrolls.
 */
package me.myfont.show.ui.notepaper;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.config.AppConstants;
import me.myfont.show.model.NotepaperLightText;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.AutoAdaptTextView;
import me.myfont.show.view.LineColorPicker.LineColorPicker;
import me.myfont.show.view.LineColorPicker.OnColorChangedListener;
import me.myfont.show.view.ObservableScrollView;

public class NoteEffectFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "NoteEffectFragment";

    private View rootView;
    private LineColorPicker normalPicker;
    private LineColorPicker highLightPicker;

    /**
     * Looked up in the activity's layout rather than this fragment's, so it is only set once
     * onActivityCreated has run.
     */
    private AutoAdaptTextView noteTextView;
    /**
     * Re-read from noteTextView's tag on every applyColor call.
     */
    private ArrayList<NotepaperLightText> lightTexts;
    private String originalText;
    private SpannableString spannableText;

    private ObservableScrollView normalScrollView;
    private ObservableScrollView highLightScrollView;
    private ImageView normalArrowLeft;
    private ImageView normalArrowRight;
    private ImageView highLightArrowLeft;
    private ImageView highLightArrowRight;

    /**
     * Written by applyColor on every loop pass, so it ends up describing only the last item in the
     * list; the normal picker reads it right after applyColor returns.
     */
    private boolean wordMode = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_note_effect, container, false);
        // Views must be found before setListeners attaches callbacks to them.
        findViews();
        setListeners();
        return rootView;
    }

    private void findViews() {
        normalPicker = (LineColorPicker) rootView.findViewById(R.id.normal_picker);
        highLightPicker = (LineColorPicker) rootView.findViewById(R.id.high_light_picker);

        normalScrollView = (ObservableScrollView) rootView.findViewById(R.id.normal_scrollview);
        highLightScrollView = (ObservableScrollView) rootView
                .findViewById(R.id.high_light_scrollview);
        normalArrowLeft = (ImageView) rootView.findViewById(R.id.normal_note_effect_arrow_left);
        normalArrowRight = (ImageView) rootView.findViewById(R.id.normal_note_effect_arrow_right);
        highLightArrowLeft = (ImageView) rootView.findViewById(R.id.high_light_note_effect_arrow_left);
        highLightArrowRight = (ImageView) rootView.findViewById(R.id.high_light_note_effect_arrow_right);
    }

    private void setListeners() {
        normalPicker.setOnColorChangedListener(new OnColorChangedListener() {

            @Override
            public void onColorChanged(int color) {
                Logger.debug(TAG, "Selected color " + Integer.toHexString(color));
                // The color is applied first; the checks after it only decide which hint toast, if
                // any, is shown.
                applyColor(color, false);
                // With word items the hint appears when the activity reports no normal characters;
                // without them a fixed toast text is shown instead.
                if (wordMode) {
                    if (!ensureAllWordsSelected()) {
                        return;
                    }
                }else{
                    ToastUtils.show(getActivity(), "表情不支持哟");
                }
            }
        });
        highLightPicker.setOnColorChangedListener(new OnColorChangedListener() {

            @Override
            public void onColorChanged(int color) {
                Logger.debug(TAG, "Selected color " + Integer.toHexString(color));
                // Only shows a hint; the color is applied either way
                ensureWordSelected();
                // Passing true recolors only selected word items and stores the color as
                // DEFAULT_THEME_COLOR.
                applyColor(color, true);
            }
        });
        normalScrollView.setScrollViewListener(new ScrollViewListener() {

            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
                    int oldy) {
                Logger.debug(TAG, "normalScrollView--" + x + " " + y + " " + oldx + " " + oldy);
                // At offset 0 there is nothing further left to reveal, so the left arrow is
                // hidden.
                if (x == 0) {
                    normalArrowLeft.setVisibility(View.INVISIBLE);
                } else {
                    normalArrowLeft.setVisibility(View.VISIBLE);
                }
                // The right end is reached when the visible width plus the scroll offset equals
                // the content width. For example, width 300, content 800 and scrollX 500 give 800,
                // which hides the right arrow; any other sum keeps it visible.
                if (scrollView.getWidth() + scrollView.getScrollX() == scrollView.getChildAt(0)
                        .getWidth()) {
                    normalArrowRight.setVisibility(View.INVISIBLE);
                } else {
                    normalArrowRight.setVisibility(View.VISIBLE);
                }
            }
        });
        
        highLightScrollView.setScrollViewListener(new ScrollViewListener() {

            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
                    int oldy) {
                Logger.debug(TAG, "highLightScrollView--" + x + " " + y + " " + oldx + " " + oldy);
                // Same edge-arrow rule as the normal strip, applied to the highlight strip's
                // arrows.
                if (x == 0) {
                    highLightArrowLeft.setVisibility(View.INVISIBLE);
                } else {
                    highLightArrowLeft.setVisibility(View.VISIBLE);
                }
                if (scrollView.getWidth() + scrollView.getScrollX() == scrollView.getChildAt(0)
                        .getWidth()) {
                    highLightArrowRight.setVisibility(View.INVISIBLE);
                } else {
                    highLightArrowRight.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking started here is ended by onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The text view belongs to the activity layout, so the lookup is done here rather than in
        // onCreateView.
        noteTextView = (AutoAdaptTextView) getActivity().findViewById(R.id.activity_notepaper_tv);
        // Snapshot of the text at attach time; later recolors do not update it.
        loadOriginalText();
    }

    private void loadOriginalText() {
        originalText = noteTextView.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Rebuilds the displayed text from the item list in noteTextView's tag. Word items reuse the
     * SpannableString stored on them by NoteStyleFragment.applySpans and get a new color span;
     * non-word items are appended as plain text. When isHighlightColor is true, only selected
     * items change and the color is stored as DEFAULT_THEME_COLOR. When it is false, only
     * unselected items change and the color goes to DEFAULT_COLOR_BLACK.
     */
    private void applyColor(int color, boolean isHighlightColor) {
        // 覆盖字符
        lightTexts = (ArrayList<NotepaperLightText>) noteTextView.getTag();
        // With a null or empty list, neither the view nor the AppConstants colors change.
        if (lightTexts != null && lightTexts.size() > 0) {
            StringBuilder resultTextBuilder = new StringBuilder();
            SpannableStringBuilder spanResultTextBuilder = new SpannableStringBuilder();
            for (NotepaperLightText lightText : lightTexts) {
                String name2 = String.valueOf(lightText.getName2());
                resultTextBuilder.append(name2);

                if (lightText.isWord()) {
                    wordMode = true;
                    SpannableString spanString = lightText.getSpanString();
                    if (isHighlightColor) {
                        // Stored even when this item is not selected, so the next applySpans
                        // rebuild uses the new color whenever any word item exists.
                        AppConstants.DEFAULT_THEME_COLOR = color;
                        if (lightText.isSelected()) {
                            // The span covers index 0 to 1, the first character only; spans
                            // already on the string are left in place and this one is added on
                            // top.
                            spanString.setSpan(new ForegroundColorSpan(color), 0, 1,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        AppConstants.DEFAULT_COLOR_BLACK = color;
                        if (!lightText.isSelected()) {
                            spanString.setSpan(new ForegroundColorSpan(color), 0, 1,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                    spanResultTextBuilder.append(spanString);
                } else {
                    // Non-word items carry no stored span, so their text goes in plain and takes
                    // no color.
                    wordMode = false;
                    spanResultTextBuilder.append(name2);
                }
            }

            // The whole text is replaced in one call with the rebuilt builder.
            noteTextView.setAdaptText(spanResultTextBuilder);
        }
    }

    /**
     * Shows a hint and returns false when the activity reports no normal (unselected) characters;
     * the caller only uses the result to decide on the toast.
     */
    private boolean ensureAllWordsSelected() {
        if (!((NotepaperActivity) getActivity()).hasNormalChars()) {
            ToastUtils.showResId(getActivity(), R.string.toast_set_highlight_word_all);
            return false;
        }
        return true;
    }

    /**
     * Shows a hint and returns false when the activity reports no selected characters. Both checks
     * cast getActivity() to NotepaperActivity, so this fragment must be hosted by that activity.
     */
    private boolean ensureWordSelected() {
        if (!((NotepaperActivity) getActivity()).hasSelectedChars()) {
            ToastUtils.showResId(getActivity(), R.string.toast_set_highlight_word);
            return false;
        }
        return true;
    }

    /**
     * Moves both pickers back to the colors last stored in AppConstants by applyColor.
     */
    private void restoreColors() {
        normalPicker.setSelectedColor(AppConstants.DEFAULT_COLOR_BLACK);
        highLightPicker.setSelectedColor(AppConstants.DEFAULT_THEME_COLOR);
    }

    /**
     * Callback type taken by ObservableScrollView.setScrollViewListener; x and y are the new
     * scroll offsets, oldx and oldy the previous ones.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);   
    }
}
