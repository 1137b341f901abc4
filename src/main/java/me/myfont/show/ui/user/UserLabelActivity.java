/*
 * Shows the label catalogue as a three-column grid the user taps to select labels, then sends the
 * selected label ids to the server through UserRepository. Labels come first from CacheManager and
 * then from the server, and the two sources share the `labels` list that the adapter shows. The
 * caller's simple class name, passed as an extra, picks the mode. From RegisterPasswordActivity,
 * the bottom complete button registers the account and then submits the labels. From MineActivity
 * or MainActivity, a title-bar button submits them, and going back with unsaved changes asks
 * first. UserLabelHandler drives redraws: message 318 refreshes the grid and the complete button,
 * and 316 toggles a label; the `requesting` flag keeps register and load requests from
 * overlapping.
 */
package me.myfont.show.ui.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.adapter.UserLabelAdapter;
import me.myfont.show.api.UserRepository;
import me.myfont.show.config.AppConstants;
import me.myfont.show.config.ServerUrls;
import me.myfont.show.events.BaseEvent;
import me.myfont.show.events.TextEvent;
import me.myfont.show.model.User;
import me.myfont.show.model.UserLabel;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.ui.MainActivity;
import me.myfont.show.ui.login.RegisterPasswordActivity;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.ConfirmDialog;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_userlabel)
public class UserLabelActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Simple class name of the caller; it decides which buttons show, what back does and how a
	 * successful submit leaves the screen.
	 */
	public static final String EXTRA_CLASSNAME = "extra_classname";
	public static final String EXTRA_PHONENUMBER = "extra_phonenumber";
	public static final String EXTRA_PASSWORD = "extra_password";
	public static final int REQUEST_CODE = 223;

	private static final String TAG = UserLabelActivity.class.getSimpleName();
	@ViewInject(R.id.head_mine_back_rl)
	private RelativeLayout backRl;
	@ViewInject(R.id.head_mine_title_rl)
	private TextView titleView;
	@ViewInject(R.id.head_mine_title_right_rl)
	private RelativeLayout titleRightRl;
	@ViewInject(R.id.head_mine_title_right_tv)
	private TextView titleRightTv;

	@ViewInject(R.id.softwareloading)
	private View loadingView;
	@ViewInject(R.id.no_data)
	private TextView noDataView;
	@ViewInject(R.id.reload_data)
	private TextView reloadView;
	@ViewInject(R.id.userlabel_prompt)
	private TextView promptView;
	@ViewInject(R.id.userlabel_recyclerlist)
	private RecyclerView recyclerView;// 标签列表recyclerView
	@ViewInject(R.id.userlabel_completes)
	private TextView completeView;// 提交按钮

	private ProgressDialog progressDialog;
	private CacheManager cacheManager;
	private SystemInfo networkUtil;
	private Intent intent;
	/**
	 * Passed to UserLabelAdapter when the grid is built, and used by every path in this class that
	 * needs the grid redrawn.
	 */
	public UserLabelHandler handler;
	private UserLabelAdapter adapter;

	private Context context;
	private String className;
	private String phoneNumber;
	private String password;
	/**
	 * Key under which the last non-empty label list from the server is cached; initData reads it
	 * so labels can show before the network answers.
	 */
	private String cacheKey = "userlabel_labels";
	/**
	 * Message 318 makes the complete button clickable only when at least this many labels are
	 * selected, e.g. 2 selected leaves it grey and unclickable.
	 */
	private int minSelectCount = 3;// 最少选中个数
	private int clickPosition;// 当前点击的位置
	/**
	 * Set before a register or label load starts and cleared in their callbacks; a load is skipped
	 * and a complete tap ignored while it is true.
	 */
	private boolean requesting = false;
	/**
	 * Comma-separated ids treated as already saved; it stays empty until a submit succeeds, so
	 * before then any selection counts as an unsaved change in isSameLabels.
	 */
	private String initialLabelIds = "";
	private User user;
	/**
	 * Shared with the adapter; loadLabels swaps in a new list, so message 318 hands the current
	 * one back to the adapter.
	 */
	private List<UserLabel> labels;
	UserRepository userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which uses the fields filled from @ViewInject.
		x.view().inject(this);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		context = UserLabelActivity.this;
		// Created before initData, which sends message 318 straight away.
		handler = new UserLabelHandler(UserLabelActivity.this);
		cacheManager = CacheManager.getInstance(UserLabelActivity.this);
		networkUtil = new SystemInfo(this);
		initView();
		initData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		intent = getIntent();
		className = intent.getStringExtra(EXTRA_CLASSNAME);
		phoneNumber = intent.getStringExtra(EXTRA_PHONENUMBER);
		password = intent.getStringExtra(EXTRA_PASSWORD);

		// With no class name none of the branches run and the buttons keep their layout
		// visibility.
		if (!TextUtils.isEmpty(className)) {
			if (className.equals(RegisterPasswordActivity.class.getSimpleName())) {
				completeView.setVisibility(View.VISIBLE);
				promptView.setVisibility(View.VISIBLE);
				titleRightTv.setVisibility(View.GONE);
			} else if (className.equals(MineActivity.class.getSimpleName()) || className.equals(MainActivity.class.getSimpleName())) {
				completeView.setVisibility(View.GONE);
				promptView.setVisibility(View.GONE);
				titleRightTv.setVisibility(View.VISIBLE);
			} else {
				completeView.setVisibility(View.GONE);
				promptView.setVisibility(View.GONE);
				titleRightTv.setVisibility(View.GONE);
			}
		}
		recyclerView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);

		titleView.setText(context.getResources().getString(R.string.userlabel_title));
		titleRightTv.setBackgroundDrawable(null);
		titleRightTv.setText(context.getResources().getString(R.string.complete));
		titleRightTv.setTextColor(context.getResources().getColor(R.color.white));
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		labels = new ArrayList<UserLabel>();
		user = ShowApplication.getInstance().getCurrentUser();
		userService = UserRepository.getInstance();
		Logger.info(TAG, "initData|user|" + user.toString());
		try {
			Logger.info(TAG, "initData|try|");
			// A cached value that is not an ArrayList throws here; the catch prints it and the
			// screen then depends on the network load alone.
			ArrayList<UserLabel> templist = (ArrayList<UserLabel>) cacheManager.get(cacheKey);
			if (templist != null && templist.size() > 0) {
				labels.addAll(templist);
				applyUser(user);
			}
			for (int i = 0; templist != null && i < templist.size(); i++) {
				Logger.info(TAG, "initData|templist|" + templist.get(i));
			}
			// Sent even when the cache is empty, so the grid and button state are set up at once.
			handler.sendEmptyMessage(318);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Offline, state 14 shows the not-connected view only if the cache left the list empty.
		if (networkUtil.isNetworkAvailable(false)) {
			loadLabels(true);
		} else {
			handler.sendEmptyMessage(318);
			this.updateStateView(14);
		}

	}

	private void applyUser(User user2) {
	}

	/**
	 * Joins the ids of the selected labels with commas and no leading comma, e.g. selected ids 5
	 * and 9 give "5,9"; a null list or no selection gives an empty string.
	 */
	private String getSelectedLabelIds(final List<UserLabel> labels) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; labels != null && i < labels.size(); i++) {
			Logger.info(TAG, "generateLabelIds|Label| " + labels.get(i).toString());
			if (labels.get(i).isSelected()) {
				if (!TextUtils.isEmpty(sb.toString())) {
					sb.append(",").append(labels.get(i).getLabelId());
				} else {
					sb.append(labels.get(i).getLabelId());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Same joining as getSelectedLabelIds but over every label, selected or not.
	 */
	private String getAllLabelIds(final List<UserLabel> labels) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; labels != null && i < labels.size(); i++) {
			Logger.info(TAG, "generateLabelIds|Label| " + labels.get(i).toString());
			if (!TextUtils.isEmpty(sb.toString())) {
				sb.append(",").append(labels.get(i).getLabelId());
			} else {
				sb.append(labels.get(i).getLabelId());
			}
		}
		return sb.toString();
	}

	/**
	 * Compares the current selection with initialLabelIds as sets, ignoring order. For example,
	 * saved "3,7" against selected "7,3" gives true, and selected "3" gives false by length. If
	 * both are empty the result is true; no selection against non-empty saved ids gives false.
	 */
	private boolean isSameLabels() {
		Logger.info(TAG, "isSameLabels|");
		boolean flag = true;
		final String ids = getSelectedLabelIds(labels);
		String initialLabelStrings[];
		String editLabelsStrings[];
		if (!TextUtils.isEmpty(initialLabelIds)) {
			initialLabelStrings = initialLabelIds.split(",");
		} else {
			initialLabelStrings = new String[0];
		}
		if (!TextUtils.isEmpty(ids)) {
			editLabelsStrings = ids.split(",");
		} else {
			editLabelsStrings = new String[0];
		}
		if (editLabelsStrings.length > 0) {
			if (editLabelsStrings.length == initialLabelStrings.length) {
				for (int i = 0; editLabelsStrings != null && i < editLabelsStrings.length; i++) {
					Logger.info(TAG, "isEdit|editLabels| " + editLabelsStrings[i]);
					boolean sign = false;
					for (int j = 0; initialLabelStrings != null && j < initialLabelStrings.length; j++) {
						Logger.info(TAG, "isEdit|labels| " + initialLabelStrings[j]);
						if (!TextUtils.isEmpty(editLabelsStrings[i]) && editLabelsStrings[i].equals(initialLabelStrings[j])) {
							sign = true;
						}
					}
					if (!sign) {
						flag = false;
						break;
					}
				}
			} else {
				flag = false;
			}
		} else {
			if (initialLabelStrings.length > 0) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Registration-mode path: on success the new user is stored and its labels are submitted, and
	 * submitLabels then closes the screen.
	 */
	private void doRegister(final String phoneNumber, final String password) {
		Logger.info(TAG, "doRegister|phoneNumber|" + phoneNumber);
		// Returns without a request when either credential is missing.
		if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password)) {
			return;
		}
		if (!networkUtil.isNetworkAvailable(false)) {
			// Cleared so the complete button can be tapped again once the network returns.
			requesting = false;
			Toast.makeText(UserLabelActivity.this, getResources().getString(R.string.toast_network_failed), Toast.LENGTH_SHORT).show();
		} else {
			showLoading(context);
			userService.register(phoneNumber, password, new UserRepository.RegisterCallback() {
				@Override
				public void onSuccess(User registeredUser) {
					// Reports the sign-in to Umeng analytics under the new user id.
					MobclickAgent.onProfileSignIn(registeredUser.getUserId());
					// 自动登陆成功，进入我的标签页面
					AppConstants.isLoggedIn = true;
					registeredUser.setLogin(true);
					registeredUser.setUserType("0");
					// Must come before submitLabels, which reads the current user from the
					// application and returns early without one.
					ShowApplication.getInstance().setUser(registeredUser);
					Logger.info(TAG, "doRegister|onSuccess|");
					// Passes false because the loading dialog shown above is still up;
					// submitLabels' callbacks hide it.
					submitLabels(false, getSelectedLabelIds(labels));

				}

				@Override
				public void onFailure(String errorMsg) {
					requesting = false;
					hideLoading();
					Toast.makeText(UserLabelActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 点击事件
	 */
	@Event(value = { R.id.head_mine_back_rl, R.id.head_mine_title_right_rl, R.id.head_mine_title_right_tv, R.id.softwareloading, R.id.userlabel_completes,
			}, type = View.OnClickListener.class)
	private void onMClick(View v) {
		switch (v.getId()) {
		case R.id.head_mine_back_rl:// 返回
			Logger.info(TAG, "onClick|head_mine_back_iv|");
			onBackPressed();
			break;
		case R.id.head_mine_title_right_rl:// 标签编辑
		case R.id.head_mine_title_right_tv:// 标签编辑
			Logger.info(TAG, "onClick|head_mine_title_right_rl|");
			// Submits without the isSameLabels check, so an unchanged selection is still sent.
			submitLabels(true, getSelectedLabelIds(labels));
			break;
		// The state view doubles as a retry button; it is made unclickable in the empty-data
		// state.
		case R.id.softwareloading:// 刷新
			Logger.info(TAG, "onClick|softwareloading|");
			if (!networkUtil.isNetworkAvailable(false)) {
				ToastUtils.show(context, context.getResources().getString(R.string.toast_network_failed));
			} else {
				loadLabels(true);
			}

			break;
		case R.id.userlabel_completes:// 完成
			Logger.info(TAG, "onClick|userlabel_completes|");
			// Guards against a double tap starting two registrations.
			if (!requesting) {
				requesting = true;
				doRegister(phoneNumber, password);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * 接收事件
	 */
	@Subscribe
	public void onLabelEvent(BaseEvent event) {
	}

	/**
	 * 更新重新加载提示界面
	 */
	private void updateStateView(int i) {
		// Codes: 11 request failed, 12 server returned no labels, 14 no network; anything else,
		// such as 13 after a successful load, hides the state view. The error views show only when
		// the list is empty, so cached labels stay visible with no error.
		switch (i) {
		case 11:// 网络失败
			loadingView.setClickable(true);
			if (labels != null && labels.size() > 0) {
				loadingView.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.VISIBLE);
				noDataView.setBackgroundResource(R.mipmap.network_serverfailed);
				reloadView.setVisibility(View.VISIBLE);
			}

			break;
		case 12:// 服务器请求到数据(无数据)
			// Unclickable here, so tapping the empty-data view does not reload.
			loadingView.setClickable(false);
			if (labels != null && labels.size() > 0) {
				loadingView.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.VISIBLE);
				noDataView.setBackgroundResource(R.mipmap.network_serversucess_nodata);
			}

			break;
		case 14:// 网络未连接
			loadingView.setClickable(true);
			if (labels != null && labels.size() > 0) {
				loadingView.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.VISIBLE);
				noDataView.setBackgroundResource(R.mipmap.network_error);
				reloadView.setVisibility(View.VISIBLE);
			}

			break;
		default:
			loadingView.setClickable(true);
			loadingView.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * 初始化数据
	 */
	private void loadLabels(boolean showLoading) {
		// Ignored while another request is running, which stops two loads from interleaving.
		if (!requesting) {
			requesting = true;
			// Copies into a new list before fetching, so the clear and refill in onSuccess act on
			// this copy, not on the list the adapter holds until 318 passes it the new one.
			labels = new ArrayList<UserLabel>(labels);
			// setTranslucentFlag performs the fetch.
			this.setTranslucentFlag(showLoading);
		}
	}

	public void setTranslucentFlag(boolean isShowLoading) {
		if (isShowLoading) {
			showLoading(context);
		}
		RequestParams params = new RequestParams(ServerUrls.getLabelUrl);
		if (user != null && !TextUtils.isEmpty(user.getUserId())) {
		}
		Logger.info(TAG, "onComplete|RequestParams| " + params.toString());
		userService.fetchUserLabels(new UserRepository.LabelsCallback() {
			@Override
			public void onSuccess(List<UserLabel> templabels) {
				Logger.info(TAG, "post|onSuccess|"+templabels.toString());
			    for (int i = 0; templabels != null && i < templabels.size(); i++) {
	                Logger.info(TAG, "onSuccess|Label| " + templabels.get(i).toString());
	            }
				requesting = false;
				hideLoading();
				// Only a non-empty result is cached and replaces the list; an empty one keeps the
				// current labels, and state 12 shows only if that list is empty too.
				if (templabels != null && templabels.size() > 0) {
					// The cache takes a Serializable, so the returned list must be serializable.
					cacheManager.put(cacheKey, (Serializable)templabels);
					labels.clear();
					labels.addAll(templabels);
					applyUser(user);
					for (int i = 0; labels != null && i < labels.size(); i++) {
						Logger.info(TAG, "onSuccess|list| " + labels.get(i).toString());
					}
					updateStateView(13);
				} else {
					updateStateView(12);
				}
				// Sent on every outcome so the grid and complete button match the list.
				handler.sendEmptyMessage(318);
			}

			@Override
			public void onFailure(String errorMsg) {
				requesting = false;
				hideLoading();
				updateStateView(11);
				handler.sendEmptyMessage(318);
			}
		});
	}

	/**
	 * 标签添加或删除
	 */
	public void submitLabels(boolean showloading, final String labelId) {
		// labelId is the whole comma-joined selection from getSelectedLabelIds, not a single id.
		Logger.info(TAG, "manageUserLabel|showloading|" + showloading + "|labelId|" + labelId);
		// Re-read because doRegister may just have stored a newly registered user.
		user = ShowApplication.getInstance().getCurrentUser();
		if (user == null || TextUtils.isEmpty(user.getUserId())) {
			return;
		}
		if (showloading) {
			showLoading(context);
		}
		RequestParams params = new RequestParams(ServerUrls.manageUserLabelUrl);
		params.addBodyParameter("userId", user.getUserId());
		params.addBodyParameter("labelId", labelId);
		Logger.info(TAG, "onComplete|RequestParams| " + params.toString());
				
				// Sends the user id and the joined ids; the callbacks clear `requesting` and hide
				// the loading dialog either way.
				userService.followLabel(user.getUserId(), labelId, new UserRepository.LabelCallback() {
					@Override
					public void onSuccess() {
						requesting = false;
						hideLoading();
						// The saved labels are no longer an unsaved edit, so going back closes the
						// screen instead of asking to save them again.
						initialLabelIds = labelId;
						ShowApplication.getInstance().setUser(user);
						// Lets EventBus subscribers elsewhere react to the saved labels.
						EventBus.getDefault().post(new TextEvent("sucess"));
						handler.sendEmptyMessage(318);

						// In registration mode onBackPressed does not close the screen, so finish
						// is called directly; in other modes initialLabelIds now matches the
						// selection, so onBackPressed closes without the dialog.
						if (RegisterPasswordActivity.class.getSimpleName().equals(className)) {
							finish();
						} else {
							onBackPressed();
						}
					
					}

					@Override
					public void onFailure(String errorMsg) {
						requesting = false;
						hideLoading();
						ToastUtils.show(context, "提交失败 请重试!");
						// Redraws so the selection still shown matches the list after a failed
						// submit.
						handler.sendEmptyMessage(318);
					}
				});
	}

	/**
	 * 标签改变处理
	 *
	 */
	public static class UserLabelHandler extends Handler {
		/**
		 * Weak reference so queued messages do not keep a destroyed activity alive.
		 */
		private WeakReference<UserLabelActivity> activity;

		UserLabelHandler(UserLabelActivity activity) {
			this.activity = new WeakReference<UserLabelActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserLabelActivity theActivity = this.activity.get();
			// Drops messages that arrive after the activity is gone or finishing.
			if (theActivity == null || theActivity.isFinishing()) {
				return;
			}
			switch (msg.what) {

			case 318:// 返回刷新Adapter
				Logger.info(TAG, "handleMessage|MSG_WHAT_ACTIVITY_REFRESH_ADAPTER|");
				for (int i = 0; theActivity.labels != null && i < theActivity.labels.size(); i++) {
					Logger.info(TAG, "MSG_WHAT_ACTIVITY_REFRESH_ADAPTER|Label| " + theActivity.labels.get(i).toString());
				}
				theActivity.recyclerView.setVisibility(View.VISIBLE);
				// First refresh builds the three-column grid and gives the adapter the handler;
				// later ones reuse the adapter.
				if (theActivity.adapter == null) {
					theActivity.recyclerView.setHasFixedSize(true);
					final GridLayoutManager gridLayoutManager = new GridLayoutManager(theActivity.context, 3);
					theActivity.recyclerView.setLayoutManager(gridLayoutManager);
					theActivity.adapter = new UserLabelAdapter(theActivity.context, theActivity.handler, theActivity.labels);
					theActivity.recyclerView.setAdapter(theActivity.adapter);
				} else {
					// loadLabels starts a new list, so the adapter is pointed at the current one.
					theActivity.adapter.setData(theActivity.labels);
					theActivity.adapter.refresh();
				}
				// 更改成功按钮
				int selectCount = 0;
				// Counts selected labels to decide whether the complete button is enabled.
				for (int i = 0; theActivity.labels != null && i < theActivity.labels.size(); i++) {
					Logger.info(TAG, "handleMessage|MSG_WHAT_LIST_ITEM_ONCLICK|isSelected|" + i + "|"
							+ theActivity.labels.get(i).isSelected());
					if (theActivity.labels.get(i).isSelected()) {
						selectCount++;
					}
				}
				Logger.info(TAG, "handleMessage|MSG_WHAT_LIST_ITEM_ONCLICK|isSelected|" + selectCount);
				// With minSelectCount 3, three or more selected labels make the button clickable
				// with the button drawable; fewer make it grey.
				if (theActivity.minSelectCount <= selectCount) {
					theActivity.completeView.setClickable(true);
					theActivity.completeView.setBackgroundResource(R.drawable.logout_button_bg);
				} else {
					theActivity.completeView.setClickable(false);
					theActivity.completeView.setBackgroundColor(theActivity.context.getResources().getColor(R.color.white_b7b7b7));
				}

				// Repeats the button visibility from initView for the same caller names, leaving
				// the prompt view untouched.
				if (!TextUtils.isEmpty(theActivity.className)) {
					if (theActivity.className.equals(RegisterPasswordActivity.class.getSimpleName())) {
						theActivity.completeView.setVisibility(View.VISIBLE);
						theActivity.titleRightTv.setVisibility(View.GONE);
					} else if (theActivity.className.equals(MineActivity.class.getSimpleName()) || theActivity.className.equals(MainActivity.class.getSimpleName())) {
						theActivity.completeView.setVisibility(View.GONE);
						theActivity.titleRightTv.setVisibility(View.VISIBLE);
					} else {
						theActivity.completeView.setVisibility(View.GONE);
						theActivity.titleRightTv.setVisibility(View.GONE);
					}
				}
				break;
			// Toggles the label at the position in arg1, then sends 318 to redraw and recount.
			case 316:// 点击Item事件
				theActivity.clickPosition = msg.arg1;
				Logger.info(TAG, "handleMessage|MSG_WHAT_LIST_ITEM_ONCLICK|position|" + theActivity.clickPosition);
				if (theActivity.labels != null && theActivity.labels.size() > 0) {
					if (theActivity.labels.get(theActivity.clickPosition).isSelected()) {
						theActivity.labels.get(theActivity.clickPosition).setSelected(false);
					} else {
						theActivity.labels.get(theActivity.clickPosition).setSelected(true);
					}
					theActivity.handler.sendEmptyMessage(318);
				}

				break;

			}

		}

	}

	/**
	 * 点击返回按钮
	 */
	@Override
	public void onBackPressed() {
		Logger.info(TAG, "onBackPressed|className|" + className);

		if (!TextUtils.isEmpty(className)) {
			// In registration mode back does nothing, so the screen stays open until labels are
			// submitted.
			if (className.equals(RegisterPasswordActivity.class.getSimpleName())) {
            	ShowApplication.getInstance().getCurrentUser();
                Logger.info(TAG, "onBackPressed|RegisterPasswordActivity|finish|");
			} else if (className.equals(MineActivity.class.getSimpleName()) || className.equals(MainActivity.class.getSimpleName())) {
				// Unsaved selection changes open a dialog instead of closing.
				if (isSameLabels()) {
					super.onBackPressed();
				} else {
					showCompleteDialog(context);
				}
			} else {
				super.onBackPressed();
            }
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Left button closes without saving; right button submits the selection with the loading
	 * dialog. Neither back nor an outside tap dismisses the dialog, so one of the two must be
	 * chosen.
	 */
	private void showCompleteDialog(Context context) {
		final ConfirmDialog confirmDialog = ConfirmDialog.create(context);
		confirmDialog.setIcon(Integer.valueOf(R.mipmap.pictureedti_create_dialog_icon));
		confirmDialog.setTitle(getString(R.string.prompt));
		confirmDialog.setMessage(getString(R.string.userlabel_complete_warn));
        confirmDialog.setCancelable(false);
		confirmDialog.setLeftButton(getString(R.string.userlabel_cancel), Integer.valueOf(R.drawable.confirm_dialog_button2_bg), null, new ConfirmDialog.ConfirmListener() {

			@Override
			public void onClick(View v, DialogInterface dialog) {
				confirmDialog.dismiss();
				UserLabelActivity.this.finish();
			}
		});
		confirmDialog.setRightButton(getString(R.string.userlabel_confirm), Integer.valueOf(R.drawable.confirm_dialog_button1_bg), null, new ConfirmDialog.CancelListener() {

			@Override
			public void onClick(View v, DialogInterface dialog) {
				confirmDialog.dismiss();
				submitLabels(true, getSelectedLabelIds(labels));
			}
		});
		confirmDialog.show();
	}

	/**
	 * Reuses one dialog while it exists. hideLoading dismisses and nulls it, so the next call
	 * builds a new one. Both methods lock on the same string literal, and exceptions raised while
	 * showing are printed and ignored.
	 */
	private void showLoading(Context context) {
		try {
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
	 * Safe to call when no dialog exists; it only nulls the field.
	 */
	private void hideLoading() {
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

}
