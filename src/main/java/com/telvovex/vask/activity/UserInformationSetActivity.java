/*
 * Shows a settings screen: a list of options, a back control and a version label. Row positions
 * 0–5 all open UserProfileSettingActivity with the row index as the page to display, row 6 opens
 * the help screen, and row 7 asks for confirmation before logging out. The back control, any key
 * press and a confirmed logout each set MainMeActivity.UPDATE_PROFILE_RESULTCODE as the result
 * before the screen closes. Each option also reports a "Settings" event to MobclickAgent.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.UserListAdapter;
import com.telvovex.common.Utils;
import com.telvovex.vask.activity.service.NotificationService;

/**
 * 应用设置界面
 */
public class UserInformationSetActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView mUserSetListView;// 个人设置选项
	private TextView mVersionName;// 版本号

	private View mUserSetBackView;
	/**
	 * Shared by forwordActivity and the help row; it holds whichever intent was started last.
	 */
	private Intent intent = null;// 页面跳转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set);
		MobclickAgent.onError(this);
		initComponetns();
	}

	@Override
	protected void onResume() {
		// onResume and onPause report to MobclickAgent in pairs, so the time between them is
		// recorded for this screen.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key, not only back, so whenever the screen later closes the caller
		// receives UPDATE_PROFILE_RESULTCODE.
		setResult(MainMeActivity.UPDATE_PROFILE_RESULTCODE);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * findViews must run first because showVersion and setListener use the fields it fills.
	 */
	private void initComponetns() {
		findViews();
		showVersion();
		setListener();
	}

	private void findViews() {
		mUserSetListView = (ListView) findViewById(R.id.user_setting_list);
		mUserSetBackView = findViewById(R.id.user_profile_back_layout);
		mVersionName = (TextView) findViewById(R.id.vask_version);
	}

	private void setListener() {
		mUserSetBackView.setOnClickListener(this);

		UserListAdapter mUserListAdapter = new UserListAdapter(this);
		if (mUserListAdapter != null) {
			mUserSetListView.setAdapter(mUserListAdapter);
		}

		// 监听事件
		mUserSetListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the adapter's row order. Positions 0–5 pass their own index to
		// forwordActivity, and any position past 7 does nothing.
		switch (position) {
		case 0:// 我的资料
			MobclickAgent.onEvent(this, "Settings", "personalinfo");
			forwordActivity(0);
			break;
		case 1:// 认证信息
			MobclickAgent.onEvent(this, "Settings", "verified");
			forwordActivity(1);
			break;
		case 2:// 第三方同步
			MobclickAgent.onEvent(this, "Settings", "sync");
			forwordActivity(2);
			break;
		case 3:// 隐私设置
			MobclickAgent.onEvent(this, "Settings", "privacy");
			forwordActivity(3);
			break;
		case 4:// 通知提醒
			MobclickAgent.onEvent(this, "Settings", "notification");
			forwordActivity(4);
			break;
		case 5:// 网络设置
			MobclickAgent.onEvent(this, "Settings", "network");
			forwordActivity(5);
			break;
		case 6:// 新手帮助
			MobclickAgent.onEvent(this, "Settings", "help");
			intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		case 7:// 退出应用
			MobclickAgent.onEvent(this, "Settings", "logout");
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the confirm button does the logout work; the cancel listener is empty, so cancelling
	 * just closes the dialog.
	 */
	private void logout() {
		Utils.getDialog(this, getString(R.string.dialog_ok),
				getString(R.string.dialog_cancel),
				getString(R.string.dialog_title),
				getString(R.string.logout_app_message),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The notification is cancelled under the id R.string.app_name; the
							// try block keeps a failure here from stopping the rest of the logout.
							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(R.string.app_name);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Utils.logOut(UserInformationSetActivity.this);

						Utils.showToastInfo(UserInformationSetActivity.this,
								R.string.logout_success);

						NotificationService.disconnect();

						// The result is set before finish so the caller can see it.
						setResult(MainMeActivity.UPDATE_PROFILE_RESULTCODE);
						finish();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_profile_back_layout:// 返回键
			setResult(MainMeActivity.UPDATE_PROFILE_RESULTCODE);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转页面 ： 0-个人资料 1-认证信息 2-第三方同步 3-隐私设置 4-通知提醒 5-网路设置
	 */
	private void forwordActivity(int type) {
		// 跳转到UserProfileSettingActivity，并显示不同的界面视图viewflipper
		intent = new Intent(this, UserProfileSettingActivity.class);
		// The row index selects the page in the target screen; for example, row 3 sends 3 and
		// opens privacy settings.
		intent.putExtra("DISPLAY_VIEWFLIPPER_CHILD", type);

		// UPDATE_PROFILE_RESULTCODE is used here as the request code.
		startActivityForResult(intent, MainMeActivity.UPDATE_PROFILE_RESULTCODE);
	}

	private void showVersion() {
		try {
			String version = "版本号："
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			String uid = Utils.getUserUID(this);

			// Example: versionName "2.1" with uid "150" shows the prefix, "2.1", a space and the
			// UMENG_CHANNEL value; uid "201" shows only the prefix and "2.1".
			if (Long.parseLong(uid) <= 200) {
				// 如果是内测用户用，则显示渠道
				version = version + " " + Utils.getMetaDataByName(this, "UMENG_CHANNEL");
			}

			mVersionName.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
