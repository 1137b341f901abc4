/*
 * Searches fonts by keyword and shows the pages of results in a pull-to-refresh list. A new search
 * comes from the keyboard's search action, the search button or a "key" extra; it resets paging
 * through setTranslucentFlag, while pulling up at the end fetches the next page through loadMore.
 * Both go through loadData, whose callback appends results to fontList, and the refreshing and
 * loadingMore flags allow only one request at a time. After each response the callback posts
 * message 315 to SearchHandler, which builds or updates the adapter from fontList, and updateState
 * picks which overlay covers the list.
 */
package me.myfont.show.ui.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.prase.ModelSearch;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.show.R;
import me.myfont.show.adapter.FontListStyleAdapter;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.KeyboardUtils;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.xlistview.XListView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SearchActivity.class.getSimpleName();

	@ViewInject(R.id.head_mine_back_rl)
	private RelativeLayout backFrame;
	@ViewInject(R.id.head_mine_title_rl)
	private TextView titleView;
	@ViewInject(R.id.head_mine_edit_frame_rl)
	private RelativeLayout editFrame;
	@ViewInject(R.id.head_mine_edit_et)
	private EditText searchEdit;
	@ViewInject(R.id.head_mine_cancel_iv)
	private ImageView cancelIcon;
	@ViewInject(R.id.search_img_bt)
	private ImageView searchButton;
	@ViewInject(R.id.search_loading_frame_rl)
	private View loadingFrame;
	@ViewInject(R.id.no_data)
	private TextView noDataView;
	@ViewInject(R.id.reload_data)
	private TextView reloadView;

	@ViewInject(R.id.head_mine_title_right_rl)
	private RelativeLayout titleRightFrame;


	/**
	 * Created in onCreate and also handed to the adapter; case 316 in SearchHandler reads the
	 * clicked row index from arg1.
	 */
	public Handler handler;
	private FontListStyleAdapter fontAdapter;
	private XListView listView;

	private Context context;
	/**
	 * One-based page sent with the next request: reset to 1 for a new search and incremented only
	 * after a non-empty page.
	 */
	private int pageIndex = 1;
	/**
	 * Never sent to the server; a page with fewer rows than this is treated as the last one.
	 */
	private int pageSize = 10;
	/**
	 * Set only by doSearch from the edit text and null after resetSearch; every request sends this
	 * value.
	 */
	private String keyword;
	private String seriesKey = "search_seriesfontinfos";
	/**
	 * Holds every page loaded for the current keyword; a new search replaces it with a fresh list
	 * instead of clearing it, so message 315 must hand the new object to the adapter.
	 */
	private List<Font> fontList;
	private int clickPosition;
	private Intent intent;

	private SystemInfo networkHelper;
	private CacheManager fontSdkHelper;
	/**
	 * While either flag is true, setTranslucentFlag and loadMore do nothing; both callback
	 * branches clear the flag that was set.
	 */
	private boolean refreshing = false;
	private boolean loadingMore = false;


	/**
	 * Pull-down reloads page 1 without the progress dialog; pull-up fetches the next page. Without
	 * network, stopRefresh or stopLoadMore is still called so the list's header or footer leaves
	 * its loading state.
	 */
	private XListView.OnXListViewListener listViewListener = new XListView.OnXListViewListener() {
		@Override
		public void onRefresh() {
			if (!networkHelper.isNetworkAvailable(false)) {
				ToastUtils.show(context, getResources().getString(R.string.toast_network_failed));
				listView.stopRefresh();
			} else {
				setTranslucentFlag(false);
			}
		}
		@Override
		public void onLoadMore() {
			if (!networkHelper.isNetworkAvailable(false)) {
				ToastUtils.show(context, getResources().getString(R.string.toast_network_failed));
				listView.stopLoadMore();
			} else if (listView.isLoading()) {
				Logger.error("", "载入中.............");
			} else {
				loadMore(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Injection must follow setContentView and precede initViews, which uses the injected
		// views.
		x.view().inject(this);
		context = this;
		networkHelper = new SystemInfo(this);
		fontSdkHelper = CacheManager.getInstance(this);
		handler = new SearchHandler(this);
		initViews();
		// Empties the edit text before the "key" extra is applied, so only a passed key starts a
		// search here.
		resetSearch();
		String key = getIntent().getStringExtra("key");
		if (key != null) {
			searchEdit.setText(key);
			// 设置 Cursor 位置
			searchEdit.setSelection(key.length());
			doSearch();
		}else{
			//弹出虚拟键盘
			KeyboardUtils.showKeyboardDelayed(this, searchEdit);
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchActivity");
		MobclickAgent.onPause(this);
	}



	/**
	 * Both pull actions start enabled; state 10 shows the prompt image over the list until a
	 * result arrives.
	 */
	private void initViews() {
		listView = (XListView) findViewById(R.id.listview_fontlist);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(listViewListener);

		titleView.setVisibility(View.GONE);
		editFrame.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		updateState(10);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logger.info(TAG, "onEditorAction|v|" + v + "|actionId|" + actionId + "|event|" + event);
				// Only the IME search action starts a search and is consumed with true; any other
				// action returns false so default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					KeyboardUtils.hideKeyboard((Activity) context);
					doSearch();
					return true;
				}
				return false;
			}
		});


	}

	/**
	 * Clearing both flags lets the next search start at once.
	 */
	private void resetSearch() {
		keyword = null;
		searchEdit.setText("");
		fontList = new ArrayList<Font>();
		refreshing = false;
		loadingMore = false;
	}

	@Event(value = { R.id.head_mine_back_rl, R.id.head_mine_cancel_iv,R.id.softwareloading,R.id.search_img_bt, R.id.head_mine_title_right_rl }, type = View.OnClickListener.class)
	private void onMClick(View v) {
		switch (v.getId()) {
		case R.id.head_mine_back_rl:
			Logger.info(TAG, "onClick|head_mine_back_iv|");
			KeyboardUtils.hideKeyboard((Activity) context);
			// The keyboard hide is requested first, and finish is posted 150 ms later through the
			// handler instead of being called at once.
			handler.postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 150);

			break;
		case R.id.head_mine_cancel_iv:
			Logger.info(TAG, "onClick|head_mine_cancel_iv|");
			// Clears keyword, text and list; message 315 then gives the adapter the empty list,
			// which also disables pull-up, and state 10 brings back the prompt.
			resetSearch();
			// refresh the adapter
			handler.sendEmptyMessage(315);
			updateState(10);
			break;
		case R.id.search_img_bt:
			Logger.info(TAG, "onClick|head_mine_title_right_tv|");
			doSearch();
			break;
		case R.id.softwareloading:
			Logger.info(TAG, "onClick|softwareloading|");
			if (!networkHelper.isNetworkAvailable(false)) {
				ToastUtils.show(context, getResources().getString(R.string.toast_network_failed));
			} else {
				// Starts a first-page search with the progress dialog, using the keyword already
				// stored.
				setTranslucentFlag(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The analytics event is sent on every call, even for empty input. Empty text only shows the
	 * hint and leaves keyword unchanged; otherwise keyword is stored before the network check, so
	 * a later pull-down reuses it even if this attempt had no network.
	 */
	private void doSearch() {
		Logger.info(TAG, "|doSearch|");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("search_times", "搜索次数");
		MobclickAgent.onEvent(SearchActivity.this, "search_event", map);

		if (TextUtils.isEmpty(searchEdit.getText())) {

			ToastUtils.show(context, getResources().getString(R.string.keyword_input_hint));

		} else {
			keyword = searchEdit.getText().toString();
			if (!networkHelper.isNetworkAvailable(false)) {
				ToastUtils.show(context, getResources().getString(R.string.toast_network_failed));
			} else {
				setTranslucentFlag(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Starts over from page 1 with a fresh list; ignored while any request is pending.
	 */
	public void setTranslucentFlag(boolean showLoading) {
		if (!refreshing && !loadingMore) {
			refreshing = true;
			pageIndex = 1;
			fontList = new ArrayList<Font>();
			loadData(showLoading, true);
		}
	}

	/**
	 * Keeps pageIndex and fontList, so the callback appends the next page to what is already
	 * shown.
	 */
	private void loadMore(boolean showLoading) {
		if (!refreshing && !loadingMore) {
			loadingMore = true;
			loadData(showLoading, false);
		}
	}

	/**
	 * refresh tells the callback which list indicator to stop and which flag to clear.
	 */
	public void loadData(boolean showLoading, final boolean refresh) {
		if (showLoading) {
			showProgress(context);
		}
		Logger.info(TAG, "loadData|mIndexPage|" + pageIndex);
		FounderFont.getInstance().doOpenSearchFontList( keyword,pageIndex,new FontHttpCallback() {
			@Override
			public void onSuccess(Object object) {
				handleResult((ModelSearch) object);
			}
			@Override
			public void onFailed(Exception e) {
				e.printStackTrace();
				dismissProgress();
				// Failure clears the same flag as success, so a later attempt is not blocked.
				if (refresh) {
					listView.stopRefresh();
					refreshing = false;
				} else {
					listView.stopLoadMore();
					loadingMore = false;
				}
				KeyboardUtils.hideKeyboard((Activity) context);
				handler.sendEmptyMessage(315);
				// State 11 shows the server-failure image and reload view only when nothing has
				// been loaded; otherwise the overlay is hidden and earlier pages stay visible.
				updateState(11);
			}
			

			public void handleResult(ModelSearch response) {
				dismissProgress();
				if (refresh) {
					listView.stopRefresh();
					refreshing = false;
				} else {
					listView.stopLoadMore();
					loadingMore = false;
				}
				// A null response, null data or empty list all go to the no-result branch.
				if (response != null && response.responseData!=null && response.responseData.list!=null && response.responseData.list.size() > 0) {
					for (int i=0;response.responseData!=null && i<response.responseData.list.size();i++){
						Logger.info(TAG, "doOpenSearchFontList|onSuccess|content|" + response.responseData.list.get(i));
					}
					fontList.addAll(response.responseData.list);

					// 判断是否有更多数据
					if (response.responseData.list.size() < pageSize) {
						listView.setPullLoadEnable(true);
						listView.showNoMoreData();
					} else {
						listView.setPullLoadEnable(true);
					}
					// Example: a first page of 10 rows makes pageIndex 2, so the next pull-up asks
					// for page 2; a page of 7 rows (fewer than 10) shows the no-more footer.
					pageIndex++;
					// State 13 has no case of its own, so updateState's default hides the overlay.
					updateState(13);
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("list_click", "搜索为空");
					MobclickAgent.onEvent(SearchActivity.this, "search_result", map);
					listView.setPullLoadEnable(true);
					listView.showNoMoreData();
					// If page 2 comes back empty, fontList still holds page 1, so state 12 hides
					// the overlay instead of showing the no-data image.
					updateState(12);
				}
				KeyboardUtils.hideKeyboard((Activity) context);
				// Sent after fontList is updated, so the adapter always receives the list
				// including this page.
				handler.sendEmptyMessage(315);
			}
		});
	}

	/**
	 * States 11 and 14 make the frame clickable and show the reload view; 10 and 12 keep it
	 * unclickable. Any other value, such as 13, hides the frame.
	 */
	private void updateState(int state) {
		switch (state) {
		// initial search prompt
		case 10:
			loadingFrame.setClickable(false);
			loadingFrame.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.VISIBLE);
			noDataView.setBackgroundResource(R.mipmap.search_prompt);
			break;
		// no results
		case 12:
			loadingFrame.setClickable(false);
			if (fontList != null && fontList.size() > 0) {
				loadingFrame.setVisibility(View.GONE);
			} else {
				loadingFrame.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.VISIBLE);
				noDataView.setBackgroundResource(R.mipmap.search_no_data);
			}
			break;
		// server failed
		case 11:
			loadingFrame.setClickable(true);
			if (fontList != null && fontList.size() > 0) {
				loadingFrame.setVisibility(View.GONE);
			} else {
				loadingFrame.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.VISIBLE);
				noDataView.setBackgroundResource(R.mipmap.network_serverfailed);
				reloadView.setVisibility(View.VISIBLE);
			}
			break;
		// network failed
		case 14:
			loadingFrame.setClickable(true);
			if (fontList != null && fontList.size() > 0) {
				loadingFrame.setVisibility(View.GONE);
			} else {
				loadingFrame.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.VISIBLE);
				noDataView.setBackgroundResource(R.mipmap.network_error);
				reloadView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			loadingFrame.setClickable(true);
			loadingFrame.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * At most one dialog; dismissProgress sets this to null, so the next showProgress builds a new
	 * one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Not cancelable, so the dialog stays up until a callback calls dismissProgress; exceptions
	 * are printed and swallowed.
	 */
	private void showProgress(Context context) {
		try {
			// A string literal is interned, so every block locking on this same literal, including
			// ThemeDetailActivity's, shares one lock object.
			synchronized ("synchronizeds") {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(context.getResources().getString(R.string.load_waiting));
					progressDialog.show();

				} else if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing harmful when no dialog exists; the field is nulled either way.
	 */
	private void dismissProgress() {
		try {
			synchronized ("synchronizeds") {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and holding only a weak reference, so pending messages do not keep the activity
	 * alive; messages are ignored once it is gone or finishing.
	 */
	public static class SearchHandler extends Handler {
		private WeakReference<SearchActivity> activityRef;

		SearchHandler(SearchActivity parent) {
			activityRef = new WeakReference<SearchActivity>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SearchActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
				// refresh the adapter
				case 315:
					Logger.info(TAG, "handleMessage|MSG_WHAT_FONTRANK_REFRESH_ADAPTER|");
					// The adapter is built on the first 315 message; afterwards updateFonts
					// receives the current list, which matters because a new search replaces
					// fontList with a new object.
					if (activity.fontAdapter == null) {
						activity.fontAdapter = new FontListStyleAdapter(activity.context, activity.fontList, activity.handler,activity.getClass().getSimpleName());
						activity.listView.setAdapter(activity.fontAdapter);
					} else {
						activity.fontAdapter.updateFonts(activity.fontList);
					}
					// 判断是否有更多数据
					if (activity.fontList == null || activity.fontList.size() <= 0) {
						// An empty list disables pull-up; a total below pageSize, e.g. 7 rows,
						// shows the no-more footer, while 25 rows changes nothing here.
						activity.listView.setPullLoadEnable(false);
					} else if (activity.fontList.size() < activity.pageSize) {
						activity.listView.setPullLoadEnable(true);
						activity.listView.showNoMoreData();
					}
					break;
				// list item clicked
				case 316:
					Logger.info(TAG, "handleMessage|MSG_WHAT_LIST_ITEM_ONCLICK|");
					// arg1 is used directly as an index into fontList.
					activity.clickPosition = msg.arg1;
					if (activity.fontList != null && activity.fontList.size() > 0) {
						activity.intent = new Intent(activity.context, FontDetailActivity.class);
						activity.intent.putExtra("font_id",
								activity.fontList.get(activity.clickPosition).fontId);
						activity.context.startActivity(activity.intent);
					}
					break;
				default:
					break;
				}

			}
		}
	}

}
