/*
 * Shows a horizontally scrolling grid of expression pendants and reports the user's choice to the
 * hosting activity. onCreateView builds the views and the adapter. onActivityCreated finds the
 * activity's note text view, gets the repository and the cache, and starts loadPendants. A
 * successful load puts a photo entry in front of the fetched list, caches that list and sizes the
 * grid with updateColumns. A failed load falls back to the cached list, or shows a tappable error
 * image that retries. Selections flow from the adapter through adapterListener to the listener set
 * by setPendantListener.
 */
package me.myfont.show.ui.expression;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import me.myfont.show.R;
import me.myfont.show.adapter.ExpressionPendantAdapter;
import me.myfont.show.api.ExpressionPendantRepository;
import me.myfont.show.model.ExpressionPendant;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.AutoAdaptTextView;

public class ExpressionPendantFragment extends Fragment {

	private static final int MSG_LOAD_IMAGE = 1;
	/**
	 * Key under which the full list, photo entry included, is stored on success and read back on
	 * error.
	 */
	private static final String CACHE_KEY = "expression_pendant_image";
	private GridView gridView;
	private ImageView progressImage;
	private ImageView errorImage;
	/**
	 * Keeps the list shown by the adapter; loads append to it rather than replace it.
	 */
	private ArrayList<ExpressionPendant> pendants = new ArrayList<ExpressionPendant>();
	private ExpressionPendantAdapter adapter;
	private ExpressionPendantRepository pendantManager;
	private ExpressionPendant currentPendant;
	private AutoAdaptTextView notepaperTextView;
	private ExpressionActivity.PendantListener pendantListener;
	private CacheManager dataCache;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_LOAD_IMAGE :
				ExpressionPendant pendant = (ExpressionPendant) msg.obj;
				if (pendant!=null &&currentPendant!=null&&currentPendant.getExpressionId().equals(pendant.getExpressionId())) {
					String localPath = pendant.getLocalPath();
					if(!TextUtils.isEmpty(localPath)) {
						notepaperTextView.setBackgroundDrawable(Drawable.createFromPath(localPath));
					}
				}
				break;
			default :
				break;
			
			}
			super.handleMessage(msg);
		}
	};
	private HorizontalScrollView scrollView;
	/**
	 * Forwards adapter selections to the activity; before setPendantListener is called, selections
	 * are silently dropped.
	 */
	private ExpressionPendantAdapter.OnPendantSelectedListener adapterListener = new ExpressionPendantAdapter.OnPendantSelectedListener() {
		
		@Override
		public void onPendantSelected(ExpressionPendant pendant, Drawable drawable) {
			if(pendantListener!=null) {
				pendantListener.onPendantSelected(pendant, drawable);
			}		
		}
	};
	public ExpressionPendantFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_expression_pendant,container, false);
		progressImage=(ImageView) view.findViewById(R.id.pro_iv);
		errorImage=(ImageView) view.findViewById(R.id.net_error);
		errorImage.setVisibility(View.GONE);
		this.scrollView=(HorizontalScrollView) view.findViewById(R.id.horizontal);
		this.gridView = (GridView)view.findViewById(R.id.fragment_expression_pendant_gv);
		this.adapter = new ExpressionPendantAdapter();
		adapter.setListener(adapterListener);
		this.gridView.setAdapter(adapter);
		// Tapping the error image hides it and runs the whole load again, so it doubles as a retry
		// button.
		errorImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				errorImage.setVisibility(View.GONE);
				loadPendants();				
			}
		});
		return view;
	}
	
	@Override
	public void onResume() {
		 super.onResume();
		 // Page-level analytics; the name must match the one passed to onPageEnd in onPause so the
		 // two calls pair up.
		 MobclickAgent.onPageStart("ExpressionPendantFragment"); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ExpressionPendantFragment");
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up in the activity's layout rather than this fragment's, so it needs the
		// activity's content view to exist, which holds by onActivityCreated.
		this.notepaperTextView=(AutoAdaptTextView)getActivity().findViewById(R.id.activity_notepaper_tv);
		
		// Both fields must be set before loadPendants, because its callbacks write to and read
		// from dataCache.
		pendantManager=ExpressionPendantRepository.getInstance();
		dataCache=CacheManager.get(getActivity());
		loadPendants();
	}

	public void setPendantListener(ExpressionActivity.PendantListener listener) {
		this.pendantListener=listener;
    }
	

	private void loadPendantImage(final ExpressionPendant pendant) {
		new Thread() {
			@Override
			public void run() {
				String imageUrl=pendant.getExpressionUrl();
				if(TextUtils.isEmpty(imageUrl)) {
					imageUrl=pendant.getExpressionThumUrl();
				}
				currentPendant=pendant;
				FutureTarget<File> future =Glide.with(getActivity()).load(imageUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
				try {
					File cacheFile = future.get();  
					String localPath=cacheFile.getAbsolutePath();
					pendant.setLocalPath(localPath);
					Message msg = handler.obtainMessage();
					msg.what=MSG_LOAD_IMAGE;
					msg.obj=pendant;
					msg.sendToTarget();
				} catch (InterruptedException | ExecutionException e) {
					e.printStackTrace();
				}  				
			}
		}.start();

	}
	/**
	 * Starts the loading animation and asks the repository for pendants, passing 1 as the first
	 * argument. The callback then decides between the fresh list, the cached list and the error
	 * view.
	 */
	private void loadPendants() {
		progressImage.setVisibility(View.VISIBLE);
		progressImage.setBackgroundResource(R.drawable.loading_more);
		// The cast holds only while R.drawable.loading_more is an animation-list drawable.
		AnimationDrawable ad = (AnimationDrawable) progressImage.getBackground();
			ad.start();
		
		pendantManager.loadExpressionPendants(1, new ExpressionPendantRepository.PendantCallback() {
			
			@Override
			public void onSuccess(ArrayList<ExpressionPendant> pendants) {
				scrollView.setVisibility(View.VISIBLE);
				errorImage.setVisibility(View.GONE);
				// A result can arrive after the fragment has left its activity; in that case the
				// list is left alone and the error view is shown.
				if(getActivity()==null || isDetached()){
					scrollView.setVisibility(View.GONE);
					errorImage.setVisibility(View.VISIBLE);
					return;
				}
				progressImage.setVisibility(View.GONE);
				// A synthetic entry with the id "photo_pendant_id" is always inserted at index 0,
				// ahead of the fetched pendants.
				ExpressionPendant selectPhoto=new ExpressionPendant();
				selectPhoto.setExpressionId("photo_pendant_id");
				ExpressionPendantFragment.this.pendants.add(0, selectPhoto);
				ExpressionPendantFragment.this.pendants.addAll(pendants);
				// The cached copy already starts with the photo entry, so onError can restore the
				// list without adding it again.
				dataCache.put(CACHE_KEY, ExpressionPendantFragment.this.pendants);
				updateColumns(ExpressionPendantFragment.this.pendants.size());
				ExpressionPendantFragment.this.adapter.setPendants(ExpressionPendantFragment.this.pendants);
				ExpressionPendantFragment.this.adapter.notifyDataSetChanged();
				if(ExpressionPendantFragment.this.pendants.size()<=0){
					scrollView.setVisibility(View.GONE);
					errorImage.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onError(String error) {
				scrollView.setVisibility(View.GONE);
				errorImage.setVisibility(View.VISIBLE);
				// When detached, only the visibility changes are applied and the cache is not
				// read.
				if(getActivity()==null || isDetached()){
					return;
				}
				progressImage.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				ArrayList<ExpressionPendant> pendants =(ArrayList<ExpressionPendant>) dataCache.getAsObject(CACHE_KEY);
				ExpressionPendant selectPhoto=new ExpressionPendant();
				selectPhoto.setExpressionId("photo_pendant_id");
				// A non-empty cache is shown in place of the network data. With no cache, the
				// error image stays visible and a toast reports the failure.
				if(pendants!=null&&pendants.size()>0) {
					scrollView.setVisibility(View.VISIBLE);
					errorImage.setVisibility(View.GONE);
					ExpressionPendantFragment.this.pendants.addAll(pendants);
					updateColumns(ExpressionPendantFragment.this.pendants.size());
					ExpressionPendantFragment.this.adapter.setPendants(ExpressionPendantFragment.this.pendants);
					ExpressionPendantFragment.this.adapter.notifyDataSetChanged();
				} else {
					scrollView.setVisibility(View.GONE);
					errorImage.setVisibility(View.VISIBLE);
					if(getActivity()!=null) {
						ToastUtils.showResId(getActivity(), R.string.get_network_data_fail);
					}
				}
			}	
		});		
	}
	/**
	 * Lays the grid out as at most two rows that scroll sideways. It does this by using half the
	 * item count, rounded up, as the column count. For example, 7 items give 4 columns. At density
	 * 2.0 that makes the grid (80+2)*4*2 = 656 px wide, with columns of 160 px. A count of zero or
	 * less leaves the layout unchanged.
	 */
	private void updateColumns(int count) {
		if(count<=0) {
			return;
		}
		int columnSize=count%2==0?count/2:count/2+1;
		int itemWidth = 80;
		int itemSpace = 2;
		DisplayMetrics dm = new DisplayMetrics();  
		// Needs an attached activity; both callers check getActivity() before reaching this call.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		float density = dm.density; 
		int allWidth = (int) ((itemWidth + itemSpace) * columnSize * density);     
		int itemWidthInPx = (int) (itemWidth * density);  
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);  
		gridView.setLayoutParams(params); 
		gridView.setColumnWidth(itemWidthInPx);  
		gridView.setHorizontalSpacing(5);  
		gridView.setVerticalSpacing(5);
		gridView.setStretchMode(GridView.NO_STRETCH);  
		gridView.setNumColumns(columnSize);
	}
}
