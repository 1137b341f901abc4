/*
 * Entry screen for login and registration: it opens the phone-login or register screens, or signs
 * in through QQ or WeChat. A QQ tap starts the Tencent login; onActivityResult hands the reply to
 * BaseUiListener, which stores the openid and token, fetches the QQ profile into userInfoMap and
 * calls loginWithUserInfo. A WeChat tap only sends an auth request, and the flow resumes when a
 * ThirdLoginEvent reaches onLoginEvent over EventBus. loginWithUserInfo logs in through
 * UserRepository, stores the user, returns it with RESULT_LOGIN_SUCCESS and finishes. All paths
 * share progressDialog, guarded by LOCK.
 */
package me.myfont.show.ui.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;
import java.util.Map;

import me.myfont.show.R;
import me.myfont.show.ShowApplication;
import me.myfont.show.api.UserRepository;
import me.myfont.show.config.AppConstants;
import me.myfont.show.config.Constants;
import me.myfont.show.events.BaseEvent;
import me.myfont.show.events.CodeEvent;
import me.myfont.show.events.ThirdLoginEvent;
import me.myfont.show.model.User;
import me.myfont.show.service.DataUpdateService;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.AppInstallChecker;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;
import me.myfont.show.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description: 登陆/注册页面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

	/**
	 * Codes this screen returns to its caller. Both relay paths in onActivityResult call setResult
	 * twice and the second call wins, so those paths deliver 201. The value 202 equals the code
	 * the phone login screen returns on success.
	 */
	public static final int RESULT_LOGIN_SUCCESS = 201, RESULT_QUICK_LOGIN = 202, RESULT_REGISTER_CLOSE = 205;
	public static final int REQUEST_QUICK_LOGIN = 101, REQUEST_REGISTER = 104;
	/**
	 * Select the server user type (QQ "2", WeChat "1") and which map key supplies userInfoId in
	 * loginWithUserInfo.
	 */
	public static final int LOGIN_TYPE_QQ = 301, LOGIN_TYPE_WEIXIN = 302;

	private static final String LOCK = "synchronized";
	private static String TAG = "LoginActivity";
	/**
	 * Static, so it outlives this activity instance; startWeixinLogin recreates it on every WeChat
	 * tap.
	 */
	private static IWXAPI wxApi;
	/**
	 * Static and created lazily in startQqLogin, then reused by later instances of this screen.
	 */
	private static Tencent tencent;
	private Context context;
	private Bundle resultBundle;
	private Intent resultIntent;
	private ProgressDialog progressDialog;
	/**
	 * Listener of the current QQ login; onActivityResult forwards every result to it. It is null
	 * until the first QQ tap.
	 */
	private BaseUiListener baseUiListener;
	/**
	 * Collects QQ data for loginWithUserInfo: openId from saveOpenIdAndToken, then nick and
	 * showPicUrl from updateQqUserInfo. BaseUiListener replaces it with a fresh map on each login
	 * reply.
	 */
	private Map<String, String> userInfoMap = new HashMap<String, String>();
	private User user;

	@ViewInject(R.id.login_qq_rl)
	private RelativeLayout qqLoginLayout;

	@ViewInject(R.id.login_weixin_rl)
	private RelativeLayout weixinLoginLayout;

	private CacheManager appHelper;
	private SystemInfo networkChecker;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		// Registration lets onLoginEvent receive WeChat results; onDestroy unregisters so the
		// finished activity stops receiving events.
		EventBus.getDefault().register(this); // EventBus注册
		this.context = this;
		networkChecker = new SystemInfo(this);
		appHelper = CacheManager.getInstance(this);
		// Being offline only produces a toast here; the screen still opens, and each button
		// rechecks the network.
		if(!networkChecker.isNetworkAvailable(false)){
			Toast.makeText(context, getResources().getString(R.string.toast_network_failed), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		dismissLoadingDialog();

	}
	/**
	 * 第三方登陆EventBus接收点
     */
	@Subscribe
	public void onLoginEvent(BaseEvent event)
	{
		Logger.info(TAG, "onEventMainThread|event|" + event);
		if(event instanceof ThirdLoginEvent){
			Logger.info(TAG, "onEventMainThread|ThirdLoginEvent|" + event);
			// State 11 carries the WeChat profile and continues to the server login with
			// LOGIN_TYPE_WEIXIN. State 12 and any other state only close the loading dialog,
			// leaving this screen open.
			switch (((ThirdLoginEvent) event).getState()){
				case 11:
					loginWithUserInfo(LOGIN_TYPE_WEIXIN,((ThirdLoginEvent) event).getUserInfo());
					break;

				case 12:
					dismissLoadingDialog();
					break;

				default:
					dismissLoadingDialog();
					break;
			}
		}
	}
	/**
	 * 处理控件点击
	 *
	 * @param view 被点击控件
	 */
	@Event(type = View.OnClickListener.class, value = {R.id.head_mine_back_rl, R.id.login_tv, R.id.register_tv, R.id.login_qq_rl, R.id.login_weixin_rl})
	private void onMineClick(View view) {
		switch (view.getId()) {
			case R.id.head_mine_back_rl:  //返回
				onBackPressed();
				break;
			case R.id.login_tv: //快速登录
				// Phone login and registration open child screens for a result; their outcome
				// comes back to onActivityResult under REQUEST_QUICK_LOGIN or REQUEST_REGISTER.
				if (!networkChecker.isNetworkAvailable(false)) {
					Toast.makeText(context, getResources().getString(R.string.toast_network_failed), Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(this, MobileLoginActivity.class);
					startActivityForResult(intent, REQUEST_QUICK_LOGIN);
				}
				break;
			case R.id.register_tv:
				if (!networkChecker.isNetworkAvailable(false)) {
					Toast.makeText(context, getResources().getString(R.string.toast_network_failed), Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(this, RegisterActivity.class);
					startActivityForResult(intent, REQUEST_REGISTER);
				}
				break;
			case R.id.login_qq_rl:  //QQ登录
				Logger.info(TAG, "onClick|login_qq_rl |");
				// The app-installed check comes before the network check. The dialog is shown
				// before the Tencent login starts and stays up until a listener callback dismisses
				// it.
				if(!AppInstallChecker.isQqInstalled(context)){
					ToastUtils.show(context, getResources().getString(R.string.share_uninstall_app_qq));
					return;
				}
				if (!networkChecker.isNetworkAvailable(false)) {
					ToastUtils.show(context, getResources().getString(R.string.toast_network_failed));
				}else {
					showLoadingDialog(this);
					startQqLogin();
				}
				break;
			case R.id.login_weixin_rl: //微信登录
				Logger.info(TAG, "onClick|login_weixin_rl|");
				if(!AppInstallChecker.isWeixinInstalled(context)){
					ToastUtils.show(context, getResources().getString(R.string.share_uninstall_app_wx));
					return;
				}
				if (!networkChecker.isNetworkAvailable(false)) {
					ToastUtils.show(context, getResources().getString(R.string.toast_network_failed));
				}else {
					// Here the request is sent first and the dialog shown after; it is closed when
					// onLoginEvent receives a ThirdLoginEvent.
					startWeixinLogin();
					showLoadingDialog(this);
				}
				break;
		}
	}
	/**登录接口**/
	private void loginWithUserInfo(final int loginType, Map<String, String> userInfo)
	{
		// With a null map nothing happens: no dialog, no request, and the screen stays open.
		Logger.info(TAG, "login|logintype|" + loginType + "|userInfo|" + userInfo);
		String userName = null;
		String bgUrl = null;
		String imgUrl = null;
		String userType = "";
		String userInfoId = "";
		String customKey = "";
		if(userInfo != null){
			// A dialog that is already showing is left as is, so the QQ path, which opened one
			// earlier, does not get a second.
			showLoadingDialog(context);
			// Each key read below must be present in the map, because toString is called on the
			// value; the WeChat map also needs unionId.
			userName = userInfo.get("openId").toString();
			bgUrl = userInfo.get("showPicUrl").toString();
			imgUrl = userInfo.get("nick").toString();
			customKey = ""+Constants.CHANEL;
			// QQ sends openId as userInfoId and WeChat sends unionId; for any other loginType,
			// userType and userInfoId stay empty.
			if(loginType == LOGIN_TYPE_QQ){
				userType = "2";
				userInfoId = userInfo.get("openId").toString();
			}
			if(loginType == LOGIN_TYPE_WEIXIN){
				userType = "1";
				userInfoId = userInfo.get("unionId").toString();
			}

			UserRepository.getInstance().loginWithThirdParty(userName, bgUrl, imgUrl, customKey, userType, userInfoId, new UserRepository.UserCallback() {
				@Override
				public void onSuccess(User user) {
					Logger.info(TAG, "post|onSuccess|" + user.toString());
					// On success the logged-in flag and user type are set and the analytics
					// sign-in is recorded with "QQ" or "WX". The user is then stored in
					// ShowApplication and CodeEvent is posted. After that the result is set,
					// DataUpdateService is started with type 1004, and the screen finishes.
					if (user != null) {
						AppConstants.isLoggedIn = true;
						user.setLogin(true);
						if(loginType == LOGIN_TYPE_QQ){
							user.setUserType("2");
							MobclickAgent.onProfileSignIn("QQ",user.getUserId());
						}else {
							user.setUserType("1");
							MobclickAgent.onProfileSignIn("WX",user.getUserId());
						}
						ShowApplication.getInstance().setUser(user);
						Logger.info(TAG, "post|onSuccess|" + user.toString());
						EventBus.getDefault().post(new CodeEvent("firstlogin"));
						resultIntent = new Intent();
						resultBundle = new Bundle();
						resultBundle.putSerializable("result", user);
						resultIntent.putExtras(resultBundle);
						// The result must be set before finish so the caller receives the user
						// under "result" with code 201.
						setResult(RESULT_LOGIN_SUCCESS, resultIntent);
						Intent intent = new Intent(LoginActivity.this, DataUpdateService.class);
						intent.putExtra("DataUpdateServiceType", 1004);
						startService(intent);
						dismissLoadingDialog();
						finish();
					}
				}

				@Override
				public void onFailure(String errorMessage) {
					// Failure clears the logged-in flag and closes the whole screen, so the caller
					// gets no login result unless one was set earlier.
					dismissLoadingDialog();
					Toast.makeText(context, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
					AppConstants.isLoggedIn = false;
					finish();
				}
			});
		}
	}

	private void saveOpenIdAndToken(JSONObject jsonObject){
		Logger.info(TAG, "initOpenidAndToken|");
		// getString throws if a key is missing. The exception is printed, and neither the tencent
		// session nor userInfoMap changes.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);
				Logger.info(TAG, "initOpenidAndToken|openId|"+openId);
				if(userInfoMap != null){
					userInfoMap.put("openId",openId);
					Logger.info(TAG, "initOpenidAndToken|onComplete|userInfo|" + userInfoMap.toString());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * IUiListener 监听类  返回获取的QQ用户信息
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object o) {
			Logger.info(TAG,"BaseUiListener|onComplete|");
			if(o == null){
				dismissLoadingDialog();
				return ;
			}
			JSONObject response = (JSONObject) o;
			// length() is never negative, so any non-null reply goes on. A fresh userInfoMap is
			// made, the openid and token are saved, then the profile is requested.
			if (null != response && response.length() >= 0) {
				userInfoMap = new HashMap<>();
				saveOpenIdAndToken(response);
				updateQqUserInfo();
			}
		}

		@Override
		public void onError(UiError uiError) {
			Logger.info(TAG, "BaseUiListener|onError: " + uiError.errorDetail);
			// Error and cancel only close the dialog; the screen stays open with no result set.
			dismissLoadingDialog();
		}

		@Override
		public void onCancel() {
			Logger.info(TAG, "BaseUiListener|onCancel: ");
			dismissLoadingDialog();
		}
	}
	private void updateQqUserInfo() {
		Logger.info(TAG, "updateUserInfo|");
		// Runs only when tencent exists and holds a valid session; otherwise no profile request is
		// made.
		if (tencent != null && tencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					Logger.info(TAG, "updateUserInfo|onError|e|" + e);
					dismissLoadingDialog();
				}
				@Override
				public void onComplete(final Object response) {
					Logger.info(TAG, "updateUserInfo|onComplete|response|" + response);
					JSONObject json = null;
					try {
						// optString gives an empty string for a missing nickname or
						// figureurl_qq_2. An unparsable response is printed and the login does not
						// continue.
						json = new JSONObject(response.toString());
						if(userInfoMap != null){
							userInfoMap.put("nick",json.optString("nickname"));
							userInfoMap.put("showPicUrl", json.optString("figureurl_qq_2"));
							Logger.info(TAG, "updateUserInfo|onComplete|userInfo|" + userInfoMap.toString());

							loginWithUserInfo(LOGIN_TYPE_QQ, userInfoMap);
						}else{
							dismissLoadingDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onCancel() {
					Logger.info(TAG,"updateUserInfo|onCancel|");
					dismissLoadingDialog();
				}
			};
			UserInfo mInfo = new UserInfo(this, tencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	/**
	 * showLoadingDialog 在传入的context上显示Dialog
	 * dismissLoadingDialog 关闭Dialog
	 */
	private void showLoadingDialog(final Context context){

		try {
			synchronized (LOCK) {
				// The dialog is built once and reused. If it exists but is hidden it is shown
				// again; if it is already showing nothing happens. Back cannot cancel it, and
				// exceptions are printed rather than thrown.
				if (progressDialog == null) {
					// 实例化
					progressDialog = new ProgressDialog(context);
					// 设置ProgressDialog 是否可以按退回按键取消
					progressDialog.setCancelable(false);
					// 设置ProgressDialog 提示信息
					progressDialog.setMessage(context.getResources().getString(R.string.login_waiting));
					progressDialog.show();

				}else if (progressDialog != null && progressDialog.isShowing()==false) {
					progressDialog.show();

				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissLoadingDialog(){

		try {
			synchronized (LOCK) {
				// Nulling the field after dismiss makes the next show build a new dialog; with no
				// dialog the call just resets the field.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				progressDialog = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 微信登录
	 */
	private void startWeixinLogin() {
		Logger.info(TAG, "WXLogin|");
		// The WeChat API is created and registered on every tap, then a SendAuth request with the
		// snsapi_userinfo scope is sent. No callback is passed; this screen continues through the
		// ThirdLoginEvent handled in onLoginEvent.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo";
		wxApi.sendReq(req);
	}

	/**
	 * QQ登录
	 */
	public void startQqLogin(){
		Logger.info(TAG, "LoginQQ|");
		// The listener is replaced on every tap so onActivityResult forwards to the newest login.
		if (tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		}
		Logger.info(TAG, "LoginQQ|isSessionValid|" + tencent.isSessionValid());
		baseUiListener = new BaseUiListener();
		tencent.login(this, "all", baseUiListener);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
			Logger.info(TAG, "onResume|Constants.FROM_MINE|");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, including those of the child screens, first goes to
		// Tencent.onActivityResultData; that is how the QQ login reply reaches BaseUiListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, baseUiListener);
		Logger.info(TAG, "onActivityResult|requestCode|" + requestCode +"|resultCode|" + resultCode + "|data|" + data);
		switch (requestCode) {
			case REQUEST_QUICK_LOGIN: //快速登录
				Logger.info(TAG, "QUICKLOGIN");
				// The phone login screen returns 202, equal to RESULT_QUICK_LOGIN. Its user extra
				// is copied under "result", and setResult(202) is then overridden by
				// setResult(201). Other result codes leave this screen open.
				switch (resultCode) {
					case RESULT_QUICK_LOGIN:
						resultIntent = new Intent();
						resultBundle = new Bundle();
						resultBundle.putSerializable("result", data.getSerializableExtra("result"));
						resultIntent.putExtras(resultBundle);
						setResult(RESULT_QUICK_LOGIN, resultIntent);
						setResult(RESULT_LOGIN_SUCCESS, resultIntent);
						finish();
						break;
				}
				break;
			case REQUEST_REGISTER: //注册
				Logger.info(TAG, "REGISTER");
				switch (resultCode) {
					// Only result code 204 is relayed, again ending as 201 with the user copied
					// under "result"; any other code leaves this screen open.
					case 204:
						resultIntent = new Intent();
						resultBundle = new Bundle();
						resultBundle.putSerializable("result", data.getSerializableExtra("result"));
						resultIntent.putExtras(resultBundle);
						setResult(RESULT_REGISTER_CLOSE, resultIntent);
						setResult(RESULT_LOGIN_SUCCESS, resultIntent);
						finish();
				}
				break;
		}
	}

}
