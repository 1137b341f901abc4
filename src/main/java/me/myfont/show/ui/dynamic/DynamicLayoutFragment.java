package me.myfont.show.ui.dynamic;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import me.myfont.show.R;
import me.myfont.show.view.animatetext.HTextView;

/**
 * "排版" panel of the dynamic text page: bold, italic and alignment of the shown text. Like the
 * effect panel it writes straight to the text view owned by the hosting activity.
 */
public class DynamicLayoutFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private HTextView previewText;

	private Button boldButton;
	private Button italicButton;
	private Button leftAlignButton;
	private Button centerAlignButton;
	private Button rightAlignButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_dynamic_layout, container, false);
		findViews();
		bindListeners();
		return rootView;
	}

	private void findViews() {
		// The text view belongs to the activity layout, which exists before the fragment views.
		previewText = (HTextView) getActivity().findViewById(R.id.activity_dynamic_show_text_rl);
		// These ids are shared with the notepaper edit layout; onClick switches on the same ids.
		boldButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_normal_bold);
		italicButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_normal_italic);
		leftAlignButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_leftalign);
		centerAlignButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_middle);
		rightAlignButton = (Button) rootView.findViewById(R.id.activity_notepaper_edit_rightalign);
		// The text starts centred.
		centerAlignButton.setSelected(true);
	}

	private void bindListeners() {
		boldButton.setOnClickListener(this);
		italicButton.setOnClickListener(this);
		leftAlignButton.setOnClickListener(this);
		centerAlignButton.setOnClickListener(this);
		rightAlignButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so each visit is counted as one page view.
		MobclickAgent.onPageStart("DynamicLayoutFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DynamicLayoutFragment");
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall to default and change nothing.
		switch (v.getId()) {
		case R.id.activity_notepaper_edit_normal_bold:
			// Toggled before applyStyle, which reads the buttons' new state.
			boldButton.setSelected(!boldButton.isSelected());
			applyStyle();
			break;
		case R.id.activity_notepaper_edit_normal_italic:
			italicButton.setSelected(!italicButton.isSelected());
			applyStyle();
			break;
		case R.id.activity_notepaper_edit_leftalign:
			selectAlignment(leftAlignButton, Gravity.LEFT);
			break;
		case R.id.activity_notepaper_edit_middle:
			selectAlignment(centerAlignButton, Gravity.CENTER_HORIZONTAL);
			break;
		case R.id.activity_notepaper_edit_rightalign:
			selectAlignment(rightAlignButton, Gravity.RIGHT);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies bold and italic on top of the current typeface, so a font chosen in the font panel
	 * is kept.
	 */
	private void applyStyle() {
		// Rebuilt from NORMAL on every click so turning bold or italic off removes it; with both
		// on the style is BOLD | ITALIC, 3.
		int style = Typeface.NORMAL;
		if (boldButton.isSelected()) {
			style |= Typeface.BOLD;
		}
		if (italicButton.isSelected()) {
			style |= Typeface.ITALIC;
		}
		// Built on the current typeface to keep the chosen font; a null typeface yields the
		// default family.
		previewText.setTypeface(Typeface.create(previewText.getTypeface(), style), style);
	}

	/**
	 * Exactly one alignment button stays selected.
	 */
	private void selectAlignment(Button selected, int horizontalGravity) {
		leftAlignButton.setSelected(selected == leftAlignButton);
		centerAlignButton.setSelected(selected == centerAlignButton);
		rightAlignButton.setSelected(selected == rightAlignButton);
		// Vertical centring is kept; only the horizontal part changes.
		previewText.setGravity(Gravity.CENTER_VERTICAL | horizontalGravity);
	}
}
