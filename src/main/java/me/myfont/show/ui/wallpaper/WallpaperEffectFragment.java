/*
 * Lets the user style the preview text that lives in the host activity with a color slider, an
 * alpha slider, three alignment buttons and a bold toggle. The settings sit in a
 * WallpaperTextStatus kept as the preview view's tag, which onCreateView finds or creates and then
 * shows on the buttons and the alpha slider. Each control writes its change into that status and
 * calls refreshPreview. refreshPreview applies alignment, bold, color and alpha to the preview and
 * tells the host activity that the text was edited.
 */
package me.myfont.show.ui.wallpaper;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.myfont.show.R;
import me.myfont.show.model.WallpaperTextStatus;
import me.myfont.show.view.AutoFitTextView;
import me.myfont.show.view.ColorSeekBarHint;
import me.myfont.show.view.SeekBarHint;

public class WallpaperEffectFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "WallPaperEffectFragment";

    private View rootView;

    private ColorSeekBarHint colorSeekBar; //颜色拖动条
    private SeekBarHint alphaSeekBar;      //透明度拖动条

    private LinearLayout currentColorLayout;
    private TextView leftAlignButton;
    private TextView rightAlignButton;
    private TextView centerAlignButton;
    private Button boldButton;

    private AutoFitTextView previewTextView; //预览的TextView

    /**
     * Shared with the preview view through its tag, so the same object outlives this fragment's
     * views; every control writes into it before calling refreshPreview.
     */
    private WallpaperTextStatus textStatus;

    /**
     * Used as the alpha slider's starting progress and as the divisor when the hint turns progress
     * into a percentage.
     */
    private static final int MAX_ALPHA = 255;

    /**
     * Color strings read through Color.parseColor; the color slider's range of 0..255 is split
     * evenly among them.
     */
    private String[] colorValues;   //颜色值数组

    /**
     * Besides formatting the hint, each call stores the progress as the text alpha and redraws the
     * preview. The label is the percentage of 255 rounded down, e.g. progress 128 gives 50%.
     */
    SeekBarHint.OnProgressChangeListener alphaListener = new SeekBarHint.OnProgressChangeListener() {
        @Override
        public String formatProgress(SeekBarHint seekbar, int progress) {
            textStatus.setAlpha(progress);
            refreshPreview();
            int val = (int) ((progress / (float) MAX_ALPHA) * 100);
            String progressStr = val + "%";
            return progressStr;
        }
    };

    ColorSeekBarHint.OnProgressChangeListener colorListener = new ColorSeekBarHint.OnProgressChangeListener() {
        int currentIndex = 0;
        @Override
        public String formatColor(ColorSeekBarHint seekbar, int progress) {

            // Integer arithmetic picks the bucket: with ten colors, progress 128 gives 1280 / 255
            // = 5, and progress 255 gives 10, which the next check clamps to the last index, 9.
            currentIndex = (int)Math.ceil(colorValues.length * progress / 255);
            if (currentIndex == colorValues.length) {
                currentIndex = colorValues.length - 1;
            }
            // Thumb, swatch and text color all take the same entry, and the returned string is
            // shown as the hint.
            updateThumbColor(seekbar, currentIndex);
            currentColorLayout.setBackgroundColor(Color.parseColor(colorValues[currentIndex]));

            textStatus.setTextColor(Color.parseColor(colorValues[currentIndex]));
            refreshPreview();  //刷新预览text

            return colorValues[currentIndex];
        }

        @Override
        public void onColorTouchStart(ColorSeekBarHint seekbar) {

        }
    };

    public WallpaperEffectFragment() {
        // Required empty public constructor
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wallpaper_effect, container, false);

        // loadTextStatus needs previewTextView and the buttons that initViews looks up, so
        // initViews has to run first.
        initViews();

        loadTextStatus();

        bindListeners();

        return rootView;
    }

    /**
     * 初始化view
     */
    private void initViews() {
        colorSeekBar = (ColorSeekBarHint) rootView.findViewById(R.id.fragment_wallpaper_color_seek_bar);
        colorSeekBar.setMax(255);
        colorValues = getResources().getStringArray(R.array.seekbarcolors);
        updateThumbColor(colorSeekBar, 0);
        currentColorLayout = (LinearLayout) rootView.findViewById(R.id.fragment_wallpaper_current_color_ll);
        alphaSeekBar = (SeekBarHint) rootView.findViewById(R.id.fragment_wallpaper_alpha_seek_bar);
        alphaSeekBar.setMax(255);
        alphaSeekBar.setProgress(MAX_ALPHA);
        alphaSeekBar.setOnProgressChangeListener(alphaListener);
        leftAlignButton = (Button) rootView.findViewById(R.id.fragment_wallpaper_edit_leftalign);
        rightAlignButton = (Button) rootView.findViewById(R.id.fragment_wallpaper_edit_rightalign);
        centerAlignButton = (Button) rootView.findViewById(R.id.fragment_wallpaper_edit_middle);
        boldButton = (Button) rootView.findViewById(R.id.fragment_wallpaper_edit_bold);
        // The preview is looked up in the host activity's layout, not in this fragment's, so the
        // host must contain a view with this id.
        previewTextView = (AutoFitTextView) getActivity().findViewById(R.id.customtextview);
    }

    /**
     * 加载text状态
     */
    private void loadTextStatus() {
        // Reusing the tag keeps settings made earlier on the same preview; a new default status is
        // stored only the first time.
        textStatus = (WallpaperTextStatus) previewTextView.getTag();
        if (textStatus == null) {
            textStatus = new WallpaperTextStatus();
            previewTextView.setTag(textStatus);
        }
        applyTextStatus(textStatus);
    }

    /**
     * Sets only the bold state, the alpha progress and one alignment button, without clearing the
     * other alignment buttons. Codes outside 0..2 select none; text color and gravity are left to
     * refreshPreview.
     */
    private void applyTextStatus(WallpaperTextStatus status) {
        boldButton.setSelected(status.isTextBold());

        alphaSeekBar.setProgress(status.getAlpha());

        // 0:左对齐 1:右对齐 2:居中
        switch (status.getTextAlign()) {
            case 0:
                leftAlignButton.setSelected(true);
                break;
            case 1:
                rightAlignButton.setSelected(true);
                break;
            case 2:
                centerAlignButton.setSelected(true);
                break;
        }
    }

    private void bindListeners() {
        colorSeekBar.setOnProgressChangeListener(colorListener);

        leftAlignButton.setOnClickListener(this);
        rightAlignButton.setOnClickListener(this);
        centerAlignButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
    }

    /**
     * Below API 16 the thumb keeps its color. The cast requires the thumb drawable to be a
     * GradientDrawable.
     */
    private void updateThumbColor(ColorSeekBarHint seekBar, int pos) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((GradientDrawable) seekBar.getThumb()).setColor(Color.parseColor(colorValues[pos]));
        }
    }

    @Override
    public void onClick(View v) {

        // Alignment codes are 0 left, 1 right and 2 center, matching refreshPreview; bold flips
        // the stored flag.
        switch (v.getId()) {
            case R.id.fragment_wallpaper_edit_leftalign:
                textStatus.setTextAlign(0);
                refreshPreview();
                break;
            case R.id.fragment_wallpaper_edit_middle:
                textStatus.setTextAlign(2);
                refreshPreview();
                break;
            case R.id.fragment_wallpaper_edit_rightalign:
                textStatus.setTextAlign(1);
                refreshPreview();
                break;
            case R.id.fragment_wallpaper_edit_bold:
                textStatus.setTextBold(!textStatus.isTextBold());
                refreshPreview();
                break;
        }
    }

    /**
     * Rebuilds the whole preview from textStatus rather than applying only the latest change, so
     * any control can call it. Any alignment code other than 0 or 1 is drawn centered.
     */
    private void refreshPreview() {
        int align = textStatus.getTextAlign();

        // Clears all three first so that exactly one alignment button ends up selected.
        leftAlignButton.setSelected(false);
        rightAlignButton.setSelected(false);
        centerAlignButton.setSelected(false);

        if (align == 0) {
            leftAlignButton.setSelected(true);
            previewTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (align == 1) {
            rightAlignButton.setSelected(true);
            previewTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            centerAlignButton.setSelected(true);
            previewTextView.setGravity(Gravity.CENTER);
        }

        boolean isBold = textStatus.isTextBold();
        // Changing the paint's fake-bold flag does not redraw the view by itself, so an invalidate
        // follows.
        previewTextView.getPaint().setFakeBoldText(isBold);
        previewTextView.invalidate();
        boldButton.setSelected(isBold);

        int color = textStatus.getTextColor();
        previewTextView.setTextColor(color);
        int alpha = textStatus.getAlpha();
        // withAlpha keeps the RGB of the color just set and replaces only its alpha, e.g. a stored
        // alpha of 128 gives half-transparent text.
        previewTextView.setTextColor(previewTextView.getTextColors().withAlpha(alpha));

        // The host must be a WallPaperTextEditActivity or this cast throws ClassCastException.
        WallPaperTextEditActivity activity = (WallPaperTextEditActivity) getActivity();
        activity.markTextEdited();
    }
}
