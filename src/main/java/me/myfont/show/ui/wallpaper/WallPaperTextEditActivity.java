/*
 * Full-screen editor for the text placed on a wallpaper, with a live preview over the background
 * image. onCreate reads the text, the image URL or crop path, and WallpaperProperties from the
 * Intent. initViews builds the views and three bottom tabs whose fragments share one container and
 * are switched by hide/show. restoreTextStatus then styles the preview and keeps a
 * WallpaperTextStatus in its tag. A global-layout listener infers keyboard visibility from the
 * visible window height and swaps tabs to match. Typing mirrors trimmed text into the preview. The
 * complete button returns the tagged status as the result, and back asks for confirmation when
 * text changed.
 */
package me.myfont.show.ui.wallpaper;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.myfont.show.R;
import me.myfont.show.model.WallpaperProperties;
import me.myfont.show.model.WallpaperTextStatus;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.ui.notepaper.NoteFontListFragment;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.ImageLoader2;
import me.myfont.show.util.KeyboardUtils;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.util.TypefaceCache;
import me.myfont.show.view.AutoFitTextView;
import me.myfont.show.view.ConfirmDialog;
import me.myfont.show.view.DeleteEditText;

/**
 * 编辑添加文字
 */
public class WallPaperTextEditActivity extends BaseActivity implements View.OnClickListener {
    public static final String TEXT_CONTENT_KEY = "text_content";
    /**
     * When this extra is present, the background loads from the URL and the crop path is never
     * read.
     */
    public static final String IMAGE_URL_KEY = "WpAndroidUrl";
    public static final String CROP_IMAGE_PATH_KEY = "cropImagePath";
    /**
     * Required: restoreTextStatus dereferences the properties with no null check.
     */
    public static final String PROPERTIES_KEY = "wallpaper_properties";

    private static final String TAG = "WallPaperTextEditActivi";
    /**
     * Result extra carrying the final WallpaperTextStatus back to the caller.
     */
    public static final String WALLPAPER_TEXT_STATUS_KEY = "WallPaperTextStatus";

    private DeleteEditText editText;
    private LinearLayout effectButton, fontButton, keyboardButton;
    private KeyboardFragment keyboardFragment;
    private NoteFontListFragment notepaperFragment;
    private View rightTitleView;
    private WallpaperEffectFragment effectFragment;
    private LinearLayout contentLayout;
    private LinearLayout backgroundLayout;

    private String imageUrl;
    private String cropImagePath;
    private String textContent;
    /**
     * Last keyboard height reported by the layout listener.
     */
    private int windowBottom;
    /**
     * Last visibility seen by the layout listener; the toggle callback fires only when a new
     * measurement differs from it.
     */
    boolean keyboardVisible = false;
    private ImageView backgroundImage;
    private AutoFitTextView textView;
    private WallpaperProperties wallpaperProperties;
    /**
     * 0 means the maximum has not been taken from the properties' status yet;
     * applyPropertiesToView fills it once.
     */
    private float maxTextSize = 0;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the trimmed text reaches the preview, while the untrimmed text is logged.
            if (s != null) {
                String textStr = s.toString();

                textView.setResizableText(textStr.trim());

                Logger.debug("bbb -- >", textStr);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Reset to false in applyPropertiesToView and set only by markTextEdited. onBackPressed reads
     * it to decide whether to prompt.
     */
    private boolean textEdited;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintSuppressed(true);
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView, so the layout is inflated into a window
        // without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallpaper_text_edit);

        textContent = getIntent().getStringExtra(TEXT_CONTENT_KEY);
        imageUrl = getIntent().getStringExtra(IMAGE_URL_KEY);
        // If both extras are given, the URL wins.
        if (imageUrl == null) {
            cropImagePath = getIntent().getStringExtra(CROP_IMAGE_PATH_KEY);
        }

        wallpaperProperties = (WallpaperProperties) getIntent().getSerializableExtra(PROPERTIES_KEY);
        // initViews must run first, because restoreTextStatus reads the preview view it looks up.
        // The listener setup comes last since it uses the fragments and editText.
        initViews();

        restoreTextStatus();
        setupKeyboardListener();

    }

    private void setupKeyboardListener() {
        // When the keyboard appears, the panel is resized to its height, and the keyboard tab is
        // switched to unless already selected. When it hides while the keyboard tab is selected,
        // the font tab takes over. With the effect or font tab selected, a hide changes nothing.
        // commitAllowingStateLoss lets the switch go through even after state has been saved.
        addKeyboardListener(this, new WallPaperTextEditActivity.OnKeyboardToggleListener() {
            @Override
            public void onKeyboardToggle(boolean isVisible, int keyboardHeight) {
                Logger.info(TAG,"windowBottom  -- > " +keyboardHeight);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                windowBottom = keyboardHeight;
                if (isVisible) {
                    adjustContentHeight(keyboardHeight);
                    // Child 1 is the tab's TextView; its selected flag, set by setTabColors,
                    // serves as the record of which tab is active.
                    if (!keyboardButton.getChildAt(1).isSelected()) {
                        highlightTab(keyboardButton);
                        transaction.hide(effectFragment).hide(notepaperFragment)
                                .show(keyboardFragment);
                        transaction.commitAllowingStateLoss();
                    }
                } else if (keyboardButton.getChildAt(1).isSelected()) {
                    highlightTab(fontButton);
                    transaction.hide(keyboardFragment).hide(effectFragment)
                            .show(notepaperFragment);
                    transaction.commitAllowingStateLoss();
                }

            }
        });

        // The watcher is attached only now, so the initial setText in initViews does not reach it;
        // initViews fills the preview directly instead.
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Giving the fragment container the keyboard's height makes the tab panels occupy the same
     * space the keyboard did.
     */
    private void adjustContentHeight(int keyboardHeight) {
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.height = keyboardHeight;
        contentLayout.setLayoutParams(layoutParams);

        if (backgroundLayout.getVisibility() == View.INVISIBLE) {
            backgroundLayout.setVisibility(View.VISIBLE);
        }

        if (textView.getVisibility() == View.GONE) {
            textView.setVisibility(View.VISIBLE);
        }

        if (backgroundImage.getVisibility() == View.GONE) {
            backgroundImage.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        editText = (DeleteEditText) findViewById(R.id.activity_wallpaper_edit_et);
        // Text is prefilled only when non-empty.
        if (!TextUtils.isEmpty(textContent)) {
            editText.setText(textContent);
        }
        View leftTitleView = findViewById(R.id.title_back_rl);
        leftTitleView.setOnClickListener(this);
        leftTitleView.setVisibility(View.VISIBLE);

        rightTitleView = findViewById(R.id.title_right_rl);
        findViewById(R.id.title_right_tv)
                .setBackgroundResource(R.drawable.notepaper_text_edit_complete_bg);
        rightTitleView.setOnClickListener(this);
        rightTitleView.setVisibility(View.VISIBLE);

        TextView titleTextView = (TextView) findViewById(R.id.title_center_tv);
        titleTextView.setTextColor(getResources().getColor(R.color.white));
        titleTextView.setText(R.string.wallpaper_edit_txt);
        keyboardButton = (LinearLayout) findViewById(R.id.activity_wallpaper_bt_keyboard_ll);
        keyboardButton.setOnClickListener(this);
        effectButton = (LinearLayout) findViewById(R.id.activity_wallpaper_bt_effect_ll);
        effectButton.setOnClickListener(this);
        fontButton = (LinearLayout) findViewById(R.id.activity_wallpaper_bt_font_ll);
        fontButton.setOnClickListener(this);

        contentLayout = (LinearLayout) findViewById(R.id.activity_wallpaper_fra_content);

        backgroundLayout = (LinearLayout) findViewById(R.id.activity_wallpaper_edit_bg);

        backgroundImage = (ImageView) findViewById(R.id.lll_iv);

        if (imageUrl == null) {
            loadBackgroundFromFile();
        } else {
            ImageLoader2.loadSourceWithPlaceholder(this, backgroundImage, imageUrl, R.mipmap.notepager_bg_item_default);

        }

        // The keyboard tab starts highlighted, and showInitialFragment shows the matching
        // fragment.
        highlightTab(keyboardButton);
        keyboardFragment = new KeyboardFragment();
        notepaperFragment = new NoteFontListFragment();
        effectFragment = new WallpaperEffectFragment();
        showInitialFragment();
        KeyboardUtils.showKeyboardDelayed(this, editText);

        textView = (AutoFitTextView) findViewById(R.id.customtextview);

        textView.setAlpha(1F);

        // Needed because the text watcher is not attached yet when editText is filled.
        if (!TextUtils.isEmpty(textContent)) {
            textView.setResizableText(textContent);
        }
    }


    private void loadBackgroundFromFile() {
        Bitmap backgroundBitmap = BitmapUtils2.decodeRgb565File(cropImagePath);
        backgroundImage.setImageBitmap(backgroundBitmap);

    }

    private void restoreTextStatus() {
        // Reuses the status already stored in the preview's tag, or creates and stores one, before
        // filling it from the properties.
        WallpaperTextStatus textStatus = (WallpaperTextStatus) textView.getTag();
        if (textStatus == null) {
            textStatus = new WallpaperTextStatus();
            textView.setTag(textStatus);
        }

        applyTextStatus(wallpaperProperties, textStatus);
        applyPropertiesToView(wallpaperProperties, textView);

    }

    private void applyTextStatus(WallpaperProperties wallpaperProperties, WallpaperTextStatus textStatus) {
        textStatus.setText(wallpaperProperties.getText());
        // A missing or unparsable colour falls back to black.
        if( wallpaperProperties.getTextColor() != null &&  !"".equals(wallpaperProperties.getTextColor())) {
            try {
                textStatus.setTextColor(Color.parseColor(wallpaperProperties.getTextColor()));
            }catch(Exception e){
                textStatus.setTextColor(Color.parseColor("#000000"));
            }
        }
        else{
            textStatus.setTextColor(Color.parseColor("#000000"));
        }

        // The size is 70% of textMax; for example, 40 gives 28. The local variable hides the
        // field, which this method leaves unchanged.
        float textMax = wallpaperProperties.getTextMax();
        float maxTextSize = (float) (textMax * 0.7);
        textStatus.setTextSize(maxTextSize);

        // getTextAlign must be non-null and numeric, or this throws. applyStatusToTextView maps 0
        // to left, 1 to right, and any other value to centre.
        if (!wallpaperProperties.getTextAlign().isEmpty()) {
            textStatus.setTextAlign(Integer.parseInt(wallpaperProperties.getTextAlign()));
        }
    }

    private void applyPropertiesToView(WallpaperProperties wallpaperProperties, AutoFitTextView autoFitTextView) {

        // Padding and gravity set here are in pixels and left-aligned, but applyStatusToTextView
        // below overrides the gravity when the properties carry a status.
        autoFitTextView.setPadding(30, 10, 30, 10);
        String text = wallpaperProperties.getText();
        autoFitTextView.setGravity(Gravity.LEFT);
        if( wallpaperProperties.getTextColor() != null &&  !"".equals(wallpaperProperties.getTextColor())) {
            try {
                autoFitTextView.setTextColor(Color.parseColor(wallpaperProperties.getTextColor()));
            }catch(Exception e){
                autoFitTextView.setTextColor(Color.parseColor("#000000"));
            }
        }
        else{
            autoFitTextView.setTextColor(Color.parseColor("#000000"));
        }
        String textFont = wallpaperProperties.getFontPath();
        // The font path must be non-null, because equals is called on it; an empty path keeps the
        // current typeface.
        if (!textFont.equals("")) {
            autoFitTextView.setTypeface(TypefaceCache.loadTypeface(wallpaperProperties.getFontPath()));
        }

        float inputWide = wallpaperProperties.getInputWide();
        float inputHigh = wallpaperProperties.getInputHigh();

        // For example, on a 1080×1920 screen with inputWide 0.8 and inputHigh 0.3, the box is 864
        // × 651 px (576+75), and its max height is 621.
        int wallpaperWidth = (int) (DensityUtil2.getScreenSize((Context) this).x * inputWide + 0);
        int wallpaperHeight = (int) (DensityUtil2.getScreenSize((Context) this).y * inputHigh + 75);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wallpaperWidth, wallpaperHeight);
        params.gravity = Gravity.CENTER;
        autoFitTextView.setLayoutParams(params);
        autoFitTextView.setMaxHeight(wallpaperHeight - 30);

        // When present, this status replaces the one restoreTextStatus put in the tag, so its
        // text, size, alignment, colour and font win over applyTextStatus's values.
        WallpaperTextStatus textStatus = wallpaperProperties.getTextStatus();
        if (null != textStatus) {

            // The maximum text size is captured only on the first call, while maxTextSize is still
            // 0.
            if (maxTextSize == 0.0f) {
                maxTextSize = textStatus.getMaxTextSize();
                autoFitTextView.setMaxTextSize(maxTextSize);
            }
            applyStatusToTextView(autoFitTextView, textStatus);
            autoFitTextView.setTag(textStatus);
        }
        textEdited = false;
    }

    private void showInitialFragment() {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        // All three fragments go into the same container with two hidden. Later tab switches only
        // hide and show, so each fragment keeps its state.
        fragmentTransaction.add(R.id.activity_wallpaper_fra_content,
                keyboardFragment)
                .add(R.id.activity_wallpaper_fra_content, effectFragment)
                .add(R.id.activity_wallpaper_fra_content, notepaperFragment);
        fragmentTransaction.hide(effectFragment).hide(notepaperFragment)
                .show(keyboardFragment);

        fragmentTransaction.commit();

    }

    /**
     * Every tab is reset to unselected, then the given one is selected. Background colours are the
     * same for both states; only the TextView's selected flag differs.
     */
    private void highlightTab(LinearLayout layout) {
        setTabColors(keyboardButton, R.color.gray_666666,
                R.color.grey_f2f4f5);
        setTabColors(effectButton, R.color.gray_666666,
                R.color.grey_f2f4f5);
        setTabColors(fontButton, R.color.gray_666666,
                R.color.grey_f2f4f5);

        setTabColors(layout, R.color.white,
                R.color.grey_f2f4f5);
    }

    private void setTabColors(LinearLayout layout, int frontId, int bgId) {
        // Tabs with fewer than two children are left alone. Child 0 is a line view, and child 1
        // must be a TextView.
        if (layout.getChildCount() > 1) {
            View verticalLineView = layout.getChildAt(0);
            ((View) verticalLineView).setBackgroundColor(getResources().getColor(bgId));
            TextView childText = (TextView) layout.getChildAt(1);
            layout.setBackgroundColor(getResources().getColor(bgId));

            // frontId is only compared, never applied as a colour.
            if (frontId == R.color.gray_666666) {
                childText.setSelected(false);
            } else {
                childText.setSelected(true);
            }
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the keyboard comes back after returning
        // to this screen.
        KeyboardUtils.focusAndShowKeyboard(this, editText);
    }

    @Override
    public void onClick(View v) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (v.getId()) {
            case R.id.activity_wallpaper_bt_keyboard_ll:

                // Once the keyboard appears, the layout listener sees the keyboard tab already
                // selected and makes no second switch.
                KeyboardUtils.focusAndShowKeyboard(this, editText);
                editText.requestFocus();
                highlightTab(keyboardButton);
                transaction.hide(effectFragment).hide(notepaperFragment)
                        .show(keyboardFragment);
                transaction.commit();

                break;
            case R.id.activity_wallpaper_bt_effect_ll:

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("on_click", "最美壁纸-样式button");
                MobclickAgent.onEvent(this, "wallpaper_button", map);
                highlightTab(effectButton);
                transaction.hide(keyboardFragment).hide(notepaperFragment)
                        .show(effectFragment);
                transaction.commit();
                // The keyboard is hidden after the switch, so the layout listener finds the
                // keyboard tab unselected and leaves the effect tab shown.
                KeyboardUtils.hideKeyboard(editText, this);

                break;
            case R.id.activity_wallpaper_bt_font_ll:

                map = new HashMap<String, String>();
                map.put("on_click", "最美壁纸-字体button");
                MobclickAgent.onEvent(this, "wallpaper_button", map);
                highlightTab(fontButton);
                transaction.hide(keyboardFragment).hide(effectFragment)
                        .show(notepaperFragment);
                transaction.commit();
                KeyboardUtils.hideKeyboard(editText, this);

                break;
            case R.id.title_back_rl:
                // Resets to the font tab and hides the keyboard, then takes the same path as the
                // system back button.
                highlightTab(fontButton);
                transaction.hide(keyboardFragment).hide(effectFragment)
                        .show(notepaperFragment);
                transaction.commit();
                KeyboardUtils.hideKeyboard(editText, this);
                onBackPressed();
                break;

            case R.id.title_right_rl:
                // Checks the untrimmed text, so whitespace alone passes this test.
                if (editText.getText().toString().length() == 0) {
                    ToastUtils
                            .show(this, "" + getText(R.string.edit_text_empty));
                    return;
                }

                highlightTab(fontButton);
                transaction.hide(keyboardFragment).hide(effectFragment)
                        .show(notepaperFragment);
                transaction.commit();
                KeyboardUtils.hideKeyboard(editText, this);


                Intent intent = new Intent();
                // Size is converted from pixels to sp by dividing by scaledDensity; for example,
                // 84 px at 3.0 gives 28. Without a tag, the activity finishes with the default
                // RESULT_CANCELED.
                WallpaperTextStatus textStatus = (WallpaperTextStatus) textView.getTag();
                if (textStatus != null) {
                    textStatus.setText(textView.getText().toString());
                    textStatus.setTextSize(textView.getTextSize() / getResources().getDisplayMetrics().scaledDensity);

                    Logger.error("aaa", "font:" + textStatus.getTextFont());

                    intent.putExtra(WALLPAPER_TEXT_STATUS_KEY, textStatus);
                    this.setResult(RESULT_OK, intent);
                }


                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(editText, this);
        editText.clearFocus();
        // Leaves without a prompt when the field is empty and there was no initial text, or when
        // nothing was marked edited and the trimmed text equals the initial text. For example,
        // opened with "Hi" and left alone, the activity exits; opened with no text and then "a"
        // typed, the dialog appears.
        String currentText = editText.getText().toString().trim();
        if (((TextUtils.isEmpty(currentText) && textContent == null) ||
                ((!textEdited && currentText.equals(textContent))))) {
            super.onBackPressed();

        } else {
            final ConfirmDialog dialog = ConfirmDialog.create(this);
            dialog.setTitle(getString(R.string.prompt));
            dialog.setMessage(getString(R.string.edit_back_warn));
            dialog.setCancelable(false);
            dialog.setConfirmButton(getString(R.string.confirm),
                    null, new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onClick(View v, DialogInterface dialogInterface) {
                            dialog.dismiss();
                            // Calls the superclass directly so this override, and its prompt, is
                            // not run again.
                            WallPaperTextEditActivity.super.onBackPressed();
                        }
                    });

            dialog.setCancelButton(getString(R.string.cancel), null,
                    null,
                    new ConfirmDialog.CancelListener() {

                        @Override
                        public void onClick(View v, DialogInterface dialogInterface) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }


    /**
     * Keyboard state is inferred on every global layout pass. For example, with a 1920 px screen
     * and 1100 px visible, the ratio is about 0.57, below 0.8, so the keyboard counts as visible
     * with height 820.
     */
    public void addKeyboardListener(Activity activity, final OnKeyboardToggleListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                decorView.getWindowVisibleDisplayFrame(r);
                                int visibleHeight = r.bottom - r.top;
                                int screenHeight = SystemInfo.getScreenHeight(WallPaperTextEditActivity.this);
                                int keyboardHeight = screenHeight - visibleHeight;
                                double heightRatio = (double) visibleHeight /screenHeight;
                                boolean isVisible;
                                if (heightRatio < 0.8) {
                                    isVisible = true;
                                } else {
                                    isVisible = false;
                                }

                                // The callback fires only on a change, and the state is recorded
                                // afterwards, so repeated layouts with the same state stay silent.
                                if (isVisible != keyboardVisible) {
                                    listener.onKeyboardToggle(isVisible, keyboardHeight);
                                }
                                keyboardVisible = isVisible;
                            }
                        });
    }

    private void applyStatusToTextView(TextView textView, WallpaperTextStatus status) {
        textView.setText(status.getText());

        float fontSize = status.getTextSize();
        // TextView.setTextSize(float) takes sp, matching the sp value stored by the complete
        // button.
        textView.setTextSize(fontSize);

        int textAlign = status.getTextAlign();

        if (textAlign == 0) {
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        } else if (textAlign == 1) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.CENTER);
        }

        boolean isBold = status.isTextBold();
        // Fake bold changes only the paint, so invalidate forces a redraw.
        textView.getPaint().setFakeBoldText(isBold);
        textView.invalidate();

        textView.setTextColor(status.getTextColor());
        int alpha = status.getAlpha();
        // The colour is set first, then its alpha is replaced by the status alpha across the whole
        // colour state list.
        textView.setTextColor(textView.getTextColors().withAlpha(alpha));
        if (status.getTextFont() != null) {
            textView.setTypeface(TypefaceCache.loadTypeface(status.getTextFont()));
        }

    }

    interface OnKeyboardToggleListener {
        void onKeyboardToggle(boolean isVisible, int keyboardHeight);
    }

    public void markTextEdited() {
        // Once set, back prompts unless the field is empty and there was no initial text.
        this.textEdited = true;
    }


}
