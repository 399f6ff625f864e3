/*
 * Handles login in two ways: account and password, or OAuth through one of three providers.
 * Password login checks both fields, posts them, stores the returned token and permission data,
 * then finishes with ONACTIVITY_RESULTCODE_FINSHFLAG. OAuth login first requests an authorize URL
 * for the chosen provider and opens WebViewOAthActivity. The callback_url that comes back, plus
 * any invite code, is posted in a second request. New users then go to profile setup, and existing
 * users go to MainActivity. currentRegisterType carries the chosen provider from the first request
 * to the second. When a child screen returns the finish flag, LoginUserInfo.isUpdateCommpelte
 * decides between opening MainActivity and ending the process.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.Constant;
import com.telvovex.common.Utils;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.entity.LoginUserBindingInfo;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.LoginRegisterResponseData;
import com.telvovex.data.response.OAuthLoginCallbackResponseData;
import com.telvovex.data.response.OAuthLoginResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.PostParameter;
import com.telvovex.vask.activity.service.NotificationService;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面Activity
 */
public class UserLoginActivity extends Activity implements View.OnClickListener {

	private View mBackBtnView;// 退出登录界面Layout
	private View mLogin;// 登录
	private Button mRegister;// 登录界面新用户注册
	/**
	 * Clickable rows for the three OAuth providers, all handled by onClick.
	 */
	private RelativeLayout loginSina, loginQQ, loginTaobao;
	public EditText mPassword;// 密码
	public EditText mEmail;// 邮箱

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		MobclickAgent.onError(this);

		initComponents();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);

		super.onPause();
	}

	/**
	 * 初始化控件
	 */
	private void initComponents() {
		findViews();
		setListener();
	}

	/**
	 * 实例化控件
	 */
	private void findViews() {
		mBackBtnView = findViewById(R.id.back);
		mLogin = findViewById(R.id.login_btn);
		mPassword = (EditText) findViewById(R.id.login_password);
		mRegister = (Button) findViewById(R.id.register_btn);
		mEmail = (EditText) findViewById(R.id.nick_name);
		loginSina = (RelativeLayout) findViewById(R.id.login_sina);
		loginQQ = (RelativeLayout) findViewById(R.id.login_qq);
		loginTaobao = (RelativeLayout) findViewById(R.id.login_taobao);
	}

	/**
	 * 控件监听
	 */
	private void setListener() {
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		loginSina.setOnClickListener(this);
		loginQQ.setOnClickListener(this);
		loginTaobao.setOnClickListener(this);
		mBackBtnView.setOnClickListener(this);
	}

	/**
	 * 验证输入框中不为空
	 */
	private boolean validateInputIsBank() {
		// Returns true only when both fields are non-empty. The account is checked first, so when
		// both are empty only the account toast appears.
		boolean bankState = false;

		if (TextUtils.isEmpty(mEmail.getEditableText().toString())) {
			Utils.showToastInfo(this, R.string.email_bank);
		} else if (TextUtils.isEmpty(mPassword.getEditableText().toString())) {
			Utils.showToastInfo(this, R.string.password_bank);
		} else {
			bankState = true;
		}

		return bankState;
	}

	/**
	 * 异步登录
	 */
	public void login() {
		// No request is sent unless validation passes. The progress dialog stays open until one of
		// the callbacks runs.
		if (validateInputIsBank()) {
			final Dialog dialog = Utils.ShowDialog(this,
					getString(R.string.logining));
			DataRequestor.getInstance(this).getPostResponse(
					DataRequestor.REQUEST_GET_USER_LOGIN, getLoginParamters(),
					new AsyncDataCallback() {

						@Override
						public void execute(Object response) {
							if (response != null) {
								LoginRegisterResponseData loginResponseData = (LoginRegisterResponseData) response;
								// Utils.logOut runs before saveAccessToken and the permission
								// saves, so the new token, uid and level are written after it.
								Utils.logOut(UserLoginActivity.this);
								Utils.saveAccessToken(UserLoginActivity.this,
										loginResponseData.access_token,
										loginResponseData.access_token_secret,
										loginResponseData.user.uid);
								
								// The level is kept both in the static MainActivity field and, as
								// a string, through saveUserPermission.
								MainActivity.user_permission_number = loginResponseData.user.level;

								Utils.saveUserPermission(
										UserLoginActivity.this,
										String.valueOf(loginResponseData.user.level));
								
								// "1" is saved when the server marks the user verified or the uid
								// is 200 or less. For example, an unverified uid 42 still gets
								// "1", while an unverified uid 500 gets no call at all.
								if (loginResponseData.user.verified||loginResponseData.user.uid<=200) {
									Utils.saveVerifiedPermission(UserLoginActivity.this, "1");
								}

								Utils.showToastInfo(UserLoginActivity.this,
										R.string.loginSuccess);

								// onActivityResult reads this flag later to choose MainActivity
								// over exiting.
								LoginUserInfo.getInstance().isUpdateCommpelte = true;

								// 退出登录中的推送消息
								NotificationService.disconnect();
								// The finish flag tells the caller the login completed.
								setResult(Constant.ONACTIVITY_RESULTCODE_FINSHFLAG);
								finish();
							}

							// A null response leaves the screen open and only closes the dialog.
							// The isFinishing check skips cancel once finish has been called.
							if (!UserLoginActivity.this.isFinishing()) {
								dialog.cancel();
							}
						}

						@Override
						public void error(String msg) {
							if (!UserLoginActivity.this.isFinishing()) {
								dialog.cancel();
							}
							Utils.showToastInfo(UserLoginActivity.this, msg);
						}
					});
		}
	}

	/**
	 * 封装登录请求参数
	 */
	public Map<String, Object> getLoginParamters() {
		// Holds the keys "account" and "password". If building the map throws, null is returned
		// instead.
		Map<String, Object> map = null;
		try {
			map = new HashMap<String, Object>();
			map.put("account", mEmail.getText().toString());
			map.put("password", mPassword.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}

		return map;
	}

	/**
	 * 点击监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 退出登录界面
			finish();
			break;
		case R.id.register_btn:// 新用户注册
			MobclickAgent.onEvent(this, "Login", "register");
			Utils.goToActivity(this, UserRegisterActivity.class);

			break;
		case R.id.login_btn:// 登录
			MobclickAgent.onEvent(this, "Login", "login");
			login();
			break;
		case R.id.login_sina:// 新浪微博
			MobclickAgent.onEvent(this, "Login", "sina");
			requestOAuthLogin(ThirdPartyFlag.SINA_WEIBO);
			break;
		case R.id.login_qq:// QQ
			MobclickAgent.onEvent(this, "Login", "qq");
			requestOAuthLogin(ThirdPartyFlag.QQ);
			break;
		case R.id.login_taobao:// 淘宝
			MobclickAgent.onEvent(this, "Login", "taobao");
			requestOAuthLogin(ThirdPartyFlag.TAOBAO);
			break;
		}
	}

	/**
	 * Written when the authorize URL arrives, and read in onActivityResult to mark which provider
	 * a new user is bound to.
	 */
	public ThirdPartyFlag currentRegisterType;

	private void requestOAuthLogin(final ThirdPartyFlag third_party) {
		final Dialog thridPartyLogDialog = Utils.ShowDialog(this);
		// The provider goes out as its enum ordinal, so it follows the declaration order in
		// ThirdPartyFlag; an ordinal of 2 gives "third_party=2".
		String params = "third_party=" + third_party.ordinal();
		DataRequestor.getInstance(this).getJsonObject(
				DataRequestor.REQUEST_GET_OAUTH_LOGIN, params, new AsyncDataCallback() {

					@Override
					public void execute(Object response) {
						// The dialog is dismissed before the null check, so it closes on an empty
						// response too.
						thridPartyLogDialog.dismiss();
						if (response != null) {
							currentRegisterType = third_party;
							OAuthLoginResponseData responseData = (OAuthLoginResponseData) response;
							String authorize_url = responseData
									.getAuthorize_url();
							String callback_url = responseData
									.getCallback_url();
							Intent intent = new Intent(UserLoginActivity.this,
									WebViewOAthActivity.class);
							intent.putExtra("reqeust_url", authorize_url);
							intent.putExtra("callback_url", callback_url);
							// OAUTHLOGIN_BACK routes the web screen's result to the first branch
							// of onActivityResult.
							startActivityForResult(intent, Constant.OAUTHLOGIN_BACK);
						}
					}

					@Override
					public void error(String msg) {
						thridPartyLogDialog.dismiss();
						Utils.showToastInfo(UserLoginActivity.this, msg);
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 有结果并且成功返回。否则用户没有点击确定授权
		if (requestCode == Constant.OAUTHLOGIN_BACK && data != null) {
			// This branch runs only when the web screen returned data; without data, no callback
			// request is made.
			final Dialog dialog = Utils.ShowDialog(this);
			String callbackurl = data.getStringExtra("callback_url");
			PostParameter[] parameters = { new PostParameter("callback_url",
					callbackurl), };

			// params starts as the encoded callback_url pair. "&invite_code=..." is added only
			// when the code is non-blank after trimming, so "  " is dropped.
			String params = PostParameter.encodeParameters(parameters);
			String codeString = data.getStringExtra("invite_code");
			if (codeString != null && codeString.trim().length() > 0) {
				params += "&" + PostParameter.encodeParameters(new PostParameter[] { new PostParameter("invite_code", codeString) });
			}

			DataRequestor.getInstance(this).getJsonObject(
					DataRequestor.REQUEST_GET_OAUTH_LOGIN_CALLBACK, params,
					new AsyncDataCallback() {

						@Override
						public void execute(Object response) {
							// The response must carry a user. Otherwise nothing is stored, and
							// only the dialog is cancelled at the end.
							if (response != null && ((OAuthLoginCallbackResponseData) response).getUser() != null) {
								OAuthLoginCallbackResponseData userSecretData = (OAuthLoginCallbackResponseData) response;

								// 保存用户OAuth密钥
								Utils.saveAccessToken(UserLoginActivity.this,
										userSecretData.getAccess_token(),
										userSecretData.getAccess_token_secret(),
										userSecretData.getUser().uid);
								
								MainActivity.user_permission_number = userSecretData.getUser().level;

								Utils.saveUserPermission(
										UserLoginActivity.this,
										String.valueOf(userSecretData.getUser().level));
								
								if (userSecretData.getUser().verified||userSecretData.getUser().uid<=200) {
									Utils.saveVerifiedPermission(UserLoginActivity.this, "1");
								}
								
								if (userSecretData.getUser() != null) {
									// is_new_user equal to 1 means new; any other value means
									// existing.
									userSecretData.getUser().isNewUser = userSecretData.is_new_user == 1;
									userSecretData.getUser().isPerfectUserInfo = true;

									LoginUserInfo
											.getInstance()
											.setUserInfoData(
													userSecretData.getUser());

									// For new users, fresh binding info marked with
									// currentRegisterType is attached to LoginUserInfo. Exceptions
									// are printed, and the flow then continues to profile setup.
									if (userSecretData.getUser().isNewUser) {
										try {
											UserBindingInfoResonseData userBindingInfoResonseData = new UserBindingInfoResonseData();
											userBindingInfoResonseData
													.bind(currentRegisterType);

											LoginUserBindingInfo userBindingInfo = LoginUserBindingInfo
													.getInstance();
											userBindingInfo
													.setUserBindingInfoResonseData(userBindingInfoResonseData);
											LoginUserInfo
													.getInstance()
													.setLoingUserBindingInfo(
															userBindingInfo);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// 新注册用户
									if (userSecretData.getUser().isNewUser) {
										// -1 is passed as the page index, outside the 0–5 range
										// the settings screen uses. The dialog is cancelled here
										// and the method returns, so the final cancel below is
										// skipped.
										Intent intent = new Intent(
												UserLoginActivity.this,
												UserProfileSettingActivity.class);
										intent.putExtra(
												"DISPLAY_VIEWFLIPPER_CHILD", -1);
										startActivityForResult(intent, MainMeActivity.UPDATE_PROFILE_RESULTCODE);
										dialog.cancel();
										return;
									} else {
										// An existing user goes straight to MainActivity, and this
										// screen closes.
										Utils.showToastInfo(
												UserLoginActivity.this,
												R.string.loginSuccess);
										Intent intent = new Intent(
												UserLoginActivity.this,
												MainActivity.class);
										startActivity(intent);
										finish();
									}
								}
							}
							dialog.cancel();
						}

						@Override
						public void error(String msg) {
							dialog.cancel();
							Utils.showToastInfo(UserLoginActivity.this, msg);
						}
					});
		}
		// This check looks only at resultCode, not requestCode, so it applies to any child that
		// returns the finish flag, including profile setup and the password-login caller chain.
		if (resultCode == Constant.ONACTIVITY_RESULTCODE_FINSHFLAG) {
			// If the flag is true, MainActivity opens. Otherwise the screen finishes and
			// System.exit(0) ends the process, and any Throwable it raises is ignored.
			if (LoginUserInfo.getInstance().isUpdateCommpelte) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
				// 完整退出应用
				try {
					System.exit(0);
				} catch (Throwable e) {
				}
			}
		}
	}

}
