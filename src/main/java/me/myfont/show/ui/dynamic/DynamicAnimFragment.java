/*
 * Shows the available animations in a horizontal RecyclerView and reports a tapped one to the
 * host. onCreateView builds the list and adapter, then onActivityCreated fills the adapter from
 * the repository singleton. Each selection coming back from the adapter is forwarded to whatever
 * listener setAnimListener stored. Analytics page timing starts in onResume and ends in onPause.
 */
package me.myfont.show.ui.dynamic;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.adapter.DynamicAnimAdapter;
import me.myfont.show.api.DynamicAnimRepository;
import me.myfont.show.model.DynamicAnim;

public class DynamicAnimFragment extends Fragment {

	private DynamicAnimAdapter adapter;
	/**
	 * Read by the spacing decoration to find the last position, so it must hold the same items the
	 * adapter shows.
	 */
	private ArrayList<DynamicAnim> anims = new ArrayList<DynamicAnim>();
	private DynamicActivity.OnAnimationChangeListener animListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dynamic_anim, container, false);
		RecyclerView rv = (RecyclerView) view.findViewById(R.id.fragment_dynamic_anim_rv);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv.setLayoutManager(layoutManager);
		rv.addItemDecoration(new SpaceItemDecoration());
		adapter = new DynamicAnimAdapter();
		adapter.setListener(itemClickListener);

		rv.setAdapter(adapter);
		return view;
	}
    

	class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Example with three items: index 0 gets the edge gap on the left and the center gap
			// on the right, index 1 only the center gap on the right, and index 2 only the edge
			// gap on the right. With a single item only the first branch applies, so no right edge
			// gap is added.
			int index = parent.getChildAdapterPosition(view);
			if (index == 0)
				outRect.set(getResources().getDimensionPixelSize(R.dimen.notepaper_bg_item_divider_edge), 0, getResources().getDimensionPixelSize(R.dimen.notepaper_bg_item_divider_center), 0);
			else if (index == anims.size() - 1)
				outRect.set(0, 0, getResources().getDimensionPixelSize(R.dimen.notepaper_bg_item_divider_edge), 0);
			else
				outRect.set(0, 0, getResources().getDimensionPixelSize(R.dimen.notepaper_bg_item_divider_center), 0);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cleared first so a repeated call does not duplicate items; a null or empty repository
		// result leaves the list empty. The adapter used below was created in onCreateView, which
		// the framework runs before this callback.
		anims.clear();
		ArrayList<DynamicAnim> animList = DynamicAnimRepository.getInstance().getDynamicAnims();
		if (animList != null && animList.size() > 0) {
			anims.addAll(animList);
		}
		adapter.setAnims(anims);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DynamicAnimFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DynamicAnimFragment");
	}
	
	private DynamicAnimAdapter.OnDynamicAnimSelectedListener itemClickListener = new DynamicAnimAdapter.OnDynamicAnimSelectedListener() {
		@Override
		public void onAnimSelected(DynamicAnim anim) {
			// Selections made before setAnimListener is called are dropped.
			if (animListener != null)
				animListener.onAnimationChanged(anim);
		}
	};

	public void setAnimListener(DynamicActivity.OnAnimationChangeListener animListener) {
		this.animListener = animListener;
	}
}
