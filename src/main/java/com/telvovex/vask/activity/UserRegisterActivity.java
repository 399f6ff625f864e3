/*
 * Handles sign-up by email and password, and sign-up through third-party OAuth providers. A
 * register tap validates the fields and posts them. On success it stores the returned token,
 * permission level and default categories, then opens the profile-setting screen. A provider tap
 * fetches an authorize URL, records the provider in currentRegisterType and opens the web login
 * screen. That screen's result comes back in onActivityResult, which posts the callback URL and
 * sends new users to profile setting and returning users to the main screen. Callback data passed
 * in under "DATA" only pre-fills the email and picks the provider suffix of the analytics label.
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
import com.telvovex.common.CategoriesHelper;
import com.telvovex.common.Constant;
import com.telvovex.common.Utils;
import com.telvovex.data.common.Gender;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class UserRegisterActivity  extends Activity implements View.OnClickListener{

	private View mBackBtnView;
	
	private Button mRegisterView;
	
	private EditText mEmail;
	private EditText mPassword;
	
	private RelativeLayout loginSina;
	private RelativeLayout loginQQ;
	private RelativeLayout loginTaobao;
	
	/**
	 * Set once from the launching intent; null when the screen opens without OAuth callback data,
	 * which later yields the "|none" analytics suffix.
	 */
	private OAuthLoginCallbackResponseData  authLoginCallbackResponseData;
	
	/*** 注册类型**/
	public ThirdPartyFlag currentRegisterType ;
	
    protected void onCreate(Bundle savedInstanceState) {    
    	 super.onCreate(savedInstanceState);
    	 setContentView(R.layout.register);
    	 
    	 MobclickAgent.onError(this);
    	 
    	 // Views must exist before getIntentData runs, because it may write into the email field.
    	 initComponent();
    	 getIntentData();
    	 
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
    
    private void initComponent(){
    	findViews();
    	setListener();
    }
    
    /**
     * Pre-fills the email only when the callback data, its third_party_info and that email are all
     * non-empty; otherwise the field keeps its layout default.
     */
    private void initViewByData(){
    	 if(authLoginCallbackResponseData != null 
     			&& authLoginCallbackResponseData.third_party_info != null 
     			&& !TextUtils.isEmpty(authLoginCallbackResponseData.third_party_info.email)){
     		mEmail.setText(authLoginCallbackResponseData.third_party_info.email);
     	}
    }
    
    private void getIntentData(){
    	authLoginCallbackResponseData =(OAuthLoginCallbackResponseData) getIntent().getSerializableExtra("DATA");
    	initViewByData();
    }
    
    private void findViews(){
    	mBackBtnView = findViewById(R.id.back);
    	mRegisterView = (Button) findViewById(R.id.register);

    	mEmail = (EditText) findViewById(R.id.register_email);
    	mPassword = (EditText) findViewById(R.id.register_password);
    	
    	loginSina = (RelativeLayout)findViewById(R.id.login_sina);
    	loginQQ = (RelativeLayout)findViewById(R.id.login_qq);
    	loginTaobao = (RelativeLayout)findViewById(R.id.login_taobao);
    }
    
    private void setListener(){
    	mRegisterView.setOnClickListener(this);
    	loginSina.setOnClickListener(this);
    	loginQQ.setOnClickListener(this);
    	loginTaobao.setOnClickListener(this);
    	
    	mBackBtnView.setOnClickListener(this);
    }
    
    
	/**
	 * Checks run in a fixed order and only the first failure shows a toast: empty email, malformed
	 * email, empty password, then length. Length is inclusive 6 to 30, so a 5-character password
	 * is rejected and a 6- or 30-character one passes.
	 */
	public boolean validateInputIsBank(){
		
		boolean valid = false;
		if(TextUtils.isEmpty(mEmail.getText().toString())){
			Utils.showToastInfo(this, R.string.email_bank);
		}else if(!Utils.vaildateEmail(mEmail.getText().toString())){
			Utils.showToastInfo(this, R.string.email_error);
		}else if(TextUtils.isEmpty(mPassword.getText().toString())){
			Utils.showToastInfo(this, R.string.password_bank);
		}else{
			int passwordLenght = mPassword.getText().toString().length();
			if( passwordLenght <  6 || passwordLenght > 30){
				Utils.showToastInfo(this, R.string.password_lenght_errorMessage);
			}else{
				valid = true;
			}
		}
		return valid;
	}
	
	
	
	/**
	 * The request is asynchronous, so the progress dialog is cancelled inside the callback rather
	 * than here.
	 */
	private void register(){
		
		final Dialog dialog = Utils.ShowDialog(this, R.string.commiting);
		
		  DataRequestor.getInstance(this).getPostResponse(DataRequestor.REQUEST_GET_USER_REGISTER, getRegisterParmater(), new AsyncDataCallback(){
	        	
	        	@Override
	        	public void execute(Object response){
		  			 // Success needs both a response and a zero in the requestor's shared
		  			 // HTTP_STAUTS_CODE; otherwise only the dialog closes, with no message.
		  			 if(response != null && DataRequestor.HTTP_STAUTS_CODE == 0){
		  				  
		  				 LoginRegisterResponseData loginResponseData = (LoginRegisterResponseData) response;
		  				 //如果原来有登录信息，那么注销原来的access token
		  				 Utils.logOut(UserRegisterActivity.this);
		  				 //保存登录信息
		  				 Utils.saveAccessToken(UserRegisterActivity.this, loginResponseData.access_token,loginResponseData.access_token_secret,loginResponseData.user.uid);
		  				 
		  				 // The level is kept in a static field for the running process and also
		  				 // persisted as a string.
		  				 MainActivity.user_permission_number = loginResponseData.user.level;
		  				 Utils.saveUserPermission(UserRegisterActivity.this, String.valueOf(loginResponseData.user.level));
		  				 
		  				// The verified flag is saved as "1" when the account is verified or its
		  				// uid is 200 or less; otherwise nothing is written.
		  				if(loginResponseData.user.verified || loginResponseData.user.uid <= 200){
		  					Utils.saveVerifiedPermission(UserRegisterActivity.this, "1");
		  				}
		  				 
		  				 
		  				 Utils.showToastInfo(UserRegisterActivity.this, R.string.registerSuccess);
		  				 CategoriesHelper.getInstance().saveDefaultCategories(UserRegisterActivity.this);
		  				 
		  				// Gender maps to "female" only when it equals the FEMALE ordinal and to
		  				// "male" otherwise. A female user with Sina Weibo callback data gives
		  				// "success_female|sina", and a male user with no callback data gives
		  				// "success_male|none". Callback data with an unmatched flag adds no
		  				// suffix.
		  				String text = "success_"+(loginResponseData.user.gender == Gender.FEMALE.ordinal() ? "female" : "male");
						if (authLoginCallbackResponseData != null) {
							if (authLoginCallbackResponseData.thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO.ordinal()) {
								text += "|sina";
							} else if (authLoginCallbackResponseData.thirdPartyFlag == ThirdPartyFlag.QQ.ordinal()) {
								text += "|QQ";
							} else if (authLoginCallbackResponseData.thirdPartyFlag == ThirdPartyFlag.TAOBAO.ordinal()) {
								text += "|taobao";
							}
						}else{
							text += "|none";
						}
						
		  				MobclickAgent.onEvent(UserRegisterActivity.this, "Register",text);     			
		  				loginResponseData.user.isNewUser = true;
		  				loginResponseData.user.isPerfectUserInfo = true;
		  				loginResponseData.user.isLocalRegister = true;
		  				
		  				LoginUserInfo.getInstance().setUserInfoData(loginResponseData.user);
		  				
		  				
		  				// The profile screen's result returns to onActivityResult here, where a
		  				// finish-flag result closes this screen.
		  				Intent intent = new Intent(UserRegisterActivity.this, UserProfileSettingActivity.class);
		  				intent.putExtra("DISPLAY_VIEWFLIPPER_CHILD", -1);
		  				UserRegisterActivity.this.startActivityForResult(intent,MainMeActivity.UPDATE_PROFILE_RESULTCODE);
		  			 
		  			 }
		  			 
		  		if(!UserRegisterActivity.this.isFinishing())
		  		  dialog.cancel();
	        	}
	        	
	        	 @Override
	             public void error(String msg) {
	        		 if(!UserRegisterActivity.this.isFinishing())
	 			     dialog.cancel();
	                 Utils.showToastInfo(UserRegisterActivity.this, msg);
	             }
	        });
		
	}
	
    
    /**
     * Sends the raw email and password plus a fixed birthday. The constant yyyyMMdd string is
     * parsed in the device time zone and sent as whole seconds, milliseconds divided by 1000. If
     * parsing failed, the map would lack the birthday key.
     */
    private Map<String, Object> getRegisterParmater() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", mEmail.getText().toString());
		params.put("password", mPassword.getText().toString());
		try {
			params.put("birthday", String.valueOf(new SimpleDateFormat("yyyyMMdd").parse("20110926").getTime() / 1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return params;
	}
	@Override
	public void onClick(View v) {
		
		// Every branch except back logs a Register analytics event first; register only proceeds
		// when validation passes.
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.login_sina:
				MobclickAgent.onEvent(this, "Register", "sina");
				requestOAuthLogin(ThirdPartyFlag.SINA_WEIBO);
				break;
			case R.id.login_qq:
				MobclickAgent.onEvent(this, "Register", "qq");
				requestOAuthLogin(ThirdPartyFlag.QQ);
				break;
            case R.id.login_taobao:
                MobclickAgent.onEvent(this, "Register", "taobao");
                requestOAuthLogin(ThirdPartyFlag.TAOBAO);
                break;
			case R.id.register:{
				MobclickAgent.onEvent(this, "Register", "finish");
				if(validateInputIsBank()){
					register();
				}
				break;
			}
		}
		
	}

	
	/**
	 * Asks the server for an authorize URL, sending the provider as its enum ordinal.
	 * currentRegisterType is set only on a non-null response, before the web screen opens, so
	 * onActivityResult can bind a new account to that provider.
	 */
	private void requestOAuthLogin(final ThirdPartyFlag third_party) {
		final Dialog thridPartyLogDialog = Utils.ShowDialog(UserRegisterActivity.this);
		final String params = "third_party="+ third_party.ordinal();
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_LOGIN, params, new AsyncDataCallback() {
			@Override
			public void execute(Object response) {
				thridPartyLogDialog.dismiss();
				if (response != null) {
					currentRegisterType = third_party;
					OAuthLoginResponseData responseData = (OAuthLoginResponseData) response;
					final String authorize_url = responseData.getAuthorize_url();
					final String callback_url = responseData.getCallback_url();
					Intent intent = new Intent(UserRegisterActivity.this, WebViewOAthActivity.class);
					// These keys must match the ones WebViewOAthActivity reads, including the
					// "reqeust_url" spelling.
					intent.putExtra("reqeust_url", authorize_url);
					intent.putExtra("callback_url", callback_url);
					startActivityForResult(intent, Constant.OAUTHLOGIN_BACK);

				}
			}

			@Override
			public void error(String msg) {
				thridPartyLogDialog.dismiss();
				Utils.showToastInfo(UserRegisterActivity.this, msg);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A finish-flag result is passed up to this screen's caller and this screen finishes; the
		// later check on the same code then decides where to go.
		if(resultCode == Constant.ONACTIVITY_RESULTCODE_FINSHFLAG){
			setResult(Constant.ONACTIVITY_RESULTCODE_FINSHFLAG);
			finish();
		}

		if (requestCode == Constant.OAUTHLOGIN_BACK && data != null) {
			final Dialog dialog = Utils.ShowDialog(this);
			final String callbackurl = data.getStringExtra("callback_url");
			final String codeString = data.getStringExtra("invite_code");
			PostParameter[] parameters = new PostParameter[] { new PostParameter("callback_url", callbackurl) };
			String params = PostParameter.encodeParameters(parameters);
			
			// The invite code is appended as a second encoded pair only when it has non-whitespace
			// text, giving callback_url=...&invite_code=....
			if(codeString != null && codeString.trim().length() > 0){
				params += "&" + PostParameter.encodeParameters(new PostParameter[] { new PostParameter("invite_code", codeString) });
			}

			DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_LOGIN_CALLBACK, params, new AsyncDataCallback() {

				@Override
				public void execute(Object response) {
					// A response without a user is treated like failure: no token is saved and
					// only the dialog closes.
					if (response != null && ((OAuthLoginCallbackResponseData) response).getUser() != null) {
						OAuthLoginCallbackResponseData userSecretData = (OAuthLoginCallbackResponseData) response;
						Utils.saveAccessToken(UserRegisterActivity.this, userSecretData.getAccess_token(), userSecretData.getAccess_token_secret(), userSecretData.getUser().uid);
						MainActivity.user_permission_number = userSecretData.getUser().level;
						Utils.saveUserPermission(UserRegisterActivity.this, String.valueOf(userSecretData.getUser().level));
						if(userSecretData.getUser().verified || userSecretData.getUser().uid <= 200){
		  					Utils.saveVerifiedPermission(UserRegisterActivity.this, "1");
		  				}

						if (userSecretData.getUser() != null) {
							// The server reports a new user as is_new_user equal to 1; any other
							// value means an existing account.
							userSecretData.getUser().isNewUser = userSecretData.is_new_user == 1 ? true : false;
							userSecretData.getUser().isPerfectUserInfo = true;

							LoginUserInfo.getInstance().setUserInfoData(userSecretData.getUser());
							// Binding info is built from the provider that requestOAuthLogin
							// recorded; an exception here is only logged and the flow continues.
							if (userSecretData.getUser().isNewUser) {
								try {
									UserBindingInfoResonseData userBindingInfoResonseData = new UserBindingInfoResonseData();
									userBindingInfoResonseData.bind(currentRegisterType);
									LoginUserBindingInfo userBindingInfo = LoginUserBindingInfo.getInstance();
									userBindingInfo.setUserBindingInfoResonseData(userBindingInfoResonseData);
									LoginUserInfo.getInstance().setLoingUserBindingInfo(userBindingInfo);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// New users go to profile setting and return early, cancelling the
							// dialog first; existing users get a toast and the main screen, and
							// this screen finishes.
							if (userSecretData.getUser().isNewUser) {
								Intent intent = new Intent(UserRegisterActivity.this, UserProfileSettingActivity.class);
								intent.putExtra("DISPLAY_VIEWFLIPPER_CHILD", -1);
								startActivityForResult(intent, MainMeActivity.UPDATE_PROFILE_RESULTCODE);
								dialog.cancel();
								return;
							}
							Utils.showToastInfo(UserRegisterActivity.this, R.string.loginSuccess);
							Intent intent = new Intent(UserRegisterActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					}
					dialog.cancel();
				}

				@Override
				public void error(String msg) {
					dialog.cancel();
					Utils.showToastInfo(UserRegisterActivity.this, msg);

				}
			});

		}

		// When the shared user info reports the profile update complete, the main screen opens;
		// otherwise this screen finishes and the process exits.
		if (resultCode == Constant.ONACTIVITY_RESULTCODE_FINSHFLAG) {
			if (LoginUserInfo.getInstance().isUpdateCommpelte) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
				try {
					System.exit(0);
				} catch (Throwable e) {
				}
			}
		}
	}
}
