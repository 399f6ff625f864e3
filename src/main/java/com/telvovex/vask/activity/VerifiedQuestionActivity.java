/*
 * Shows the verified-question list inside the container layout. When opened from a new-comment
 * notification, it also opens the comments screen for the notification's question right away. The
 * list view is created in onCreate and kept in mQuestionsView, which the refresh button, the OAuth
 * result handler and onDestroy all use.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.Constant;
import com.telvovex.data.ExtraInfoData;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.QuestionListView;

public class VerifiedQuestionActivity extends Activity implements View.OnClickListener {
	
	public static final String OPEN_VERIFIED_NEW_COMMENT_NOTIFICATION = "open_verified_new_comment_notification";

	private View mRefreshView;
	
	private TextView mTitleView;
	private View mTitleImageView;
	private LinearLayout mContainerLayout;

	private QuestionListView mQuestionsView;
	
    private Intent intent = null;
	
	/**
	 * Read from the launching intent; the comments screen opens on creation only when this is
	 * true.
	 */
	private boolean isOpenNotification = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_categroy);
		
		MobclickAgent.onError(this);
		isOpenNotification = getIntent().getBooleanExtra(OPEN_VERIFIED_NEW_COMMENT_NOTIFICATION, false);
		// Read before the views exist and passed unchanged to the comments screen.
		ExtraInfoData notificationExtraInfoData = (ExtraInfoData) getIntent().getParcelableExtra("EXTRA_DATA");
		initComponents();
		if(isOpenNotification){
			startQuestionCommentsActivity(notificationExtraInfoData, false);
		}
	}
	

	/**
	 * Opens the comments screen pinned to the top with the given extra; request code 2 has no
	 * branch in onActivityResult here.
	 */
	private void startQuestionCommentsActivity(ExtraInfoData extra, boolean isStartConversationActivity){
		intent = new Intent(VerifiedQuestionActivity.this, QuestionCommentsActivity.class);
		intent.putExtra("SET_TOP", true);
		intent.putExtra("EXTRA_DATA", extra);
		intent.putExtra("obatin_question_flag", true);
		intent.putExtra("open_conversation_activity_flag", isStartConversationActivity);
		startActivityForResult(intent, 2);
	}
	

	private void initComponents() {
		findViews();
		setListener();
		initViewData();
	}

	private void findViews() {

		mRefreshView = findViewById(R.id.main_question_refreshBtn);

		mTitleView = (TextView) findViewById(R.id.vote_title);
		mTitleView.setText(R.string.verified_question);
		mTitleImageView = findViewById(R.id.vote_type_image);
		mTitleImageView.setVisibility(View.GONE);
		
		mContainerLayout = (LinearLayout) findViewById(R.id.container);

	}

	private void setListener() {
		mRefreshView.setOnClickListener(this);
	}

	private void initViewData() {
		showQuestion();
	}

	private void showQuestion() {
		// Each call appends a new list to the container, so it is only reached when mQuestionsView
		// is null.
		mQuestionsView = new QuestionListView(this, DataRequestor.REQUEST_GET_VERIFIED_QUESTION, 0, 0L);
		mContainerLayout.addView(mQuestionsView);
	}

	private void onRefresh() {
		// An existing list is refreshed through its adapter instead of adding a second view.
		if (mQuestionsView == null) {
			showQuestion();
		} else {
			mQuestionsView.mQuestionsAdapter.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_question_refreshBtn:
			onRefresh();
			break;
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps held by the list are released before the container drops its children.
		if(mQuestionsView != null){
			mQuestionsView.recycleBitmap();
		}
		mContainerLayout.removeAllViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// OAuth bind and login results started from within the list are handed back to it with its
		// own callback; the list is built in onCreate, so it exists by then.
		if (requestCode == Constant.OAUTH_BIND || requestCode == Constant.OAUTHLOGIN_BACK) {
			mQuestionsView.oauthCallback(requestCode, data, mQuestionsView.mCallback);
		}
	}
}
