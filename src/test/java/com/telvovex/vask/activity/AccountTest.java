/*
 * Runs the account screens end to end under Robolectric against the stub server the base class
 * starts, checking toasts, visible texts, result codes and HTTP headers at each step. Each test
 * clicks views, then uses the base class helpers to wait for network answers and to open the next
 * activity the app started. Activity results are passed on by calling onActivityResult directly.
 * Emails and third-party account names carry System.nanoTime so each run uses accounts the server
 * has not seen.
 */
package com.telvovex.vask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.widgets.WebImageView;
import com.telvovex.common.Utils;

/** Jobs 5, 6, 7: register, log in and out, third-party login and binding. */
public class AccountTest extends AppTestBase {

	/**
	 * Each click checks one validation toast before the field it names is fixed: empty email, then
	 * bad format, then a five-character password.
	 */
	@Test
	public void registerFromHomeThenProfileSetupThenMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainHomeActivity home = (MainHomeActivity) main.getCurrentActivity();
		home.findViewById(R.id.home_register).performClick();
		UserRegisterActivity register = open(UserRegisterActivity.class);
		View button = register.findViewById(R.id.register);
		button.performClick();
		assertEquals(register.getString(R.string.email_bank), ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_email, "not-an-email");
		button.performClick();
		assertEquals(register.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_email, "rita" + System.nanoTime() + "@example.com");
		type(register, R.id.register_password, "12345");
		button.performClick();
		assertEquals(register.getString(R.string.password_lenght_errorMessage), ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_password, "secret1");
		button.performClick();
		waitToast(register.getString(R.string.registerSuccess));

		UserProfileSettingActivity profile = open(UserProfileSettingActivity.class);
		settle(300);
		// Opened after registration, the profile screen must hide its email row.
		assertEquals(View.GONE, profile.findViewById(R.id.email_layout).getVisibility());
		type(profile, R.id.user_setting_nickName, "Rita");
		// portrait: gallery pick (the device's part) -> crop screen
		pickAndCropPortrait(profile, R.id.portraitimage);
		profile.findViewById(R.id.start_experience_layout).performClick();
		waitToast(profile.getString(R.string.update_complete));
		assertTrue(profile.isFinishing());

		// The profile's result is handed back by hand, and on it the register screen must finish.
		register.onActivityResult(333, shadowOf(profile).getResultCode(), null);
		assertTrue(register.isFinishing());
		// next waits for the main screen the app started after registering, so the check runs on
		// the screen the user lands on.
		main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
		main.mMeTab.performClick();
		MainMeActivity me = (MainMeActivity) main.getCurrentActivity();
		waitText(me, R.id.me_name, "Rita");
		assertNotNull(((WebImageView) me.findViewById(R.id.me_image)).getImageUrl());
	}

	@Test
	public void logInFromHomeThenLogOutFromSettings() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainHomeActivity home = (MainHomeActivity) main.getCurrentActivity();
		home.findViewById(R.id.home_login).performClick();
		final UserLoginActivity login = open(UserLoginActivity.class);
		type(login, R.id.nick_name, "leo@example.com");
		type(login, R.id.login_password, "wrong-one");
		login.findViewById(R.id.login_btn).performClick();
		// The wrong password must fail with the server's message before the right one is tried on
		// the same screen.
		waitToast("Wrong email or password");
		type(login, R.id.login_password, "secret12");
		login.findViewById(R.id.login_btn).performClick();
		waitFinish(login);
		assertEquals(1, shadowOf(login).getResultCode());
		// Given result 1, the home screen must hide its login button.
		home.onActivityResult(MainHomeActivity.DEGRITER_LOGIN_REGITER_REQUEST, 1, null);
		assertEquals(View.GONE, home.findViewById(R.id.home_login).getVisibility());
		// After login the default HTTP headers must carry the saved authorization.
		assertEquals(Utils.getUserAuthorization(login), BetterHttp.getDefaultHeaders().get("Authorization"));

		main.mMeTab.performClick();
		final MainMeActivity me = (MainMeActivity) main.getCurrentActivity();
		waitText(me, R.id.me_name, "Leo Wang");
		me.findViewById(R.id.main_me_settingLayout).performClick();
		UserInformationSetActivity settings = open(UserInformationSetActivity.class);
		ListView rows = (ListView) settings.findViewById(R.id.user_setting_list);
		// Row 7 of the settings list logs out once its dialog is confirmed with OK.
		rows.performItemClick(null, 7, 0);
		clickOk();
		waitToast(settings.getString(R.string.logout_success));
		assertTrue(settings.isFinishing());
		assertNull(BetterHttp.getDefaultHeaders().get("Authorization"));

		me.onActivityResult(MainMeActivity.UPDATE_PROFILE_RESULTCODE, shadowOf(settings).getResultCode(), null);
		// Fed the settings result, the me tab must finish the whole main screen; a fresh one must
		// show the login button again.
		assertTrue(main.isFinishing());
		MainActivity again = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
		assertEquals(View.VISIBLE, again.getCurrentActivity().findViewById(R.id.home_login).getVisibility());
		again.mMeTab.performClick();
		// Logged out, the me tab must start the login screen; next times out and fails otherwise.
		next(UserLoginActivity.class);
	}

	/** The host's part: the web view reaches the callback URL the stub's authorize page leads to (its form sends the account). */
	static Intent authorize(String account) throws Exception {
		Intent intent = next(WebViewOAthActivity.class);
		WebViewOAthActivity web = Robolectric.buildActivity(WebViewOAthActivity.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webviewoauth);
		String authorize = intent.getStringExtra("reqeust_url");
		assertEquals(authorize, shadowOf(view).getLastLoadedUrl());
		// The code is all text after the first code= in the authorize URL, and it is sent back on
		// the callback URL together with the account.
		String code = authorize.substring(authorize.indexOf("code=") + 5);
		// Handing the callback URL to the web view client is what makes the screen finish with the
		// result intent returned here.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, intent.getStringExtra("callback_url") + "?code=" + code + "&account=" + account);
		assertTrue(web.isFinishing());
		return shadowOf(web).getResultIntent();
	}

	@Test
	public void bindUnbindInSettingsThenThirdPartyLogin() throws Exception {
		signUpAndLogIn("kim");
		// This third-party account name is bound below and later used to log in.
		String weibo = "kim" + System.nanoTime();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mMeTab.performClick();
		MainMeActivity me = (MainMeActivity) main.getCurrentActivity();
		me.findViewById(R.id.main_me_settingLayout).performClick();
		UserInformationSetActivity settings = open(UserInformationSetActivity.class);
		ListView rows = (ListView) settings.findViewById(R.id.user_setting_list);
		// Row 2 opens the sync settings, where a new account starts with both binding rows
		// unbound.
		rows.performItemClick(null, 2, 0);
		UserProfileSettingActivity sync = open(UserProfileSettingActivity.class);
		waitText(sync, R.id.setting_sinaIsBinding, sync.getString(R.string.not_binding));
		assertEquals(sync.getString(R.string.not_binding), text(sync, R.id.setting_tencentIsBinding));

		sync.findViewById(R.id.user_setting_synchroSina).performClick();
		// Binding results come in with request code 5 and login results below with 4, each
		// carrying the intent authorize returns.
		sync.onActivityResult(5, 0, authorize(weibo));
		waitText(sync, R.id.setting_sinaIsBinding, sync.getString(R.string.bindinged));
		assertEquals(sync.getString(R.string.bindiing_success), ShadowToast.getTextOfLatestToast());
		sync.findViewById(R.id.user_setting_synchroTencnet).performClick();
		sync.onActivityResult(5, 0, authorize("kimqq" + System.nanoTime()));
		waitText(sync, R.id.setting_tencentIsBinding, sync.getString(R.string.bindinged));
		// Clicking a bound row again and confirming unbinds it, with a toast naming the provider.
		sync.findViewById(R.id.user_setting_synchroTencnet).performClick();
		clickOk();
		waitText(sync, R.id.setting_tencentIsBinding, sync.getString(R.string.not_binding));
		assertEquals(sync.getString(R.string.cancle_bindiing_success) + sync.getString(R.string.tencent_QQ), ShadowToast.getTextOfLatestToast());

		// logged out, the bound Sina account logs kim in from the register screen
		String uid = Utils.getUserUID(sync);
		rows.performItemClick(null, 7, 0);
		clickOk();
		waitToast(settings.getString(R.string.logout_success));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getCurrentActivity().findViewById(R.id.home_register).performClick();
		UserRegisterActivity register = open(UserRegisterActivity.class);
		register.findViewById(R.id.login_sina).performClick();
		register.onActivityResult(4, 0, authorize(weibo));
		waitToast(register.getString(R.string.loginSuccess));
		assertTrue(register.isFinishing());
		next(MainActivity.class);
		assertEquals(uid, Utils.getUserUID(register));

		// a new QQ account from the login screen: a new user, who goes on to the profile setup page
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.login_qq).performClick();
		login.onActivityResult(4, 0, authorize("newqq" + System.nanoTime()));
		// A third-party account with no app user yet must go to profile setup with
		// DISPLAY_VIEWFLIPPER_CHILD -1 and get a new uid.
		assertEquals(-1, next(UserProfileSettingActivity.class).getIntExtra("DISPLAY_VIEWFLIPPER_CHILD", 0));
		assertFalse(uid.equals(Utils.getUserUID(login)));
		// and from the register screen, whose loading dialog closes as it goes on
		register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		register.findViewById(R.id.login_qq).performClick();
		register.onActivityResult(4, 0, authorize("newqq" + System.nanoTime()));
		next(UserProfileSettingActivity.class);
		// The register path must also close its loading dialog as it moves on to profile setup.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
