/*
 * Wraps the server calls for user accounts: mobile and third-party login, registration, changing
 * or binding the mobile number, interest labels, nickname, avatar upload and plain GET/POST to any
 * URL. Most methods build xutils RequestParams for a ServerUrls endpoint, send them through the
 * shared HttpHelper, and turn the reply into a ResultInfo whose success flag picks which method of
 * the caller's callback runs. Methods that act for the logged-in user read it from
 * ShowApplication. changeMobile and bindMobile write the new number back there only after the
 * server accepts it. Passwords are MD5-hashed with SystemInfo.md5 before they are sent, and the
 * avatar upload uses its own AsyncHttpClient instead of HttpHelper.
 */
package me.myfont.show.api;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import me.myfont.show.ShowApplication;
import me.myfont.show.config.ServerUrls;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.model.ResultInfo;
import me.myfont.show.model.User;
import me.myfont.show.model.UserLabel;
import me.myfont.show.net.callback.ServerCallback;
import me.myfont.show.util.HttpHelper;
import me.myfont.show.util.Logger;
import me.myfont.show.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 用户数据管理类
 * 统一管理用户的获取、保存、修改等操作
 */
public class UserRepository {
	/**
	 * Log tag passed to every Logger.info call in this class, so all of them share the one tag.
	 */
	private static String TAG = "UserDataManager";

	//**************类 变 量 start***************//
	private static UserRepository instance;

	/**
	 * getInstance is itself synchronized on the class, so the nested block on this monitor runs
	 * while the class lock is already held.
	 */
	private static final Object LOCK = new Object();
	//**************类 变 量 end***************//

	//**************构 造 函 数 start***************//

	private UserRepository() {
	}

	//**************构 造 函 数 end***************//

	//**************单 例 start***************//
	public static synchronized UserRepository getInstance() {
		// The first call creates the single instance, and every later call returns that same
		// object.
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new UserRepository();
				}
			}
		}
		return instance;
	}
	//**************单 例 end***************//

	//**************回 调 接 口 start***************//

	public interface MobileLoginCallback {
		void onSuccess();

		void onFailure(String errorMsg);
	}

	public interface RegisterCallback {
		void onSuccess(User user);

		void onFailure(String errorMsg);
	}

	public interface UserCallback {
		void onSuccess(User user);

		void onFailure(String errorMsg);
	}

	public interface MobileCallback {
		void onSuccess();

		void onFailure(String errorMsg);
	}

	public interface ActionCallback {
		void onSuccess();

		void onFailure(String errorMsg);
	}

	public interface LabelsCallback {
		void onSuccess(List<UserLabel> labels);

		void onFailure(String errorMsg);
	}

	public interface LabelCallback {
		void onSuccess();

		void onFailure(String errorMsg);
	}

	/**
	 * Receives the raw response body, with no ResultInfo parsing applied.
	 */
	public interface GetCallback {
		void onSuccess(String data);

		void onFailure(String errorMsg);
	}

	public interface PostCallback {
		void onSuccess(String data);

		void onFailure(String errorMsg);
	}

	/**
	 * The raw server reply is delivered as is, so the caller must read the result code itself.
	 */
	public interface NickCallback {
		void onSuccess(String response);

		void onFailure(String errorMsg);
	}

	public interface AvatarCallback {
		void onSuccess(String response);

		void onFailure(String errorMsg);
	}


	//**************回 调 接 口 end***************//
	public void loginWithMobile(String mobile, String password, final MobileLoginCallback callback) {
		// The request goes to ServerUrls.updatePasswordUrl with the mobile number and hashed
		// password, and no user data is read from the reply.
		RequestParams params = new RequestParams(ServerUrls.updatePasswordUrl);
		params.addParameter("mobileNumber", mobile);
		params.addParameter("password", SystemInfo.md5(password));

		HttpHelper.getInstance().post(params, new ServerCallback() {
			@Override
			public void onSucceed(String response) {
				// Built without a data type, because only the success flag and the message are
				// used.
				ResultInfo<String> result = new ResultInfo<>(response);
				if (result.isSuccess()) {
					callback.onSuccess();
				} else {
					callback.onFailure(result.getMessage());
				}

			}

			@Override
			public void onFailed(String errorMsg, int failedType) {
				// Transport errors pass HttpHelper's message through unchanged; failedType is
				// dropped.
				callback.onFailure(errorMsg);
			}
		});
	}

	public void register(String mobile, String password, final RegisterCallback callback) {
		// Unlike the form-style calls, registration sends a JSON body, so the Content-Type header
		// tells the server how to parse it.
		RequestParams params = new RequestParams(ServerUrls.enrollUserUrl);
		params.addHeader("Content-Type", "application/json");
		JSONObject json = new JSONObject();
		try {
			json.put("mobileNumber", mobile);
			// The app type comes from StoragePaths.selectedState rather than a fixed value.
			json.put("appType", StoragePaths.selectedState);
			json.put("password", SystemInfo.md5(password));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.setBodyContent(json.toString());
		Logger.info(TAG, "doRegister|params|" + params);
		HttpHelper.getInstance().post(params, new ServerCallback() {
			@Override
			public void onSucceed(String response) {
				Logger.info(TAG, "doRegister|onSucceed|" + response);

				// The data part of the reply is parsed as a User.
				ResultInfo<User> result = new ResultInfo<>(response, User.class);
				Logger.info(TAG, "doRegister|onSucceed|" + result);
				if (result.isSuccess()) {
					User user = result.getData();
					// A success reply without user data is still reported as a failure, carrying
					// the server's message.
					if (user != null) {
						callback.onSuccess(user);
					} else {
						callback.onFailure(result.getMessage());
					}
				} else {
					callback.onFailure(result.getMessage());
				}
			}

			@Override
			public void onFailed(String errorMsg, int failedType) {
				Logger.info(TAG, "doRegister|onFailed|errorMsg|" + errorMsg + "|failedType|" + failedType);
				callback.onFailure(errorMsg);
			}
		});
	}


	//*************UI逻辑相关方法定义区 start************//
	public void loginWithPassword(String account, String password, final UserCallback callback) {
		// Password login posts to the same endpoint as loginWithThirdParty, with userType fixed to
		// "0" and the hashed password.
		RequestParams params = new RequestParams(ServerUrls.queryMobileLoginUrl);
		params.addParameter("mobileNumber", account);
		params.addParameter("password", SystemInfo.md5(password));
		params.addParameter("userType", "0");
		params.addParameter("appType", StoragePaths.selectedState);
		HttpHelper.getInstance().post(params, new ServerCallback() {
			@Override
			public void onSucceed(String response) {

				try {
					// json{"code":"XXX"}
					JSONObject json = new JSONObject(response);
					// The raw code is checked here instead of ResultInfo.isSuccess, so that both
					// "0" and "201" count as a login. For example, {"code":"201",...} goes on to
					// User parsing. A missing code gives "" through optString and falls into the
					// wrong-credentials branch.
					String code = json.optString("code");
					if (code.equals("0") || code.equals("201")) {
						ResultInfo<User> result = new ResultInfo<>(response, User.class);
						User user = result.getData();
						if (user != null) {
							StringBuffer buffer = new StringBuffer();
							callback.onSuccess(user);
						} else {
							callback.onFailure(result.getMessage());
						}
					} else {
						// Any other code is mapped to a fixed wrong-account-or-password message,
						// and the server's own message is discarded.
						callback.onFailure("账号或密码错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON is reported with a fixed parse-error message.
					callback.onFailure("解析错误");
				}
			}

			@Override
			public void onFailed(String errorMsg, int failedType) {
				callback.onFailure(errorMsg);
			}
		});
	}


	public void loginWithThirdParty(String account, String showPicUrl, String nick, String appType, String userType, String unionId, final UserCallback callback) {

		// Third-party login identifies the user by openId and unionId instead of a mobile number.
		// The caller supplies appType and userType.
		RequestParams params = new RequestParams(ServerUrls.queryMobileLoginUrl);
		params.addParameter("openId", account);
		params.addParameter("showPicUrl", showPicUrl);
		params.addParameter("nick", nick);
		params.addParameter("appType", appType);
		params.addParameter("userType", userType);
		params.addParameter("unionId", unionId);

		HttpHelper.getInstance().post(params, new ServerCallback() {
			@Override
			public void onSucceed(String response) {

				// Here success is decided by ResultInfo.isSuccess alone, unlike the code check in
				// loginWithPassword.
				ResultInfo<User> result = new ResultInfo<>(response, User.class);
				User user = result.getData();
				// 登录成功
				if (result.isSuccess()) {
					if (user != null) {
						StringBuffer buffer = new StringBuffer();
						callback.onSuccess(user);
					} else {
						// 通信成功，操作失败
						callback.onFailure(result.getMessage());
					}
				} else {
					// 通信失败
					callback.onFailure(result.getMessage());
				}
			}

			@Override
			public void onFailed(String errorMsg, int failedType) {
				// 通信失败
				callback.onFailure(errorMsg);
			}
		});
	}

	public void changeMobile(final String mobile, final MobileCallback callback) {

		RequestParams params = new RequestParams(ServerUrls.changeMobileUrl);
		// 用户ID
		final User user = ShowApplication.getInstance().getCurrentUser();
		params.addParameter("userId", user.getUserId());
		// 手机号
		params.addParameter("mobileNumber", mobile);

		HttpHelper.getInstance().post(params, new ServerCallback() {
			@Override
			public void onSucceed(String response) {

				ResultInfo<String> result = new ResultInfo<>(response);
				if (result.isSuccess()) {
					// 更新当前用户的手机号
					user.setMobileNumber(mobile);
					ShowApplication.getInstance().setUser(user);
					callback.onSuccess();
				} else {
					// 通信失败
					callback.onFailure(result.getMessage());
				}
			}

			@Override
			public void onFailed(String errorMsg, int failedType) {
				// 通信失败
				callback.onFailure(errorMsg);
			}
		});
	}

	public void bindMobile(final String mobile, String password, final ActionCallback callback) {

		// The password is hashed just as in the login calls, and the binding is tied to the
		// current user's id.
		RequestParams params = new RequestParams(ServerUrls.addMobileBindingUrl);
		// 手机号
		params.addParameter("mobileNumber", mobile);
		// 登录密码
		params.addParameter("password", SystemInfo.md5(password));
		// 当前登录用户ID
		final User user = ShowApplication.getInstance().getCurrentUser();
		params.addParameter("userId", user.getUserId());
		HttpHelper.getInstance().post(params, new ServerCallback() {
			@Override
			public void onSucceed(String response) {

				ResultInfo<String> result = new ResultInfo<>(response);
				if (result.isSuccess()) {
					// 更新当前用户的手机号
					user.setMobileNumber(mobile);
					ShowApplication.getInstance().setUser(user);
					callback.onSuccess();
				} else {
					// 通信失败
					callback.onFailure(result.getMessage());
				}
			}

			@Override
			public void onFailed(String errorMsg, int failedType) {
				// 通信失败
				callback.onFailure(errorMsg);
			}
		});
	}

	public void fetchUserLabels(final LabelsCallback callback) {
		// Posts with no parameters. The TypeToken keeps the List<UserLabel> element type, which is
		// lost to erasure at runtime, so Gson can build the list.
		RequestParams params = new RequestParams(ServerUrls.getLabelUrl);
		HttpHelper.getInstance().post(params, new ServerCallback() {
			@Override
			public void onSucceed(String response) {
				ResultInfo<List<UserLabel>> info = new ResultInfo<>(response, new TypeToken<List<UserLabel>>() {
				}.getType());

				if (info.isSuccess()) {
					// 通信成功
					List<UserLabel> labels = info.getData();
					// The list is passed on as parsed and may be null if the server sent no data.
					callback.onSuccess(labels);
				} else {
					// 通信失败
					callback.onFailure(info.getMessage());
				}
			}

			@Override
			public void onFailed(String errorMsg, int failedType) {
				// 通信失败
				callback.onFailure(errorMsg);
			}
		});
	}

	public void followLabel(String userId, String labels, final LabelCallback callback) {
		RequestParams params = new RequestParams(ServerUrls.manageUserLabelUrl);
		// Both values go as form body fields, and the labels string is sent as a single labelId
		// value.
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("labelId", labels);

		HttpHelper.getInstance().post(params, new ServerCallback() {
			@Override
			public void onSucceed(String response) {
				//通信成功
				ResultInfo<String> info = new ResultInfo<>(response);
				if (info.isSuccess()) {
					callback.onSuccess();
				} else {
					callback.onFailure(info.getMessage());
				}
			}

			@Override
			public void onFailed(String errorMsg, int failedType) {
				callback.onFailure(errorMsg);
			}
		});
	}

	public void fetchUrl(String url, final GetCallback callback) {
		RequestParams params = new RequestParams(url);
		// Sends a GET to the caller's URL and hands back the body without interpreting it. Only
		// transport errors reach onFailure.
		HttpHelper.getInstance().get(params, new ServerCallback() {
			@Override
			public void onSucceed(String response) {
				callback.onSuccess(response);
			}

			@Override
			public void onFailed(String errorMsg, int failedType) {
				callback.onFailure(errorMsg);
			}
		});
	}

	public void postUrl(String url, final PostCallback callback) {
		RequestParams params = new RequestParams(url);
		// The POST counterpart of fetchUrl, with no parameters and the same raw pass-through.
		HttpHelper.getInstance().post(params, new ServerCallback() {
			@Override
			public void onSucceed(String response) {
				callback.onSuccess(response);
			}

			@Override
			public void onFailed(String errorMsg, int failedType) {
				callback.onFailure(errorMsg);
			}
		});
	}

	public void changeNick(String nick, final NickCallback callback) {

		RequestParams params = new RequestParams(ServerUrls.changeNickUrl);
		// 用户ID
		final User user = ShowApplication.getInstance().getCurrentUser();
		// The user id and type come from the current user, so a login must have happened first.
		params.addBodyParameter("userId", user.getUserId());
		// 昵称
		params.addBodyParameter("nick", nick);
		params.addBodyParameter("userType", user.getUserType());
		// appType is fixed to "1" here and in changeUserPic, whereas register takes it from
		// StoragePaths.selectedState.
		params.addBodyParameter("appType", "1");
		HttpHelper.getInstance().post(params, new ServerCallback() {
			@Override
			public void onSucceed(String response) {
				Logger.info(TAG, "ChangeNick|onSucceed|" + response);
				callback.onSuccess(response);
			}

			@Override
			public void onFailed(String errorMsg, int failedType) {
				Logger.info(TAG, "ChangeNick|onFailed|" + errorMsg);
				callback.onFailure(errorMsg);
			}
		});
	}

	public void changeUserPic(String imageFile, final AvatarCallback callback) {
		// A new client is built for each upload, with a timeout of 10 × 1000 = 10000 ms.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);
		// 必要参数
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		final User user = ShowApplication.getInstance().getCurrentUser();

		params.put("userId", user.getUserId());
		params.put("userType", user.getUserType());
		params.put("appType", "1");

		// The image travels as a string field, so imageFile must already hold the text form the
		// server expects.
		params.put("imageFile", imageFile);
		Logger.info(TAG, "changeUserPic|params|" + params + "userId--" + user.getUserId() + "userType--" + user.getUserType());
		client.post(ServerUrls.changePictureUrl,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Logger.info(TAG, "changeUserPic|onSucceed|" + statusCode);
						// If the body is null, neither callback method runs and the caller gets no
						// answer.
						if (responseBody != null) {
							callback.onSuccess(new String(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Logger.info(TAG, "changeUserPic|onFailed|" + statusCode);

						// As with success, a failure with a null error invokes no callback at all.
						if (error != null) {
							callback.onFailure(error.getMessage());
						}
					}
				});
		// This runs right after the request is queued, before any response arrives.
		Logger.info(TAG, "params---->" + params);
	}


	//*************UI逻辑相关方法定义区 end************//

}
