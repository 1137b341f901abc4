/*
 * Shows one theme: its title and header from a detail request, and its fonts in rows of two from a
 * paged font-list request. setTranslucentFlag loads page 1 by chaining the detail request and then
 * the list request, after which it builds a new header and adapter. Pulling up calls
 * loadMoreFonts, which appends later pages to that adapter. pageIndex is shared by both paths and
 * advances after each page, and loadingFlag, set by a pull-down refresh and cleared by
 * showContent, blocks load-more and repeat refreshes. Every callback checks isFinishing before
 * touching views.
 */
package me.myfont.show.ui.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.prase.ModelThemeDetail;
import me.myfont.fontsdk.bean.open.prase.ModelThemeDtailFontList;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.show.R;
import me.myfont.show.adapter.FontListAdapter3;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.view.ThemeDetailHeader;
import me.myfont.show.view.xlistview.XListView;

public class ThemeDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra holding the theme id; readArguments finishes the activity when it is absent.
	 */
	public static final String themeIdKey = "themeid";
    private TextView titleView;
    private TextView noDataView;
    private TextView reloadView;
    private XListView listView;
    private SystemInfo networkHelper;
    
    private FontListAdapter3 fontAdapter;
    private ThemeDetailHeader headerView;
    
    private ProgressDialog progressDialog;
    
    private RelativeLayout backFrame;
    private int pageIndex = 1;
    /**
     * Set by onRefresh and cleared only in showContent, that is after a first page loads
     * successfully; failure paths leave it set.
     */
    private boolean loadingFlag;
    
    private String themeId;
    /**
     * Kept so the header can be bound once the font list arrives.
     */
    private ModelThemeDetail themeDetail;
    
    private XListView.OnXListViewListener listViewListener = new XListView.OnXListViewListener() {

        @Override
        public void onRefresh() {
        	// The reload runs only if no refresh is pending; the flag is set afterwards either
        	// way.
        	pageIndex = 1;
        	if(!loadingFlag)
        		setTranslucentFlag(false);
        	loadingFlag = true;
        }

		@Override
		public void onLoadMore() {
			if (!networkHelper.isNetworkAvailable(false)) {
				Toast.makeText(ThemeDetailActivity.this, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
				listView.stopLoadMore();
			} else if (listView.isLoading()) {
				Logger.error("", "载入中.............");
			} else {
				// While a refresh is pending, pull-up only closes the footer without requesting a
				// page.
				if(loadingFlag){
					listView.stopLoadMore();
				} else {
					loadMoreFonts();
				}
			}
		}

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail);
        initViews();

        // Must precede setTranslucentFlag, which needs the networkHelper created here.
        readArguments();
        bindListeners();

       setTranslucentFlag(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ThemeDetailActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThemeDetailActivity");
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.head_mine_title_rl);
        titleView.setText("");

        listView = (XListView) findViewById(R.id.listview_fontlist);
        // Pull-up and pull-down both start disabled here.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(listViewListener);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        backFrame = (RelativeLayout) findViewById(R.id.head_mine_back_rl);
        noDataView = (TextView) findViewById(R.id.no_data);
        reloadView = (TextView) findViewById(R.id.reload_data);
    }

    
    private void readArguments() {
    	networkHelper = new SystemInfo(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(themeIdKey)) {
        	themeId = bundle.getString(themeIdKey);
        } else {
        	finish();
        }
    }

    private void bindListeners() {
        backFrame.setOnClickListener(this);
        reloadView.setOnClickListener(this);
    }


    /**
     * showLoading hides all views behind the dialog. Without network the error view appears at
     * once; otherwise the list request for pageIndex (1) is made only after the detail request
     * succeeds.
     */
    public void setTranslucentFlag(boolean showLoading) {
    	if(showLoading)
    		showLoading();
    	pageIndex = 1;
		if (!networkHelper.isNetworkAvailable(false)) {
			// 无网络
			listView.stopRefresh();
			showNetworkError();
		} else {
			FounderFont.getInstance().getOpenThemeDetail(themeId,new FontHttpCallback() {
				@Override
				public void onSuccess(Object object) {
					onDetailLoaded((ModelThemeDetail) object);
				}

				public void onDetailLoaded(ModelThemeDetail detail) {
					if (!isFinishing()) {
						themeDetail = detail;
						titleView.setText(themeDetail.responseData.subjectName);
						FounderFont.getInstance().getOpenThemeDetailFontList(themeId,pageIndex,new FontHttpCallback() {
							@Override
							public void onSuccess(Object object) {
								onFontListLoaded((ModelThemeDtailFontList) object);
							}

							public void onFontListLoaded(ModelThemeDtailFontList list) {
								if (!isFinishing()) {
									listView.stopRefresh();
									if (list != null) {
										List<Font[]> dataList = new ArrayList<Font[]>();
										Font[] fonts = null;
										// Pairs fonts into two-slot rows. With an odd count the
										// last row holds only one font.
										for (int i = 0; i < list.responseData.list.size(); i++) {
											// Example: 5 fonts give rows [0,1], [2,3] and
											// [4,null]; with an even count the last row was
											// already added inside the loop.
											if (i % 2 == 0) {
												fonts = new Font[2];
												fonts[0] = list.responseData.list.get(i);
											} else {
												fonts[1] = list.responseData.list.get(i);
												dataList.add(fonts);
											}
										}
										if (fonts != null && fonts[1] == null) {
											dataList.add(fonts);
										}
										// After page 1, pageIndex is 2, so the first pull-up asks
										// for page 2.
										pageIndex++;
										showContent();
										// Each successful page-1 load builds a new header and
										// adapter, replacing whatever the list showed before.
										headerView = new ThemeDetailHeader(ThemeDetailActivity.this);
										fontAdapter = new FontListAdapter3(ThemeDetailActivity.this, dataList,headerView);
										listView.setAdapter(fontAdapter);
										headerView.bindDetail(themeDetail);
									} else {
										// A null list result is shown as a server error.
										showServerError();
									}
								}
							}

							@Override
							public void onFailed(Exception e) {
								e.printStackTrace();
								if (!isFinishing()) {
									listView.stopRefresh();
									showServerError();
								}
							}
						});
					}
				}

				@Override
				public void onFailed(Exception e) {
					e.printStackTrace();
					if (!isFinishing()) {
						listView.stopRefresh();
						showServerError();
					}
				}
			});
		}
    }

    /**
     * Requests page pageIndex; an empty page only shows the no-more footer and leaves pageIndex
     * unchanged.
     */
    private void loadMoreFonts() {
    	FounderFont.getInstance().getOpenThemeDetailFontList(themeId,pageIndex,new FontHttpCallback() {
			@Override
			public void onSuccess(Object object) {
				onMoreFontsLoaded((ModelThemeDtailFontList) object);
			}

			public void onMoreFontsLoaded(final ModelThemeDtailFontList themeFontList) {
				if (!isFinishing()) {
					listView.stopLoadMore();
					if (themeFontList != null && themeFontList.responseData != null && themeFontList.responseData.list != null) {
						if (themeFontList.responseData.list.size() == 0) {
							listView.showNoMoreData();
						} else {
							List<Font[]> dataList = new ArrayList<Font[]>();
							Font[] fonts = null;
							// Rows are paired per page: if page 2 holds 3 fonts, it adds [a,b] and
							// [c,null], and page 3 starts a new row.
							for (int i = 0; i < themeFontList.responseData.list.size(); i++) {
								if (i % 2 == 0) {
									fonts = new Font[2];
									fonts[0] = themeFontList.responseData.list.get(i);
								} else {
									fonts[1] = themeFontList.responseData.list.get(i);
									dataList.add(fonts);
								}
							}
							if (fonts != null && fonts[1] == null) {
								dataList.add(fonts);
							}
							pageIndex++;
							fontAdapter.addData(dataList);
						}
					} else {
						// A null response or missing data only shows a toast; the footer was
						// already stopped above.
						Toast.makeText(ThemeDetailActivity.this, R.string.xlistview_loadmore_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailed(Exception e) {
				e.printStackTrace();
				if (!isFinishing()) {
					listView.stopLoadMore();
					// Failure marks the footer with an error and shows a toast; pageIndex is not
					// changed, so the next pull-up retries the same page.
					listView.showLoadMoreError();
					Toast.makeText(ThemeDetailActivity.this, R.string.xlistview_loadmore_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_mine_back_rl:
            	finish();
                break;

            case R.id.reload_data:
            	// Reload repeats the full chained load with the dialog.
            	setTranslucentFlag(true);
                break;
        }
    }

    private void showContent() {
        // The only place loadingFlag is cleared.
        dismissProgress();
        noDataView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        loadingFlag = false;
    }

    private void showServerError() {
        dismissProgress();
        // With no network, a visible list is left as is; a hidden one gives way to the
        // network-error view.
        if (networkHelper.isNetworkAvailable(false)) {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.VISIBLE);
        	noDataView.setText("");
        	noDataView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.sever_error));
        } else if (listView.getVisibility() != View.VISIBLE) {
            showNetworkError();
        }
    }

    private void showNetworkError() {
        dismissProgress();
        // Hides the list even when pages were already loaded, and shows the toast on every call.
        listView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.VISIBLE);
        noDataView.setText("");
        noDataView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.network_error));
        Toast.makeText(this, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
    }

    private void showLoading() {
    	// Everything except the dialog is hidden until a callback calls showContent or an error
    	// view.
    	showProgress(this);
        listView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
    }

    private void showProgress(Context context) {
		try {
			// Locks on the same interned literal as SearchActivity, so the two share one lock
			// object.
			synchronized ("synchronizeds") {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(context.getResources()
							.getString(R.string.load_waiting));
					progressDialog.show();

				} else if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissProgress() {
		try {
			// Safe to call when no dialog exists; the field is always nulled so the next
			// showProgress creates a fresh dialog.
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
}
