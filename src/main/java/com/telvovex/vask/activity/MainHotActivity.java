/*
 * Runs a screen with three question lists (newest, hot, friends) that share one container. A tab
 * click sets mRefreshType, and fillFriendData builds the matching QuestionListView on first use
 * and swaps it into mContainerLayout; refresh reloads whichever list mRefreshType names. Each list
 * view is created lazily, kept for the life of the activity and has recycleBitmap called in
 * onDestroy. Delete mode is toggled by switchDeleteModel and drawn by chanageDeleteView through
 * the isShowDeleteView flag; it disables the tabs while on and is left on back press or resume.
 * The friend-question badge is filled from a count request and from the friends list's own count.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.Constant;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.QuestionListView;

public class MainHotActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Decides which list refresh, onActivityResult and delete mode act on; it starts as the newest
	 * type although onCreate puts no list into the container.
	 */
	private int mRefreshType = NEWQUESTIONTYPE;
	
	/**
	 * The values 1 and 2 are also read from MainActivity.HOT_TYPE in onResume, so they must keep
	 * matching what that field means.
	 */
	private static final int NEWQUESTIONTYPE = 1;
	private static final int HOTQUESTIONTYPE = 2;
	private static final int FRIENDQUESTIONTYPE = 3;
	
	private LinearLayout mRefreshBtn;
	private QuestionListView mFriendsQuestionsView;
	private QuestionListView mHotQuestionsView;
	private QuestionListView mNewQuestionsView;
	
	private LinearLayout mContainerLayout;
	
	private TextView mHotQuestion;
	private TextView mFriendQuestion;
	private TextView mNewQuestion;
	
	/**
	 * Only chanageDeleteView flips this flag, and each flip also swaps the icons and the tab
	 * enabled state, so the flag and the screen stay in step.
	 */
	private boolean isShowDeleteView = false;
	private LinearLayout mDeleteBtnLayout;
	private ImageView mDeleteBtn;
	
	private TextView mFriendQuestionNotificationCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_hot);
		MobclickAgent.onError(this);
		// initViews must run before setListeners, which calls methods on the views it looks up.
		initViews();
		setListeners();
		
		// Fills the badge at start, but only for a user with a stored id.
		showFriendQuestionCount();
	}

	private void setListeners() {
		mRefreshBtn.setOnClickListener(this);
		mDeleteBtnLayout.setOnClickListener(this);
		mHotQuestion.setOnClickListener(this);
		mFriendQuestion.setOnClickListener(this);
		mNewQuestion.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each list is built only when its tab is first shown or refreshed, so any of them may
		// still be null here.
		if(mNewQuestionsView != null) {
			mNewQuestionsView.recycleBitmap();
		}
		if(mHotQuestionsView != null) {
			mHotQuestionsView.recycleBitmap();
		}
		if(mFriendsQuestionsView != null) {
			mFriendsQuestionsView.recycleBitmap();
		}
		mContainerLayout.removeAllViews();
	}

	private void initViews() {
		mHotQuestion = (TextView)findViewById(R.id.hotQuestion_view);
		mFriendQuestion = (TextView)findViewById(R.id.friendQuestion_view);
		mNewQuestion = (TextView)findViewById(R.id.newQuestion_view);
		
		mContainerLayout = (LinearLayout)findViewById(R.id.container);
		
		mRefreshBtn = (LinearLayout)findViewById(R.id.main_hot_refreshBtn);
		mDeleteBtnLayout = (LinearLayout)findViewById(R.id.main_hot_deleteLayout);
		mDeleteBtn = (ImageView)findViewById(R.id.result_deleteview);
		mFriendQuestionNotificationCount = (TextView)findViewById(R.id.friend_questionCount);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.main_hot_refreshBtn:
				refresh();
			break;
			case R.id.newQuestion_view:
				MobclickAgent.onEvent(this, "Hot", "newest");
				mRefreshType = NEWQUESTIONTYPE;
			    fillFriendData(mRefreshType);
			break;
			case R.id.hotQuestion_view:
				MobclickAgent.onEvent(this, "Hot", "hotest");
				mRefreshType = HOTQUESTIONTYPE;
			    fillFriendData(mRefreshType);
			break;
			case R.id.friendQuestion_view:
				MobclickAgent.onEvent(this, "Hot", "friend");
				// The friends list is shown, and the refresh type set to friends, only when
				// redirectToLoginPage returns false.
				if(!Utils.redirectToLoginPage(this)) {
					mRefreshType = FRIENDQUESTIONTYPE;
					fillFriendData(mRefreshType);
				}
			break;
			case R.id.main_hot_deleteLayout:
				// Delete mode turns on only when the friends list has questions; the badge is then
				// redrawn from that list's own count.
				if(mFriendsQuestionsView.mQuestionCount > 0) {
					switchDeleteModel();
					showFriendsQuestionTotal(mFriendsQuestionsView.mQuestionCount);
				}
			break;
		}
	}
	
	/**
	 * Flips the delete visuals first. On the friends tab it also tells the adapter to toggle,
	 * passing a callback that calls chanageDeleteView again so the adapter can flip the visuals
	 * back. On the other tabs only the visuals change.
	 */
	public void switchDeleteModel() {
		chanageDeleteView();
		if(mRefreshType == FRIENDQUESTIONTYPE && mFriendsQuestionsView != null) {
			mFriendsQuestionsView.mQuestionsAdapter.toggleDeleteMode(new QuestionListView.ShareByThirdPartyCallback() {
			
				@Override
				public void callback() {
					chanageDeleteView();
				}
			});
		}
	}
	
	/**
	 * Each call inverts the state: pressed icon and disabled tabs, or normal icon and enabled
	 * tabs. Two calls return to the start, so callers must keep them paired.
	 */
	private void chanageDeleteView() {
		if(!isShowDeleteView) {
			mDeleteBtn.setBackgroundResource(R.drawable.icon_delete_press_2x);
	 		mDeleteBtnLayout.setBackgroundResource(R.drawable.bg_9_2x);
	 		mHotQuestion.setEnabled(false);
	 		mFriendQuestion.setEnabled(false);
	 		mNewQuestion.setEnabled(false);
	 		isShowDeleteView = true;
		}
		else {
			mDeleteBtn.setBackgroundResource(R.drawable.icon_delete_2x);
	 		mDeleteBtnLayout.setBackgroundResource(R.drawable.bg_mat_m12_s4_selector);
	 		mHotQuestion.setEnabled(true);
	 		mFriendQuestion.setEnabled(true);
	 		mNewQuestion.setEnabled(true);
	 		isShowDeleteView = false;
		}
	}

	// request types: 33 friends' questions, 48 hot questions, 49 newest questions
	private void refresh() {
		// A friends refresh also requests the badge count again.
		if(mRefreshType == FRIENDQUESTIONTYPE) {
			getFriendQustionTotal();
			// A first refresh builds the view. Later ones reset the request type and ask the
			// adapter to reload. Neither adds the view to the container; fillFriendData does that.
			if(mFriendsQuestionsView == null) {
				mFriendsQuestionsView = new QuestionListView(this, DataRequestor.REQUEST_GET_QUESTION_FRIEND, 0, 0);
			}
			else {
				mFriendsQuestionsView.mRequestGetType = DataRequestor.REQUEST_GET_QUESTION_FRIEND;
				mFriendsQuestionsView.mQuestionsAdapter.refresh();
			}
		}
		else if(mRefreshType == HOTQUESTIONTYPE) {
			if(mHotQuestionsView == null) {
				mHotQuestionsView = new QuestionListView(this, DataRequestor.REQUEST_GET_QUESTION_HOT, 0, 0);
			}
			else {
				mHotQuestionsView.mRequestGetType = DataRequestor.REQUEST_GET_QUESTION_HOT;
				mHotQuestionsView.mQuestionsAdapter.refresh();
			}
		}
		else if(mRefreshType == NEWQUESTIONTYPE) {
			if(mNewQuestionsView == null) {
				mNewQuestionsView = new QuestionListView(this, DataRequestor.REQUEST_GET_QUESTION_NEW, 0, 0);
			}
			else {
				// Only the newest list also resets mCid to 0 before it reloads.
				mNewQuestionsView.mCid = 0;
				mNewQuestionsView.mRequestGetType = DataRequestor.REQUEST_GET_QUESTION_NEW;
				mNewQuestionsView.mQuestionsAdapter.refresh();
			}
		}

	}
	
	/**
	 * Handles all three tabs despite its name. The delete button is visible only on the friends
	 * tab.
	 */
	private void fillFriendData(int flag) {
		switch(flag) {
			case NEWQUESTIONTYPE:
				MobclickAgent.onEvent(this, "Hot", "new");
				mDeleteBtnLayout.setVisibility(View.GONE);
				if(mNewQuestionsView == null) {
					mNewQuestionsView = new QuestionListView(this, DataRequestor.REQUEST_GET_QUESTION_NEW, 0, 0);
				}
				// Clearing the container first keeps one list on screen, and it stops a view that
				// is already attached from being added again, which Android rejects.
				mContainerLayout.removeAllViews();
				mContainerLayout.addView(mNewQuestionsView);
				toggleTabView(R.id.newQuestion_view);
			break;
			case HOTQUESTIONTYPE:
				MobclickAgent.onEvent(this, "Hot", "hot");
				mDeleteBtnLayout.setVisibility(View.GONE);
				if(mHotQuestionsView == null) {
					mHotQuestionsView = new QuestionListView(this, DataRequestor.REQUEST_GET_QUESTION_HOT, 0, 0);	
				}
				mContainerLayout.removeAllViews();
				mContainerLayout.addView(mHotQuestionsView);
				toggleTabView(R.id.hotQuestion_view);
			break;
			case FRIENDQUESTIONTYPE:
				MobclickAgent.onEvent(this, "Hot", "friend");
				mDeleteBtnLayout.setVisibility(View.VISIBLE);
				if(mFriendsQuestionsView == null) {
					mFriendsQuestionsView = new QuestionListView(this, DataRequestor.REQUEST_GET_QUESTION_FRIEND, 0, 0);	
				}
				mContainerLayout.removeAllViews();
				mContainerLayout.addView(mFriendsQuestionsView);
				toggleTabView(R.id.friendQuestion_view);
			break;
		}
	}
	
	private void showFriendQuestionCount() {
		// A null user id skips the request, so the badge keeps whatever the layout gives it.
		if(Utils.getUserUID(this) != null) {
			getFriendQustionTotal();
		}
	}

	private void getFriendQustionTotal() {
		// Runs asynchronously. A null response or an error leaves the badge unchanged.
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_FRIEND_COUNT, null, new AsyncDataCallback() {
			
			@Override
			public void execute(Object response) {
				if(response != null) {
					QuestionsResponseData questionsResponseData = (QuestionsResponseData)response;
					showFriendsQuestionTotal(questionsResponseData.total);
				}
			}
			
			@Override
			public void error(String errorMsg) {
				
			}
		});
	}
	
	private void showFriendsQuestionTotal(int totalCount) {
		// For example, 5 shows "5", and 0 or a negative total hides the badge.
		if(totalCount > 0) {
			mFriendQuestionNotificationCount.setVisibility(View.VISIBLE);
			// counts above 99 are shown as "N"
			if(totalCount > 99) {
				mFriendQuestionNotificationCount.setText("N");
			}
			else {
				mFriendQuestionNotificationCount.setText(String.valueOf(totalCount));
			}
		}
		else {
			mFriendQuestionNotificationCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Highlights one tab and clears the other two; any id other than hot or newest falls through
	 * to the friends branch.
	 */
	private void toggleTabView(int resId) {
		if(resId == R.id.hotQuestion_view) {
			mHotQuestion.setBackgroundResource(R.drawable.bg_tab_on_c_2x);
			mHotQuestion.setTextColor(getResources().getColor(R.color.name_color));
			mFriendQuestion.setBackgroundDrawable(null);
			mFriendQuestion.setTextColor(getResources().getColor(R.color.color_white));
			mNewQuestion.setBackgroundDrawable(null);
			mNewQuestion.setTextColor(getResources().getColor(R.color.color_white));
		}
		else if(resId == R.id.newQuestion_view) {
			mHotQuestion.setBackgroundDrawable(null);
			mHotQuestion.setTextColor(getResources().getColor(R.color.color_white));
			mFriendQuestion.setBackgroundDrawable(null);
			mFriendQuestion.setTextColor(getResources().getColor(R.color.color_white));
			mNewQuestion.setBackgroundResource(R.drawable.bg_tab_on_l_2x);
			mNewQuestion.setTextColor(getResources().getColor(R.color.name_color));
		}
		else {
			mHotQuestion.setBackgroundDrawable(null);
			mHotQuestion.setTextColor(getResources().getColor(R.color.color_white));
			mFriendQuestion.setBackgroundResource(R.drawable.bg_tab_on_r_2x);
			mFriendQuestion.setTextColor(getResources().getColor(R.color.name_color));
			mNewQuestion.setBackgroundDrawable(null);
			mNewQuestion.setTextColor(getResources().getColor(R.color.color_white));
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Back in delete mode only leaves delete mode and consumes the key; otherwise the key
	        // is passed to the parent activity.
	        if(isShowDeleteView) {
	        	switchDeleteModel();
	        	return true;
	        }
	        else {
	        	return getParent().onKeyDown(keyCode, event);
	        }
	    }

	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// results of third-party share requests
		if(requestCode == Constant.OAUTH_BIND || requestCode == Constant.OAUTHLOGIN_BACK) {
			// The result goes to the list that is showing now; the last branch covers the newest
			// type.
			if(mRefreshType == FRIENDQUESTIONTYPE) {
				mFriendsQuestionsView.oauthCallback(requestCode, data, mFriendsQuestionsView.mCallback);
			}
			else if(mRefreshType == HOTQUESTIONTYPE){
				mHotQuestionsView.oauthCallback(requestCode, data, mHotQuestionsView.mCallback);
			}
			else {
				mNewQuestionsView.oauthCallback(requestCode, data, mNewQuestionsView.mCallback);
			}
		}
	}

	public void goActivity(QuestionInfoData cellData, String questionCost, boolean isCommended) {
		// Opens the comments screen only when redirectToLoginPage returns false, the same gate as
		// the friends tab.
		if(!Utils.redirectToLoginPage(this)) {
			Intent intent = new Intent(MainHotActivity.this, QuestionCommentsActivity.class);
			if(cellData.cid == 1) {
				intent.putExtra("FASHION_CLASSROOM", true);
			}
			intent.putExtra("QUESTION_ID", cellData.qid);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A HOT_TYPE of 1 asks for the newest tab on return, 2 for the hot tab. It is reset to 0 so
		// this happens only once per request.
		if(MainActivity.HOT_TYPE != MainActivity.TYPE_MAIN) {
			mRefreshType = MainActivity.HOT_TYPE;
			fillFriendData(mRefreshType);
			MainActivity.HOT_TYPE = MainActivity.TYPE_MAIN;
		}
		// Returning to the screen always leaves delete mode.
		if(isShowDeleteView) {
			switchDeleteModel();
		}
	}
	
	/**
	 * fillFriendData runs first, so the friends view exists and is shown. refresh then takes its
	 * reload branch and requests the badge count.
	 */
	public void openMyFriendQuestionPanel() {
		mRefreshType = FRIENDQUESTIONTYPE;
		fillFriendData(mRefreshType);
		refresh();
	}
}
