/*
 * Shows the questions of the user passed in the intent extra "DATA", using a QuestionListView
 * placed in the container layout. A notification receiver is registered in onStart and removed in
 * onStop. Results coming back with REQUEST_CODE replace the matching question in the list's
 * adapter, and OAuth results are passed to the list view's oauthCallback.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.telvovex.common.Constant;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.QuestionListView;

/**
 * 用户问题列表
 */
public class UserQuestionListActivity extends Activity {

	private LinearLayout mContainerLayout;
	private QuestionListView mUserListView;
	private UserInfoData user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.userquestionlist_view);

		initComponents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The list view exists only when a user was passed, so it may still be null here.
		if (mUserListView != null) {
			mUserListView.recycleBitmap();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is created in initComponents during onCreate, which runs before onStart.
		// The same instance is removed in onStop.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(
				notificationReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(
				notificationReceiver);
	}

	private NotificationReceiver notificationReceiver;

	private void initComponents() {
		mContainerLayout = (LinearLayout) findViewById(R.id.container);
		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(
				this);

		// Without a "DATA" extra the container stays empty and mUserListView remains null.
		user = (UserInfoData) getIntent().getSerializableExtra("DATA");
		if (user != null) {
			if (mUserListView == null) {
				// The list is built for this user's uid, with 0 as its third argument.
				mUserListView = new QuestionListView(
						UserQuestionListActivity.this,
						DataRequestor.REQUEST_GET_MY_QUESTIONS, 0, user.uid);
			}

			mContainerLayout.removeAllViews();
			mContainerLayout.addView(mUserListView);
		}
	}

	/**
	 * Request code for screens that return an updated question under "DATA".
	 */
	final private int REQUEST_CODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE && data != null) {
			if (data.getSerializableExtra("DATA") != null) {
				if (mUserListView != null) {
					// The question returned by the child screen replaces its entry in the adapter.
					mUserListView.mQuestionsAdapter
							.replce((QuestionInfoData) data
									.getSerializableExtra("DATA"));
				}
			}

		}
		// OAuth bind and login results are handed to the list view together with its own callback.
		if (requestCode == Constant.OAUTH_BIND || requestCode == Constant.OAUTHLOGIN_BACK) {
			mUserListView.oauthCallback(requestCode, data,
					mUserListView.mCallback);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
