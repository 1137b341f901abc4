/*
 * Shows the bold, italic and alignment controls for the text bubble being edited. It keeps them in
 * step with the activity in two directions. In findViews it hands statusHandler to
 * ExpressionActivity, which posts an ExpressionTextStatus so the buttons mirror the selected
 * bubble. Clicks go the other way: each control becomes a numeric style code sent to the
 * StyleListener, but only while the activity reports a bubble as selected.
 */
package me.myfont.show.ui.expression;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.myfont.show.R;
import me.myfont.show.model.ExpressionTextStatus;
import me.myfont.show.util.ToastUtils;

public class ExpressionStyleFragment extends Fragment implements View.OnClickListener {
	
	private View rootView= null;

	private ExpressionActivity.StyleListener styleListener;
	private Button boldButton;
	private Button italicButton;
	private TextView leftAlignView;
	private TextView rightAlignView;
	private TextView centerAlignView;
	/**
	 * Runs on the main thread; a message with a null obj is ignored, and otherwise obj must be an
	 * ExpressionTextStatus.
	 */
	private Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.obj != null) {
				ExpressionTextStatus textStatus = (ExpressionTextStatus) msg.obj;
				boldButton.setSelected(textStatus.isTextBold());// 设置字体加粗
				italicButton.setSelected(textStatus.isTextItalic()); // 设置字体斜体
				selectAlignment(textStatus.getTextAlign()); // 设置字体的对齐方式
			}

		};
	};


	// 0: 左对齐, 1: 居中, 2: 右对齐
	private void selectAlignment(int textAlign) {
		switch (textAlign) {
		case 0:
			leftAlignView.setSelected(true);
			rightAlignView.setSelected(false);
			centerAlignView.setSelected(false);
			break;
		case 1:
			leftAlignView.setSelected(false);
			rightAlignView.setSelected(false);
			centerAlignView.setSelected(true);
			break;
		case 2:
			leftAlignView.setSelected(false);
			rightAlignView.setSelected(true);
			centerAlignView.setSelected(false);
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView =inflater.inflate(R.layout.fragment_expression_style, container, false);
		findViews();
		bindListeners();
		return rootView;
	}
	
	private void bindListeners() {
		boldButton.setOnClickListener(this);
		italicButton.setOnClickListener(this);
		leftAlignView.setOnClickListener(this);
		rightAlignView.setOnClickListener(this);
		centerAlignView.setOnClickListener(this);
	}

	private void findViews() {
		boldButton=(Button) rootView.findViewById(R.id.activity_notepaper_edit_normal_bold);
		italicButton=(Button) rootView.findViewById(R.id.activity_notepaper_edit_normal_italic);
		// These fields are typed as TextView, but the casts require Buttons in the layout, which
		// still fit because Button extends TextView.
		leftAlignView=(Button) rootView.findViewById(R.id.activity_notepaper_edit_leftalign);
		rightAlignView=(Button) rootView.findViewById(R.id.activity_notepaper_edit_rightalign);
		centerAlignView=(Button) rootView.findViewById(R.id.activity_notepaper_edit_middle);
		// Centre alignment is the default until the activity posts a status.
		centerAlignView.setSelected(true);
		if(getActivity() instanceof ExpressionActivity)
			((ExpressionActivity)getActivity()).setStatusHandler(statusHandler);
	}


	@Override
	public void onClick(View v) {
		// The cast assumes the host is always ExpressionActivity. styleListener must be set before
		// a click gets past this check, because it is used without a null test.
		if(!((ExpressionActivity)getActivity()).isBubbleSelected()) {
			// 如果当前编辑的气泡为空，则呼出提示框，提示用户选择一个气泡
			ToastUtils.showResId(getActivity(), R.string.edit_text_choose);
		} else {
			// 0: 加粗, 1: 斜体, 2: 左对齐, 3: 居中, 4: 右对齐
			switch(v.getId()) {
			case R.id.activity_notepaper_edit_normal_bold:
				styleListener.onStyleSelected(0);
				break;
			case R.id.activity_notepaper_edit_normal_italic:
				styleListener.onStyleSelected(1);
				break;
			case R.id.activity_notepaper_edit_leftalign:
				styleListener.onStyleSelected(2);
				break;
			case R.id.activity_notepaper_edit_middle:
				styleListener.onStyleSelected(3);
				break;
			case R.id.activity_notepaper_edit_rightalign:
				styleListener.onStyleSelected(4);
				break;
			default:
				break;
			}
		}
	}
	public void setStyleListener(ExpressionActivity.StyleListener listener) {
		this.styleListener=listener;
	}
}
