/*
 * Shows the letter screen's title bar, with a back area, a share area and a white "letter" title.
 * It also reports resume and pause to the analytics library. Clicks on the back area close the
 * screen through onBackPressed.
 */
package me.myfont.show.ui.letter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.myfont.show.R;
import me.myfont.show.ui.BaseActivity;

public class LetterActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Session analytics; each onResume must pair with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	
	
	private void initViews() {
		// The layout must be set before any findViewById call here, or they would return null.
		this.setContentView(R.layout.activity_letter);
		View rlBack = this.findViewById(R.id.title_back_rl);
		this.findViewById(R.id.title_back_iv).setBackgroundResource(R.drawable.notepaper_back_bg);
		rlBack.setOnClickListener(this);
		rlBack.setVisibility(View.VISIBLE);
		View rlRight=this.findViewById(R.id.title_right_rl);
		this.findViewById(R.id.title_right_tv).setBackgroundResource(R.drawable.notepaper_share_bg);
		rlRight.setOnClickListener(this);
		rlRight.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) this.findViewById(R.id.title_center_tv);
		tvTitle.setTextColor(LetterActivity.this.getResources().getColor(R.color.white));
		tvTitle.setText(R.string.letter);
	}
	
	@Override
	public void onClick(View v) {
		// The share area is registered with this listener too, but no case here matches its id.
		switch (v.getId()) {
		case R.id.title_back_rl:
            this.onBackPressed();
            break;	
        }
	}
}
