/*
 * Shows and edits the signed-in user's profile and settings across the pages of a ViewFlipper, and
 * sends all edits in one update request. onCreate picks the starting page from an intent extra,
 * builds the views, then loads binding info and user info asynchronously. initViewByUserInfo
 * copies the server values into the widgets and keeps the object in loginUserInfo as the baseline.
 * Saving runs validateInput, then isUpdate() compares the widgets with that baseline, and
 * getUpdateUserInfoParameter builds the request map. A cropped portrait waits in
 * tempPortraitBitmap until the preview is confirmed. The last ViewFlipper child is a shared
 * province/city chooser driven by LocationAdapter.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.TagsListAdapter;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.CommonImageCallback;
import com.telvovex.common.Constant;
import com.telvovex.common.ImagePickerHelper;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.ImageZoomHelper;
import com.telvovex.common.LocationHelper;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;
import com.telvovex.data.CityInfoData;
import com.telvovex.data.ProvinceInfoData;
import com.telvovex.data.QuestionLockData;
import com.telvovex.data.QuestionTagsData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.common.TimeSelectHelper;
import com.telvovex.data.entity.LoginUserBindingInfo;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.OAuthLoginResponseData;
import com.telvovex.data.response.ProvincesResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.PostParameter;
import com.telvovex.http.QAskTrafficStatsUtils;
import com.telvovex.vask.activity.service.NotificationService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the single click listener for every view, including the checkboxes of the location
 * rows. It also receives the image-preview confirm and cancel callbacks through
 * CommonImageCallback (onSubmit and onCancel).
 */
public class UserProfileSettingActivity extends Activity implements CommonImageCallback,View.OnClickListener{
	/**
	 * Intent extra key holding the ViewFlipper child to open. When it is absent onCreate uses 1.
	 * The value -1 selects the registration layout and is mapped to child 0 by showPage. Only the
	 * value 1 lets a verified user's tags be requested in initViewByUserInfo.
	 */
	public static final	 String DISPLAY_VIEWFLIPPER_CHILD = "DISPLAY_VIEWFLIPPER_CHILD";

	private EditText mNickName;
	
	private EditText mIntroduction;

	private TextView mEmail;
	private TextView mUserProvince;
	private TextView mUserCity;
	private TextView mUserGender;
	private TextView mBirthday;

	private CheckBox mFriendQuestionSwitch;
	private CheckBox mReplySwitch;
	private CheckBox mFriendRequestSwitch;
	private CheckBox mCommpentSwitch;
	private CheckBox mAddStarSwitch;
	private CheckBox mVerifiedSwitch;

	private View mBackView;
	private Button mSaveView;
	private View mTakeportraitView;
	private ImageView mPortraitimage;
	private View mSynchroSinaLy;
	private View mSynchroTencentLy;
	private View mSinaIcon;
	private View mTencentIcon;
	private ViewFlipper mViewFlipper;
	private View mStartExperienceLayout;
	private View mSynchroBackView;
	private View mLockBackView;
	private View mNotificationBackView;
	private View mFlowBackView;
	private View mVerifiedBackView;
	private View mLockSaveView;
	private View mNotificationSaveView;
	private View mVerifiedSaveView;
	private TextView myInfoTv;
	
	/**
	 * Backs the last ViewFlipper child. It lists provinces or cities, depending on the
	 * LocationData currently set on mLocationAdapter.
	 */
	private ListView mLocationListView;
	private LocationAdapter mLocationAdapter;
	private EditText mOldPassword;

	private EditText mNewPasword;
	

	/**
	 * Set true only by the birthday picker, when the picked date differs from the stored one. The
	 * picker writes the new value straight into loginUserInfo.birthday, so isUpdate() can no
	 * longer see that difference. saveUserInfo checks this flag as well.
	 */
	public boolean isUpdate;
	/**
	 * Baseline user data from the server. It stays null until requestUserInfo answers, which is
	 * why most readers check it for null first. Its birthday field also carries the birthday
	 * picked but not yet saved.
	 */
	private UserInfoData loginUserInfo;
	private ImagePickerHelper imagePickerHelper;
	/**
	 * tempPortraitBitmap holds a cropped image that is waiting for the preview to be confirmed.
	 * portraitBitmap holds the confirmed one. Whenever either is replaced, the old bitmap is
	 * recycled through BitmapFactoryHelper.
	 */
	private Bitmap tempPortraitBitmap,portraitBitmap;
	
	/**
	 * Remembered when the OAuth URL request succeeds, so that oauthCallback knows which account to
	 * mark as bound when the browser flow returns.
	 */
	private ThirdPartyFlag mThirdPartyFlag;
	/**
	 * Null until the local binding data arrives, and reset to null at the start of each load.
	 * While it is null, handleBindingViewClick refuses to act.
	 */
	private LoginUserBindingInfo userBindingInfo;
	/**
	 * Starts as the user's saved province and is replaced by choices in the location list.
	 * getUpdateUserInfoParameter sends its prov_id.
	 */
	private ProvinceInfoData mCurrentSelectProvince;
	/**
	 * Starts as the user's saved city. Picking a province moves it to that province's first city,
	 * or to null when the province has no cities.
	 */
	private CityInfoData mCurremtSelectCity;
	/**
	 * True while the location chooser is shown. The back key and the back button then return to
	 * child 0 instead of leaving the activity.
	 */
	private boolean isShowLocationView;
	private TimeSelectHelper timeSelectHelper;
	private NotificationReceiver notificationReceiver;
	
	private View mCommentSwitchLayout,mReplySwitchLayout,mFriendRequestSwitchLayout,mFriendQuestionSwitchLayout,mAddStarSwitchLayout,mVerifiedSwitchLayout;
	private TagsListAdapter adapter;
	private ListView mTagsListView;
	
	private  CheckBox mQuestionLockAllSwitch,mQuestionFriendStrangeLockSwitch,mQuestionFriendLockSwitch,mQuestionCloseAllLockSwitch;
	private View mQuestionLockAllSwitchLayout,mQuestionFriendStrangeLockSwitchLayout,mQuestionFriendLockSwitchLayout,mQuestionCloseAllLockSwitchLayout;
	/**
	 * Intent value that decides the starting page. findViews uses it to hide views, and
	 * initViewByUserInfo uses it to decide whether to fetch tags.
	 */
	private int mDisplayViewFlipperChild;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		MobclickAgent.onError(this);
		// Must be read before initComponetns, because findViews already hides views based on this
		// value.
		mDisplayViewFlipperChild = getIntent().getIntExtra(DISPLAY_VIEWFLIPPER_CHILD, 1);
		imagePickerHelper = new ImagePickerHelper(this, this);
		// 禁用选择方式话题选择功能
		imagePickerHelper.disabledSearchFunction();
		// Views and listeners must exist before showPage and before the async handlers that fill
		// them.
		initComponetns();
		showPage(mDisplayViewFlipperChild);
		requestUserBindingInfo();
		requestUserInfo();
	}

	@Override
	protected void onResume() {
		// The analytics agent's resume and pause calls are paired with the activity lifecycle.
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
		// The receiver is created in initComponetns during onCreate, so it already exists here. It
		// is registered only between onStart and onStop.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
	}
	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowLocationView) {
				backLocationView();
				return true;
			}
			if (loginUserInfo != null && loginUserInfo.isPerfectUserInfo) {
				Utils.getDefaultDialog(this, getResources().getString(R.string.exit_app_message),
						new  DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginUserInfo.getInstance().isUpdateCommpelte = false;
						UserProfileSettingActivity.this.setResult(Constant.ONACTIVITY_RESULTCODE_FINSHFLAG);
						finish();
					}
				});
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initComponetns() {
		findViews();
		setListener();
		// The common receiver is bound to this activity and registered and removed in onStart and
		// onStop.
		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);
		mLocationAdapter = new LocationAdapter();

		// The adapter starts with an empty LocationData, so the chooser shows no rows until
		// province or city data is loaded.
		mLocationListView.setAdapter(mLocationAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   // The OAuth return is handled whatever the resultCode is. oauthCallback itself ignores
		   // a null intent.
		   if(requestCode == Constant.OAUTH_BIND){
			   oauthCallback(data);
		   }
		   // A child activity that ends with the finish flag makes this activity pass the same
		   // flag on and close, so the whole chain of screens closes.
		   if(resultCode == Constant.ONACTIVITY_RESULTCODE_FINSHFLAG){
			   setResult(Constant.ONACTIVITY_RESULTCODE_FINSHFLAG);
			   finish();
		   }
		// Picture flow: a gallery pick or a camera shot is loaded and sent to the crop screen. The
		// crop result becomes the pending portrait, shown at once but not confirmed until
		// onSubmit.
		if (resultCode == RESULT_OK) {
			if (requestCode == PictureAcquire.SELECT_PICTURE) {
				if (data != null) {
					String tmpImageName = null;
					// The picked image's location is taken from the data string when there is one,
					// and from the intent action otherwise. If both are null, nothing is loaded.
					if (data.getDataString() != null) {
						tmpImageName = data.getDataString();
					} else if (data.getAction() != null) {
						tmpImageName = data.getAction();
					}

					if (tmpImageName != null) {
						Bitmap bitmap = PictureAcquire.loadLocalBitmap(this, true, tmpImageName);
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
				// The cropped bitmap comes back through the ImageZoomHelper singleton, not through
				// the result intent.
				if (ImageZoomHelper.getInstance().hasBitmap()) {
					imagePickerHelper.closePreview();

					Bitmap bitmap = ImageZoomHelper.getInstance().getResizeBmp();
					if (bitmap != null && !bitmap.isRecycled()) {
						// A previous pending crop is recycled before it is replaced.
						// portraitBitmap is left alone until the new crop is confirmed.
						if (tempPortraitBitmap != null && !tempPortraitBitmap.isRecycled()) {
							BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(tempPortraitBitmap);
							tempPortraitBitmap = null;
						}

						tempPortraitBitmap = bitmap;
						mPortraitimage.setImageBitmap(tempPortraitBitmap);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startCropActivity(Bitmap bitmap) {
		// The source bitmap is handed over through ImageZoomHelper, and the crop screen's code is
		// used as the request code. onActivityResult matches that code to take the result back.
		Intent intent = new Intent(this, ImageCropActivity.class);
		ImageZoomHelper.getInstance().setResizeBmp(bitmap);
		startActivityForResult(intent, ImageCropActivity.IMAGE_ZOOM_RESULTCODE);
	}

	private void findViews() {
		// Must run after setContentView. All the views looked up here are used without null checks
		// later.
		myInfoTv = (TextView) findViewById(R.id.my_info_tv);
		// 开始体验
		mStartExperienceLayout = findViewById(R.id.start_experience_layout);
		// 选择照片
		mTakeportraitView = findViewById(R.id.takeportrait);
		// 图标
		mPortraitimage = (ImageView) findViewById(R.id.portraitimage);
		// 分层
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mSaveView = (Button) findViewById(R.id.user_profile_save);
		mLockSaveView = findViewById(R.id.user_lock_save);
		mNotificationSaveView = findViewById(R.id.user_notification_save);
		mBackView = findViewById(R.id.user_profile_back);
		mSynchroBackView = findViewById(R.id.user_synchro_back);
		mLockBackView = findViewById(R.id.user_lock_back);
		mNotificationBackView = findViewById(R.id.user_notification_back);
		mFlowBackView = findViewById(R.id.user_flow_back);
		mVerifiedBackView = findViewById(R.id.demain_back);
		mNickName = (EditText) findViewById(R.id.user_setting_nickName);
		mEmail = (TextView) findViewById(R.id.user_setting_email);
		mUserGender = (TextView) findViewById(R.id.user_gender);
		mIntroduction = (EditText) findViewById(R.id.user_setting_sign);
		mBirthday = (TextView) findViewById(R.id.user_setting_birthday);
		mSynchroSinaLy = findViewById(R.id.user_setting_synchroSina);
		mSynchroTencentLy = findViewById(R.id.user_setting_synchroTencnet);
		
		mUserProvince = (TextView) findViewById(R.id.user_setting_userProvince);
		mUserCity = (TextView) findViewById(R.id.user_setting_userCity);
		mLocationListView = (ListView) findViewById(R.id.location_listView);

		mCommpentSwitch = (CheckBox) findViewById(R.id.user_setting_commentSwitch);
		mReplySwitch = (CheckBox) findViewById(R.id.user_setting_replySwitch);
		mFriendQuestionSwitch = (CheckBox) findViewById(R.id.user_setting_friendQuestionSwitch);
		mFriendRequestSwitch = (CheckBox) findViewById(R.id.user_setting_friendRequestSwitch);
		mAddStarSwitch = (CheckBox) findViewById(R.id.user_setting_addStarSwitch);
		mVerifiedSwitch = (CheckBox) findViewById(R.id.user_setting_verifiedSwitch);
		mTencentIcon = findViewById(R.id.setting_tencent_icon);
		mSinaIcon = findViewById(R.id.setting_sina_icon);
		mOldPassword = (EditText) findViewById(R.id.user_setting_oldPassword);
		mNewPasword = (EditText) findViewById(R.id.user_setting_newPassword);

		mCommentSwitchLayout = findViewById(R.id.profile_commentSwitchLayout);
		mReplySwitchLayout = findViewById(R.id.profile_replySwitchLayout);
		mFriendRequestSwitchLayout	 = findViewById(R.id.profile_friendRequestSwitchLayout);
		mFriendQuestionSwitchLayout  = findViewById(R.id.profile_friendQuestionSwitchLayout);
		mAddStarSwitchLayout  = findViewById(R.id.profile_addStartSwitchLayout);
		mVerifiedSwitchLayout = findViewById(R.id.profile_verifiedSwitchLayout);
		mVerifiedSaveView = findViewById(R.id.verified_demain_save);
		mTagsListView = (ListView) findViewById(R.id.tags_list);
		
		mQuestionLockAllSwitchLayout = findViewById(R.id.profile_questionLockAllSwitchLayout);
		mQuestionLockAllSwitch = (CheckBox) findViewById(R.id.user_setting_questionLockAllSwitch);
		
		mQuestionFriendStrangeLockSwitchLayout = findViewById(R.id.profile_questionFriendStrangeLockSwitchLayout);
		mQuestionFriendStrangeLockSwitch = (CheckBox) findViewById(R.id.user_setting_questionFriendStrangeLockSwitch);
		
		mQuestionFriendLockSwitchLayout = findViewById(R.id.profile_questionFriendLockSwitchLayout);
		mQuestionFriendLockSwitch = (CheckBox) findViewById(R.id.user_setting_questionFriendLockSwitch);
		
		mQuestionCloseAllLockSwitchLayout = findViewById(R.id.profile_questionCloseAllLockSwitchLayout);
		mQuestionCloseAllLockSwitch = (CheckBox) findViewById(R.id.user_setting_questionCloseAllLockSwitch);

		// Registration layout (-1): email and password rows are hidden, and back and save become
		// invisible while keeping their space. Any other page hides the portrait row and the start
		// button.
		if(mDisplayViewFlipperChild == -1){
			findViewById(R.id.email_layout).setVisibility(View.GONE);
			findViewById(R.id.oldPassword_layout).setVisibility(View.GONE);
			findViewById(R.id.newPassword_layout).setVisibility(View.GONE);
			mBackView.setVisibility(View.INVISIBLE);
			mSaveView.setVisibility(View.INVISIBLE);
			myInfoTv.setText(getString(R.string.my_info));
		}else{
			findViewById(R.id.setportraitlayout).setVisibility(View.GONE);
			findViewById(R.id.start_experience_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Consumes the Enter key, for both down and up events, so the nickname field gets no line
	 * break or editor action. Every other key passes through.
	 */
	private View.OnKeyListener _onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
			return false;
		}
	};


	/**
	 * All views report to onClick, which switches on the view id. Clicks on the nickname, bio and
	 * birthday fields are used for event logging; the birthday click also opens the date dialog.
	 */
	private void setListener() {
		mNickName.setOnClickListener(this);
		mIntroduction.setOnClickListener(this);
		mStartExperienceLayout.setOnClickListener(this);
		mTakeportraitView.setOnClickListener(this);
		mPortraitimage.setOnClickListener(this);
		mSaveView.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		mSynchroBackView.setOnClickListener(this);
		mLockBackView.setOnClickListener(this);
		mLockSaveView.setOnClickListener(this);
		mNotificationBackView.setOnClickListener(this);
		mNotificationSaveView.setOnClickListener(this);
		mFlowBackView.setOnClickListener(this);
		mVerifiedBackView.setOnClickListener(this);
		mBirthday.setOnClickListener(this);
		mSynchroSinaLy.setOnClickListener(this);
		mSynchroTencentLy.setOnClickListener(this);
		mUserProvince.setOnClickListener(this);
		mUserCity.setOnClickListener(this);
		mNickName.setOnKeyListener(_onKeyListener);
		mCommentSwitchLayout.setOnClickListener(this);
		mReplySwitchLayout.setOnClickListener(this);
		mFriendRequestSwitchLayout.setOnClickListener(this);
		mFriendQuestionSwitchLayout.setOnClickListener(this);
		mAddStarSwitchLayout.setOnClickListener(this);
		mVerifiedSwitchLayout.setOnClickListener(this);
		mVerifiedSaveView.setOnClickListener(this);
		mQuestionLockAllSwitchLayout.setOnClickListener(this);
		mQuestionFriendStrangeLockSwitchLayout.setOnClickListener(this);
		mQuestionFriendLockSwitchLayout.setOnClickListener(this);
		mQuestionCloseAllLockSwitchLayout.setOnClickListener(this);
	}

	/**
	 * Returns true at the first field that differs from loginUserInfo, and false when
	 * loginUserInfo is null. The fields are checked in this order: new password, name, email, bio,
	 * city, province, question lock, notifications, tags. Null and empty text count as equal
	 * through TextUtils.isEmpty, so a null saved name with an empty field means no change.
	 * Birthday is tracked by the isUpdate field instead.
	 */
	private boolean isUpdate() {
		if (loginUserInfo != null) {
			if(!TextUtils.isEmpty(mNewPasword.getText().toString())){
				return true;
			}
			// With an empty baseline, a field counts as changed only if it now has text. Otherwise
			// the text must equal the saved value exactly.
			if(TextUtils.isEmpty(loginUserInfo.name)){
				if(!TextUtils.isEmpty(mNickName.getText().toString())){
					return true;
				}
			}else if(!mNickName.getText().toString().equals(loginUserInfo.name)){
				return true;
			}
			
			if(TextUtils.isEmpty(loginUserInfo.email)){
				if(!TextUtils.isEmpty(mEmail.getText().toString())){
					return true;
				}
			}else if(!mEmail.getText().toString().equals(loginUserInfo.email)){
				return true;
			}
			
			if(TextUtils.isEmpty(loginUserInfo.bio)){
				if(!TextUtils.isEmpty(mIntroduction.getText().toString())){
					return true;
				}
			}else if(!mIntroduction.getText().toString().equals(loginUserInfo.bio)){
				return true;
			}
			
			// A null selection never counts as a change here; only a selected city or province
			// that differs from the saved object does.
			if(mCurremtSelectCity != null && !mCurremtSelectCity.equals(loginUserInfo.city)){
				return true;
			}
			
			if(mCurrentSelectProvince != null && !mCurrentSelectProvince.equals(loginUserInfo.province)){
				return true;
			}
			
			if(loginUserInfo.privacy_settings != null){
				// lockIndex starts at the saved value and is replaced by the first checked switch.
				// checkedQuestionLockSwitch and initViewByUserInfo keep at most one switch
				// checked. If none is checked, lockIndex keeps the saved value and no change is
				// reported.
				int lockIndex = loginUserInfo.privacy_settings.question_lock;
				//验证
				if(mQuestionCloseAllLockSwitch.isChecked()){
					lockIndex = QuestionLockData.QuestionLock.CLOSE.ordinal();
				}else if(mQuestionFriendStrangeLockSwitch.isChecked()){
					lockIndex = QuestionLockData.QuestionLock.FRIEND_STRANGERLOCK.ordinal();
				}else if(mQuestionLockAllSwitch.isChecked()){
					lockIndex = QuestionLockData.QuestionLock.ALL.ordinal();
				}else if(mQuestionFriendLockSwitch.isChecked()){
					lockIndex = QuestionLockData.QuestionLock.FRIEND.ordinal();
				}
				if(loginUserInfo.privacy_settings.question_lock != lockIndex){
					return true;
				}
			}
		
			// Without saved notification settings, any checked switch counts as a change. With
			// saved settings, each switch is compared with its own flag.
			if(loginUserInfo.notifications != null){
				if(mCommpentSwitch.isChecked() != loginUserInfo.notifications.comment){
					return true;
				}else if(mFriendQuestionSwitch.isChecked() != loginUserInfo.notifications.friend_question){
					return true;
				}else if(mFriendRequestSwitch.isChecked() != loginUserInfo.notifications.friend_request){
					return true;
				}else if(mReplySwitch.isChecked() != loginUserInfo.notifications.reply){
					return true;
				}else if(mAddStarSwitch.isChecked() != loginUserInfo.notifications.mark_helpful){
					return true;
				}else if(mVerifiedSwitch.isChecked() != loginUserInfo.notifications.queued_question){
					return true;
				}
			}else{
				if(mCommpentSwitch.isChecked() || mFriendQuestionSwitch.isChecked() || mReplySwitch.isChecked() || mFriendRequestSwitch.isChecked()
				  || mAddStarSwitch.isChecked() || mVerifiedSwitch.isChecked()){
					return true;
				}
			}
			
			// Tags take part only after requestTags has built the adapter. getCurrentTags puts a
			// space before each tag, so ["a","b"] gives " a b", which is trimmed to "a b" before
			// the comparison.
			if(adapter!=null){
				StringBuffer tagStringBuffer = getCurrentTags();
				if(loginUserInfo.question_tags != null){
					if(!loginUserInfo.question_tags.equals(tagStringBuffer.toString().trim())){
						return true;
					}
				}else if(tagStringBuffer.toString().trim().length()>0){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The chooser is always the last ViewFlipper child, so opening it does not depend on how many
	 * pages come before it.
	 */
	public void showLocationView() {
		mViewFlipper.setInAnimation(this, R.anim.push_left_in);
		mViewFlipper.setOutAnimation(this, R.anim.push_left_out);
		mViewFlipper.setDisplayedChild(mViewFlipper.getChildCount() - 1);
		isShowLocationView = true;
	}

	public void backLocationView() {
		// Always returns to child 0, whatever page showPage first opened, and slides in the
		// opposite direction to showLocationView.
		mViewFlipper.setInAnimation(this, R.anim.push_right_out);
		mViewFlipper.setOutAnimation(this, R.anim.push_right_in);
		mViewFlipper.setDisplayedChild(0);
		isShowLocationView = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Row checkbox in the chooser: its tag holds the row position set in getView.
		// locationData.isShowProvince decides whether that position is a province or a city. The
		// adapter's own getItem is not used here.
		case R.id.radioitem_checkbox:
			if(mLocationAdapter.locationData.isShowProvince){
				mCurrentSelectProvince = (ProvinceInfoData) mLocationAdapter.locationData.getItem((Integer ) v.getTag());
				mUserProvince.setText(mCurrentSelectProvince.name);
				// Choosing a province preselects its first city when it has any, and clears the
				// city otherwise.
				if(mCurrentSelectProvince.cities != null && mCurrentSelectProvince.cities.size() > 0){
					mCurremtSelectCity = mCurrentSelectProvince.cities.get(0);
					mUserCity.setText(mCurremtSelectCity.name);
				}else{
					mCurremtSelectCity = null;
					mUserCity.setText(R.string.no_select_city);
				}
			}else{
				mCurremtSelectCity = (CityInfoData) mLocationAdapter.locationData.getItem((Integer ) v.getTag());
				mUserCity.setText(mCurremtSelectCity.name);
			}
			backLocationView();
			break;
			
		case R.id.user_profile_back: // 返回按钮
			backPage();
			break;
		// These pages close at once, with no confirmation and no save.
		case R.id.user_flow_back: // 流量返回
		case R.id.user_notification_back: // 通知
		case R.id.user_lock_back: // 隐私
		case R.id.user_synchro_back: // 同步
		case R.id.demain_back:
			finish();
			break;
		// Every save button goes through saveUserInfo, which always sends the whole form,
		// including the values from the other pages.
		case R.id.user_profile_save: // 保存按钮
		case R.id.user_lock_save: // 隐私保存
		case R.id.user_notification_save: // 通知保存
		case R.id.start_experience_layout: //开始体验
		case R.id.verified_demain_save:// 问问达人选择分类
			saveUserInfo();
			break;
		// Tapping the row flips its checkbox, so the whole row acts as the switch.
		case R.id.profile_commentSwitchLayout: // 评论CheckBox
			mCommpentSwitch.setChecked(mCommpentSwitch.isChecked() ? false : true);
			break;
		case R.id.profile_replySwitchLayout: // 用户回复
			mReplySwitch.setChecked(mReplySwitch.isChecked() ? false : true);
			break;
		case R.id.profile_friendRequestSwitchLayout: // 好友请求
			mFriendRequestSwitch.setChecked(mFriendRequestSwitch.isChecked() ? false : true);
			break;
		case R.id.profile_friendQuestionSwitchLayout: // 好友问题
			mFriendQuestionSwitch.setChecked(mFriendQuestionSwitch.isChecked() ? false : true);
			break;
		case R.id.profile_addStartSwitchLayout: // 加为有用
			mAddStarSwitch.setChecked(mAddStarSwitch.isChecked() ? false : true);
			break;
		case R.id.profile_verifiedSwitchLayout: // 问问达人
			mVerifiedSwitch.setChecked(mVerifiedSwitch.isChecked() ? false : true);
			break;
		// The four question-lock rows behave like radio buttons through checkedQuestionLockSwitch.
		case R.id.profile_questionLockAllSwitchLayout:// 公开提问
			checkedQuestionLockSwitch(mQuestionLockAllSwitch);
			break;
		case R.id.profile_questionFriendStrangeLockSwitchLayout:// 非达人问题只展现给关注我的人
			checkedQuestionLockSwitch(mQuestionFriendStrangeLockSwitch);
			break;
		case R.id.profile_questionFriendLockSwitchLayout:// 问题仅关注好友
			checkedQuestionLockSwitch(mQuestionFriendLockSwitch);
			break;
		case R.id.profile_questionCloseAllLockSwitchLayout: // 关闭提问功能
			checkedQuestionLockSwitch(mQuestionCloseAllLockSwitch);
			break;
		// Each account row either unbinds after confirmation or starts OAuth binding;
		// handleBindingViewClick decides which.
		case R.id.user_setting_synchroSina: // 同步 sina
			handleBindingViewClick(ThirdPartyFlag.SINA_WEIBO);
			break;
		case R.id.user_setting_synchroTencnet: // 同步 腾讯
			handleBindingViewClick(ThirdPartyFlag.QQ);
			break;
		case R.id.user_setting_nickName:
			MobclickAgent.onEvent(this, "RegisterProfile", "nickname");
			break;
		case R.id.takeportrait:
		case R.id.portraitimage:
			MobclickAgent.onEvent(this, "RegisterProfile", "portrait");
			// The picker is anchored to the root layout. Its results come back through
			// onActivityResult and then onSubmit or onCancel.
			imagePickerHelper.showPickMethod(findViewById(R.id.user_profile_parent_layout));
			break;
		case R.id.user_setting_sign:
			MobclickAgent.onEvent(this, "RegisterProfile", "bio");
			break;
		case R.id.user_setting_birthday:
			MobclickAgent.onEvent(this, "RegisterProfile", "birthday");
			timeSelectHelper = TimeSelectHelper.getInstance(UserProfileSettingActivity.this,new TimeSelectHelper.SelectTimeCallBack() {
				
				@Override
				public void selectComplate(long unix, String displayDate,int selectTimeTypeValues) {
					if (selectTimeTypeValues == 1) {
						mBirthday.setText(displayDate);
						if(loginUserInfo != null){
							if (loginUserInfo.birthday != unix / 1000) {
								UserProfileSettingActivity.this.isUpdate = true;
							}
							loginUserInfo.birthday = unix / 1000;
						}
					}
				}
			});
			// An existing birthday preselects the dialog; a zero or negative one opens it without
			// a preset.
			if(loginUserInfo != null && loginUserInfo.birthday > 0){
				timeSelectHelper.showDialog(1, loginUserInfo.birthday * 1000);
			}else{
				timeSelectHelper.showDialog(1);
			}
			break;
		case R.id.user_setting_userProvince:
			MobclickAgent.onEvent(this, "RegisterProfile", "place");
			// The chooser opens at once. The list keeps its previous rows until the province
			// handler replaces them.
			showLocationView();
			initLocationViewByData();
			break;
		case R.id.user_setting_userCity:
			MobclickAgent.onEvent(this, "RegisterProfile", "place");
			// The city list needs a province; without one only a toast is shown and the chooser
			// stays closed.
			if(mCurrentSelectProvince == null){
				Utils.showToastInfo(this, R.string.no_select_provice);
				break;
			}
			
			// Cities not loaded yet: the province is fetched by id, and the handler swaps
			// mCurrentSelectProvince for the loaded object that holds cities. A new LocationData
			// filled only with cities stays in city mode, because isShowProvince defaults to
			// false.
			if(mCurrentSelectProvince.cities == null){
				LocationHelper.getInstance().getProvinceByPid(this, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(msg != null && msg.obj != null){
							mCurrentSelectProvince = (ProvinceInfoData) msg.obj;
							LocationData locationData = new LocationData();
							locationData.addCityInfoDatas(mCurrentSelectProvince.cities);
							mLocationAdapter.setLocationData(locationData);
						}
					}
				}, mCurrentSelectProvince.prov_id);
			}else{
				LocationData locationData = new LocationData();
				locationData.addCityInfoDatas(mCurrentSelectProvince.cities);
				mLocationAdapter.setLocationData(locationData);
			}
			// Shown even while the city fetch is still running; the rows appear when the handler
			// sets the data.
			showLocationView();
			break;
		}
	}
	
	private void handleBindingViewClick(final ThirdPartyFlag thirdPartyFlag){
		// Binding info must be loaded first. A bound account asks for confirmation and then
		// unbinds; an unbound one requests an OAuth authorize URL.
		if(userBindingInfo == null){
			Utils.showToastInfo(this, R.string.not_obtain_bindinginfo_message);
			return;
		}
		
		if(userBindingInfo.isBindingThrityParty(thirdPartyFlag)){ //是否已经绑定过
			String message = null;
			
			// Only the two known flags get a message; any other flag leaves it null.
			if(thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO){
				message = getString(R.string.cancel_sinaweibo_message);
			}else if(thirdPartyFlag == ThirdPartyFlag.QQ){
				message = getString(R.string.cancel_tencentweibo_message);
			}
			
			Utils.getDefaultDialog(this, message, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) { //删除
					cancelBingding(thirdPartyFlag);
				}
			});
		}else{
			requestOAuthBindingByType(thirdPartyFlag);
		}
	}
	
	private void checkedQuestionLockSwitch(CheckBox check){
		// The tapped switch flips and the other three are cleared. If that leaves none checked,
		// FRIEND_STRANGERLOCK is forced on, so exactly one stays checked. Example: ALL is checked
		// and ALL is tapped, so ALL turns off and FRIEND_STRANGERLOCK turns on. Tapping
		// FRIEND_STRANGERLOCK when it alone is checked leaves it checked.
		mQuestionCloseAllLockSwitch.setChecked(check == mQuestionCloseAllLockSwitch ? !mQuestionCloseAllLockSwitch.isChecked() : false);
		
		mQuestionFriendLockSwitch.setChecked(check == mQuestionFriendLockSwitch  ? !mQuestionFriendLockSwitch.isChecked() : false);
		
		mQuestionFriendStrangeLockSwitch.setChecked(check == mQuestionFriendStrangeLockSwitch ? !mQuestionFriendStrangeLockSwitch.isChecked(): false);
		
		mQuestionLockAllSwitch.setChecked(check == mQuestionLockAllSwitch  ? !mQuestionLockAllSwitch.isChecked() : false);
		
		if(!check.isChecked()){
			if(!mQuestionCloseAllLockSwitch.isChecked() && !mQuestionFriendLockSwitch.isChecked() && !mQuestionFriendStrangeLockSwitch.isChecked() && !mQuestionLockAllSwitch.isChecked()){
				mQuestionFriendStrangeLockSwitch.setChecked(true);
			}
		}
	}

	private void requestUserInfo() {
		// A progress dialog stays up until the handler runs, and is cancelled on success and on
		// failure alike. Only a non-null message object fills the views.
		final Dialog dialog = Utils.ShowDialog(this);
		// 获取用户信息
		LoginUserInfo.getInstance().getCurrentUserData(this, new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg != null && msg.obj != null) {
					initViewByUserInfo((UserInfoData) msg.obj);
				} else {
					Utils.showToastInfo(UserProfileSettingActivity.this, R.string.get_userinfo_failed);
				}
				dialog.cancel();
			}
		});
	}

	private void requestTags(final String tags) {
		// Requests the tag list with type=0. The adapter gets every tag plus the user's saved tag
		// string. Once it exists, isUpdate and getUpdateUserInfoParameter include tags. A null
		// response only closes the dialog.
		final Dialog dialog = Utils.ShowDialog(this);
		String parmater = "type=" + "0";
		DataRequestor
				.getInstance(this)
				.getJsonObject(DataRequestor.REQUEST_GET_QUESTION_TAGS, parmater,
						new AsyncDataCallback() {
							@Override
							public void execute(Object object) {
								if (object != null) {
									QuestionTagsData data = (QuestionTagsData) object;
									adapter = new TagsListAdapter(
											UserProfileSettingActivity.this,
											data.tags,
											tags);
									mTagsListView.setAdapter(adapter);
								}
								dialog.cancel();
							}

							public void error(String e) {
								dialog.cancel();
								Utils.showToastInfo(UserProfileSettingActivity.this, e);
							};
						});
	}

	private void initViewByUserInfo(final UserInfoData userInfoData) {
		// The save button says next step only when both isPerfectUserInfo and isNewUser are set.
		if (userInfoData.isPerfectUserInfo && userInfoData.isNewUser) {
			mSaveView.setText(R.string.next_step);
		}
		
		// Stored before the widgets are filled, so the widget values start out equal to this
		// baseline.
		loginUserInfo = userInfoData;
		mNickName.setText(userInfoData.name);
		mEmail.setText(userInfoData.email);
		// An email that is null or only whitespace hides both password rows.
		if (userInfoData.email == null || "".equals(userInfoData.email.trim())) {
			findViewById(R.id.oldPassword_layout).setVisibility(View.GONE);
			findViewById(R.id.newPassword_layout).setVisibility(View.GONE);
		}

		// Any gender value other than the MALE ordinal is shown with the second string.
		mUserGender.setText(userInfoData.gender == Gender.MALE.ordinal() ? getString(R.string.gender_man) : getString(R.string.gender_woman));
		mCurrentSelectProvince = userInfoData.province;
		mCurremtSelectCity = userInfoData.city;
		// Each switch is set by equality with the saved lock value, so at most one ends up
		// checked. A value that matches no constant leaves all four unchecked.
		mQuestionLockAllSwitch.setChecked(userInfoData.privacy_settings.question_lock == QuestionLockData.QuestionLock.ALL.ordinal());
		mQuestionFriendStrangeLockSwitch.setChecked(userInfoData.privacy_settings.question_lock == QuestionLockData.QuestionLock.FRIEND_STRANGERLOCK.ordinal());
		mQuestionFriendLockSwitch.setChecked(userInfoData.privacy_settings.question_lock == QuestionLockData.QuestionLock.FRIEND.ordinal());
		mQuestionCloseAllLockSwitch.setChecked(userInfoData.privacy_settings.question_lock == QuestionLockData.QuestionLock.CLOSE.ordinal() ? true : false);
		
		if(userInfoData.bio != null){
			// Carriage returns in the saved bio are shown as line breaks in the field.
			mIntroduction.setText(userInfoData.bio.replaceAll("\r", "\n"));
		}
		if (userInfoData.birthday > 0) {
			// birthday is stored in seconds and is multiplied by 1000 for the formatter. Without a
			// positive value the field keeps its layout text.
			mBirthday.setText(Utils.formatByPattern("yyyy\u5e74MM\u6708dd\u65e5", userInfoData.birthday * 1000));
		}

		// Without notification settings, the switches keep their layout defaults.
		if (userInfoData.notifications != null) {
			mCommpentSwitch.setChecked(userInfoData.notifications.comment);
			mFriendQuestionSwitch.setChecked(userInfoData.notifications.friend_question);
			mFriendRequestSwitch.setChecked(userInfoData.notifications.friend_request);
			mReplySwitch.setChecked(userInfoData.notifications.reply);
			mAddStarSwitch.setChecked(userInfoData.notifications.mark_helpful);
			mVerifiedSwitch.setChecked(userInfoData.notifications.queued_question);
		}

		// Verified users get their tags fetched, but only on page 1. Unverified users have the
		// verified switch row and its divider line hidden.
		if (Utils.getUserIsVerified(this)) {
			if(mDisplayViewFlipperChild == 1)
			requestTags(userInfoData.question_tags);
		} else {
			mVerifiedSwitchLayout.setVisibility(View.GONE);
			findViewById(R.id.verified_line).setVisibility(View.GONE);
		}

		if (userInfoData.province != null) {
			mUserProvince.setText(userInfoData.province.name);
		} else {
			mUserProvince.setText(R.string.no_select_provice);
		}

		if (userInfoData.city != null) {
			mUserCity.setText(userInfoData.city.name);
		} else {
			mUserCity.setText(R.string.no_select_city);
		}
		
        // Traffic counters are bytes divided by 1024 twice and shown with two decimals plus "M".
        // For example, 1572864 bytes is shown as 1.50M.
        DecimalFormat df=new DecimalFormat("0.00"); 
		
		((TextView)findViewById(R.id.setting_dayMobileTrafficStatsTextview)).setText(new StringBuilder(String.valueOf(df.format((double)QAskTrafficStatsUtils.getInstance().getDayTrafficStats().getMobileTotalBytesSize() / 1024 / 1024))).append("M").toString());
		((TextView)findViewById(R.id.setting_dayWifiTrafficStatsTextview)).setText(new StringBuilder(String.valueOf(df.format((double)QAskTrafficStatsUtils.getInstance().getDayTrafficStats().getWifiTotalBytesSize() / 1024 / 1024))).append("M").toString());
		
		((TextView)findViewById(R.id.setting_weekMobileTrafficStatsTextview)).setText(new StringBuilder(String.valueOf(df.format((double)QAskTrafficStatsUtils.getInstance().getWeekTrafficStats().getMobileTotalBytesSize() / 1024 / 1024))).append("M").toString());
		((TextView)findViewById(R.id.setting_weekWifiTrafficStatsTextview)).setText(new StringBuilder(String.valueOf(df.format((double)QAskTrafficStatsUtils.getInstance().getWeekTrafficStats().getWifiTotalBytesSize() / 1024 / 1024))).append("M").toString());
		
		((TextView)findViewById(R.id.setting_monthMobileTrafficStatsTextview)).setText(new StringBuilder(String.valueOf(df.format((double)QAskTrafficStatsUtils.getInstance().getMonthTrafficStats().getMobileTotalBytesSize() / 1024 / 1024))).append("M").toString());
		((TextView)findViewById(R.id.setting_monthWifiTrafficStatsTextview)).setText(new StringBuilder(String.valueOf(df.format((double)QAskTrafficStatsUtils.getInstance().getMonthTrafficStats().getWifiTotalBytesSize() / 1024 / 1024))).append("M").toString());
	}

	private boolean validateInput() {
		// Returns false when loginUserInfo is null. Clearing a name or email that was set before
		// shows a toast and returns false. Accounts without a password skip all password checks
		// and pass.
		boolean isEffectiveInput = false;
		if (loginUserInfo != null) {
			if (!TextUtils.isEmpty(loginUserInfo.name) && TextUtils.isEmpty(mNickName.getText().toString())) {
				Utils.showToastInfo(this, getString(R.string.nickname_setting_bankMessage));
			} else if (!TextUtils.isEmpty(loginUserInfo.email) && TextUtils.isEmpty(mEmail.getText().toString())) {
				Utils.showToastInfo(this, getString(R.string.email_setting_bankMessage));
			} else if (!loginUserInfo.isEmptyPassword()) { // 已设置密码时校验新旧密码
				// A new password needs the old one, and both must be 6 to 30 characters long. For
				// example, an old password of length 5 stops the save with the length message.
				if(!TextUtils.isEmpty(mNewPasword.getText().toString())){
					if(TextUtils.isEmpty(mOldPassword.getText().toString())){
						Utils.showToastInfo(this,getString(R.string.inputOldPassword_setting_bankMessage));
						return isEffectiveInput;
					}
					int passwordLenght = mOldPassword.getText().toString().length();
					if(passwordLenght < 6 || passwordLenght > 30){
						Utils.showToastInfo(this,R.string.password_lenght_errorMessage);
						return isEffectiveInput;
					}
					passwordLenght = mNewPasword.getText().toString().length();
					if(passwordLenght < 6 || passwordLenght > 30){
						Utils.showToastInfo(this,R.string.password_lenght_errorMessage);
						return isEffectiveInput;
					}
				}
				
				// The reverse case: an old password typed without a new one is refused, and the
				// same length limits are checked again.
				if(!TextUtils.isEmpty(mOldPassword.getText().toString())){
					if(TextUtils.isEmpty(mNewPasword.getText().toString())){
						Utils.showToastInfo(this, getString(R.string.password_setting_bankMessage));
						return isEffectiveInput;
					}
					int passwordLenght = mOldPassword.getText().toString().length();
					if(passwordLenght < 6 || passwordLenght > 30){
						Utils.showToastInfo(this,R.string.password_lenght_errorMessage);
						return isEffectiveInput;
					}
					passwordLenght = mNewPasword.getText().toString().length();
					if(passwordLenght < 6 || passwordLenght > 30){
						Utils.showToastInfo(this,R.string.password_lenght_errorMessage);
						return isEffectiveInput;
					}
				}
				isEffectiveInput = true;
			} else {
				isEffectiveInput = true;
			}
		}
		return isEffectiveInput;
	}

	/**
	 * Builds the full form every time, not only the changed fields. The map holds string values,
	 * and the image bytes under "icon".
	 */
	private Map<String, Object> getUpdateUserInfoParameter() {
		Map<String, Object> parameter = new HashMap<String, Object>();
		
		//对问题显示属性的封装
		if(mQuestionCloseAllLockSwitch.isChecked()){
			parameter.put("question_lock", String.valueOf(QuestionLockData.QuestionLock.CLOSE.ordinal()));
		}else if(mQuestionFriendLockSwitch.isChecked()){
			parameter.put("question_lock", String.valueOf(QuestionLockData.QuestionLock.FRIEND.ordinal()));
		}else if(mQuestionFriendStrangeLockSwitch.isChecked()){
			parameter.put("question_lock", String.valueOf(QuestionLockData.QuestionLock.FRIEND_STRANGERLOCK.ordinal()));
		}else if(mQuestionLockAllSwitch.isChecked()){
			parameter.put("question_lock", String.valueOf(QuestionLockData.QuestionLock.ALL.ordinal()));
		}
		
		if(mCurremtSelectCity != null){
			parameter.put("city", String.valueOf(mCurremtSelectCity.city_id));
		}else{
			// An unselected city or province is still sent, as a key with a null value.
			parameter.put("city", null);
		}
		
		if(mCurrentSelectProvince != null){
			parameter.put("province", String.valueOf(mCurrentSelectProvince.prov_id));
		}else{
			parameter.put("province", null);
		}
		
		// Both password keys are sent together, and only when a new password was typed;
		// validateInput has already checked them.
		if(!TextUtils.isEmpty(mNewPasword.getText().toString())){
			parameter.put("password", mNewPasword.getText().toString());
			parameter.put("old_password",mOldPassword.getText().toString());
		}
		
		parameter.put("name", mNickName.getText().toString());
		parameter.put("bio", mIntroduction.getText().toString());
		
		// birthday comes from loginUserInfo, which the picker updates, and is sent in seconds only
		// when it is positive.
		if(loginUserInfo != null && loginUserInfo.birthday > 0){
			parameter.put("birthday", String.valueOf(loginUserInfo.birthday));
		}
		
		// Each notification switch is sent as "1" or "0".
		parameter.put("notify_comment", mCommpentSwitch.isChecked() ? "1" : "0");
		parameter.put("notify_reply", mReplySwitch.isChecked() ? "1" : "0");
		parameter.put("notify_friend_request", mFriendRequestSwitch.isChecked() ? "1" : "0");
		parameter.put("notify_friend_question", mFriendQuestionSwitch.isChecked() ? "1" : "0");
		parameter.put("notify_mark_helpful", mAddStarSwitch.isChecked() ? "1" : "0");
		parameter.put("notify_queued_question", mVerifiedSwitch.isChecked() ? "1" : "0");

		/* 获取当前选中的标签 */
		if (Utils.getUserIsVerified(this) && adapter != null) {
			parameter.put("question_tags", getCurrentTags().toString().trim());
		}
		// The pending portrait, else the submitted one, is compressed at quality 80 and attached
		// only when bitmapToBytes returns bytes.
		byte[] bytes = ImageUtils.bitmapToBytes(tempPortraitBitmap != null ? tempPortraitBitmap : portraitBitmap, 80);
		if(bytes != null){
			parameter.put("icon", bytes);
		}
		return parameter;
	}
	
	/**
	 * 获取已选中的问问达人分类
	 */
	private StringBuffer getCurrentTags() {
		// Needs a non-null adapter, which both callers check. Each tag gets a leading space, so
		// the buffer starts with a space and callers trim it. An empty list gives an empty buffer.
		List<String> taglist = adapter.tagList;
		StringBuffer tagStringBuffer = new StringBuffer();
		for (int i = 0; i < taglist.size(); i++) {
			tagStringBuffer.append(" ").append(taglist.get(i));
		}
		return tagStringBuffer;
	}

	/**
	 * 更新用户资料
	 */
	private void updateUserInfo() {
		// Posts the form and, on success, replaces the stored user data and closes with a result
		// code. A null response only closes the dialog and leaves the activity open.
		if (loginUserInfo == null) {
			Utils.showToastInfo(this, R.string.get_userinfo_failed);
			return;
		}
		final Dialog dialog = Utils.ShowDialog(this, getString(R.string.updateing));
		DataRequestor.getInstance(UserProfileSettingActivity.this).getPostResponse(
				DataRequestor.REQUEST_UPDATE_USER_INFO, getUpdateUserInfoParameter(),
				new AsyncDataCallback() {
					@Override
					public void execute(Object object) {
						if (object != null) {
							UserInfoData newUserInfoData = (UserInfoData) object;
							LoginUserInfo.getInstance().setUserInfoData(
									newUserInfoData);
							Utils.showToastInfo(UserProfileSettingActivity.this, R.string.update_complete);
							// The notification preference is true only when the new data has
							// notification settings and haveNotification() reports one. The
							// service connection is then dropped.
							Utils.setSystemPreferencesValue(UserProfileSettingActivity.this, "IS_RUN_NOTIFICATION_KEY",
									newUserInfoData.notifications != null && newUserInfoData.notifications.haveNotification());
							NotificationService.disconnect();
							UserInfoData oldLoginUserInfo = loginUserInfo;
							loginUserInfo = newUserInfoData;
							// The two flags are copied from the previous baseline onto the new
							// object before the result branch below reads them.
							loginUserInfo.isPerfectUserInfo = oldLoginUserInfo.isPerfectUserInfo;
							loginUserInfo.isNewUser = oldLoginUserInfo.isNewUser;
							// Both branches finish. The finish flag goes with isPerfectUserInfo,
							// and MainMeActivity's update code goes with the other case.
							if (loginUserInfo.isPerfectUserInfo) {
								setResult(Constant.ONACTIVITY_RESULTCODE_FINSHFLAG);
								finish();
							} else {
								setResult(MainMeActivity.UPDATE_PROFILE_RESULTCODE);
								finish();
							}
						}
						dialog.cancel();
					}

					public void error(String e) {
						dialog.cancel();
						Utils.showToastInfo(UserProfileSettingActivity.this, e);
					};
				});
	}
	
	private void requestOAuthBindingByType(final ThirdPartyFlag thirdPartyFlag){
		// Sends third_party set to the flag's ordinal. On success it opens WebViewOAthActivity
		// with the authorize and callback URLs, under the extra keys that screen reads. Its result
		// returns under OAUTH_BIND to onActivityResult and then to oauthCallback.
		final Dialog dialog = Utils.ShowDialog(this);
		String paramters= "third_party=" + thirdPartyFlag.ordinal();
		
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_BINGDING, paramters, new AsyncDataCallback() {
			
			@Override
			public void execute(Object object) {
				if(object != null){
					// Set only when the URL request succeeds, so oauthCallback can act on the
					// account that was actually requested.
					mThirdPartyFlag = thirdPartyFlag;
				    OAuthLoginResponseData responseData = (OAuthLoginResponseData) object;
				    String authorize_url = responseData.getAuthorize_url();
				    String callback_url = responseData.getCallback_url();
				    Intent  intent = new Intent(UserProfileSettingActivity.this, WebViewOAthActivity.class);
				    intent.putExtra("reqeust_url", authorize_url);
				    intent.putExtra("callback_url", callback_url);
				    startActivityForResult(intent, Constant.OAUTH_BIND);
				}
				dialog.cancel();
			}
			
			public void error(String e) {
				dialog.cancel();
				Utils.showToastInfo(UserProfileSettingActivity.this, e);
			};
		});
	}
	 public void oauthCallback(Intent data) {
		  // Sends the callback URL back as encoded form parameters. On success it marks the
		  // account bound in the cached response data and refreshes the icons. If that data is
		  // absent, it reloads the binding info instead. A null intent does nothing.
		  if(data != null){
			  final Dialog dialog = Utils.ShowDialog(this, getString(R.string.bindiing));
			  String callbackurl = data.getStringExtra("callback_url");
			  PostParameter[] parameters = new PostParameter[] {new PostParameter("callback_url", callbackurl)};
			  
			  String params = PostParameter.encodeParameters(parameters);

			  DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_LOGIN_CALLBACK, params,new AsyncDataCallback() { 
				
				@Override
				public void execute(Object obj) {
					dialog.cancel();
					Utils.showToastInfo(UserProfileSettingActivity.this, R.string.bindiing_success);
					// Nothing is marked when no flag was remembered or no binding info is cached;
					// only the success toast appears.
					if(mThirdPartyFlag != null && LoginUserInfo.getInstance().getLoginUserBindingInfo() != null){
						UserBindingInfoResonseData userBindingInfoResonseData = LoginUserInfo.getInstance().getLoginUserBindingInfo().getBindingInfoResonseData();
						if(userBindingInfoResonseData != null){
							userBindingInfoResonseData.bind(mThirdPartyFlag);
							refreshThirtyIcon();
						}else{
							requestUserBindingInfo();
						}
					}
				}
				public void error(String e){
					dialog.cancel();
					Utils.showToastInfo(UserProfileSettingActivity.this, e); 
					
				}
			});
		  }
	}
	 
	private void cancelBingding(final ThirdPartyFlag thirdPartyFlag){
		// Sends the same third_party ordinal to the unbind endpoint. On success it unbinds the
		// cached response data, refreshes the icons, and shows the success text followed by the
		// account name.
		final Dialog dialog = Utils.ShowDialog(this, getString(R.string.canceling));
		String paramters= "third_party=" + thirdPartyFlag.ordinal();
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_UNBINGDING, paramters,
				new AsyncDataCallback() {
			
					@Override
					public void execute(Object object) {
						String prompText = getString(R.string.cancle_bindiing_success);
							
						if(thirdPartyFlag  == ThirdPartyFlag.SINA_WEIBO){
							prompText += getString(R.string.sina_weibo);
						}else if(thirdPartyFlag == ThirdPartyFlag.QQ){
							prompText += getString(R.string.tencent_QQ);
						}
						 
						UserBindingInfoResonseData userBindingInfoResonseData = LoginUserInfo.getInstance().getLoginUserBindingInfo().getBindingInfoResonseData();
						if(userBindingInfoResonseData != null){
							userBindingInfoResonseData.unBind(thirdPartyFlag);
							refreshThirtyIcon();
						}
						Utils.showToastInfo(UserProfileSettingActivity.this, prompText);
						dialog.cancel();
					}
					public void error(String e){
						dialog.cancel();
						Utils.showToastInfo(UserProfileSettingActivity.this, e); 
					}
			});
	}
	
	private void requestUserBindingInfo(){
		// Clears userBindingInfo first, so binding clicks are refused while loading. When no
		// object arrives, it starts another request and shows a toast, so it keeps asking until
		// data is returned.
		final Dialog dialog = Utils.ShowDialog(this);
		userBindingInfo = null;
		
		LoginUserInfo.getInstance().getLocalBindingData(UserProfileSettingActivity.this, new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg != null && msg.obj != null){
					userBindingInfo = (LoginUserBindingInfo) msg.obj;
					refreshThirtyIcon();
				}else{
					requestUserBindingInfo();
					Utils.showToastInfo(UserProfileSettingActivity.this, R.string.user_bingding_info_cannot);
				}
				// Closes only this attempt's dialog; a repeated request opens its own dialog.
				dialog.cancel();
			}
		}, false);
	}
	private void initLocationViewByData(){
		// Fills a new LocationData in province mode with the loaded provinces and hands it to the
		// adapter. A missing response leaves the list unchanged.
		LocationHelper.getInstance().getProviceInfoData(UserProfileSettingActivity.this, new  Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg != null && msg.obj != null){
					ProvincesResponseData provinceInfoData = (ProvincesResponseData) msg.obj;
					LocationData locationData = new LocationData();
					locationData.addProvinceInfoDatas(provinceInfoData.provinces);
					mLocationAdapter.setLocationData(locationData);
				}
			}
		});
	}
	
	private void refreshThirtyIcon(){
		// Does nothing until binding info is loaded. Each account shows a colored or gray icon and
		// a bound or not-bound label.
		if(userBindingInfo != null){
			mSinaIcon.setBackgroundResource(userBindingInfo.isBindingSina() ? R.drawable.setting_sina_icon_2x : R.drawable.icon_sina_gray_2x);
			mTencentIcon.setBackgroundResource(userBindingInfo.isBindingTencent() ? R.drawable.icon_tencent_2x : R.drawable.icon_tencent_gray_2x);
			((TextView)findViewById(R.id.setting_sinaIsBinding)).setText(userBindingInfo.isBindingSina() ? getString(R.string.bindinged) : getString(R.string.not_binding));
			((TextView)findViewById(R.id.setting_tencentIsBinding)).setText(userBindingInfo.isBindingTencent() ? getString(R.string.bindinged) : getString(R.string.not_binding));
		}
	}
	
	
	/**
	 * Draws one checkbox row per entry of locationData. getItem returns null, so click handling
	 * reads locationData directly, using the position stored in each row's tag.
	 */
	private class LocationAdapter extends BaseAdapter{
		public LocationData locationData = new LocationData();
		@Override
		public int getCount() {
			return locationData.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			// Reuses the holder of a recycled row. A convertView without a tag is inflated again.
			if(convertView != null && convertView.getTag() != null){
				viewHolder = (ViewHolder) convertView.getTag();
			}else{
				convertView = LayoutInflater.from(UserProfileSettingActivity.this).inflate(R.layout.radiobutton_item, null);
				viewHolder = new ViewHolder();
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.radioitem_checkbox);
				convertView.setTag(viewHolder);
			}
			viewHolder.checkBox.setText(locationData.getNameByPosition(position));
			// The position tag and the shared listener let onClick find the chosen entry under the
			// radioitem_checkbox id.
			viewHolder.checkBox.setTag(Integer.valueOf(position));
			viewHolder.checkBox.setOnClickListener(UserProfileSettingActivity.this);
			// A province row is checked by equals against the current province; a city row is
			// checked by matching city_id.
			if(locationData.isShowProvince){
				ProvinceInfoData provinceInfoData = (ProvinceInfoData) locationData.getItem(position);
				viewHolder.checkBox.setChecked(mCurrentSelectProvince != null && mCurrentSelectProvince.equals(provinceInfoData));
			}else{
				CityInfoData cityInfoData = (CityInfoData) locationData.getItem(position);
				viewHolder.checkBox.setChecked(mCurremtSelectCity != null && mCurremtSelectCity.city_id == cityInfoData.city_id);
			}
			return convertView;
		}
		
		public void setLocationData(LocationData locationData){
			// Replaces the whole data object rather than changing it, so the row mode follows the
			// new object's isShowProvince.
			this.locationData = locationData;
			notifyDataSetChanged();
		}
		
		private class ViewHolder{
			public CheckBox checkBox;
		}
	}
	
	/**
	 * Holds both lists but exposes only one of them. isShowProvince starts false and is set only
	 * by addProvinceInfoDatas, so a new object filled with cities works in city mode.
	 */
	private class LocationData{
		private List<ProvinceInfoData> provinceInfoDatas = new ArrayList<ProvinceInfoData>();
		private List<CityInfoData> cityInfoDatas = new ArrayList<CityInfoData>();
		public boolean isShowProvince;
		public void addProvinceInfoDatas(List<ProvinceInfoData> provinceInfoDatas){
			// Copies into its own list after clearing it, so the caller's list is not kept. A null
			// argument throws, as addAll does.
			this.provinceInfoDatas.clear();
			this.provinceInfoDatas.addAll(provinceInfoDatas);
			isShowProvince = true;
		}
		public void addCityInfoDatas(List<CityInfoData> cityInfoDatas){
			this.cityInfoDatas.clear();
			this.cityInfoDatas.addAll(cityInfoDatas);
		}
		public String getNameByPosition(int position){
			// position must be below getCount() for the current mode.
			return  isShowProvince? provinceInfoDatas.get(position).name : cityInfoDatas.get(position).name;
		}
		
		public  int getCount(){
			return isShowProvince ? provinceInfoDatas.size() : cityInfoDatas.size();
		}
		
		public Object  getItem(int position){
			return isShowProvince ? provinceInfoDatas.get(position) : cityInfoDatas.get(position);
		}
	}
	
	private void showPage(int displayViewFlipperChild){
		// -1 (registration) opens child 0; any other value is used as the child index unchanged.
		int i = displayViewFlipperChild == -1 ? 0 : displayViewFlipperChild; // 如果是注册状态，显示完善资料
		mViewFlipper.setDisplayedChild(i);
	}
	
	private void backPage(){
		// Same choices as the back key, except that without the isPerfectUserInfo flag it closes
		// right away instead of deferring to the default back handling.
		if (isShowLocationView) {
			backLocationView();
		} else if (loginUserInfo != null && loginUserInfo.isPerfectUserInfo) {
			Utils.getDefaultDialog(this, getResources().getString(
					R.string.exit_app_message),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginUserInfo.getInstance().isUpdateCommpelte = false;
							setResult(Constant.ONACTIVITY_RESULTCODE_FINSHFLAG);
							finish();
						}
					});
		} else {
			finish();
		}
	}
	
	private void saveUserInfo(){
		// validateInput returns false when loginUserInfo is null, so the dereference below only
		// runs with a loaded baseline. isPerfectUserInfo always forces a request. With no change
		// the activity just closes. userInfoChanged is set as soon as the request starts, before
		// any response.
		if (validateInput()) {
			if (isUpdate || isUpdate() || loginUserInfo.isPerfectUserInfo) {
				updateUserInfo();
				MainMeActivity.userInfoChanged = true;
			} else
				finish();
		}
	}

	@Override
	public void onSubmit() {
		// Confirms the pending crop: the previous confirmed bitmap is recycled and the pending one
		// takes its place. The view is cleared before the swap and set again after it. Without a
		// pending bitmap only the preview closes.
		imagePickerHelper.closePreview();
		
		if (tempPortraitBitmap != null && !tempPortraitBitmap.isRecycled()) {
			mPortraitimage.setImageBitmap(null);
			if (portraitBitmap != null && !portraitBitmap.isRecycled()) {
				BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(portraitBitmap);
				portraitBitmap = null;
			}
			
			portraitBitmap = tempPortraitBitmap;
			tempPortraitBitmap = null;
			mPortraitimage.setImageBitmap(portraitBitmap);
		}
	}

	@Override
	public void onCancel() {
		// Discards the pending crop and recycles it. portraitBitmap is kept, so
		// getUpdateUserInfoParameter falls back to the confirmed portrait.
		imagePickerHelper.closePreview();
		
		if (tempPortraitBitmap != null && !tempPortraitBitmap.isRecycled()) {
			Log.d("Test", "cancel preview, recycle bmp!");
			BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(tempPortraitBitmap);
			tempPortraitBitmap = null;
		}
	}
}
