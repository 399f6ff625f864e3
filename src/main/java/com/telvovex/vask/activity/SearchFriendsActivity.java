/*
 * Lets the user search other users by text and lists the matches. Tapping a row or name opens that
 * user's profile screen, and tapping the right-hand area opens their question list. searchUsers
 * URL-encodes the query, shows a progress dialog and sends the request through DataRequestor; the
 * callback fills UsersAdapter, which binds each result through a ViewHolder. isSearching stays set
 * while a request is pending and stops the Enter key from starting another one. Each holder
 * created is kept so onDestroy can reset its photo view, and a notification receiver is registered
 * only between onStart and onStop.
 */
package com.telvovex.vask.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.response.UsersResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.WebImageViewEnhanceView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchFriendsActivity extends ListActivity {

	private EditText mSearchEditText;
	private View mSearchButton;
	private UsersAdapter mUsersAdapter;
	/**
	 * Every holder ever created, kept so onDestroy can reset each photo view; the list only grows.
	 */
	private List<ViewHolder> viewHolders;
	private NotificationReceiver notificationReceiver;
	/**
	 * True from sending a request until its callback runs; only the Enter key checks it, the
	 * search button does not.
	 */
	private boolean isSearching;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friends_view);
		initCompoents();
	}
	
	@Override
	protected void onDestroy() {
		// viewHolders is created during onCreate, so it is non-null by the time this runs.
		for (ViewHolder viewHolder : viewHolders) {
			if (viewHolder.userPhoto != null) {
				viewHolder.userPhoto.resetImageView();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the removal in onStop, so the receiver gets notifications only while the
		// activity is visible.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
	}	

	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
	}

	private void initCompoents(){
		findViews();
		setListener();
		viewHolders = new ArrayList<SearchFriendsActivity.ViewHolder>();
		mUsersAdapter = new UsersAdapter();
		// Created in onCreate so it exists before onStart registers it.
		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);
		setListAdapter(mUsersAdapter);
	}
	
	private void findViews(){
		this.mSearchEditText = (EditText)findViewById(R.id.search_user_inputEdit);
		this.mSearchButton = findViewById(R.id.search_friendsbutton);
	}
	
	private void setListener(){
		mSearchEditText.setOnKeyListener(_viewOnkeyListener);
		mSearchButton.setOnClickListener(_viewClickListener);
	}
	
	private void searchUsers(){
		// An empty box shows a hint toast and sends nothing.
		if (TextUtils.isEmpty(mSearchEditText.getEditableText().toString())) {
			Utils.showToastInfo(this,R.string.search_frends_hint );
		}else{
			final Dialog dialog = Utils.ShowDialog(this,getString(R.string.searching));  
			isSearching = true;
			String params = null;
			try {
				// For example, the text "ann lee" becomes "q=ann+lee". If encoding fails, params
				// stays null and the request is still sent.
				params = "q=" + URLEncoder.encode(mSearchEditText.getEditableText().toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MobclickAgent.onEvent(this, "SearchFriend");
			// The result arrives on the callback, and both of its paths clear isSearching and
			// close the dialog.
			DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_USER_SEARCH, params, new AsyncDataCallback() {

				@Override
				public void execute(Object data) {
					// A null result is treated as no users found.
					if (data != null) {
						mUsersAdapter.setData((UsersResponseData)data);
					}else {
						Utils.showToastInfo(SearchFriendsActivity.this, getString(R.string.search_notPerson));
					}
					isSearching = false;
					dialog.cancel();
				}

				@Override
				public void error(String errorInfo) {
					dialog.cancel();
					Utils.showToastInfo(SearchFriendsActivity.this, errorInfo);
					isSearching = false;
				}
			});
		}
	}
	
	/**
	 * Shows search results only; refresh and load-more do nothing, so the list changes only
	 * through setData.
	 */
	private class UsersAdapter extends RefreshLoadMoreListAdapter<UserInfoData>{
	
		@Override
		public void refresh() {
			
		}
	
		@Override
		public void loadMore() {
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses the holder stored in a recycled row's tag. Otherwise it inflates a new row,
			// wires the row's click targets once and records the holder.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder)convertView.getTag();
			}else {
				convertView = LayoutInflater.from(SearchFriendsActivity.this).inflate(R.layout.friend_item_view, null);
				viewHolder = new ViewHolder();;
				convertView.setTag(viewHolder);
				viewHolder.userName = (TextView)convertView.findViewById(R.id.friend_item_userName);
				viewHolder.userGender = (TextView)convertView.findViewById(R.id.friend_item_userGender);
				viewHolder.userPhoto = (WebImageViewEnhanceView)convertView.findViewById(R.id.friend_item_userPhoto);
				viewHolder.parentView = convertView.findViewById(R.id.friend_item_parentView);
				viewHolder.rightLayout = convertView.findViewById(R.id.friend_item_rightLayout);
				// Made visible here, but each bind below sets it again depending on whether the
				// row is the current user.
				viewHolder.rightLayout.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.friend_item_rightIcon).setVisibility(View.VISIBLE);
				viewHolder.parentView.setOnClickListener(_viewClickListener);
				viewHolder.userName.setOnClickListener(_viewClickListener);
				viewHolder.rightLayout.setOnClickListener(_viewClickListener);
				viewHolder.userName.getPaint().setFakeBoldText(true);
				// Recorded so onDestroy can reset this row's photo view.
				viewHolders.add(viewHolder);
			}
			UserInfoData userInfoData = (UserInfoData)getItem(position);
			// The user is set as the tag on each click target at every bind, because recycled rows
			// show different users and the click listener reads the user from the tag.
			viewHolder.rightLayout.setTag(userInfoData);
			
			// The user's own entry hides the right-hand area and disables row and name clicks, so
			// the user cannot open their own screens from the results.
			boolean isMe = userInfoData.isMe(SearchFriendsActivity.this);
			viewHolder.rightLayout.setVisibility(isMe ? View.GONE : View.VISIBLE);
			viewHolder.rightLayout.setEnabled(!isMe);
			viewHolder.userName.setEnabled(!isMe);
			viewHolder.parentView.setEnabled(!isMe);
			viewHolder.userName.setText(userInfoData.name);
			// Any gender value other than the FEMALE ordinal is shown as male.
			viewHolder.userGender.setText(userInfoData.gender == Gender.FEMALE.ordinal() ? getString(R.string.gender_woman) : getString(R.string.gender_man));
			viewHolder.parentView.setTag(userInfoData);
			viewHolder.userName.setTag(userInfoData);
			// Without images, the portrait loader is called with a null URL.
			if (userInfoData.images != null) {
				viewHolder.userPhoto.loadPortraitImage(userInfoData.gender, userInfoData.images.middle);
			}else {
				viewHolder.userPhoto.loadPortraitImage(userInfoData.gender, null);
			}
			return convertView;
		}
		
		public void setData(UsersResponseData uesrResponseData){
			// A response without a user list leaves the current results unchanged.
			if (uesrResponseData.users != null) {
				setData(uesrResponseData.users);
			}
		}
	}
	
	private class ViewHolder{
		
		public View rightLayout;
		public TextView userName;
		public TextView userGender;
		public WebImageViewEnhanceView userPhoto;
		public View parentView;
		
	}
	
	private View.OnKeyListener _viewOnkeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			
			// The key action is not checked, so both key-down and key-up arrive here. Once the
			// first event has started a request, isSearching stops the second from sending
			// another. Other keys return false so normal editing goes on.
			if (keyCode == KeyEvent.KEYCODE_ENTER && !isSearching) {
				handled = true;
				searchUsers();
			}
			return handled;
		}
	};
	
	private View.OnClickListener _viewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_friendsbutton:
				searchUsers();
				break;
			case R.id.friend_item_rightLayout:
				// The right-hand area opens the user's question list, but only when a UserInfoData
				// tag is present.
				if (v.getTag() != null && (v.getTag() instanceof UserInfoData)) {
					Intent intent = new Intent(SearchFriendsActivity.this, UserQuestionListActivity.class);
					UserInfoData userInfoData = (UserInfoData)v.getTag();
					intent.putExtra("DATA", userInfoData);
					startActivity(intent);
				}
				break;
			case R.id.friend_item_parentView:
			{
				// A row tap opens the profile screen with the bound user under the "DATA" extra.
				Intent intent = new Intent(SearchFriendsActivity.this, MainMeActivity.class);
				intent.putExtra("DATA", (UserInfoData)v.getTag());
				startActivity(intent);
			}
				break;
			case R.id.friend_item_userName:
				// Opens the same screen as a row tap, but only when a user is bound.
				UserInfoData userInfoData = (UserInfoData)v.getTag();
				if (userInfoData != null) {
					Intent intent = new Intent(SearchFriendsActivity.this, MainMeActivity.class);
					intent.putExtra("DATA", userInfoData);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
}
