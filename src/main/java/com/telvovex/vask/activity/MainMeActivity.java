/*
 * Shows a user profile screen, either the logged-in user's own or another user's, and lets the
 * viewer act on it. If the intent carries no "DATA" extra, the screen loads the logged-in user's
 * data; otherwise it loads the passed user and that user's friend relation. Every successful load
 * ends in initViewByData, which fills the views and switches between own-profile and other-profile
 * styling using the shared isMyInfo flag. Changing the portrait runs through onActivityResult
 * (gallery or camera), then the crop activity, then the image preview, and then onSubmit, which
 * uploads the picture through updateUserIcon. The friendRelationResponseData field drives the
 * add/delete-friend button and the ask-friend menu.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.CommonImageCallback;
import com.telvovex.common.ImagePickerHelper;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.ImageZoomHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;
import com.telvovex.data.AdvisorCategoryInfoData;
import com.telvovex.data.QuestionLockData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.VerifiedCategoryInfoData;
import com.telvovex.data.common.FriendRelationStatus;
import com.telvovex.data.common.Gender;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.FriendRelationResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.HttpConnection;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.QuestionListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener for every clickable view, so all taps go through the one switch
 * in onClick. It is also the CommonImageCallback passed to ImagePickerHelper, so a preview's
 * confirm or dismiss comes back as onSubmit or onCancel.
 */
public class MainMeActivity extends ListActivity implements CommonImageCallback,
		OnClickListener {
	private TextView mAddress;
	private WebImageViewEnhanceView mPhoto;
	private TextView mName;
	private TextView mGender;
	private TextView mAnswerCount;
	private TextView mStarAnswerCount;
	private TextView mIntroBio;
	/**
	 * Used as the request code when the settings screen is opened, and also compared against
	 * resultCode in onActivityResult, so settings must finish with this same value for the profile
	 * to be reloaded.
	 */
	public static final int UPDATE_PROFILE_RESULTCODE = 333;
	/**
	 * The portrait that has been accepted and is shown in mPhoto. It is replaced only in onSubmit,
	 * which first recycles the previous bitmap through BitmapFactoryHelper.
	 */
	private Bitmap portraitBitmap;
	/**
	 * The cropped candidate portrait, held between the crop result and the preview's submit or
	 * cancel. Whichever path ends its life either moves it into portraitBitmap or recycles it.
	 */
	private Bitmap tempPortraitBitmap;
	private ImagePickerHelper imagePickerHelper;
	private Intent intent = null;
	/**
	 * Filled asynchronously by the handler in onCreate, so it can still be null when a click
	 * arrives; addFriend checks it for null before building its analytics label.
	 */
	private UserInfoData mLoginUserInfo = null;
	private View mMagnifierIcon;
	private View mSettingView;
	private TextView mTopTitle;
	private AdvisorCategoriesAdapter mAdVisorCategoriesAdapter;
	private Button mAddFriendViewButton;
	/**
	 * The profile currently on screen. It starts as the intent extra and is replaced whenever a
	 * server or cache response arrives.
	 */
	private UserInfoData mUserInfoData;
	/**
	 * Stays null until requestFriendRelation succeeds. While it is null, the add-friend and
	 * ask-friend taps do nothing.
	 */
	private FriendRelationResponseData friendRelationResponseData;
	private View mMeTopMeuLayout;
	private View mOtherPersonTopMenu;
	private View mMeMainBoardView;
	/**
	 * True while the displayed profile is the logged-in user's. initViewByData, the categories
	 * adapter and previewOrSelectImage all read it to decide styling and behaviour.
	 */
	private boolean isMyInfo;
	private ScrollView mScrollView;
	private View mOtherPersonTopMenuLayout;
	private View mFindFriendsLayout;
	private View mMyFriendLayout;
	private TextView mFriendNotificationRequestCount;
	private View mFriendNotificationRequestLayout;
	private View mStarAnswerLayout;
	private View mMyTreasureBoxLayout;
	/**
	 * Request code used when the friends tab is opened from the "my friends" row.
	 */
	public static int FRIENDS_TAB_BACK = 222;
	/**
	 * Public static flag. When it is true at the next onActivityResult, the hosting MainActivity
	 * is switched to its hot tab and the flag is reset to false.
	 */
	public static boolean isSwitchTabToVoteActivity = false;
	/**
	 * Public static flag. It is consulted only when settings return UPDATE_PROFILE_RESULTCODE: if
	 * it is set, the own profile is reloaded and the flag is cleared.
	 */
	public static boolean userInfoChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_me);
		MobclickAgent.onError(this);
		// The activity is passed as both the context and the callback, which routes preview
		// results to onSubmit and onCancel below.
		imagePickerHelper = new ImagePickerHelper(this, this);
		imagePickerHelper.disabledSearchFunction();
		// 获取登录用户的信息
		LoginUserInfo.getInstance().getCurrentUserData(this, new Handler() {
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					mLoginUserInfo = (UserInfoData) msg.obj;
				}
			}
		});

		// Must run before getUserInfoFromIntentData, because that method changes the visibility of
		// views that findViews assigns.
		initComponents();

		// isInit is true here so that the first load shows a loading dialog; later reloads pass
		// false and stay silent.
		getUserInfoFromIntentData(true);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Returns the page to the top on every resume. The embedded list is made unfocusable so
		// that it cannot pull the scroll position down to itself.
		mScrollView.fullScroll(ScrollView.FOCUS_UP);
		getListView().setFocusable(false);
		// Refreshes the friend-request badge from the cached count, because requests may have been
		// handled on another screen.
		updateFriendsRequestCount(LoginUserInfo.getInstance()
				.getFriendRequestsCount());
		super.onResume();
	}

	/**
	 * 设置好友请求数目
	 * 
	 * @param requestCount
	 */
	public void updateFriendsRequestCount(int requestCount) {
		if (requestCount > 0) {
			mFriendNotificationRequestLayout.setVisibility(View.VISIBLE);
			mFriendNotificationRequestCount
					.setText(String.valueOf(requestCount));
		} else {
			mFriendNotificationRequestCount.setText("");
			mFriendNotificationRequestLayout.setVisibility(View.GONE);
		}
		// When the activity is hosted inside MainActivity, the parent's tab badge is updated as
		// well. Note that the parent gets the count read from LoginUserInfo, not the requestCount
		// argument.
		if (getParent() != null && getParent() instanceof MainActivity) {
			MainActivity parentActivity = (MainActivity) getParent();
			parentActivity.updateMeNotificationCount(LoginUserInfo
					.getInstance().getFriendRequestsCount());
		}
	}

	public void finish() {
		// Drops the relation state so that a finished instance keeps no friend status.
		friendRelationResponseData = null;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the portrait view's image before the activity is torn down.
		mPhoto.resetImageView();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a tab host the back key is handed to the parent activity, so the parent decides
		// what back does; standalone, the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取用户数据
	 * 
	 * @param isInit
	 */
	private void getUserInfoFromIntentData(boolean isInit) {
		mUserInfoData = (UserInfoData) getIntent().getSerializableExtra("DATA");
		if (mUserInfoData == null) {
			isMyInfo = true;
			requestLoginUserInfo(isInit, true);
		} else {
			mMyTreasureBoxLayout.setVisibility(View.GONE);
			mTopTitle.setText(R.string.user_info);
			mMeTopMeuLayout.setVisibility(View.GONE);
			mSettingView.setVisibility(View.GONE);
			mAddFriendViewButton.setVisibility(View.VISIBLE);
			mOtherPersonTopMenuLayout.setVisibility(View.VISIBLE);
			// 如果查看的是自己的
			if (Utils.getUserUID(this).equals(String.valueOf(mUserInfoData.uid))) {
				// Viewing oneself through a passed extra: the cached own data is shown and treated
				// as own info, but the portrait magnifier, the photo tap and the add-friend button
				// are turned off.
				LoginUserInfo.getInstance().getCurrentUserData(this,
						new Handler() {
							public void handleMessage(Message msg) {
								if (msg != null && msg.obj != null) {
									mUserInfoData = (UserInfoData) msg.obj;
									initViewByData(mUserInfoData);
									mMagnifierIcon.setVisibility(View.GONE);
									mPhoto.setEnabled(false);
									mAddFriendViewButton
											.setVisibility(View.GONE);
									isMyInfo = true;
								}
								if (loadUserInfoDialog != null
										&& loadUserInfoDialog.isShowing()) {
									loadUserInfoDialog.cancel();
								}
							};
						}, false);
			} else {
				// Only the first load shows the loading dialog; reloads pass null so that no
				// dialog appears.
				if (isInit) {
					requestOtherUserInfo(
							mUserInfoData.uid,
							Utils.ShowDialog(
									this,
									getString(R.string.mainMeActivity_userInofLoading)));
				} else {
					requestOtherUserInfo(mUserInfoData.uid, null);
				}
				// The friend relation is fetched in parallel with the profile and without its own
				// dialog. The friend button keeps its initial state until this request returns.
				requestFriendRelation(null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handled before any result-code check, so the tab switch happens whatever result the
		// returning screen gave.
		if (isSwitchTabToVoteActivity) {
			updateFriendsRequestCount(LoginUserInfo.getInstance()
					.getFriendRequestsCount());
			MainActivity mainActivity = (MainActivity) getParent();
			// 切换到最热tab页面
			if (mainActivity != null) {
				mainActivity.switchMainTab(mainActivity.mHotTab);
			}
			isSwitchTabToVoteActivity = false;
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PictureAcquire.SELECT_PICTURE) {
				if (data != null) {
					// A gallery result may carry the image reference either in its data string or
					// in its action, so the data string is tried first and the action is the
					// fallback.
					String tmpImageName = null;
					if (data.getDataString() != null) {
						tmpImageName = data.getDataString();
					} else if (data.getAction() != null) {
						tmpImageName = data.getAction();
					}
					if (tmpImageName != null) {
						// Each successfully decoded picture, whether from the gallery or the
						// camera, is sent on to the crop screen rather than used directly.
						Bitmap bitmap = PictureAcquire.loadLocalBitmap(this,
								true, tmpImageName);
						if (bitmap != null && !bitmap.isRecycled()) {
							startCropActivity(bitmap);
						}
					}
				}
			} else if (requestCode == PictureAcquire.TAKE_PICTURE) {
				Bitmap bitmap = PictureAcquire.loadCameraFile(this, true);
				if (bitmap != null && !bitmap.isRecycled()) {
					startCropActivity(bitmap);
				}
			} else if (requestCode == ImageCropActivity.IMAGE_ZOOM_RESULTCODE) {
				// The crop screen hands its result back through the ImageZoomHelper singleton, not
				// through the returned intent.
				if (ImageZoomHelper.getInstance().hasBitmap()) {
					imagePickerHelper.closePreview();
					Bitmap bitmap = ImageZoomHelper.getInstance().getResizeBmp();
					if (bitmap != null && !bitmap.isRecycled()) {
						// Any earlier candidate that was never submitted is recycled before being
						// replaced, so repeated crops do not pile up bitmaps.
						if (tempPortraitBitmap != null
								&& !tempPortraitBitmap.isRecycled()) {
							BitmapFactoryHelper.getInstance()
									.recycleBitmapFromBmpMap(tempPortraitBitmap);
							tempPortraitBitmap = null;
						}
						tempPortraitBitmap = bitmap;
						// 显示大图预览
						imagePickerHelper.showImagePreview(bitmap,
								MainMeActivity.this);
					}
				}
			}
		} else {
			// Cancelled results are ignored here; only the settings return code is acted on.
			if (resultCode != Activity.RESULT_CANCELED) {
				if (resultCode == UPDATE_PROFILE_RESULTCODE) {
					if (Utils.getUserUID(this) != null) {
						// 如果是有存储UID，则登录可知，更新UI
						if (userInfoChanged) {
							requestLoginUserInfo(true, true);
							userInfoChanged = false;
						}
					} else {
						MainActivity mainActivity = (MainActivity) getParent();
						if (mainActivity != null) {
							mainActivity.finish();
							Intent intent = new Intent(this, MainActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		}
	}

	/**
	 * 开启裁剪图片的activity
	 * 
	 * @param bitmap
	 */
	private void startCropActivity(Bitmap bitmap) {
		// The bitmap is passed through ImageZoomHelper instead of the intent. The request code is
		// IMAGE_ZOOM_RESULTCODE, which onActivityResult matches to receive the crop.
		Intent intent = new Intent(this, ImageCropActivity.class);
		ImageZoomHelper.getInstance().setResizeBmp(bitmap);
		startActivityForResult(intent, ImageCropActivity.IMAGE_ZOOM_RESULTCODE);
	}

	/**
	 * 初始化view等
	 */
	private void initComponents() {
		// Views are found before listeners are attached, because setListener dereferences the
		// fields that findViews assigns.
		findViews();
		setListener();

		// The list starts with an empty adapter; initViewByData fills it or swaps in the
		// verified-domain adapter once data arrives.
		mAdVisorCategoriesAdapter = new AdvisorCategoriesAdapter();
		getListView().setFocusable(false);
		getListView().setAdapter(mAdVisorCategoriesAdapter);

	}

	/**
	 * 获取组件
	 */
	private void findViews() {
		// Many of the fields assigned here are declared further down the class, after
		// initViewByData.
		mRichesTextView = (TextView) findViewById(R.id.me_riches_TotalCount);
		mLevelView = (TextView) findViewById(R.id.main_me_level_name);
		mMeMainBoardView = findViewById(R.id.main_mainBoard);
		mSettingView = findViewById(R.id.main_me_settingLayout);
		mPhoto = (WebImageViewEnhanceView) findViewById(R.id.me_image);
		mName = (TextView) findViewById(R.id.me_name);
		mUserLevelImageView = (ImageView) findViewById(R.id.me_level_image);
		mName.getPaint().setFakeBoldText(true);
		mAddress = (TextView) findViewById(R.id.me_adress);
		mGender = (TextView) findViewById(R.id.me_gender);
		mAnswerCount = (TextView) findViewById(R.id.me_answer_TotalCount);
		mStarAnswerCount = (TextView) findViewById(R.id.me_starAnswerTotalCount);
		mIntroBio = (TextView) findViewById(R.id.me_intro_bio);
		mTopTitle = (TextView) findViewById(R.id.main_me_title);
		mMagnifierIcon = findViewById(R.id.main_me_magnifierIcon);
		mAddFriendViewButton = (Button) findViewById(R.id.main_me_addFriendView);
		mMeTopMeuLayout = findViewById(R.id.me_topMenuLayout);
		mOtherPersonTopMenu = findViewById(R.id.otherPerson_menu);
		mOtherPersonTopMenuLayout = findViewById(R.id.me_otherPersonLayout);
		mMyFriendLayout = findViewById(R.id.main_me_myFriendLayout);
		mFindFriendsLayout = findViewById(R.id.main_me_findFriendLayout);
		mScrollView = (ScrollView) findViewById(R.id.main_me_scrollView);
		mFriendNotificationRequestCount = (TextView) findViewById(R.id.main_me_friendRequestCount);
		mFriendNotificationRequestLayout = findViewById(R.id.main_me_friendRequestNotificationLayout);
		mStarAnswerLayout = findViewById(R.id.main_me_starAnswerLayout);
		mMyAnswersArrowsIcon = findViewById(R.id.main_me_starsArrows);
		mCreditsArrowsIconView = findViewById(R.id.main_me_creditsArrows);
		mPointsArrowsIconView = findViewById(R.id.main_me_pointsArrows);
		mLevelArrowsIconView = findViewById(R.id.main_me_levelArrows);
		mTotalArrowsIconView = findViewById(R.id.main_me_totalArrows);
		mCreditTextView = (TextView) findViewById(R.id.credits_tv);
		mStarTextView = (TextView) findViewById(R.id.star_tv);
		mPointTextView = (TextView) findViewById(R.id.points_tv);
		mLevelsTextView = (TextView) findViewById(R.id.level_tv);
		mQuestionCountTextView = (TextView) findViewById(R.id.questioncount_tv);
		mTotalQuestions = (TextView) findViewById(R.id.main_me_totalQuestions);
		mPoints = (TextView) findViewById(R.id.me_points_TotalCount);
		mMeMainBoardArrorwView = findViewById(R.id.main_mainBoardArrow);
		mMyTreasureBoxLayout = findViewById(R.id.my_treasure_box);
		mTotalAskCountLayout = findViewById(R.id.main_me_totalAskCountLayout);
		mCreditsLayout = findViewById(R.id.main_me_creditsLayout);
		mPointsLayout = findViewById(R.id.main_me_pointsLayout);
		mLevelLayout = findViewById(R.id.main_me_levelLayout);
		mVerifiedCategoriesLayout = (LinearLayout) findViewById(R.id.me_verified_categoriesLayout);
		mCategoryTextView = (TextView) findViewById(R.id.verified_textview);
	}

	/**
	 * Only attaches listeners to views that are clickable in both modes. The stat rows get their
	 * listeners in initViewByData, depending on whose profile is shown.
	 */
	private void setListener() {
		mSettingView.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		mAddFriendViewButton.setOnClickListener(this);
		mMyFriendLayout.setOnClickListener(this);
		mFindFriendsLayout.setOnClickListener(this);
		mOtherPersonTopMenu.setOnClickListener(this);
		mMeMainBoardView.setOnClickListener(this);
		mMyTreasureBoxLayout.setOnClickListener(this);
	}

	/**
	 * Rebuilds the verified-category row for each call; removeAllViews keeps a reload from
	 * duplicating items. A null argument leaves the views unchanged, and a null or empty list
	 * hides the row.
	 */
	public void addVerifiedCategoriesByUserInfo(UserInfoData userInfoData) {
		if (userInfoData != null) {
			if (userInfoData.verified_categories != null
					&& !userInfoData.verified_categories.isEmpty()) {
				mVerifiedCategoriesLayout.setVisibility(View.VISIBLE);
				LinearLayout verifiedCategoriesGroup = (LinearLayout) findViewById(R.id.me_verified_categoriesGroup);
				verifiedCategoriesGroup.removeAllViews();
				// 布局的参数
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(Utils.dip2px(this, 8), Utils.dip2px(this, 20), 0,
						0);
				for (VerifiedCategoryInfoData eachVerifiedCategoryInfoData : userInfoData.verified_categories) {
					View verifiedItemView = LayoutInflater.from(this).inflate(
							R.layout.advisor_categories_item, null);
					verifiedItemView.setLayoutParams(lp);
					TextView verifiedItemTextView = (TextView) verifiedItemView
							.findViewById(R.id.advisor_categories_item_categoryName);
					verifiedItemTextView
							.setText(eachVerifiedCategoryInfoData.category_name);
					View verifiedItemIconView = verifiedItemView
							.findViewById(R.id.advisor_categories_item_starIcon);
					verifiedItemIconView
							.setBackgroundResource(R.drawable.icon_big_v_2x);
					verifiedCategoriesGroup.addView(verifiedItemView);
				}
			} else {
				mVerifiedCategoriesLayout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Fills every profile view from one data object and applies own-versus-other styling. It is
	 * the common end point of every load path, so it may run several times on the same views and
	 * must set both branches of each visible state.
	 */
	private void initViewByData(UserInfoData userInfoData) {
		// The level is stored both in a static field on MainActivity and in preferences each time
		// any profile is shown.
		MainActivity.user_permission_number = userInfoData.level;
		Utils.saveUserPermission(this,
				String.valueOf(userInfoData.level));
		String userUID=Utils.getUserUID(this);
		// The logged-in UID is parsed as a number for the threshold test below.
		long uid=Long.parseLong(userUID);
		// 认证用户或登录用户uid不大于200时，保存认证权限
		if (userInfoData.verified||uid<=200){
			Utils.saveVerifiedPermission(this, "1");
		}
		// In the own-and-verified case the list shows the question tags instead of advisor
		// categories. Tags are split on single spaces, so "a b" gives ["a","b"], while "a  b"
		// gives ["a","","b"], whose empty middle entry becomes an empty row.
		if (isMyInfo&&(userInfoData.verified||uid<=200)) {
			mCategoryTextView.setText(R.string.verified_domain);
			findViewById(R.id.main_meAdvisorDescibe).setVisibility(View.GONE);
			if (userInfoData.question_tags != null) {
				mDerifieds = userInfoData.question_tags.split("\\ ");
				VerifiedDomainAdapter adapter = new VerifiedDomainAdapter();
				getListView().setAdapter(adapter);
			}
		} else {
			if (userInfoData.advisor_categories != null
					&& !userInfoData.advisor_categories.isEmpty()) {
				// The old items are cleared before the new categories are set, so a reload
				// replaces the list instead of appending to it.
				mAdVisorCategoriesAdapter.clear();
				mAdVisorCategoriesAdapter.setData(userInfoData.advisor_categories);
				findViewById(R.id.main_meAdvisorDescibe).setVisibility(View.GONE);
			} else {
				mAdVisorCategoriesAdapter.setData(new ArrayList<AdvisorCategoryInfoData>());
			}
		}
		addVerifiedCategoriesByUserInfo(userInfoData);
		// The list sits inside a ScrollView, so its height is set explicitly from its children
		// after the adapter data changes.
		Utils.setListViewHeightBasedOnChildren(getListView());
		// 显示用户头像
		if (userInfoData.images != null && userInfoData.images.middle != null) {
			mMagnifierIcon.setVisibility(View.VISIBLE);
			mPhoto.loadPortraitImage(userInfoData.gender,
					userInfoData.images.middle);
		} else {
			mMagnifierIcon.setVisibility(View.GONE);
			mPhoto.loadPortraitImage(userInfoData.gender, null);
		}
		// 显示导航栏标题
		if (userInfoData.isMe(this)) {
			mTopTitle.setText(getString(R.string.me));
		} else if (userInfoData.verified) {
			mTopTitle.setText(getString(R.string.verified_info));
		} else {
			mTopTitle.setText(getString(R.string.user_info));
		}

		// 为别人
		if (!isMyInfo && !userInfoData.isMe(this)) {
			findViewById(R.id.main_me_settingLayout).setVisibility(View.GONE);
			mMyAnswersArrowsIcon.setVisibility(View.GONE);
			mCreditsArrowsIconView.setVisibility(View.GONE);
			mPointsArrowsIconView.setVisibility(View.GONE);
			mLevelArrowsIconView.setVisibility(View.GONE);
			mTotalArrowsIconView.setVisibility(View.VISIBLE);
			mRichesTextView.setTextColor(getResources().getColor(
					R.color.color_gray_fliter));
			mStarAnswerCount.setTextColor(getResources().getColor(
					R.color.color_gray_fliter));
			mPoints.setTextColor(getResources().getColor(
					R.color.color_gray_fliter));
			mLevelView.setTextColor(getResources().getColor(
					R.color.color_gray_fliter));
			mTotalQuestions.setTextColor(getResources().getColor(
					R.color.color_lecture));
			mCreditTextView.setTextColor(getResources().getColor(
					R.color.color_gray_fliter));
			mStarTextView.setTextColor(getResources().getColor(
					R.color.color_gray_fliter));
			mPointTextView.setTextColor(getResources().getColor(
					R.color.color_gray_fliter));
			mLevelsTextView.setTextColor(getResources().getColor(
					R.color.color_gray_fliter));
			mQuestionCountTextView.setTextColor(getResources().getColor(
					R.color.color_lecture));
			// For a verified user the level label becomes the verified wording and the numeric
			// level text is hidden.
			if(userInfoData.verified){
				mLevelsTextView.setText(getString(R.string.verified_level));
				mLevelView.setVisibility(View.GONE);
			}else{
				mLevelsTextView.setText(getString(R.string.she_level));
			}
			mTotalAskCountLayout
					.setBackgroundResource(R.drawable.bg_wh_g1_selector);
			findViewById(R.id.main_me_totalAskCountLayout).setVisibility(
					View.VISIBLE);
			mTotalAskCountLayout.setPadding(5, 1, 0, 0);
			mTotalAskCountLayout.setOnClickListener(this);
		} else {
			// 当前是自己的info
			mStarAnswerLayout.setOnClickListener(this);
			mStarAnswerLayout
					.setBackgroundResource(R.drawable.bg_wh_g1_selector);
			mCreditsLayout.setOnClickListener(this);
			mCreditsLayout.setBackgroundResource(R.drawable.bg_wh_g1_selector);
			mPointsLayout.setOnClickListener(this);
			mPointsLayout.setBackgroundResource(R.drawable.bg_wh_g1_selector);
			mMyAnswersArrowsIcon.setVisibility(View.VISIBLE);
			mCreditsArrowsIconView.setVisibility(View.VISIBLE);
			mPointsArrowsIconView.setVisibility(View.VISIBLE);
			mLevelArrowsIconView.setVisibility(View.VISIBLE);
			mTotalArrowsIconView.setVisibility(View.GONE);
			mRichesTextView.setTextColor(getResources().getColor(
					R.color.color_lecture));
			mStarAnswerCount.setTextColor(getResources().getColor(
					R.color.color_lecture));
			mPoints.setTextColor(getResources()
					.getColor(R.color.color_lecture));
			mLevelView.setTextColor(getResources()
					.getColor(R.color.color_lecture));
			mTotalQuestions.setTextColor(getResources().getColor(
					R.color.color_gray_fliter));
			mCreditTextView.setTextColor(getResources().getColor(
					R.color.color_lecture));
			mStarTextView.setTextColor(getResources().getColor(
					R.color.color_lecture));
			mPointTextView.setTextColor(getResources()
					.getColor(R.color.color_lecture));
			mQuestionCountTextView.setTextColor(getResources().getColor(
					R.color.color_gray_fliter));
			if(userInfoData.verified){
				mLevelsTextView.setTextColor(getResources().getColor(
						R.color.color_gray_fliter));
				mLevelsTextView.setText(getString(R.string.verified_level));
				mLevelView.setVisibility(View.GONE);
			}else{
				mLevelLayout.setOnClickListener(this);
				mLevelLayout.setBackgroundResource(R.drawable.bg_wh_g1_selector);
				mLevelsTextView.setTextColor(getResources()
						.getColor(R.color.color_lecture));
				mLevelsTextView.setText(getString(R.string.user_level));
			}
		}

		// 填充城市地址
		String address = null;
		if (userInfoData.province != null) {
			address = userInfoData.province.name + ",";
		}
		if (userInfoData.city != null) {
			address = (address == null ? "" : address) + userInfoData.city.name;
		}
		if (address != null) {
			mAddress.setText(address);
		}
		// 填充性别
		String gender;
		// The gender code is compared with the FEMALE ordinal; every other value shows the male
		// label.
		if (userInfoData.gender == Gender.FEMALE.ordinal()) {
			gender = getString(R.string.gender_woman);
		} else {
			gender = getString(R.string.gender_man);
		}
		mGender.setText(gender);

		// 显示简介和个性签名
		if (TextUtils.isEmpty(mUserInfoData.intro)
				&& TextUtils.isEmpty(mUserInfoData.bio)) {
			mIntroBio.setText(null);
			mIntroBio.setVisibility(View.GONE);
		} else {
			// The intro and the signature are each given their prefix label and joined by a blank
			// line; carriage returns become newlines. The text is collapsed to one line, and the
			// main-board click expands it.
			mIntroBio.setVisibility(View.VISIBLE);
			mIntroBio.setMaxLines(1);
			StringBuffer buffer = new StringBuffer();
			if (userInfoData.intro != null) {
				buffer.append("专家介绍："
						+ userInfoData.intro.replaceAll("\r", "\n"));
				if (userInfoData.bio != null) {
					buffer.append("\n\n");
				}
			}
			if (userInfoData.bio != null) {
				buffer.append("个人签名："
						+ userInfoData.bio.replaceAll("\r", "\n"));
			}
			mIntroBio.setText(SmileyParser.getInstance().parseContent(this,
					buffer.toString()));
		}

		// 延迟检查简介行数，多于一行时显示展开箭头
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mIntroBio.getLineCount() > 1) {
					mMeMainBoardArrorwView.setVisibility(View.VISIBLE);
					mMeMainBoardArrorwView
							.setBackgroundResource(R.drawable.icon_greyarrow_2x);
				} else {
					mMeMainBoardArrorwView.setVisibility(View.GONE);
				}
			}
		}, 500);

		mAnswerCount.setText(String.valueOf(userInfoData.answer_count));
		mRichesTextView.setText(String.valueOf(userInfoData.credits));
		mLevelView.setText(userInfoData.level_name);
		mStarAnswerCount
				.setText(String.valueOf(userInfoData.helpful_answer_count));
		mName.setText(userInfoData.name);
		// A verified user gets the big V badge. Otherwise the level image is shown only for a
		// level above 0, and QuestionListView picks the image.
		if (userInfoData.verified) {
			mUserLevelImageView.setVisibility(View.VISIBLE);
			mUserLevelImageView.setImageResource(R.drawable.icon_big_v_2x);
		} else {
			if (userInfoData.level > 0) {
				mUserLevelImageView.setVisibility(View.VISIBLE);
			} else {
				mUserLevelImageView.setVisibility(View.GONE);
			}
			QuestionListView.showUserLevel(userInfoData, mUserLevelImageView);
		}
		mTotalQuestions.setText(String.valueOf(userInfoData.question_count));
		mPoints.setText(String.valueOf(userInfoData.points));

		// Pads the bottom by the height of the parent's bottom bar so that the last rows are not
		// covered by it. A bar that has not been laid out yet reports 0.
		MainActivity mainActivity = (MainActivity) getParent();
		if (mainActivity != null) {
			mScrollView.setPadding(0, 0, 0,
					mainActivity.getBottomOptionsView().getHeight());
		}
	}

	/**
	 * Set only by requestLoginUserInfo on an initial load. The load handlers cancel it if it is
	 * still showing.
	 */
	private Dialog loadUserInfoDialog;
	private TextView mQuestionCountTextView;
	private TextView mCreditTextView;
	private TextView mStarTextView;
	private TextView mPointTextView;
	private TextView mLevelsTextView;
	private TextView mRichesTextView;
	private TextView mPoints;
	private TextView mTotalQuestions;
	private View mMeMainBoardArrorwView;
	private TextView mLevelView;
	private View mTotalAskCountLayout;
	private View mCreditsLayout;
	private View mPointsLayout;
	private View mLevelLayout;
	private View mCreditsArrowsIconView;
	private View mPointsArrowsIconView;
	private View mLevelArrowsIconView;
	private View mTotalArrowsIconView;
	private View mMyAnswersArrowsIcon;
	private ImageView mUserLevelImageView;
	private LinearLayout mVerifiedCategoriesLayout;
	private TextView mCategoryTextView;
	/**
	 * Tags backing VerifiedDomainAdapter; assigned just before that adapter is created.
	 */
	private String[] mDerifieds;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_treasure_box: {
			intent = new Intent(this, TreasureBoxsTabActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		}
		case R.id.main_me_settingLayout: {
			MobclickAgent.onEvent(this, "My", "settings");
			intent = new Intent(this, UserInformationSetActivity.class);
			startActivityForResult(intent, UPDATE_PROFILE_RESULTCODE);
			break;
		}
		case R.id.main_me_addFriendView: {
			// The button acts on the current relation: not a friend sends a request, a friend asks
			// to confirm deletion, and any other status shows the waiting toast.
			if (friendRelationResponseData != null) {
				if (friendRelationResponseData.isNotFriend()) {
					MobclickAgent.onEvent(this, "My", "addfriend");
					addFriend();
				} else if (friendRelationResponseData.isFriend()) {
					MobclickAgent.onEvent(this, "My", "delfriend");
					deleteFriend();
				} else {
					Utils.showToastInfo(this,
							R.string.mainMeActivity_waitAgrees);
				}
			}
			break;
		}
		case R.id.otherPerson_menu: {
			// Asking oneself is refused. Asking someone is allowed only once the relation is known
			// and is neither "not friend" nor "waiting for confirmation".
			if (mUserInfoData != null) {
				if (String.valueOf(mUserInfoData.uid).equals(
						Utils.getUserUID(MainMeActivity.this))) {
					Utils.showToastInfo(MainMeActivity.this,
							R.string.mainMeActivity_canNot_asktoMe);
				}else{
					MobclickAgent.onEvent(this, "My", "askfriend");
					if (friendRelationResponseData != null) {
						// 不是好友
						if (friendRelationResponseData.isNotFriend()) {
							Utils.showToastInfo(MainMeActivity.this,
									R.string.mainMeActivity_ask_notFriendAsk_pormpt);
						}
						// 等待对方确认
						else if (friendRelationResponseData.isWaittingConfirm()) {
							String message = getString(R.string.mainMeActivity_ask_notAgreed_pormpt);
							Utils.showToastInfo(MainMeActivity.this, message);
						}else{
							intent = new Intent(MainMeActivity.this,
									MainAskActivity.class);
							intent.putExtra("ask_friend", true);
							intent.putExtra("friend_info", mUserInfoData);
							startActivity(intent);
						}
					}
				}
			}
			break;
		}
		case R.id.main_me_myFriendLayout: {
			MobclickAgent.onEvent(this, "My", "friendmine");
			intent = new Intent(this, FriendsTabActivity.class);
			// A non-empty badge means pending requests, so the friends screen is told to open on
			// them.
			if (mFriendNotificationRequestCount.getText().toString() != null
					&& mFriendNotificationRequestCount.getText().toString()
							.trim().length() > 0) {
				intent.putExtra("CommitFriends", true);
			}
			startActivityForResult(intent, FRIENDS_TAB_BACK);
			break;
		}
		case R.id.main_me_findFriendLayout: {
			MobclickAgent.onEvent(this, "My", "friendsearch");
			intent = new Intent(this, SearchFriendsActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.main_mainBoard: {
			// Toggles the intro between one line and its full length. The tag stores the collapsed
			// state, and a missing tag counts as collapsed, so the first tap expands.
			if (mIntroBio.getLineCount() > 1) {
				boolean isCollapsed = true;
				if (mIntroBio.getTag() != null
						&& mIntroBio.getTag() instanceof Boolean) {
					isCollapsed = (Boolean) mIntroBio.getTag();
				}
				if (isCollapsed) {
					mIntroBio.setMaxLines(mIntroBio.getLineCount());
					mIntroBio.setTag(false);
					mMeMainBoardArrorwView
							.setBackgroundResource(R.drawable.icon_greyarrow_up_2x);
				} else {
					mIntroBio.setMaxLines(1);
					mIntroBio.setTag(true);
					mMeMainBoardArrorwView
							.setBackgroundResource(R.drawable.icon_greyarrow_2x);
				}
			}
			break;
		}

		case R.id.me_image: {
			MobclickAgent.onEvent(this, "My", "photo");
			previewOrSelectImage();
			break;
		}
		// The credits and points rows open the same explanation page in the web activity.
		case R.id.main_me_creditsLayout: {
			MobclickAgent.onEvent(this, "My", "checkfortune");
			Utils.goWebActivity(this, ExplainWebViewActivity.class,
					"http://app.example/mobile/score", "");
			break;
		}
		case R.id.main_me_starAnswerLayout: {
			MobclickAgent.onEvent(this, "My", "checkstars");
			intent = new Intent(this, MyStarAnswersActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.main_me_pointsLayout: {
			MobclickAgent.onEvent(this, "My", "checkexperience");
			Utils.goWebActivity(this, ExplainWebViewActivity.class,
					"http://app.example/mobile/score", "");
			break;
		}
		case R.id.main_me_totalAskCountLayout:
			if (mUserInfoData != null) {
				// If the user's privacy setting closes their questions, only a toast is shown and
				// the list is not opened.
				if (mUserInfoData.privacy_settings != null
						&& mUserInfoData.privacy_settings.question_lock == QuestionLockData.QuestionLock.CLOSE
								.ordinal()) {
					Utils.showToastInfo(this,
							R.string.question_lockall_message);
				} else {
					MobclickAgent.onEvent(this, "My", "checkfriends");
					intent = new Intent(this, UserQuestionListActivity.class);
					intent.putExtra("DATA", mUserInfoData);
					startActivity(intent);
				}
			}
			break;
		case R.id.main_me_levelLayout: {
			MobclickAgent.onEvent(this, "My", "checklevel");
			Utils.goWebActivity(this, ExplainWebViewActivity.class,
					"http://app.example/mobile/level", "");
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reloads the own profile only on an initial load or when LoginUserInfo reports a change;
	 * otherwise the call does nothing. Only the initial load shows a dialog, and isRefresh is
	 * passed straight to the data fetch.
	 */
	private void requestLoginUserInfo(boolean isinit, boolean isRefresh) {
		if (isinit || LoginUserInfo.isUserInfoChanged()) {
			if (isinit) {
				loadUserInfoDialog = Utils.ShowDialog(this);
			}
			LoginUserInfo.getInstance().getCurrentUserData(this, new Handler() {
				public void handleMessage(Message msg) {
					if (msg != null && msg.obj != null) {
						mUserInfoData = (UserInfoData) msg.obj;
						isMyInfo = true;
						initViewByData(mUserInfoData);
					}
					// The dialog is cancelled whether or not data arrived; any exception thrown by
					// cancel is swallowed.
					if (loadUserInfoDialog != null
							&& loadUserInfoDialog.isShowing()) {
						try {
							loadUserInfoDialog.cancel();
						} catch (Exception e) {
						}
					}
				};
			}, isRefresh);
		}
	}

	/**
	 * With no profile loaded, the network toast is shown. An own profile without a portrait opens
	 * the picture picker. Otherwise the large portrait is previewed, using the local bitmap just
	 * uploaded when there is one, or else the large image reference. With no large image, nothing
	 * happens.
	 */
	private void previewOrSelectImage() {
		if (mUserInfoData == null) {
			Utils.showToastInfo(this, R.string.network_bugeili);
		} else {
			// 是自己的信息，并且当前信息没有头像，则执行选择
			if (isMyInfo
					&& (mUserInfoData.images == null || mUserInfoData.images.middle == null)) {
				imagePickerHelper.showPickMethod(findViewById(R.id.main_me_parent_layout));
			} else {
				if (mUserInfoData.images != null && mUserInfoData.images.large != null) {
					if (portraitBitmap != null && !portraitBitmap.isRecycled()) {
						imagePickerHelper.showImagePreview(portraitBitmap);
					} else {
						imagePickerHelper.showImagePreview(
								mUserInfoData.images.large,
								mUserInfoData.gender, !isMyInfo);
					}
				}
			}
		}
	}

	/**
	 * 设置添加朋友的view的style和状态
	 */
	private void setAddFriendViewStyle() {
		if (friendRelationResponseData == null) {
			mAddFriendViewButton.setClickable(false);
		} else if (friendRelationResponseData.isFriend()) {
			mAddFriendViewButton
					.setText(R.string.mainMeActivity_delete_friend);
			mAddFriendViewButton.setClickable(true);
		} else if (friendRelationResponseData.isNotFriend()) {
			mAddFriendViewButton.setText(R.string.mainMeActivity_add_friend);
			mAddFriendViewButton.setClickable(true);
		} else {
			mAddFriendViewButton.setText(R.string.friendTab_waitConfirm);
			mAddFriendViewButton.setClickable(false);
		}
	}

	/**
	 * 上传用户头像
	 * 
	 * @param bitmap
	 */
	public void updateUserIcon(Bitmap bitmap) {
		if (bitmap != null) {
			mPhoto.setClickable(false);
			mMagnifierIcon.setVisibility(View.GONE);
			final Dialog dialog = Utils.ShowDialog(this,
					getString(R.string.updateing));
			HttpConnection.NetworkFuture future = DataRequestor.getInstance(this)
					.getPostResponse(
							DataRequestor.REQUEST_UPDATE_USER_INFO,
							getUpdateUserInfoParameter(bitmap),
							new AsyncDataCallback() {
								@Override
								public void execute(Object data) {
									// On success the returned data replaces both the cached login
									// data and the displayed profile. The local bitmap and
									// drawables are then cleared so that the server's middle image
									// is what shows, and the zoom helper's bitmap is released.
									if (data != null) {
										LoginUserInfo.getInstance()
												.setUserInfoData(
														(UserInfoData) data);
										mUserInfoData = (UserInfoData) data;
										Utils.showToastInfo(MainMeActivity.this,
												R.string.update_complete);
										mPhoto.loadImage(
												mUserInfoData.images.middle);
										mPhoto.setClickable(true);
										mMagnifierIcon.setVisibility(View.VISIBLE);
										mPhoto.setBitmap(null);
										mPhoto.setLocalImageDrawable(null);
										mPhoto.setBackgroundDrawable(null);
										ImageZoomHelper.getInstance().recyle();
									}
									// The dialog is dismissed even when the response carries no
									// data.
									dialog.dismiss();
								}
		
								@Override
								public void error(String errorMsg) {
									// On failure the photo tap is re-enabled and the previous
									// portrait is restored. Any exception during the restore is
									// only logged, so the dialog is still dismissed and the error
									// toast is still shown.
									mPhoto.setClickable(true);
									try{
										// 加载失败，把用户图标显示回来
										if (mUserInfoData != null) {
											if (mUserInfoData.images != null && mUserInfoData.images.middle != null) {
												mPhoto.loadPortraitImage(mLoginUserInfo.gender,
														mLoginUserInfo.images.middle);
												mPhoto.loadImage(
														mUserInfoData.images.middle);
												mMagnifierIcon.setVisibility(View.VISIBLE);
												mPhoto.setBitmap(null);
												mPhoto.setLocalImageDrawable(null);
												mPhoto.setBackgroundDrawable(null);
											} else {
												mMagnifierIcon.setVisibility(View.GONE);
												mPhoto.loadPortraitImage(mUserInfoData.gender, null);
											}
										}
									}catch(Exception e){
										e.printStackTrace();
									}
									dialog.dismiss();
									Utils.showToastInfo(MainMeActivity.this,
											errorMsg);
								}
							});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					future.cancel();
				}
			});
		}
	}

	private Map<String, Object> getUpdateUserInfoParameter(Bitmap bitmap) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The bitmap is converted to bytes with the argument 80. If the conversion returns null,
		// the map is empty and no "icon" entry is sent.
		byte[] data = ImageUtils.bitmapToBytes(bitmap, 80);
		if (data != null) {
			map.put("icon", data);
		}
		return map;
	}

	/**
	 * 添加朋友
	 */
	private void addFriend() {
		// Sends one friend request for the displayed uid. On success the status is set locally to
		// waiting-for-confirmation, which makes setAddFriendViewStyle show the waiting text and
		// disable the button.
		if (mUserInfoData != null) {
			if (String.valueOf(mUserInfoData.uid).equals(
					Utils.getUserUID(MainMeActivity.this))) {
				Utils.showToastInfo(MainMeActivity.this,
						R.string.mainMeActivity_addOwnToFriend_prompt);
			} else {
				final Dialog dialog = Utils.ShowDialog(this,
						getString(R.string.friendRequest_addingFriends));
				Map<String, Object> addFriendsParam = new HashMap<String, Object>();
				addFriendsParam.put("friend_uids",
						String.valueOf(mUserInfoData.uid));
				DataRequestor.getInstance(this).getPostResponse(
						DataRequestor.REQUEST_GET_FRIEND_ADD,
						addFriendsParam, new AsyncDataCallback() {
							@Override
							public void execute(Object data) {
								dialog.cancel();
								if (friendRelationResponseData != null) {
									friendRelationResponseData.status = FriendRelationStatus.WAITINGCONFIRM
											.ordinal();
								}
								setAddFriendViewStyle();
								Utils.showToastInfo(MainMeActivity.this,
										R.string.mainMeActivity_addFriendRequest_sended);
								if (mLoginUserInfo != null
										&& mUserInfoData != null) {
									// The analytics label joins the two users' gender texts, for
									// example "male|female", and is sent only when both profiles
									// are loaded.
									MobclickAgent
											.onEvent(
													MainMeActivity.this,
													"AddFriend",
													mLoginUserInfo
															.getUserGenderText()
															+ "|"
															+ mUserInfoData
																	.getUserGenderText());
								}
							}

							@Override
							public void error(String errorMsg) {
								dialog.cancel();
								Utils.showToastInfo(MainMeActivity.this,
										errorMsg);
							}
						});
			}
		}
	}

	/**
	 * 删除好友
	 */
	private void deleteFriend() {
		// Asks for confirmation first; the delete request starts only from the dialog's positive
		// callback.
		if (mUserInfoData != null) {
			Utils.getDefaultDialog(this,
					getString(R.string.mainMeActivity_deleteFriendMessage),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final Dialog deleteDialog = Utils.ShowDialog(MainMeActivity.this,
									getString(R.string.mainMeActivity_deleteingFriend));
							// Builds the query text "friend_uids=<uid>", for example
							// "friend_uids=42".
							String chooseFriendUidParams = new StringBuffer(
									"friend_uids=").append(mUserInfoData.uid)
									.toString();
							DataRequestor.getInstance(MainMeActivity.this)
									.getJsonObject(
											DataRequestor.REQUEST_GET_FRIENDS_DELETE,
											chooseFriendUidParams,
											new AsyncDataCallback() {
												@Override
												public void execute(Object data) {
													// On success the status is set locally to
													// not-friend, the button switches back to add, and
													// the user is removed from the cached friend list.
													friendRelationResponseData.status = FriendRelationStatus.NOT_FRIEND
															.ordinal();
													setAddFriendViewStyle();
													Utils.showToastInfo(
															MainMeActivity.this,
															R.string.all_friends_deleted);
													deleteDialog.cancel();
													LoginUserInfo.getInstance().removeFriend(mUserInfoData);
												}

												@Override
												public void error(
														String errorMsg) {
													deleteDialog.cancel();
													Utils.showToastInfo(
															MainMeActivity.this,
															errorMsg);
												}
											});
						}
					});
		}
	}

	/**
	 * 获取关系信息
	 */
	private void requestFriendRelation(final Dialog dialog) {
		String uidParam = "uid=" + mUserInfoData.uid;
		DataRequestor.getInstance(this).getJsonObject(
				DataRequestor.REQUEST_GET_FRIEND_STATUS, uidParam,
				new AsyncDataCallback() {
					@Override
					public void execute(Object data) {
						if (data != null) {
							friendRelationResponseData = (FriendRelationResponseData) data;
							setAddFriendViewStyle();
						}
						if (dialog != null) {
							dialog.cancel();
						}
					}

					@Override
					public void error(String errorMsg) {
						if (dialog != null) {
							dialog.cancel();
						}
						Utils.showToastInfo(MainMeActivity.this, errorMsg);
					}
				});
	}

	/**
	 * 获取别人的用户信息
	 * 
	 * @param uid
	 * @param dialog
	 */
	private void requestOtherUserInfo(long uid, final Dialog dialog) {
		String uidParam = "uid=" + uid;
		DataRequestor.getInstance(this).getJsonObject(
				DataRequestor.REQUEST_GET_USER_GET, uidParam,
				new AsyncDataCallback() {
					@Override
					public void execute(Object data) {
						if (data != null) {
							mUserInfoData = (UserInfoData) data;
							initViewByData(mUserInfoData);
						}
						if (dialog != null) {
							dialog.cancel();
						}
					}

					@Override
					public void error(String errorMsg) {
						if (dialog != null) {
							dialog.cancel();
						}
						Utils.showToastInfo(MainMeActivity.this, errorMsg);
					}
				});
	}

	/**
	 * 打开我的好友面板
	 */
	public void openMyFriendsPanel() {
		// Opens the friends screen directly on pending requests.
		Intent intent = new Intent(this, FriendsTabActivity.class);
		intent.putExtra("CommitFriends", true);
		startActivity(intent);
	}

	/**
	 * 打开我的明星回答页面
	 */
	public void openStarAnswersActivity() {
		Intent intent = new Intent(this, MyStarAnswersActivity.class);
		startActivity(intent);
	}

	@Override
	public void onSubmit() {
		// Confirming the preview promotes the candidate to the accepted portrait. mPhoto is
		// detached from its bitmap before the old portrait is recycled, so the view never draws a
		// recycled bitmap. Nothing happens when there is no live candidate.
		imagePickerHelper.closePreview();
		if (tempPortraitBitmap != null && !tempPortraitBitmap.isRecycled()) {
			mPhoto.setBitmap(null);
			if (portraitBitmap != null && !portraitBitmap.isRecycled()) {
				BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(
						portraitBitmap);
				portraitBitmap = null;
			}
			portraitBitmap = tempPortraitBitmap;
			tempPortraitBitmap = null;
			mPhoto.setBitmap(portraitBitmap);
			MobclickAgent.onEvent(this, "My", "photochange");
			// The upload starts only after the new bitmap is already shown, so the user sees the
			// new portrait immediately.
			updateUserIcon(portraitBitmap);
		}
	}

	@Override
	public void onCancel() {
		// Dismissing the preview discards the candidate and recycles it; the accepted portrait is
		// left alone.
		imagePickerHelper.closePreview();
		if (tempPortraitBitmap != null && !tempPortraitBitmap.isRecycled()) {
			Log.d("Test", "cancel preview, recycle bmp!");
			BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(
					tempPortraitBitmap);
			tempPortraitBitmap = null;
		}
	}

	/**
	 * Lists advisor categories, reusing row views through a tag-held holder. For an own profile
	 * each row shows a star that depends on is_advisor, plus "name (score)", for example "Math
	 * (12)". For another user it shows only the name with the small star.
	 */
	private class AdvisorCategoriesAdapter extends
			RefreshLoadMoreListAdapter<AdvisorCategoryInfoData> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdvisorCategoryInfoData item = getItem(position);
			ViewHolder viewHolder;
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(MainMeActivity.this).inflate(
						R.layout.advisor_categories_item, null);
				viewHolder = new ViewHolder();
				viewHolder.starIcon = convertView
						.findViewById(R.id.advisor_categories_item_starIcon);
				viewHolder.categoryName = (TextView) convertView
						.findViewById(R.id.advisor_categories_item_categoryName);
				convertView.setTag(viewHolder);
			}
			// 如果是自己的信息时候(可以显示分数和背景颜色)，否则显示仅仅分类名
			if (isMyInfo) {
				if (item.is_advisor == 1) {
					viewHolder.starIcon
							.setBackgroundResource(R.drawable.icon_small_star_2x);
				} else {
					viewHolder.starIcon
							.setBackgroundResource(R.drawable.icon_black_start_2x);
				}
				viewHolder.categoryName
						.setText(new StringBuilder(String.valueOf(item.category_name))
								.append(" (").append(item.score).append(")")
								.toString());
			} else {
				viewHolder.starIcon
						.setBackgroundResource(R.drawable.icon_small_star_2x);
				viewHolder.categoryName.setText(item.category_name);
			}
			return convertView;
		}

		private class ViewHolder {
			public View starIcon;
			public TextView categoryName;
		}

		/**
		 * The list is given in full by setData, so there is nothing to load more of.
		 */
		@Override
		public void loadMore() {
		}

		/**
		 * Refreshing is likewise a no-op; a reload goes through initViewByData instead.
		 */
		@Override
		public void refresh() {
		}
	}
	/**
	 * Lists the space-separated question tags held in mDerifieds, one per row, with the star icon
	 * hidden. It relies on mDerifieds being set before the adapter is attached.
	 */
	private class VerifiedDomainAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDerifieds.length;
		}

		@Override
		public Object getItem(int position) {
			return mDerifieds[position];
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id because the tags have no ids of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(MainMeActivity.this).inflate(
						R.layout.advisor_categories_item, null);
				viewHolder = new ViewHolder();
				viewHolder.starIcon = convertView
						.findViewById(R.id.advisor_categories_item_starIcon);
				viewHolder.categoryName = (TextView) convertView
						.findViewById(R.id.advisor_categories_item_categoryName);
				convertView.setTag(viewHolder);
			}
			viewHolder.starIcon.setVisibility(View.GONE);
			viewHolder.categoryName.setText(mDerifieds[position]);
			return convertView;
		}

		private class ViewHolder {
			public View starIcon;
			public TextView categoryName;
		}
	}
}
