/*
 * Edits the size, bold, italic and alignment of the notepaper text in the host activity's
 * AutoAdaptTextView. A click changes a toggle field here or a shared AppConstants size, then
 * applySpans rebuilds every character from the item list in the text view's tag. Selected word
 * items get the theme color and the highlight size (DEFAULT_LINE_SPACING); unselected items get
 * the normal color and DEFAULT_TEXT_SIZE; bold or italic spans are added as toggled. The styled
 * strings are stored back on each word item, which is where NoteEffectFragment adds its color
 * spans. A handler registered with NotepaperActivity lets that activity ask for the size buttons'
 * enabled states to be recomputed.
 */
package me.myfont.show.ui.notepaper;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.config.AppConstants;
import me.myfont.show.model.NotepaperLightText;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.AutoAdaptTextView;

public class NoteStyleFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "NoteStyleFragment";

    /**
     * Bounds, in dp, for both the normal and the highlight size. Clicks move a size by 2, so 38
     * rises to 40, and the next increase only disables its button.
     */
    private static final int MIN_FONT_SIZE = 20;
    private static final int MAX_FONT_SIZE = 40;

    private View rootView;
    
    private Button decreaseNormalButton;
    private Button increaseNormalButton;
    private Button boldNormalButton;
    private Button italicNormalButton;
    private Button decreaseHighlightButton;
    private Button increaseHighlightButton;
    private Button boldHighlightButton;
    private Button italicHighlightButton;
    private TextView alignLeftButton;
    private TextView alignRightButton;
    private TextView alignCenterButton;

    private AutoAdaptTextView noteTextView;

    private StyleSpan boldSpan;
    private StyleSpan italicSpan;

    /**
     * Last list read from the text view's tag; kept as it is when a later call finds the tag null.
     */
    private ArrayList<NotepaperLightText> lightTexts;

    /**
     * Toggle states for the four style buttons, all false at start; onClick flips them and
     * applySpans reads them.
     */
    private boolean normalBold;
    private boolean normalItalic;
    private boolean highlightBold;
    private boolean highlightItalic;

    /**
     * Recomputes the enabled state of both size button pairs from the current AppConstants sizes
     * and ignores the message contents. Built with the no-argument Handler constructor, it runs on
     * the looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            //控制高亮字号按钮的“增大、减小”功能可用性
            if (AppConstants.DEFAULT_LINE_SPACING <= MIN_FONT_SIZE) {
            	decreaseHighlightButton.setEnabled(false);
            	increaseHighlightButton.setEnabled(true);
            } else {
                if (AppConstants.DEFAULT_LINE_SPACING >= MAX_FONT_SIZE) {
                	decreaseHighlightButton.setEnabled(true);
                	increaseHighlightButton.setEnabled(false);
                } else {
                	decreaseHighlightButton.setEnabled(true);
                	increaseHighlightButton.setEnabled(true);
                }
            }
            
            //控制字号按钮的“增大、减小”功能可用性
            if (AppConstants.DEFAULT_TEXT_SIZE <= MIN_FONT_SIZE) {
                decreaseNormalButton.setEnabled(false);
                increaseNormalButton.setEnabled(true);
            } else {
                if (AppConstants.DEFAULT_TEXT_SIZE >= MAX_FONT_SIZE) {
                    decreaseNormalButton.setEnabled(true);
                    increaseNormalButton.setEnabled(false);
                } else {
                    decreaseNormalButton.setEnabled(true);
                    increaseNormalButton.setEnabled(true);
                }
            }
		}
    	
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_note_style, container, false);
        findViews();
        setListeners();
    	return rootView;
    }

    private void findViews(){
    	decreaseNormalButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_normal_decrease);
    	increaseNormalButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_normal_increase);
    	boldNormalButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_normal_bold);
    	italicNormalButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_normal_italic);
    	decreaseHighlightButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_highlight_decrease);
    	increaseHighlightButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_highlight_increase);
    	boldHighlightButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_highlight_bold);
    	italicHighlightButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_highlight_italic);
    	// Cast to Button although stored as TextView, so the layout must give these ids a Button,
    	// or the cast fails.
    	alignLeftButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_leftalign);
        alignRightButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_rightalign);
        alignCenterButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_middle);
        // Center alignment is marked as selected from the start; the text view's gravity is not
        // set here.
        alignCenterButton.setSelected(true);
    }
    
    private void setListeners(){
    	decreaseNormalButton.setOnClickListener(this);
    	increaseNormalButton.setOnClickListener(this);
    	boldNormalButton.setOnClickListener(this);
    	italicNormalButton.setOnClickListener(this);
    	decreaseHighlightButton.setOnClickListener(this);
    	increaseHighlightButton.setOnClickListener(this);
    	boldHighlightButton.setOnClickListener(this);
    	italicHighlightButton.setOnClickListener(this);
    	alignLeftButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);

        // The handler is registered only when the host is NotepaperActivity. The ensure checks
        // below cast to that activity without this test.
        if(getActivity() instanceof NotepaperActivity){
        	((NotepaperActivity)getActivity()).setCallbackHandler(handler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Found in the activity's layout, so the lookup waits for onActivityCreated.
        noteTextView = (AutoAdaptTextView) getActivity()
                .findViewById(R.id.activity_notepaper_tv);
        initSpans();
    }

    private void initSpans() {
    	// Both decrease buttons start disabled whatever the stored sizes are; the handler or
    	// onClick later sets them from the actual values.
    	decreaseNormalButton.setEnabled(false);
    	decreaseHighlightButton.setEnabled(false);
        boldSpan = new StyleSpan(Typeface.BOLD);
        italicSpan = new StyleSpan(Typeface.ITALIC);
    }

    /**
     * Rebuilds the whole text from the tag's item list using fresh SpannableStrings. Spans added
     * earlier, including NoteEffectFragment's colors, are dropped, and colors are taken again from
     * AppConstants. It also syncs the style buttons' selected state and mirrors the toggles into
     * AppConstants flags. With no items nothing changes.
     */
    private void applySpans() {
    	if(noteTextView.getTag() != null){
    		lightTexts = (ArrayList<NotepaperLightText>) noteTextView.getTag();
    	}
        if (lightTexts != null && lightTexts.size() > 0) {
            StringBuilder resultTextBuilder = new StringBuilder();
            SpannableStringBuilder spanResultTextBuilder = new SpannableStringBuilder();

            // 检测控制高亮控制字符显示状态
            if (AppConstants.DEFAULT_LINE_SPACING <= MIN_FONT_SIZE) {
            	decreaseHighlightButton.setEnabled(false);
            }
            if (AppConstants.DEFAULT_LINE_SPACING >= MAX_FONT_SIZE) {
            	increaseHighlightButton.setEnabled(false);
            } 

            // 检测控制普通文字控制字符显示状态
            if (AppConstants.DEFAULT_TEXT_SIZE <= MIN_FONT_SIZE) {
                decreaseNormalButton.setEnabled(false);
            }
            if (AppConstants.DEFAULT_TEXT_SIZE >= MAX_FONT_SIZE) {
            	increaseNormalButton.setEnabled(false);
            }
            
            // 覆盖字符
            for (NotepaperLightText lightText : lightTexts) {
                // Each item contributes its name2 value as text; the spans below all cover index 0
                // to 1, the first character.
                String name2 = String.valueOf(lightText.getName2());
                resultTextBuilder.append(name2);

                SpannableString spanString = new SpannableString(name2);
                if (lightText.isSelected()) {
                	Logger.error("aaa", "isSelected");
                	// Color, size and bold go only to selected word items. Italic below is set for
                	// any selected item, but non-word items are appended as plain text later, so
                	// it has no visible effect on them.
                	if(lightText.isWord()){
                		spanString.setSpan(new ForegroundColorSpan(AppConstants.DEFAULT_THEME_COLOR), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                		// The true flag makes the size a dp value; for example, 30 means 30dp.
                		spanString.setSpan(new AbsoluteSizeSpan((int) AppConstants.DEFAULT_LINE_SPACING, true), 0, 1,
                				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                		
                		if (highlightBold) {
                			spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                			boldHighlightButton.setSelected(true);
                			// Highlight bold is also stored as AppConstants.isFontSyncEnabled,
                			// written once per selected word item and always with the same value.
                			AppConstants.isFontSyncEnabled = true;
                		} else {
                			spanString.removeSpan(boldSpan);
                			boldHighlightButton.setSelected(false);
                			AppConstants.isFontSyncEnabled = false;
                		}
                	}
                    
                    // Highlight italic is mirrored into AppConstants.isWallpaperEnabled.
                    if (highlightItalic) {
                    	spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    	italicHighlightButton.setSelected(true);
                    	AppConstants.isWallpaperEnabled = true;
                    } else {
                    	spanString.removeSpan(italicSpan);
                    	italicHighlightButton.setSelected(false);
                    	AppConstants.isWallpaperEnabled = false;
                    }
                } else {
                	Logger.error("aaa", "isSelected2" + lightText.getName2());
                	// Unselected items get the normal color and DEFAULT_TEXT_SIZE, whether or not
                	// they are words.
                	spanString.setSpan(new ForegroundColorSpan(AppConstants.DEFAULT_COLOR_BLACK), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                	spanString.setSpan(new AbsoluteSizeSpan((int) AppConstants.DEFAULT_TEXT_SIZE, true), 0, 1,
            				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                	
                	// Normal bold and italic are mirrored into AppConstants.isNotepaperEnabled and
                	// isAdEnabled. Button selected states change only when an item of the matching
                	// kind exists; with no selected items, for example, the highlight buttons keep
                	// their old state.
                	if (normalBold) {
                		spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                		boldNormalButton.setSelected(true);
                		AppConstants.isNotepaperEnabled = true;
                	} else {
                		spanString.removeSpan(boldSpan);
                		boldNormalButton.setSelected(false);
                		AppConstants.isNotepaperEnabled = false;
                	}
                	
                	if (normalItalic) {
                		spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                		italicNormalButton.setSelected(true);
                		AppConstants.isAdEnabled = true;
                	} else {
                		spanString.removeSpan(italicSpan);
                		italicNormalButton.setSelected(false);
                		AppConstants.isAdEnabled = false;
                	}
                }

                if(lightText.isWord()){
                	Logger.error("aaa", "word");
                	// Storing the styled string on the item lets NoteEffectFragment.applyColor add
                	// color spans to it later.
                	lightText.setSpanString(spanString);
                	spanResultTextBuilder.append(spanString);
    			}else{
    				Logger.error("aaa", "word2");
    	        	// Non-word items lose all styling here and go in as plain text.
    	        	spanResultTextBuilder.append(name2);
    			}
            }
            // Replaces the whole displayed text in one call.
            noteTextView.setAdaptText(spanResultTextBuilder);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        // A style toggle flips and then the text is rebuilt; when the check fails, both the field
        // and the text stay unchanged.
        case R.id.activity_notepaper_edit_normal_bold:
            if (ensureNormalAllowed()) {
                normalBold = !normalBold;
                applySpans();
            }
            break;

        case R.id.activity_notepaper_edit_normal_italic:
            if (ensureNormalAllowed()) {
                normalItalic = !normalItalic;
                applySpans();
            }
            break;

        case R.id.activity_notepaper_edit_normal_decrease:
            if (ensureNormalAllowed()) {
                // The size moves only while it is strictly above the minimum, so 22 goes to 20. At
                // 20 the button is disabled, and the text is still rebuilt.
                if (AppConstants.DEFAULT_TEXT_SIZE > MIN_FONT_SIZE) {
                	increaseNormalButton.setEnabled(true);
                    AppConstants.DEFAULT_TEXT_SIZE -= 2f;
                } else {
                	decreaseNormalButton.setEnabled(false);
                }
                applySpans();
            }
            break;

        case R.id.activity_notepaper_edit_normal_increase:
            if (ensureNormalAllowed()) {
                // Mirror of decrease: 38 goes to 40, and at 40 the increase button is disabled.
                if (AppConstants.DEFAULT_TEXT_SIZE < MAX_FONT_SIZE) {
                	decreaseNormalButton.setEnabled(true);
                    AppConstants.DEFAULT_TEXT_SIZE += 2f;
                } else {
                	increaseNormalButton.setEnabled(false);
                }
                applySpans();
            }
            break;

        case R.id.activity_notepaper_edit_leftalign:
            // 左对齐
            alignLeftButton.setSelected(true);
            alignCenterButton.setSelected(false);
            alignRightButton.setSelected(false);
            // Alignment only changes the gravity and the button states, without rebuilding spans;
            // vertical centering is kept in all three cases.
            noteTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            break;

        case R.id.activity_notepaper_edit_middle:
            // 居中对齐
            alignLeftButton.setSelected(false);
            alignCenterButton.setSelected(true);
            alignRightButton.setSelected(false);
            noteTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            break;

        case R.id.activity_notepaper_edit_rightalign:
            // 右对齐
            alignLeftButton.setSelected(false);
            alignCenterButton.setSelected(false);
            alignRightButton.setSelected(true);
            noteTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            break;
        case R.id.activity_notepaper_edit_highlight_decrease:
            if (ensureHighlightAllowed()) {
                // The highlight size uses DEFAULT_LINE_SPACING with the same 20 to 40 range and
                // step of 2 as the normal size.
                if (AppConstants.DEFAULT_LINE_SPACING > MIN_FONT_SIZE) {
                	increaseHighlightButton.setEnabled(true);
                    AppConstants.DEFAULT_LINE_SPACING -= 2f;
                } else {
                	decreaseHighlightButton.setEnabled(false);
                }
                applySpans();
            }
            break;

        case R.id.activity_notepaper_edit_highlight_increase:
            if (ensureHighlightAllowed()) {
                if (AppConstants.DEFAULT_LINE_SPACING < MAX_FONT_SIZE) {
                	decreaseHighlightButton.setEnabled(true);
                    AppConstants.DEFAULT_LINE_SPACING += 2f;
                } else {
                	increaseHighlightButton.setEnabled(false);
                }
                applySpans();
            }
            break;

        case R.id.activity_notepaper_edit_highlight_bold:
            if (ensureHighlightAllowed()) {
                highlightBold = !highlightBold;
                applySpans();
            }
            break;

        case R.id.activity_notepaper_edit_highlight_italic:
            if (ensureHighlightAllowed()) {
                highlightItalic = !highlightItalic;
                applySpans();
            }
            break;

        default:
            break;
        }
	}
	
	/**
	 * Reads the activity's public wordMode field. In word mode it shows a hint and blocks the
	 * action when there are no normal characters. Outside word mode it shows a fixed toast but
	 * still returns true, so the action goes ahead.
	 */
	private boolean ensureNormalAllowed() {
        if (((NotepaperActivity)getActivity()).wordMode) {
            if (!((NotepaperActivity)getActivity()).hasNormalChars()) {
                ToastUtils.showResId(getActivity(),
                        R.string.toast_set_highlight_word_all);
                return false;
            }
        } else {
            ToastUtils.show(getActivity(), "表情不支持哟");
        }
        return true;
    }

    /**
     * Shows a hint and blocks highlight actions when the activity reports no selected characters.
     */
    private boolean ensureHighlightAllowed() {
        if (!((NotepaperActivity)getActivity()).hasSelectedChars()) {
            ToastUtils.showResId(getActivity(),
                    R.string.toast_set_highlight_word);
            return false;
        }
        return true;
    }
}
