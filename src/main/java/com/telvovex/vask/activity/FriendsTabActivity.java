/*
 * Hosts two child activities as tabs, a friends list and a friend-request list, and ties its own
 * header views to whichever child is current: two tab labels, a delete toggle, a refresh button
 * and a request-count badge. One shared click listener forwards refresh and delete-mode toggling
 * to the current child, which it finds by class, and restyles the labels when switching tabs.
 * While the activity is started, a notification receiver reacts to friend-request notifications by
 * reloading requests through LoginUserInfo, then updating the badge and refreshing the request
 * list if it is showing.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.entity.LoginUserInfo;

public class FriendsTabActivity extends TabActivity {

	/**
	 * These indexes follow the order of the addTab calls in initTabHost: the friends list is added
	 * first, so it sits at 0.
	 */
	private final int ALL_FRIENDS_TAB_INDEX = 0;

	private final int WATTING_CONFIRM_TAB_INDEX = 1;

	public View mRefreshLayout;

	public View mDeleteView;

	private TextView mAllFriendsTab;

	private TextView mWattingConfirmationTab;

	private View mDeleteViewLayout;

	public TextView mNewRequestCountView;

	private TabHost mTabHost;

	/**
	 * Taken from the "CommitFriends" intent extra; when true, the request tab is selected as soon
	 * as the activity is created.
	 */
	private boolean commitFriendsBoolean = false;

	private NotificationReceiver notificationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.friends_tab_view);
		// Must run before switchTab and updateFriendRequestsCount, because both use the tab host
		// and the views looked up here.
		initComponents();
		commitFriendsBoolean = this.getIntent().getBooleanExtra("CommitFriends", false);
		if (commitFriendsBoolean) {
			// The friends list is the current child at this point, so switchTab only returns early
			// if that child is already in delete mode.
			switchTab(false);
		}
		updateFriendRequestsCount();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration is paired with removal in onStop, so friend-request notifications are
		// handled only while the activity is started.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
	}

	private void initTabHost() {
		mTabHost = getTabHost();
		// Setting up with the local activity manager is what lets the Intents below serve as tab
		// content.
		mTabHost.setup(this.getLocalActivityManager());
		// The TabHost indicators carry no label; tab switching is driven by the TextViews found in
		// findViews.
		TabHost.TabSpec mTabSpecAll = mTabHost.newTabSpec("friends").setIndicator("", null).setContent(new Intent(this, FriendsActivity.class));
		mTabHost.addTab(mTabSpecAll);
		TabHost.TabSpec mTabSpecWaittingConfirmation = mTabHost.newTabSpec("fans").setIndicator("", null).setContent(new Intent(this, FriendsRequestActivity.class));
		mTabHost.addTab(mTabSpecWaittingConfirmation);
		mTabHost.setCurrentTab(ALL_FRIENDS_TAB_INDEX);
	}

	private void initComponents() {
		findViews();
		setListener();
		initTabHost();
		// The receiver is only created here; onStart registers it.
		notificationReceiver = new FriendsTabNotificationReceiver(this);
	}

	private void findViews() {
		this.mAllFriendsTab = (TextView) findViewById(R.id.allfriends_tab);
		this.mWattingConfirmationTab = (TextView) findViewById(R.id.wattingConfirim_tab);
		this.mDeleteView = findViewById(R.id.delete_friendsView);
		this.mDeleteViewLayout = findViewById(R.id.delete_friendsLayout);
		this.mNewRequestCountView = (TextView) findViewById(R.id.friendsRequest_newRequestCount);
		mRefreshLayout = findViewById(R.id.friendTab_refresh);
	}

	private void setListener() {
		this.mAllFriendsTab.setOnClickListener(_viewClickListener);
		this.mWattingConfirmationTab.setOnClickListener(_viewClickListener);
		this.mDeleteViewLayout.setOnClickListener(_viewClickListener);
		this.mRefreshLayout.setOnClickListener(_viewClickListener);
	}

	public void switchTab(boolean isAllFriends) {

		// If the current child is in delete mode, the tab does not switch. Any child that is not
		// exactly FriendsActivity is cast to FriendsRequestActivity, so only these two tab
		// contents are supported.
		if (this.getCurrentActivity().getClass() == FriendsActivity.class) {
			FriendsActivity allFriendsActivity = (FriendsActivity) this.getCurrentActivity();
			if (allFriendsActivity.isDeleteMode)
				return;
		} else {
			FriendsRequestActivity wattingConfirmationFriendsActivity = (FriendsRequestActivity) this.getCurrentActivity();
			if (wattingConfirmationFriendsActivity.isDeleteMode)
				return;
		}
		// The selected label gets the name colour and its side's background; the other label turns
		// white with no background.
		if (isAllFriends) {
			mAllFriendsTab.setTextColor(this.getResources().getColor(R.color.name_color));
			mWattingConfirmationTab.setTextColor(this.getResources().getColor(R.color.color_white));
			mAllFriendsTab.setBackgroundResource(R.drawable.bg_tab_on_l_2x);
			mWattingConfirmationTab.setBackgroundDrawable(null);
			mTabHost.setCurrentTab(ALL_FRIENDS_TAB_INDEX);
		} else {
			mAllFriendsTab.setTextColor(this.getResources().getColor(R.color.color_white));
			mWattingConfirmationTab.setTextColor(this.getResources().getColor(R.color.name_color));
			mAllFriendsTab.setBackgroundDrawable(null);
			mWattingConfirmationTab.setBackgroundResource(R.drawable.bg_tab_on_r_2x);
			mTabHost.setCurrentTab(WATTING_CONFIRM_TAB_INDEX);
		}
	}

	public void updateFriendRequestsCount() {
		int requestCount = LoginUserInfo.getInstance().getFriendRequestsCount();
		// A count of zero or less hides the badge with GONE, so it takes no layout space; 3 shows
		// "3".
		if (requestCount > 0) {
			mNewRequestCountView.setVisibility(View.VISIBLE);
			mNewRequestCountView.setText(String.valueOf(requestCount));
		} else {
			mNewRequestCountView.setVisibility(View.GONE);
		}
	}

	public void switchMode() {
		// Delete-mode toggling is passed to the current child; this class only changes the icon
		// look, through switchDeleteModel.
		if (this.getCurrentActivity().getClass() == FriendsActivity.class) {
			FriendsActivity allFriendsActivity = (FriendsActivity) this.getCurrentActivity();
			allFriendsActivity.switchMode();
		} else {
			FriendsRequestActivity confirmationFriendsActivity = (FriendsRequestActivity) this.getCurrentActivity();
			confirmationFriendsActivity.switchMode();
		}
	}

	private void refresh() {
		Activity activity = this.getCurrentActivity();
		// Uses instanceof where switchTab and switchMode compare exact classes; any other child
		// still falls to the FriendsRequestActivity cast.
		if (activity instanceof FriendsActivity) {
			FriendsActivity allFriendsActivity = (FriendsActivity) activity;
			allFriendsActivity.refresh();
		} else {
			FriendsRequestActivity confirmationFriendsActivity = (FriendsRequestActivity) activity;
			confirmationFriendsActivity.refresh();
		}
	}

	/**
	 * One listener serves all four views and dispatches on view id; unmatched ids do nothing.
	 */
	private View.OnClickListener _viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.friendTab_refresh:
				refresh();
				break;
			case R.id.allfriends_tab:
				switchTab(true);
				break;
			case R.id.wattingConfirim_tab:
				switchTab(false);
				break;
			case R.id.delete_friendsLayout:
				switchMode();
				break;
			}
		}
	};

	/**
	 * Changes only the appearance of the delete icon and its layout: pressed look when true,
	 * normal selector when false. It does not change any child's mode.
	 */
	public void switchDeleteModel(boolean isDeleteModel) {
		if (isDeleteModel) {
			mDeleteView.setBackgroundResource(R.drawable.icon_delete_press_2x);
			mDeleteViewLayout.setBackgroundResource(R.drawable.bg_9_2x);
		} else {
			mDeleteView.setBackgroundResource(R.drawable.icon_delete_2x);
			mDeleteViewLayout.setBackgroundResource(R.drawable.bg_mat_m12_s4_selector);
		}
	}

	private void friendRequestUpdate() {
		// The Handler ignores the message content. Any message recalculates the badge from
		// LoginUserInfo's stored count and refreshes the request list if it is the current tab.
		LoginUserInfo.getInstance().getFriendRequests(this, new Handler() {
			public void handleMessage(Message msg) {
				updateFriendRequestsCount();
				if (getCurrentActivity() instanceof FriendsRequestActivity) {
					FriendsRequestActivity requestActivity = (FriendsRequestActivity) getCurrentActivity();
					requestActivity.refresh();
				}
			}
		}, true);
	}

	/**
	 * Overrides only friendRequest; every other notification is left to
	 * CommonNotificationReceiver.
	 */
	private class FriendsTabNotificationReceiver extends NotificationServiceHelper.CommonNotificationReceiver {
		public FriendsTabNotificationReceiver(Context context) {
			super(context);
		}

		@Override
		public void friendRequest(NotificationInfoData notificationInfoData) {
			friendRequestUpdate();
		}
	}
}
