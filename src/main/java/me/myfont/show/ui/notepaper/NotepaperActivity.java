/*
 * Runs the note-card editor: an AutoAdaptTextView preview, four tabs that switch among background,
 * style, effect and font fragments sharing one container, a round trip to
 * NotepaperTextEditActivity whose returned per-character list is rebuilt into styled spans, and a
 * share button that saves the preview as a JPEG for NotepaperShareActivity. The preview's tag
 * holds the current List of NotepaperLightText, and static AppConstants fields hold the colors,
 * sizes and style toggles that onActivityResult reads; splitTextIntoChars resets them on each
 * creation. Fragments query hasSelectedChars and hasNormalChars and may register a callback
 * Handler, and onCreate must build the views and timerHandler before the first onResume starts its
 * delayed reveal.
 */
package me.myfont.show.ui.notepaper;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.myfont.show.R;
import me.myfont.show.config.AppConstants;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.NotepaperBg;
import me.myfont.show.model.NotepaperLightText;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.FileUtil;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.AutoAdaptTextView;
import me.myfont.show.view.LineColorPicker.LineColorPicker;

/**
 * Serves as the click listener for the title buttons, the preview, the edit button and all four
 * tabs, dispatching on view id in onClick.
 */
public class NotepaperActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supplied by setCallbackHandler; notifyCallback sends it message 0, so it has to be set
     * before notifyCallback runs.
     */
    private Handler  callbackHandler;

    private LinearLayout bgTab;
    private LinearLayout noteBgLayout;
    private LinearLayout styleTab;
    private LinearLayout effectTab;
    private LinearLayout fontTab;
    /**
     * Its tag carries the List of NotepaperLightText that is rendered into it; the list is
     * replaced on every accepted edit result.
     */
    private AutoAdaptTextView noteText;

    private NoteFontListFragment fontFragment;
    private NoteStyleFragment styleFragment;
    private NoteEffectFragment effectFragment;
    private NotepaperBgFragment bgFragment;

    public static final String IMAGE_PATH_KEY = "picture_edit_image_path_create";
    /**
     * Plain concatenated text from the last accepted edit; it stays null until then, which blocks
     * sharing and sends a null extra to the editor.
     */
    private String noteContent;
    private boolean hasSelectedText;
    /**
     * Starts true so that, before any edit, hasNormalChars reports normal characters as present;
     * onActivityResult recomputes both flags.
     */
    private boolean hasNormalText = true;
    /**
     * Counts completed first-resume setups so that the delayed reveal thread starts only once per
     * activity instance.
     */
    private int resumeCount = 0;
    /**
     * Public and overwritten on every entry of the result loop, so it ends up reflecting only the
     * last entry's isWord.
     */
    public boolean wordMode = true;
    private LineColorPicker normalColorPicker, highLightColorPicker;

    private ImageView flagBg;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content is set, which is why it comes ahead of
        // initViews and its setContentView.
        if(Build.VERSION.SDK_INT >= 21){
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        setTintSuppressed(true);
        super.onCreate(savedInstanceState);
        initViews();

        // Created after initViews so that flagBg and noteBgLayout exist when the first message
        // arrives; it is built on the main thread, so handleMessage runs there.
        timerHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Logger.error("aaa","ssss");
                com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(NotepaperActivity.this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setStatusBarTintResource(R.color.colorPrimary);
                tintManager.setNavigationBarTintResource(android.R.color.transparent);
                // Fades the flag image from fully opaque to transparent over 300 ms while the
                // background panel becomes visible.
                ObjectAnimator.ofFloat(flagBg,"alpha",1f,0f).setDuration(300).start();
                noteBgLayout.setVisibility(View.VISIBLE);
            }
        };
    }

    // set while the color pickers are updated from a chosen background
    private boolean applyingBg;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On API 21 and up, clears flagBg's transition name before the back key is handled, so the
        // closing transition no longer pairs this view with a shared element.
        if(keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= 21){
            flagBg.setTransitionName("");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if(resumeCount == 0){
            // Waits 1500 ms off the main thread, then posts message 1 to timerHandler; if the
            // sleep is interrupted, the trace is printed and the message is still sent.
            Thread timerThread = new Thread(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timerHandler.sendEmptyMessage(1);
                }
            };
            timerThread.start();
            // Incremented only inside the guard, so later resumes skip the thread.
            resumeCount++;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler timerHandler;

    /**
     * initView
     */
    private void initViews() {
        // The layout is inflated first because every findViewById below depends on it.
        this.setContentView(R.layout.activity_notepaper);
        //title
        View titleBackView = findViewById(R.id.title_back_rl);
        flagBg = (ImageView) findViewById(R.id.flag_bg);
        View imageView = findViewById(R.id.title_back_iv);
        imageView.setBackgroundResource(R.drawable.notepaper_back_bg);
        titleBackView.setOnClickListener(this);
        titleBackView.setVisibility(View.VISIBLE);
        View titleShareView = findViewById(R.id.title_right_rl);
        View textView = findViewById(R.id.title_right_tv);
        textView.setBackgroundResource(R.drawable.notepaper_share_bg);
        titleShareView.setOnClickListener(this);
        titleShareView.setVisibility(View.VISIBLE);

        TextView textView1 = (TextView)findViewById(R.id.title_center_tv);
        textView1.setTextColor(getResources().getColor(R.color.white));
        textView1.setText(R.string.notepaper);

        noteText = (AutoAdaptTextView) findViewById(R.id.activity_notepaper_tv);
        noteText.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.notepaper_edit_text_view_max_height));
        noteText.setOnClickListener(this);
        if(Build.VERSION.SDK_INT >= 21){
            noteText.setLetterSpacing(0.1f);
        }
        TextView textView2 = (TextView)findViewById(R.id.activity_notepaper_edit_button_tv);
        textView2.setOnClickListener(this);

        bgTab = (LinearLayout) findViewById(R.id.bt_bg_ll);
        noteBgLayout = (LinearLayout)findViewById(R.id.note_bg);
        bgTab.setOnClickListener(this);
        styleTab = (LinearLayout) findViewById(R.id.bt_style_ll);
        styleTab.setOnClickListener(this);
        effectTab = (LinearLayout) findViewById(R.id.bt_effect_ll);
        effectTab.setOnClickListener(this);
        fontTab = (LinearLayout) findViewById(R.id.bt_font_ll);
        fontTab.setOnClickListener(this);

        // The background tab starts highlighted to match initFragments, which shows bgFragment
        // first.
        setTabColors(bgTab, R.color.white, R.color.pink_fd777e);

        fontFragment = new NoteFontListFragment();
        Bundle bundle = new Bundle();
        // Passes the "only" flag as true to the font list fragment through its arguments.
        bundle.putBoolean("only",true);
        fontFragment.setArguments(bundle);
        styleFragment = new NoteStyleFragment();
        effectFragment = new NoteEffectFragment();
        bgFragment = new NotepaperBgFragment();
        // The listener is attached before the fragment is added, so any background pick is routed
        // to bgListener.
        bgFragment.setListener(bgListener);

        // Fragments are added first, then the placeholder text is split and the shared
        // AppConstants values are reset.
        initFragments();
        splitTextIntoChars();
    }

    private void splitTextIntoChars() {
        // Splits the placeholder prompt one char per entry: a four-char prompt yields positions 0
        // to 3, each marked as a word, unselected, with an unstyled span.
        noteText.setText(getString(R.string.click_input_text));
        char[] chars = noteText.getText().toString().toCharArray();
        List<NotepaperLightText> wordList = new ArrayList<>();
        for (int i = 0; i < chars.length; i++) {
            char word = chars[i];
            NotepaperLightText wordModel = new NotepaperLightText();
            wordModel.setName2(word + "");
            wordModel.setWord(true);
            wordModel.setPosition(i);
            wordModel.setSelected(false);
            wordModel.setSpanString(new SpannableString(String.valueOf(word)));
            wordList.add(wordModel);
        }
        // restore the defaults
        AppConstants.DEFAULT_COLOR_BLACK = Color.BLACK;
        AppConstants.DEFAULT_THEME_COLOR = Color.parseColor("#f9882b");
        AppConstants.DEFAULT_TEXT_SIZE = 20;
        AppConstants.DEFAULT_LINE_SPACING = 20;
        // set all styles to be disabled
        AppConstants.isFontSyncEnabled = false;
        AppConstants.isNotepaperEnabled = false;
        AppConstants.isWallpaperEnabled = false;
        AppConstants.isAdEnabled = false;
        // Stores the placeholder list on the preview; the next accepted edit result replaces it.
        noteText.setTag(wordList);
    }

    /**
     * show default
     */
    private void initFragments() {
        // All four fragments go into the same container in a single transaction and three are
        // hidden, so switching tabs later only toggles visibility and keeps each fragment's state.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fra_content, bgFragment)
                .add(R.id.fra_content, effectFragment)
                .add(R.id.fra_content, styleFragment)
                .add(R.id.fra_content, fontFragment);

        transaction.hide(effectFragment)
                .hide(styleFragment)
                .hide(fontFragment)
                .show(bgFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // A transaction is started on every click but committed only in the tab branches; the
        // other branches leave it unused.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Holds the label sent with the analytics event; each tab branch creates a fresh map.
        Map<String,String> map = new HashMap<String, String>();
        switch (v.getId()) {
            case R.id.title_back_rl:
                this.onBackPressed();
                break;
            case R.id.activity_notepaper_edit_button_tv:
            // The edit button and the preview itself both open the editor with the current text
            // under request code 1, which onActivityResult checks.
            case R.id.activity_notepaper_tv: {
                Intent intent = new Intent(this, NotepaperTextEditActivity.class);
                intent.putExtra("extra_data_text", noteContent);
                startActivityForResult(intent, 1);
            }
                break;

            case R.id.title_right_rl:
                map.put("on_click","精美便签-分享button");
                MobclickAgent.onEvent(this,"share_button",map);
                // Sharing needs content from at least one accepted edit; otherwise a warning toast
                // is shown and nothing is captured.
                if (TextUtils.isEmpty(noteContent)) {
                    ToastUtils.showResId(this, R.string.do_not_share_warn);
                    return;
                }
                // Captures the preview as a bitmap; if the capture fails, the error is logged and
                // the share screen is not opened.
                Bitmap bitmap = BitmapUtils2.captureView(noteText);
                if (bitmap == null) {
                    Logger.error(NotepaperActivity.class.getSimpleName(), "editLayout editLayoutDrawingCache get fail !");
                    return;
                }
                // Builds a unique file name from the current time in milliseconds, for example
                // shareThumbJpegDir + "/founderPicture<millis>.jpg".
                String path = StoragePaths.shareThumbJpegDir + "/founderPicture" + System.currentTimeMillis() + ".jpg";
                BitmapUtils2.saveJpegFile(bitmap, FileUtil.prepareFile(path));
                // After the JPEG is written, the drawing cache and the bitmap are released; the
                // share screen receives only the file path.
                noteText.destroyDrawingCache();
                bitmap.recycle();
                Intent intent1 = new Intent(this, NotepaperShareActivity.class);
                intent1.putExtra(IMAGE_PATH_KEY, path);
                // Tags the share request with source value 1 for NotepaperShareActivity.
                intent1.putExtra("extra_share_from_activity", 1);
                startActivity(intent1);
                break;

            case R.id.bt_bg_ll:
                map = new HashMap<String, String>();
                map.put("on_click","背景tab");
                MobclickAgent.onEvent(this,"notepaper_tab",map);
                // Each tab branch logs the tab name, repaints the tab row, then hides the other
                // three fragments and shows its own in one commit.
                selectTab(bgTab);
                transaction.hide(effectFragment)
                        .hide(styleFragment)
                        .hide(fontFragment)
                        .show(bgFragment);
                transaction.commit();
                break;
            case R.id.bt_style_ll:
                map = new HashMap<String, String>();
                map.put("on_click","排版tab");
                MobclickAgent.onEvent(this,"notepaper_tab",map);
                selectTab(styleTab);
                transaction.hide(bgFragment)
                        .hide(effectFragment)
                        .hide(fontFragment)
                        .show(styleFragment);
                transaction.commit();
                break;
            case R.id.bt_effect_ll:
                map = new HashMap<String, String>();
                map.put("on_click","效果tab");
                MobclickAgent.onEvent(this,"notepaper_tab",map);
                selectTab(effectTab);
                transaction.hide(bgFragment)
                        .hide(styleFragment)
                        .hide(fontFragment)
                        .show(effectFragment);
                transaction.commit();
                break;
            case R.id.bt_font_ll:
                map = new HashMap<String, String>();
                map.put("on_click","字体tab");
                MobclickAgent.onEvent(this,"notepaper_tab",map);
                selectTab(fontTab);
                transaction.hide(bgFragment)
                        .hide(styleFragment)
                        .hide(effectFragment)
                        .show(fontFragment);
                transaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Paints all four tabs as unselected (gray text on white), then repaints the chosen one with
     * white text on pink.
     */
    private void selectTab(LinearLayout linearLayout) {
        setTabColors(bgTab,R.color.gray_666666,R.color.white);
        setTabColors(styleTab, R.color.gray_666666, R.color.white);
        setTabColors(effectTab, R.color.gray_666666, R.color.white);
        setTabColors(fontTab, R.color.gray_666666, R.color.white);
        setTabColors(linearLayout,R.color.white,R.color.pink_fd777e);
    }

    /**
     * p is the text color of the second child and p2 the background of both the layout and its
     * first child; layouts with fewer than two children are left untouched, and the second child
     * is cast to Button.
     */
    private void setTabColors(LinearLayout linearLayout, int p, int p2) {
        if(linearLayout.getChildCount() > 1){
            linearLayout.getChildAt(0).setBackgroundColor(getResources().getColor(p2));
            android.widget.Button textView = (android.widget.Button)linearLayout.getChildAt(1);
            linearLayout.setBackgroundColor(getResources().getColor(p2));
            textView.setTextColor(getResources().getColor(p));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted result from the editor (request code 1) is handled; cancelled edits
        // leave the current text and flags as they are.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<NotepaperLightText> wordList = (ArrayList<NotepaperLightText>) data.getSerializableExtra("extra_data_text_list");

            // The tag is replaced even when the returned list is null.
            noteText.setTag(wordList);

            // Both flags are cleared and then set only by the loop, so a null or empty list leaves
            // them false while the displayed text and noteContent stay unchanged.
            hasSelectedText = false;
            hasNormalText = false;

            if(wordList != null && wordList.size() > 0){
                StringBuilder sb = new StringBuilder();
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                for(NotepaperLightText word : wordList){
                    String name2 = word.getName2();
                    Logger.error("aaa","word:" + name2);
                    sb.append(name2);
                    // A word entry becomes a span over its first char; a selected one gets the
                    // theme color and DEFAULT_LINE_SPACING as its dip size, so with the reset
                    // defaults it is 20 dp with no bold or italic.
                    if(word.isWord()){
                        wordMode = true;
                        SpannableString spannableString = new SpannableString(name2);
                        if(word.isSelected()){
                            hasSelectedText = true;
                            // highlight color, size, bold and italic for selected chars
                            spannableString.setSpan(new ForegroundColorSpan(AppConstants.DEFAULT_THEME_COLOR), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan((int) AppConstants.DEFAULT_LINE_SPACING, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            if(AppConstants.isFontSyncEnabled){
                                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            if(AppConstants.isWallpaperEnabled){
                                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }else{
                            // Unselected chars take DEFAULT_COLOR_BLACK and DEFAULT_TEXT_SIZE;
                            // bold and italic come from isNotepaperEnabled and isAdEnabled, which
                            // differ from the toggles used for selected chars.
                            hasNormalText = true;
                            spannableString.setSpan(new ForegroundColorSpan(AppConstants.DEFAULT_COLOR_BLACK), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan((int) AppConstants.DEFAULT_TEXT_SIZE, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            if(AppConstants.isNotepaperEnabled){
                                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            if(AppConstants.isAdEnabled){
                                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                        // Writes the styled span back into the entry, which also lives in the list
                        // held by the preview's tag.
                        word.setSpanString(spannableString);
                        stringBuilder.append(spannableString);
                    }else{
                        // Entries that are not words are appended as plain text with no spans.
                        wordMode = false;
                        stringBuilder.append(name2);
                    }
                }
                // noteContent keeps the unstyled text for the editor and the share check, while
                // the preview receives the styled builder.
                noteContent = sb.toString();
                noteText.setAdaptText(stringBuilder);
            }
        }
    }

    public boolean hasSelectedChars() {
        // While bgListener is pushing colors into the pickers, this reports true whatever the text
        // contains; otherwise it reflects the last edit result.
        if(applyingBg){
            return true;
        }else{
            return hasSelectedText;
        }
    }

    public boolean hasNormalChars() {
        // Mirrors hasSelectedChars for unselected characters, with the same override while
        // applyingBg is set.
        if(applyingBg){
            return true;
        }else{
            return hasNormalText;
        }
    }

    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public void notifyCallback(){
        // Posts an empty message 0 to the registered handler.
        callbackHandler.sendEmptyMessage(0);
    }

    public boolean isApplyingBg() {
        return applyingBg;
    }

    public void setTranslucentFlag(boolean applyingBg) {
        // Lets other code set or clear the same flag that bgListener toggles.
        this.applyingBg = applyingBg;
    }

    /**
     * Implemented by bgListener and handed to NotepaperBgFragment, which passes it the chosen
     * background.
     */
    public interface BgChangeListener{
        public void onBgSelected(NotepaperBg background);
    }

    // syncs the effect tab's color pickers with the chosen background
    private BgChangeListener bgListener = new BgChangeListener() {
        @Override
        public void onBgSelected(NotepaperBg background) {
            // The picker references are refreshed only when the effect fragment has a view;
            // otherwise the ones stored earlier are reused.
            View view = effectFragment.getView();
            if(view != null){
                normalColorPicker = (LineColorPicker) view.findViewById(R.id.normal_picker);
                highLightColorPicker = (LineColorPicker)view.findViewById(R.id.high_light_picker);
            }
            // The flag is raised around the picker updates so that hasSelectedChars and
            // hasNormalChars report true during them, and it is cleared after the try/catch so
            // that a failed parse or a missing picker, which is only logged, does not leave it
            // set.
            applyingBg = true;
            try {
                normalColorPicker.setSelectedColor(Color.parseColor(background.getTextColor()));
                highLightColorPicker.setSelectedColor(Color.parseColor(background.getHlTextColor()));
            } catch (Exception e) {
                Logger.error(NotepaperActivity.class.getSimpleName(), e.getMessage());
            }
            applyingBg = false;
        }
    };
}
