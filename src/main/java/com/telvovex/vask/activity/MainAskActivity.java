/*
 * Screen for composing and posting a question that carries a cropped picture, up to 100 words of
 * text, a category, an audience choice, optional friends and phone contacts, and optional sync to
 * the SINA_WEIBO or QQ accounts; after a successful post it slides a ViewFlipper to a success
 * page. Every click is routed by view id through the single shared listener _viewClickListener.
 * The start button leads through validateAskQuestionData, an optional confirmation dialog,
 * addQuestion and buildAddQuestionParameter to the server callback, which sends SMS invitations,
 * reports analytics, calls askComplete and finally resetView. The draft's category, image and sync
 * flags live in askHelper, while the chosen recipients live in mFriendsAdapter.selectFriend and
 * contactAdapter.mSelectedSet. Account binding runs from requestOAuthBindingByType through
 * WebViewOAthActivity and onActivityResult to oauthCallback.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.AskContactsAdapter;
import com.telvovex.adapter.ContactManager;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.AnimationFactory;
import com.telvovex.common.AskHelper;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.Constant;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.ImageZoomHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionCategoryInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.SendQuestionBySms;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.entity.ContactDetail;
import com.telvovex.data.entity.LoginUserBindingInfo;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.FriendsResponseData;
import com.telvovex.data.response.OAuthLoginResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.PostParameter;
import com.telvovex.smiley.SmileyDisplayer;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.ContactLetterListView;
import com.telvovex.view.MyDialog;
import com.telvovex.view.RoundCornerImageView;
import com.telvovex.view.SizeChangingLinearLayout;
import com.telvovex.view.WebImageViewEnhanceView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementing ResizeListener lets onSizeChanged react to layout height changes, and implementing
 * SmileyDisplayerListener lets the smiley panel report item clicks, shows and dismissals back to
 * this screen.
 */
public class MainAskActivity extends Activity implements SizeChangingLinearLayout.ResizeListener, SmileyDisplayer.SmileyDisplayerListener{

	/**
	 * Quality value passed to ImageUtils.bitmapToBytes in buildAddQuestionParameter, used only
	 * when the question image has no URL and is uploaded as bytes.
	 */
	public static final int IMAGE_COMPRESS_QUALITY = 80;
	
	//send question success view
	private ViewFlipper mViewFlipper;
	
	/**
	 * Sent as the "needClean" extra on the first picture click after a reset, then set to false.
	 * resetView sets it back to true, so only the first crop screen opened after each reset
	 * receives true.
	 */
	private boolean mFirstLoaded = true;
	/**
	 * ViewFlipper child that shows the success page. Child 0 is the form: showNext moves from 0 to
	 * 1, and previousPage moves back to 0.
	 */
	private final int SUCCESS_PAGE_INDEX = 1;
	
	private View mSuccessPageTencentIcon,mSuccessPageSinaIcon;
	
	private CheckBox mSynchroViewSinaChckBox,mSynchroViewTencentChckBox;
	
	private TextView mSynchroViewIsOpenFlag;
	
	private View mSynchronViewSinaLayout,mSynchronViewTencentLayout;
	
	private View mSynchronViewSinaIcon,mSynchronViewTencentIcon;
	
	private View mSelectPersonView;
	
	private View mFriendsView, mSynchroView, mContactsView;
	
	private View mSelectPersonViewTab, mFriendsTab, mSynchroTab, mContactTab;
	
	private EditText mQuestionContent;
	
	private ScrollView mContentScrollView;
	
	private View mPictureSelectPopupWindowView;
	
	private View mPictureSelectLy;
	
	private RoundCornerImageView mAskQuestionImage;
	
	private View mCategoryView;
	
	private View mAskAllPersonLy;
	
	//the view on the bottom
	private View mNotAskPublicLayout;
	
	private RadioButton mNotAskPublicRadioButton,mAllPersonalRaditoButton;
	
	private TextView mSubTabSynchronSinaTextView,mSubTabSynchronTencentTextView;
	
	private TextView mSuccessPageSynchronSinaTextView,mSuccessPageSynchronTencentTextView;
	
	private Button mStartAsk,mSelectPersonComplete;
	
	/**
	 * Stays null until the handler in getLoginUserBindingInfo delivers it, and it is never loaded
	 * in ask-friend mode. While it is null, isBindingThrityParty returns false and checkThirdParty
	 * only shows a toast.
	 */
	private LoginUserBindingInfo mLoginUserBindingInfo;

	
	private TextView askTargetPersonTextView;
	
	private View mTabPageLayout;
	
	//ask friend ui
	private View mAsk_publicFrameLayout,mAskSomeoneQuestionMenuLayout;
	
	private View mFriendsPageArrows,mPeoplesPageArrows,mContactsPageArrows;
	
	private View mSuccessPageSynchroTencentLayout,mSuccessPageSynchroSinaLayout;
	
	/**
	 * Party whose binding URL was requested last. oauthCallback reads it after the web view
	 * returns, to mark that party bound and, if a share is pending, to share to it.
	 */
	private ThirdPartyFlag mThirdPartyFlag;
	
	private LayoutInflater inflate;  
    
    /**
     * Layout params shared by both letter overlays. The not-focusable and not-touchable flags keep
     * the overlays from taking key focus or touches away from the list beneath them.
     */
    private WindowManager.LayoutParams lp; 
	
	private View ask_title_content;
	
	/**
	 * Read once from the ASK_FRIEND_FLAG extra. When true, the audience and sync UI is hidden, the
	 * question is sent privately to askHelper.askFriendInfo, and askComplete finishes the activity
	 * instead of showing the success page.
	 */
	private boolean isAskFriend;//that flag is true,will ask friend
	
	//record the ask question newly created qid
	private long newQuestionQid;
	//record the ask question newly created sms
	private String newQuestionSms_text;
	//record the ask question newly created sms
	private SendQuestionBySms[] newQuestionsms_receiver;
	
	
	/**
	 * Holds the draft between screens and callbacks: category, question image and its URL, target
	 * gender, the sync flags and the friend being asked. resetView clears it through clearData.
	 */
	private AskHelper askHelper;
	
	/**
	 * Set when a sync click on the success page needs a binding first. oauthCallback then shares
	 * once the binding succeeds, and onResume leaves the success page open while the flag is set.
	 * previousPage clears it.
	 */
	private boolean isShareQuestion;
	
	private View mContentPanelView;
	/**
	 * Display height in pixels, read once in onCreate and used by showContactList to size the
	 * contact letter index.
	 */
	private int height;
	public Display display;
	
	//three tab list view
	private ListView mFriendsListView;
	/**
	 * Contact list filled by AskContactsAdapter once GetContactTask has built it; its scroll
	 * listener drives the letter overlay mDialogContactText.
	 */
	private ListView mContactListView;
	/**
	 * Side index of letters. It is linked to mDialogLetterText in initListener and to
	 * mContactListView in initContactViewsAndAdapters.
	 */
	private ContactLetterListView mContactLetterListView;
	//choice friend
	private CheckBox mFriendsViewReverseSelectCheckBox;
	//friends adapter
	private FriendsAdapter mFriendsAdapter;
	//friend select num
	public TextView mFriendsSelectedCountView;
	

	/**
	 * Count badge for selected contacts. It is passed to AskContactsAdapter and hidden again after
	 * a successful post.
	 */
	public TextView mContectSelectedCountView;
	//get contact loading view
	private View mFieldContactLoading;
	
	public static final String ASK_FRIEND_INFO = "friend_info";

	public static final String ASK_FRIEND_FLAG = "ask_friend";
	
	/**
	 * Two overlays added straight to the window manager: the letter of the touched index entry and
	 * the letter at the current contact scroll position. Both must be removed in onDestroy.
	 */
	private TextView mDialogLetterText,mDialogContactText;
	private WindowManager mWindowManager;
	
	/**
	 * Audience row highlighted last, kept so changeAskTagetItemStyle can grey its icons before it
	 * highlights the next row.
	 */
	private View preAskPersonTypeView;
	
	/**
	 * Panel shown last by switchTab. A second click on the same tab while the dropdown is open
	 * goes to confirmClick instead of reopening the panel.
	 */
	private View preShowTabView;
	
	//expression function
	private View mExpressionButton;
	/**
	 * Null until the first expression click inflates mSmileyViewStub; every use checks it for null
	 * first.
	 */
	private SmileyDisplayer mSmileyDisplayer;
	private ViewStub mSmileyViewStub;
	
	/**
	 * Category copied at post time, so that shareQuestion, which runs later from the success page,
	 * can tag its analytics event with the category the question was posted under.
	 */
	public QuestionCategoryInfoData ymQuestionCategoryInfoData;
	
	/**
	 * Current user's profile, loaded asynchronously in onCreate. While it is null, addQuestion and
	 * shareQuestion skip their analytics events.
	 */
	private UserInfoData userInfoData = null;
	/**
	 * Created only when the contact tab is first opened. While it is null, every check treats the
	 * user as having selected no contacts.
	 */
	AskContactsAdapter contactAdapter = null;
	/**
	 * SharedPreferences key, within the CONTACT_PROMPT file, that stores the uid of a user who
	 * ticked the box to skip the confirmation before sending to contacts.
	 */
	public static final String ASK_SELECT_USER_ID = "ASK_SELECT_USER_ID";
	/**
	 * Dialog type ids for GetContactDialog. They also select the preference key in
	 * saveSelectPromptUserId and selectContactDisplayMessageUserId.
	 */
	public static final int ASK_SELECT_OK_USERID = 1;
	/**
	 * Dialog type used when the dropdown is closed from confirmClick. Its "don't ask again" choice
	 * is saved under the CONTACT_SELECT_OK_USERID key, so it shares that suppression with the
	 * complete button.
	 */
	public static final int ASK_SELECT_DOWN_MENU = 2;
	public static final String CONTACT_PROMPT = "CONTACT_PROMPT";
	public static final String CONTACT_USER_ID = "CONTACT_USER_ID";
	/**
	 * Value 0 is both a dialog type and the selector for the CONTACT_USER_ID preference key.
	 */
	public static final int CONTACT_SELECT_OK_USERID = 0;
	 
	//get contact lletel height
	private int contactLettelHeight = 0;
    //get contact lletel
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	/**
	 * Handler on the main thread. It posts the addView of the letter overlay and is handed to
	 * mContactLetterListView together with mRemoveWindow.
	 */
	private Handler mHitCharHandler = new Handler();

	//use async thread get contact.when data processing //animation.
	private Dialog contactDialog = null;
	
	//enter key hides the soft keyboard
	private View.OnKeyListener _viewOnkeyListener = new View.OnKeyListener() {
		// Returning true consumes the Enter key event, both its down and up actions, before the
		// EditText handles it, so Enter only hides the keyboard. Any exception from hiding the
		// keyboard is swallowed.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_ENTER){
				try {
					Utils.hideSoftInput(MainAskActivity.this);
				} catch (Exception e) {
				}
				return true;
			}
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideSoftInput(this);
		// Ask-friend mode is set by the caller through an intent extra; without the extra it
		// defaults to false.
		isAskFriend =  getIntent().getBooleanExtra(ASK_FRIEND_FLAG, false);
		askHelper = new AskHelper();
		
		if(isAskFriend){
			//get query ask friend
			Object obj = getIntent().getSerializableExtra(ASK_FRIEND_INFO);
			// The friend is taken only when the extra really is a UserInfoData. initComponents
			// later reads askHelper.askFriendInfo.name in this mode.
			if(obj != null && obj instanceof UserInfoData){
				askHelper.askFriendInfo = (UserInfoData)obj;
			}
		}
		display = this.getWindowManager().getDefaultDisplay(); 
		//get the handle screen height
		height=display.getHeight();
		// The layout must be set before initComponents, because findViews looks up every view in
		// it.
		setContentView(R.layout.main_ask);
		MobclickAgent.onError(this);
		initComponents();
		
		// Binding info and the user profile are fetched only when a uid is stored. Both arrive
		// later through Handler callbacks, so every consumer checks its field for null.
		if(Utils.getUserUID(this) != null){
			getLoginUserBindingInfo();
			LoginUserInfo.getInstance().getCurrentUserData(this, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg != null && msg.obj != null){
						userInfoData = (UserInfoData) msg.obj;
						//ask will use
					}
				}
			});
		}
		// Created before any friend row exists, since rows are built only after requestUserFriends
		// delivers data and getView adds each new holder to this list.
		viewHolderList = new ArrayList<ViewHolder>();
		
		// Returning true keeps the ScrollView's own onTouchEvent from running, so finger drags do
		// not scroll it. The view is scrolled only in code, through fullScroll in
		// scrollViewFocusDonwRunable.
		mContentScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// The selected category can change while the activity is in the background, so its name
		// and hint are applied again on every resume.
		if(askHelper.questionCategoryInfoData != null){
			//load category
			TextView categoryTV = (TextView)mCategoryView.findViewById(R.id.ask_categoryName);
			categoryTV.setText(askHelper.questionCategoryInfoData.name);
			if(!TextUtils.isEmpty(askHelper.questionCategoryInfoData.sample_question)){
				// The hint template takes the category's sample_question as its single format
				// argument. An empty sample leaves the current hint unchanged.
				String templateString = getString(R.string.ask_inputAskQuestionContentPrompt);
				mQuestionContent.setHint(String.format(templateString,askHelper.questionCategoryInfoData.sample_question));
			}
		}
		// Coming back to a success page returns to the form unless a share is waiting for a
		// binding. onActivityResult runs before onResume, so after an OAUTH_BIND result
		// isShareQuestion is still true and the page stays for oauthCallback.
		if(mViewFlipper.getDisplayedChild() == SUCCESS_PAGE_INDEX){
			if(!isShareQuestion){
				previousPage();

			}
		}
		
		//modify bind state
		refreshThirtyIcon();
		
		super.onResume();
		
		// After 300 ms the content box is made focusable again, since onPause turned that off;
		// setFocusableInTouchMode(true) also sets it focusable. Contacts are refreshed only if the
		// adapter was ever built.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				mQuestionContent.setFocusableInTouchMode(true);
				if(contactAdapter != null){
					ContactManager.getInstance(MainAskActivity.this).refreshContacts();
				}
			}
		}, 300);
	}
	
	@Override
	protected void onPause() {
		// Drops focus from the content box while paused; onResume restores it.
		mQuestionContent.setFocusable(false);
		MobclickAgent.onPause(this);
		super.onPause();
		// Hides the letter overlay, if the index is showing, so it does not stay on screen over
		// another activity.
		removeWindow();
	}
	
	@Override
	protected void onDestroy() {
		// Resets the form, then releases every friend portrait loaded into a row and the letter
		// overlays added to the window manager.
		resetView();
		// Each friend row's portrait view is reset, using the holders collected in getView.
		for (ViewHolder viewHolder : viewHolderList) {
			if(viewHolder.userPhoto != null){
				viewHolder.userPhoto.resetImageView();
			}
		}
		// The letter overlay is attached by a posted runnable, so the getParent check avoids
		// removing a view that was never added.
		if (mDialogLetterText.getParent() != null) {
			mWindowManager.removeView(mDialogLetterText);
		}
		// mDialogContactText is created and added in the same call, contactListOnScorll, so a
		// non-null value means it is attached to the window manager.
		if (mDialogContactText != null) {
			mWindowManager.removeView(mDialogContactText);
		}
		super.onDestroy();
	}

	/**
	 * Runs only while the index reports itself as showing. It marks the index as not showing,
	 * restores its background alpha to 50 of 255 and hides the letter overlay. It is called from
	 * onPause and from RemoveWindow.
	 */
	private void removeWindow() {
		if (mContactLetterListView.isShowing()) {
			mContactLetterListView.setShowing(false);
			mContactLetterListView.getBackground().setAlpha(50);
			mDialogLetterText.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by the first of these that applies, in order: close the open dropdown,
		// leave the success page, dismiss the smiley panel. Only one of them happens per key
		// press.
		boolean ret = false;
		//the menu key hides the soft keyboard
		if(keyCode == KeyEvent.KEYCODE_MENU){
			// Menu hides the keyboard but leaves ret false, so the key still goes on to default
			// handling.
			Utils.hideSoftInput(this);
		}
		//deal with return:ask category click,ask picture layout,tab page layout
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//close the dropdown title menu
			if(mTabPageLayout != null && mTabPageLayout.getVisibility() == View.VISIBLE){
				switchDisplayDropdownmenu();
				ret =  true;
			}else if(mViewFlipper.getDisplayedChild() == SUCCESS_PAGE_INDEX){
				previousPage();
				ret = true;
			}else if(mSmileyDisplayer != null && mSmileyDisplayer.isShowing()){
				//return key dismiss smiley 
				mSmileyDisplayer.dismiss();
				ret =  true;
			}
		}
		if (ret) {
			return ret;
		}else {
			// Unhandled Back is forwarded to the parent activity when this screen is hosted inside
			// one; otherwise the platform default runs.
			if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
				return getParent().onKeyDown(keyCode, event);
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			// Category results arrive with RESULT_OK and request code SELECT_CATEGORY, carrying
			// the chosen category in the "select_cid_data" extra.
			if(requestCode == CategorySelectionActivity.SELECT_CATEGORY){
				if(data != null){
					Object obj = data.getSerializableExtra("select_cid_data");
					if(obj != null && obj instanceof QuestionCategoryInfoData){
						//the select category
						askHelper.questionCategoryInfoData = (QuestionCategoryInfoData)obj;
						TextView categoryTV = (TextView)mCategoryView.findViewById(R.id.ask_categoryName);
						categoryTV.setText(askHelper.questionCategoryInfoData.name);
						//set hint
						if(!TextUtils.isEmpty(askHelper.questionCategoryInfoData.sample_question)){
							String templateString = getString(R.string.ask_inputAskQuestionContentPrompt);
							mQuestionContent.setHint(String.format(templateString,askHelper.questionCategoryInfoData.sample_question));
						}
					}
				}
			}
		}else if(resultCode == ImageCropActivity.IMAGE_ZOOM_RESULTCODE && data != null){
				// The crop screen returns its own result code, not RESULT_OK, and puts the path of
				// the cropped image file in the "finalImage" extra.
				File f = new File(data.getExtras().getString("finalImage"));

				Bitmap bm = Utils.readBmpFromFile(f); 
				
				// The bitmap is stored in ImageZoomHelper, and what the view displays is read back
				// from that helper, not taken from bm directly.
				ImageZoomHelper.getInstance().setResizeBmp(bm);
				
		        if(ImageZoomHelper.getInstance().hasBitmap()){
					bm = ImageZoomHelper.getInstance().getResizeBmp();
					if(bm != null && !bm.isRecycled()){
						// Clearing the background and recycling the view's old bitmap before
						// setting the new one frees the previous image's memory.
						mAskQuestionImage.setBackgroundDrawable(null);
						ImageUtils.recycleImageViewBitmap(mAskQuestionImage);
						mAskQuestionImage.setImageBitmap(bm);
						mAskQuestionImage.setVisibility(View.VISIBLE);
						
						// The draft's previous image is recycled through BitmapFactoryHelper,
						// unless it is already recycled, and cleared before the new bitmap is
						// stored in askHelper.
						if(askHelper.getAskQuestionImage() != null){
							if(!askHelper.getAskQuestionImage().isRecycled()){
								BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(askHelper.getAskQuestionImage());
							}
							askHelper.setQuestionImage(null);
						}
						//set bitmap to ask helper
						askHelper.setQuestionImage(bm);
					}
				} 
		    }
		// OAUTH_BIND is checked whatever the result code was. oauthCallback does nothing when data
		// is null.
		if(requestCode == Constant.OAUTH_BIND){
			oauthCallback(data);
		}
	}

	private void initComponents(){
		// Order matters: views must be found before listeners are attached, and FriendsAdapter's
		// constructor assigns mFriendsViewReverseSelectCheckBox, which resetView and the click
		// handler use later.
		findViews();
		
		initListener();

		//initial ask friend view
		mFriendsAdapter = new FriendsAdapter();
        
		//set default checked:all person
		changeAskTagetItemStyle(mAskAllPersonLy);
		
		// Ask-friend mode swaps the audience bar for a line naming the friend, formatted from
		// ask_askForPerson_prompt, and gives the scroll view a 10dp bottom margin;
		// upspringEditText restores the same 10dp in this mode.
		if(isAskFriend){
			mAsk_publicFrameLayout.setVisibility(View.GONE);
			mAskSomeoneQuestionMenuLayout.setVisibility(View.VISIBLE);
			
			TextView targetUserInfoName = (TextView)mAskSomeoneQuestionMenuLayout.findViewById(R.id.ask_ask_someonePerson);
			String templateString = getString(R.string.ask_askForPerson_prompt);
			targetUserInfoName.setText(String.format(templateString,askHelper.askFriendInfo.name));
			
			((ViewGroup.MarginLayoutParams)mContentScrollView.getLayoutParams()).setMargins(0, 0, 0, Utils.dip2px(this, 10));
		}
	}
	
	private void findViews(){
		askTargetPersonTextView = (TextView) findViewById(R.id.ask_ask_targetPerson);
		ask_title_content = findViewById(R.id.ask_title_content);
		mFriendsSelectedCountView = (TextView) findViewById(R.id.ask_isFriendSelectedCount);
		mContectSelectedCountView = (TextView) findViewById(R.id.ask_isContactSelectedCount);
		mFieldContactLoading = findViewById(R.id.contact_text_loading);
		mCategoryView = findViewById(R.id.ask_select_category);
		mSelectPersonComplete = (Button) findViewById(R.id.ask_selectPersonComplete);
		mAskAllPersonLy = findViewById(R.id.main_askAllPersonLy);
		mPictureSelectLy = findViewById(R.id.main_ask_picSelectLy);
		mAskQuestionImage = (RoundCornerImageView)findViewById(R.id.main_ask_questionImage);
		//set asked image round
		mAskQuestionImage.setRoundCorner(7.0f);
		mStartAsk = (Button) findViewById(R.id.ask_startAsk);
		mQuestionContent = (EditText) findViewById(R.id.ask_questionContent);
		// Inflated without a parent, so the picture-source view exists only for its buttons, which
		// initListener wires to the shared click listener.
		mPictureSelectPopupWindowView = LayoutInflater.from(this).inflate(
				R.layout.picture_select_popupwindow_view, null);
		mViewFlipper  = (ViewFlipper) findViewById(R.id.flipper);
		
		mSuccessPageSinaIcon = findViewById(R.id.ask_successSinaIcon);
		mSuccessPageTencentIcon = findViewById(R.id.ask_successTencentIcon);
		
		mSynchroViewSinaChckBox = (CheckBox) findViewById(R.id.ask_synchroView_sinaCheckBox);
		mSynchroViewTencentChckBox = (CheckBox) findViewById(R.id.ask_synchroView_tencentCheckBox);
		
		mSynchroViewIsOpenFlag = (TextView) findViewById(R.id.ask_isSynchroIconFlag);
		
		mSynchronViewSinaLayout = findViewById(R.id.ask_synchroView_sinaLayout);
		mSynchronViewTencentLayout = findViewById(R.id.ask_synchroView_tencentLayout);
		
		mSynchronViewSinaIcon = findViewById(R.id.ask_synchroView_sinatIcon);
		mSynchronViewTencentIcon = findViewById(R.id.ask_synchroView_tencentIcon);
		//select people
		mSelectPersonView = findViewById(R.id.ask_selectPersonView);
		mSelectPersonViewTab = findViewById(R.id.ask_select_personTab);
		
		mSynchroTab = findViewById(R.id.ask_synchroLayoutTab);
		mSynchroView = findViewById(R.id.ask_synchroView);
		mFriendsTab = findViewById(R.id.ask_friendTab);
		mFriendsView = findViewById(R.id.ask_friendsView);
		
		mContactTab = findViewById(R.id.ask_contactLayoutTab);
		mContactsView = findViewById(R.id.ask_contactsView);
		//three list view
		mFriendsListView  = (ListView) findViewById(R.id.ask_askfriendsListView);
		mContactListView = (ListView) findViewById(R.id.ask_askcontactsListView);
		//letter panel
		mContactLetterListView  = (ContactLetterListView)  findViewById(R.id.contact_list_letter);
		
		mContentPanelView = findViewById(R.id.ask_content_panel);
		
		
		mNotAskPublicRadioButton = (RadioButton) findViewById(R.id.main_notAskPublicRadioButton);
		mNotAskPublicLayout = findViewById(R.id.main_notAskPublicLayout);
		
		mTabPageLayout = findViewById(R.id.ask_tabPageLayout);
		   
		//ask friend menu ui
		mAsk_publicFrameLayout = findViewById(R.id.ask_publicFrameLayout);
		mAskSomeoneQuestionMenuLayout = findViewById(R.id.ask_someonePersona_menuLayout);
		
		mAllPersonalRaditoButton = (RadioButton) findViewById(R.id.main_askAllPersonRadioButton);
		
		mSubTabSynchronSinaTextView = (TextView) findViewById(R.id.ask_subtab_synchroSinaTextView);
		mSubTabSynchronTencentTextView = (TextView) findViewById(R.id.ask_subtab_synchroTencentTextView);
		
		mPeoplesPageArrows = findViewById(R.id.main_ask_selectPeopleArrows);
		mFriendsPageArrows = findViewById(R.id.ask_friendsTab_arrows);
		mContactsPageArrows = findViewById(R.id.ask_contactsTab_arrows);
		
		
		mSuccessPageSynchroTencentLayout = findViewById(R.id.ask_success_tencentSynchroIconLy);
		mSuccessPageSynchroSinaLayout = findViewById(R.id.ask_success_sinaSynchroIconLy);
		
		mSuccessPageSynchronSinaTextView = (TextView) findViewById(R.id.ask_successpage_sinaSynchronTextView);
		mSuccessPageSynchronTencentTextView = (TextView) findViewById(R.id.ask_successpage_sinaTencentTextView);
		
		mContentScrollView = (ScrollView) findViewById(R.id.main_ask_contentScrollView);
		
		mExpressionButton = findViewById(R.id.ask_expressionButton);
		
		mSmileyViewStub = (ViewStub) findViewById(R.id.main_ask_smileyViewStub);
	}

	
	private void initListener(){
	    mCategoryView.setOnClickListener(_viewClickListener);
	    mSelectPersonComplete.setOnClickListener(_viewClickListener);
	    //开始发一发
	    mStartAsk.setOnClickListener(_viewClickListener);
	    //发送成同步到新浪和腾讯
	    mSuccessPageSynchroTencentLayout.setOnClickListener(_viewClickListener);
	    // All these views share _viewClickListener, which picks its action from view.getId().
	    mSuccessPageSynchroSinaLayout.setOnClickListener(_viewClickListener);
	    mAskAllPersonLy.setOnClickListener(_viewClickListener);
	    mPictureSelectLy.setOnClickListener(_viewClickListener);

	    ////////////////////Select targetPerson Tab View
	    mSynchroTab.setOnClickListener(_viewClickListener);
	    mFriendsTab.setOnClickListener(_viewClickListener);
	    mContactTab.setOnClickListener(_viewClickListener);
	    mSelectPersonViewTab.setOnClickListener(_viewClickListener);
	    mSynchronViewSinaLayout.setOnClickListener(_viewClickListener);
	    mSynchronViewTencentLayout.setOnClickListener(_viewClickListener);
	    
	    mNotAskPublicLayout.setOnClickListener(_viewClickListener);
	    
	    mQuestionContent.setOnKeyListener(_viewOnkeyListener);
	    
	    mTabPageLayout.setOnClickListener(_viewClickListener);
	    
	    //expression smiley view
	    mExpressionButton.setOnClickListener(_viewClickListener);
	    
	    mQuestionContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// When Utils.getWordCount reports more than 100, the whole Editable is replaced
				// with Utils.getSubStringForLimit(str, 100), passed through SmileyParser so that
				// smiley codes in the kept text show as images again. Any exception is swallowed
				// and the text stays as typed.
				int wordLimit = 100;
				String str = s.toString();
				int strLength = Utils.getWordCount(s.toString());
				if (strLength > wordLimit) {
					try {
						String newStr = Utils.getSubStringForLimit(str, wordLimit);
						s.replace(0, s.length(), SmileyParser.getInstance().parseContent(MainAskActivity.this, newStr));
					} catch (Exception e) {
					}
				}
			}
		});
	    
	    
	    //popup window View cancel
	    mPictureSelectPopupWindowView.findViewById(
	    		R.id.picture_select_popupCancel).setOnClickListener(_viewClickListener);
	    //popup window View select local picture
	    mPictureSelectPopupWindowView.findViewById(
	    		R.id.picture_select_popupLocal).setOnClickListener(_viewClickListener);
	    //popup window View search picture from backgourhold net
	    mPictureSelectPopupWindowView.findViewById(
	    		R.id.picture_select_popupSearchFromNet).setOnClickListener(_viewClickListener);
	    //popup window View take picture with camera
	    mPictureSelectPopupWindowView.findViewById(
	    		R.id.picture_select_popupCamera).setOnClickListener(_viewClickListener);
	    
		// Sets up the overlay that shows the touched letter of the contact index.
		mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);  
        inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
          
        mDialogLetterText = (TextView) inflate.inflate(R.layout.list_position, null);
        
        // Alpha 50 of 255 gives the index a faint background while it is idle; removeWindow sets
        // the same value back.
        mContactLetterListView.getBackground().setAlpha(50);
        mDialogLetterText.setVisibility(View.INVISIBLE);  
          
        // TYPE_APPLICATION with wrap_content size and a translucent format makes the overlay a
        // small floating window above this activity.
        lp = new WindowManager.LayoutParams(  
                 WindowManager.LayoutParams.WRAP_CONTENT,  
                 WindowManager.LayoutParams.WRAP_CONTENT,  
                 WindowManager.LayoutParams.TYPE_APPLICATION,  
                 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,  
                 PixelFormat.TRANSLUCENT);

        // The addView is posted rather than run at once, so it happens after the current message;
        // the overlay is added invisible and stays hidden until the index shows it.
        mHitCharHandler.post(new Runnable() {  
			public void run() {  
                mWindowManager.addView(mDialogLetterText, lp);   
            }  
        });  
          
        // Gives the index its overlay, the handler and mRemoveWindow, so it can show a letter
        // while touched and later hide it.
        mContactLetterListView.associateDialog(mDialogLetterText, mHitCharHandler, mRemoveWindow);
	}
	
	
	/**
	 * Returns false until binding info has loaded, so sync toggles and shares behave as if no
	 * account were bound.
	 */
	public boolean isBindingThrityParty(ThirdPartyFlag thirdParty){
		return mLoginUserBindingInfo == null?false:mLoginUserBindingInfo.isBindingThrityParty(thirdParty);
	}
	
	//ask success show next page
	public void showAskSuccessPage(){
		// Frees the crop screen's static bitmaps first, since the draft image has already been
		// sent.
		clearCropActivityBitmap();
		mViewFlipper.setInAnimation(this, R.anim.push_left_in);
		mViewFlipper.setOutAnimation(this, R.anim.push_left_out);
		mViewFlipper.showNext();
		//set value:needUpdateMyQuestions
		MainResultsActivity.autoUpdateMyQuestionsFlag=  true;
		// Asks MainResultsActivity to refresh the user's questions but not the user's answers.
		MainResultsActivity.autoUpdateMyAnswersFlag=  false;
	}
	
	
	/**
	 * Does nothing unless the success page is showing. The animations are the reverse of
	 * showAskSuccessPage, and leaving the page also drops any pending share.
	 */
	public void previousPage(){
		if(mViewFlipper.getDisplayedChild() == SUCCESS_PAGE_INDEX){
			mViewFlipper.setInAnimation(this, R.anim.push_right_out);
			mViewFlipper.setOutAnimation(this, R.anim.push_right_in);
			mViewFlipper.showPrevious();
			
			MainResultsActivity.autoUpdateMyQuestionsFlag =  false;
			
			isShareQuestion = false;
		}
	}
	
	
	private View.OnClickListener _viewClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Any click other than the expression button first closes an open smiley panel.
				if(mSmileyDisplayer != null &&  view.getId() != R.id.ask_expressionButton){
					if (mSmileyDisplayer.isShowing()) {
						mSmileyDisplayer.dismiss();
					}
				}

				
					switch(view.getId()){
					//ask friend info
					case R.id.friend_item_parentView:
						// Row clicks toggle the row's checkbox by hand, because getView makes that
						// checkbox unclickable. The holder's currentUser is added to or removed
						// from the selection set.
						MobclickAgent.onEvent(MainAskActivity.this,"Ask","friend");
						ViewHolder viewHolder = (ViewHolder)view.getTag();
						if(viewHolder != null){
							viewHolder.itemCheckBox.setChecked(!viewHolder.itemCheckBox.isChecked());
							if(viewHolder.itemCheckBox.isChecked()){
								mFriendsAdapter.selectFriend.add(viewHolder.currentUser);
							}else{
								mFriendsAdapter.selectFriend.remove(viewHolder.currentUser);
							}
						}
						// The select-all box is checked only when the selection size equals the
						// loaded friend count; for example, with 5 friends loaded, 5 selected
						// checks it and unticking one leaves 4 != 5 and clears it.
						mFriendsViewReverseSelectCheckBox.setChecked(mFriendsAdapter.selectFriend.size() != mFriendsAdapter.getDataSize()?false:true);
						//show the count
						mFriendsAdapter.showAskFriendsCount();
						break;
					case R.id.main_askAllPersonLy:
						MobclickAgent.onEvent(MainAskActivity.this,"Ask","forall");
						//all person
						onClickAskTargetItem(mAskAllPersonLy,mAllPersonalRaditoButton);
						break;
					case R.id.main_notAskPublicLayout:
						MobclickAgent.onEvent(MainAskActivity.this,"Ask","forprivate");
						//not public
						onClickAskTargetItem(mNotAskPublicLayout,mNotAskPublicRadioButton);
						break;
					//click sinaLayout sync,and check dropdown view
					case R.id.ask_synchroView_sinaLayout:
						// With the account bound, the checkbox and askHelper's flag are flipped
						// together. Without a binding, checkThirdParty shows a toast or offers a
						// binding dialog, and nothing is flipped.
						MobclickAgent.onEvent(MainAskActivity.this,"Ask","onsina");
						boolean isChecked = mSynchroViewSinaChckBox.isChecked();//for popwindow checked
						
						boolean isBindSina = isBindingThrityParty(ThirdPartyFlag.SINA_WEIBO);
						
						if(isBindSina){
						    mSynchroViewSinaChckBox.setChecked(!isChecked);
						    
						    // !isChecked?true:false equals !isChecked, so the flag always matches
						    // the new checkbox state.
						    askHelper.isSync_sina = !isChecked?true:false;
						    updateSynchronViewStyle();
						}else{
							checkThirdParty(ThirdPartyFlag.SINA_WEIBO,getString(R.string.not_have_synchro_sinaweibo_dialog_message));
						}
						break;
					case R.id.ask_synchroView_tencentLayout:
						MobclickAgent.onEvent(MainAskActivity.this,"Ask","onqq");
						boolean isChecked_tc = mSynchroViewTencentChckBox.isChecked();//for popwindow checked
						
						boolean isBindTencent = isBindingThrityParty(ThirdPartyFlag.QQ);
						
						if(isBindTencent){
							mSynchroViewTencentChckBox.setChecked(!isChecked_tc);
						    askHelper.isSync_QQ = !isChecked_tc?true:false;
						    updateSynchronViewStyle();
						}else{
							checkThirdParty(ThirdPartyFlag.QQ,getString(R.string.not_have_synchro_QQ_dialog_message));
						}
						break;
					case R.id.ask_select_personTab:
						//switch to select person
						switchTab(mSelectPersonViewTab, mSelectPersonView);
						// switchTab closes the panel instead of opening it when this same panel is
						// already showing.
						break;
					case R.id.ask_friendTab://ask friend
						// Friends need a login. redirectToLoginPage returns true when it sends the
						// user to log in, and then nothing else happens.
						if (!Utils.redirectToLoginPage(MainAskActivity.this)){
							//switch to select friend
							switchTab(mFriendsTab, mFriendsView);

							// Friends are reloaded unless the adapter already holds exactly the
							// account's friend count; for example, 20 loaded with a count of 20
							// skips the request, while 18 of 20 shows a loading dialog and
							// refreshes.
							if(!mFriendsAdapter.isEmpty() && mFriendsAdapter.getDataSize() == LoginUserInfo.getInstance().getFriendsCount()){
								//all friends already loaded
			                }else{
			                	Dialog friendDialog = Utils.ShowDialog(MainAskActivity.this, getString(R.string.ask_loadingFriends));
			                	requestUserFriends(friendDialog, true);
			                }
						}

						break;
					case R.id.ask_contactLayoutTab://Contact List
						// The first contact click builds the adapter in GetContactTask, whose
						// onPostExecute shows the list; later clicks show it directly. Unlike the
						// friends tab, this tab does not check for a login.
						if(contactAdapter == null){
							new GetContactTask().execute();
						} else {
							showContactList();
						}
						break;
					// The sync panel also needs a login before it opens.
					case R.id.ask_synchroLayoutTab://Synchron
						if (!Utils.redirectToLoginPage(MainAskActivity.this)){
							//switch to synchron
							switchTab(mSynchroTab,mSynchroView);
						}
						break;
						
					case R.id.main_ask_picSelectLy:
						/*add the crop pic ui*/
						 Intent mIntent = new Intent(MainAskActivity.this,AskImageCropActivity.class);
						 // needClean is true only for the first open after resetView; the crop
						 // result is matched in onActivityResult by its result code, not by
						 // request code 555.
						 mIntent.putExtra("needClean", mFirstLoaded);
						 mFirstLoaded = false;
						 startActivityForResult(mIntent, 555);
						
						break;
						
					case R.id.ask_expressionButton:
						/*OPEN, Add the expression to the question content function*/
						if(mSmileyDisplayer == null){
							//inflate时，开始显示
							mSmileyDisplayer = (SmileyDisplayer)mSmileyViewStub.inflate();
						}
						// After switchDisplay, a panel that is now showing means the keyboard is
						// hidden; otherwise the keyboard is toggled so it returns in place of the
						// panel.
						mSmileyDisplayer.switchDisplay(mQuestionContent, MainAskActivity.this);
						// if click, keyboard will close and hide if showing
						if (mSmileyDisplayer.isShowing()) {
							Utils.hideSoftInput(MainAskActivity.this);
						} else {
							Utils.toggleSoftInput(MainAskActivity.this);
						}
						break;
						
					//Select the topic 
					case R.id.ask_select_category:
						/*choice category then result show category textview*/
						//skip the category select activity
						Intent i = new Intent(MainAskActivity.this,CategorySelectionActivity.class);
						//pass the selected category for auto check
						if(askHelper.questionCategoryInfoData != null){
							// Sends the current category id so the selection screen can mark it.
							i.putExtra("select_cid", askHelper.questionCategoryInfoData.cid);
						}
						startActivityForResult(i, CategorySelectionActivity.SELECT_CATEGORY);
						break;
						
					case R.id.ask_startAsk:
						// validateAskQuestionData both checks the draft and starts the send
						// itself, so the empty body is all that is needed here.
						if (!Utils.redirectToLoginPage(MainAskActivity.this) && validateAskQuestionData()){
						}
						break;
					case R.id.ask_selectPersonComplete:
						// Without a login the dropdown just closes; the suppression lookup below
						// needs a uid.
						if(Utils.getUserUID(MainAskActivity.this) == null){
							switchDisplayDropdownmenu();
							return;
						}
						// A user who once ticked "don't ask again" has their uid stored under
						// CONTACT_USER_ID, and the dropdown then closes without asking.
						if(Utils.getUserUID(MainAskActivity.this).equals(selectContactDisplayMessageUserId(CONTACT_SELECT_OK_USERID))){
							switchDisplayDropdownmenu();
						}else{
							if(contactAdapter != null){
								int selected = contactAdapter.mSelectedSet.size();
								if(selected > 0){
									// With at least one contact selected, the user confirms before
									// the dropdown closes; the dialog's OK button closes the
									// dropdown.
									ShowSelectContactDialog(MainAskActivity.this, getString(R.string.ask_select_contact_prompt_message), 
											getString(R.string.dialog_ok),getString(R.string.dialog_cancel),CONTACT_SELECT_OK_USERID);
								}else{
									switchDisplayDropdownmenu();
								}
							}else{
								switchDisplayDropdownmenu();
							}
						}
						break;
						
					case R.id.ask_success_sinaSynchroIconLy:
						//click sina
						MobclickAgent.onEvent(MainAskActivity.this,"Ask","syncsina");
						// Sync already chosen at post time only gets a toast. Otherwise a bound
						// account shares at once; in every other case the share is marked pending,
						// so oauthCallback shares once binding succeeds.
						if(askHelper.isSync_sina){
							Utils.showToastInfo(MainAskActivity.this, R.string.ask_synchroedSina);
						}else{
							if(checkThirdParty(ThirdPartyFlag.SINA_WEIBO,getString(R.string.not_have_synchro_sinaweibo_dialog_message))){
								    shareQuestion(ThirdPartyFlag.SINA_WEIBO);
							}else{
								isShareQuestion = true;
							}
						}
						break;
					case R.id.ask_success_tencentSynchroIconLy:
						//click tencent
						MobclickAgent.onEvent(MainAskActivity.this,"Ask","syncqq");
						// Same flow as the SINA_WEIBO case, for the QQ flag.
						if(askHelper.isSync_QQ){
							Utils.showToastInfo(MainAskActivity.this, R.string.ask_synchroedQQ);
						}else{
							if(checkThirdParty(ThirdPartyFlag.QQ,getString(R.string.not_have_synchro_QQ_dialog_message))){
									shareQuestion(ThirdPartyFlag.QQ);
							}else{
								isShareQuestion = true;
							}
						}
					    break;
					case R.id.rever_checkbox_layout://click reverse friend select
						//when adapter is empty dont set check.
						if(mFriendsAdapter.getDataSize() == 0){
				        	// With no friends loaded the select-all click is ignored, so the box
				        	// cannot be checked over an empty list.
				        	return;
				        }
						//change check.
						mFriendsViewReverseSelectCheckBox.setChecked(!mFriendsViewReverseSelectCheckBox.isChecked());
						// All loaded friends are added or removed together, so a new select-all
						// replaces earlier single choices; the rows are then redrawn to show the
						// new state.
						if(mFriendsViewReverseSelectCheckBox.isChecked()){
							mFriendsAdapter.selectFriend.addAll(mFriendsAdapter.getData());
						}else{
							mFriendsAdapter.selectFriend.removeAll(mFriendsAdapter.getData());
						}
						//show the count
						mFriendsAdapter.showAskFriendsCount();
						mFriendsAdapter.notifyDataSetChanged();
				        break;
					}
				
			}
	};
	//////////////////////////////////////////////SynchroView selector
	private void onClickAskTargetItem(View view,RadioButton targetRadioButton){
		// The two radio buttons are kept exclusive by hand: both are cleared, then the target is
		// checked and its row highlighted.
		mAllPersonalRaditoButton.setChecked(false);
		mNotAskPublicRadioButton.setChecked(false);
		targetRadioButton.setChecked(true);
		changeAskTagetItemStyle(view);
		//chang the select to title
		if(targetRadioButton.getId() == R.id.main_askAllPersonRadioButton){
			//指定：所有人
			askTargetPersonTextView.setText(R.string.ask_allPerson);
		}else if(targetRadioButton.getId() == R.id.main_notAskPublicRadioButton){
			//指定：不公开
			askTargetPersonTextView.setText(R.string.ask_notPublic);
		}
	}
	
	/**
	 * Shows "off" only when neither sync flag is set. The white text color is applied only when
	 * switching to "on".
	 */
	private void updateSynchronViewStyle(){
		if(!askHelper.isSync_sina && !askHelper.isSync_QQ){
		    mSynchroViewIsOpenFlag.setBackgroundResource(R.drawable.icon_off_2x);
		    mSynchroViewIsOpenFlag.setText("off");
		}else{
			mSynchroViewIsOpenFlag.setBackgroundResource(R.drawable.icon_on_2x);
			mSynchroViewIsOpenFlag.setTextColor(getResources().getColor(R.color.color_white));
			mSynchroViewIsOpenFlag.setText("on");
		}
	}
	
	private void showContactList() {
		// Estimates the room for the letter index: display height minus twice the title height
		// minus the audience frame; for example, 800 - 60 - 60 - 100 = 580.
		contactLettelHeight = this.height   - ask_title_content.getHeight() - ask_title_content.getHeight() - mAsk_publicFrameLayout.getHeight();
		//adjust text size
		if (contactLettelHeight > mContentPanelView.getHeight() - mAsk_publicFrameLayout.getHeight()) {
			// The larger of the estimate and the content panel's height minus the audience frame
			// is used; with a panel of 500, 500 - 100 = 400 is less than 580, so 580 is passed to
			// adjustTextSize.
			contactAdapter.adjustTextSize(contactLettelHeight, display);
		} else {
			contactAdapter.adjustTextSize(mContentPanelView.getHeight() - mAsk_publicFrameLayout.getHeight(), display);
		}
		
		switchTab(mContactTab, mContactsView);
	}
	
	/**
	 * Clicking the tab of the panel already open routes to confirmClick, which may ask before
	 * closing. Any other tab opens the dropdown if needed and shows only the chosen panel.
	 */
	private void switchTab(View selectViewTab, View showView){
		if(preShowTabView != null && preShowTabView == showView && mTabPageLayout.getVisibility() == View.VISIBLE){
			confirmClick();
		}else{
			if(mTabPageLayout.getVisibility() == View.GONE){
				//when close the switch tab and show drowndown ui
				switchDisplayDropdownmenu();
			}
			resetSubTabStyle();
			if(selectViewTab != null){
				selectViewTab.setBackgroundResource(R.drawable.bg_mat_m12_s4_press_2x);
			}
			// Only the people, friends and contacts tabs have arrows; the sync tab has none, so it
			// gets no arrow change.
			if (showView == mSelectPersonView) {
				mPeoplesPageArrows.setBackgroundResource(R.drawable.icon_up_arrow_2x);
			} else if (showView == mFriendsView) {
				mFriendsPageArrows.setBackgroundResource(R.drawable.icon_up_arrow_2x);
			} else if (showView == mContactsView) {
				mContactsPageArrows.setBackgroundResource(R.drawable.icon_up_arrow_2x);
			}
			
			// All four panels are hidden first so exactly one, showView, is visible afterwards.
			mFriendsView.setVisibility(View.GONE);
			mSynchroView.setVisibility(View.GONE);
			mSelectPersonView.setVisibility(View.GONE);
			mContactsView.setVisibility(View.GONE);
			
			showView.setVisibility(View.VISIBLE);
			
			preShowTabView = showView;
		}
	}
	
	
	/**
	 * Returns true only when binding info has loaded and the party is bound. When the info has not
	 * loaded it shows a toast; when the party is unbound it shows a dialog whose button starts
	 * requestOAuthBindingByType. Both of those cases return false.
	 */
	private boolean checkThirdParty(final ThirdPartyFlag thirdParty,String perMessage){
		boolean result = false;
		if(mLoginUserBindingInfo == null){
			//tip message to user
			Utils.showToastInfo(MainAskActivity.this, getString(R.string.ask_unAcquireBindingInfo));
		}else {
			if(isBindingThrityParty(thirdParty)){
				result = true;
			}else{
				Utils.getDefaultDialog(this,perMessage, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						requestOAuthBindingByType(thirdParty);
					}
				});
				result = false;
			}
		}
		return result;
	}
	
	
	private void changeAskTagetItemStyle(View view){
		// A row has only some of the three icons, so each findViewById may return null and is
		// checked. The previous row is greyed before the new one turns green.
		if(preAskPersonTypeView != null){
			View fView = preAskPersonTypeView.findViewById(R.id.main_ask_femaleIcon);
			View mView = preAskPersonTypeView.findViewById(R.id.main_ask_maleIcon);
			View mPrivateView = preAskPersonTypeView.findViewById(R.id.main_ask_noask_publicIcon);
			if(fView != null){
				fView.setBackgroundResource(R.drawable.icon_female_gray_2x);
			}
			if(mView != null){
				mView.setBackgroundResource(R.drawable.icon_male_gray_2x);
			}
			if(mPrivateView != null){
				mPrivateView.setBackgroundResource(R.drawable.icon_ask_private_gray_2x);
			}
		}
		
		// A null view leaves the previous row greyed and keeps preAskPersonTypeView unchanged.
		if(view != null){
			View fView = view.findViewById(R.id.main_ask_femaleIcon);
			View mView = view.findViewById(R.id.main_ask_maleIcon);
			View mPrivateView = view.findViewById(R.id.main_ask_noask_publicIcon);
			if(fView != null){
				fView.setBackgroundResource(R.drawable.icon_female_green_2x);
			}
			if(mView != null){
				mView.setBackgroundResource(R.drawable.icon_male_green_2x);
			}
			if(mPrivateView != null){
				mPrivateView.setBackgroundResource(R.drawable.icon_ask_private_2x);
			}
			
			preAskPersonTypeView = view;
		}
		
	}
	
	/**
	 * switch the drop down menu
	 */
	public void switchDisplayDropdownmenu(){
		// The listeners below cast getParent() to MainActivity, so this method requires the
		// activity to be hosted by a MainActivity.
		Utils.hideSoftInput(MainAskActivity.this);
		// Opening: the panel becomes visible and slides down. When the animation ends, the
		// parent's bottom bar is hidden and the category, picture and start controls stop taking
		// clicks, so they cannot act behind the panel.
		if(mTabPageLayout.getVisibility() == View.GONE){
			//show the tab page
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.ask_subtab_down);
			animation.setAnimationListener(new AnimationFactory.TelvoVexAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					
					((MainActivity)MainAskActivity.this.getParent()).getBottomOptionsView().setVisibility(View.GONE);
					
					mCategoryView.setClickable(false);
					mPictureSelectLy.setClickable(false);
					mStartAsk.setClickable(false);
					mQuestionContent.setClickable(true);
				}
			});
			// Visibility must be set before startAnimation, or the slide-down would run on a GONE
			// view and not be drawn.
			mTabPageLayout.setVisibility(View.VISIBLE);
			mTabPageLayout.startAnimation(animation);
		}else{
			// Closing: the bottom bar and controls come back when the slide-up starts, and the
			// panel is set GONE right after the animation is started.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.ask_subtab_up);
			animation.setAnimationListener(new AnimationFactory.TelvoVexAnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
					((MainActivity)MainAskActivity.this.getParent()).getBottomOptionsView().setVisibility(View.VISIBLE);
					
					mCategoryView.setClickable(true);
					mPictureSelectLy.setClickable(true);
					mStartAsk.setClickable(true);
					mQuestionContent.setClickable(true);
				}
			});
			mTabPageLayout.startAnimation(animation);
			mTabPageLayout.setVisibility(View.GONE);
			resetSubTabStyle();
		}
	}
	
	/**
	 * Restores the form after a post and in onDestroy. It does not touch contact selection or the
	 * sync checkboxes; addQuestion clears the contacts itself.
	 */
	public void resetView(){
		mFirstLoaded = true;
		
		//清除问题图片
		ImageZoomHelper.getInstance().recyle();
		// The zoom helper's bitmap is recycled first, and the view is then cleared so it holds no
		// reference to the recycled bitmap.
		mAskQuestionImage.setImageBitmap(null);
		mAskQuestionImage.setVisibility(View.GONE);
		
		//刷新category选择区域
		TextView categoryTV = (TextView)mCategoryView.findViewById(R.id.ask_categoryName);
		categoryTV.setText(R.string.ask_select_category);
		
		changeAskTagetItemStyle(mAskAllPersonLy);
		//重置：“给”选项
		mAllPersonalRaditoButton.setChecked(true);
		mNotAskPublicRadioButton.setChecked(false);
		askTargetPersonTextView.setText(R.string.ask_allPerson);
		
		//更改问题内容
		mQuestionContent.setText(null);
		mQuestionContent.setHint(R.string.ask_inputQuestionContentHint);
		
		//需要清除所有数据
		askHelper.clearData();
		//选择的朋友
		mFriendsAdapter.selectFriend.clear();
		// The select-all box goes back to unchecked along with the emptied friend set, and the
		// count badge and rows are refreshed to match.
		mFriendsViewReverseSelectCheckBox.setChecked(false);
		//show the count
		mFriendsAdapter.showAskFriendsCount();
		mFriendsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns every tab to its plain background and every arrow to pointing down; switchTab then
	 * marks the chosen one.
	 */
	private void resetSubTabStyle(){
		mSelectPersonViewTab.setBackgroundResource(R.drawable.bg_wh_g1_selector);
		mFriendsTab.setBackgroundResource(R.drawable.bg_wh_g1_selector);
		mSynchroTab.setBackgroundResource(R.drawable.bg_wh_g1_selector);
		mContactTab.setBackgroundResource(R.drawable.bg_wh_g1_selector);
		
		mFriendsPageArrows.setBackgroundResource(R.drawable.icon_down_arrow_2x);
		mPeoplesPageArrows.setBackgroundResource(R.drawable.icon_down_arrow_2x);
		mContactsPageArrows.setBackgroundResource(R.drawable.icon_down_arrow_2x);
	}
	
	
	private void addQuestion(){
		// The start button is disabled during the request to block double posting. It is enabled
		// again on cancel, on error and after the success callback.
		mStartAsk.setClickable(false);
		final Dialog dialog = Utils.ShowDialog(MainAskActivity.this, getString(R.string.commiting));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mStartAsk.setClickable(true);
			}
		});
		// Posts to REQUEST_GET_QUESTION_ADD. The callback runs on completion and gets a
		// QuestionInfoData, or null when there is no result.
		DataRequestor.getInstance(this).getPostResponse(DataRequestor.REQUEST_GET_QUESTION_ADD,
				buildAddQuestionParameter(),
				new AsyncDataCallback(){
					@Override
					public void execute(Object obj) {
						// A null result only dismisses the dialog and enables the button again;
						// the form keeps its content.
						if (obj != null) {
							//record new creatd question qid
							QuestionInfoData questionInfoData = (QuestionInfoData) obj;
							newQuestionQid = questionInfoData.qid;


							Utils.showToastInfo(MainAskActivity.this, R.string.send_success);
							try {
								//send the question by sms to the selected contacts
								newQuestionSms_text = questionInfoData.sms_text;
								newQuestionsms_receiver = questionInfoData.sms_receiver;

								// Each receiver's mobile_id is mapped back to a local contact;
								// receivers with no matching contact are skipped.
								if (newQuestionSms_text != null && newQuestionsms_receiver != null) {
									for (int i = 0; i < newQuestionsms_receiver.length; i++) {
										SendQuestionBySms sendQuestionBySms = newQuestionsms_receiver[i];
										//get contact id
										String mobile_id = sendQuestionBySms
												.getMobile_id();
										//get contact number
										ContactDetail contactDetail = ContactManager
												.getInstance(MainAskActivity.this)
												.mobileIdToContactDetail(
														mobile_id);

										if (contactDetail != null) {
											//get the mobile num
											String phoneNumber = contactDetail.phone;
											//get the ask url and send
											String smsText = newQuestionSms_text
													.replace("%url%",
															sendQuestionBySms
																	.getUrl());
											// The %url% placeholder is replaced by this receiver's
											// own URL; for example, the text "see %url%" with the
											// URL "u1" sends "see u1".
											Utils.sendSms(phoneNumber,
													smsText,
													MainAskActivity.this);
										}
									}
								}
							} catch (Exception e) {
								// An exception while sending SMS dismisses the dialog and stops
								// the remaining messages, but analytics, askComplete and the
								// clean-up below still run.
								dialog.dismiss();
							}
							ymQuestionCategoryInfoData = askHelper.questionCategoryInfoData;
							if(userInfoData != null){
								// The event tag is built from the category name, the user's gender
								// text, |female, |male or |all for the target gender, and |count
								// of selected friends; for example, a category plus gender text
								// plus "|all|2".
								String ymQuestionTag = askHelper.questionCategoryInfoData.name;
								ymQuestionTag += userInfoData.getUserGenderText();
								if(askHelper.target_gender == Gender.FEMALE){
									ymQuestionTag += "|female";
								}else if(askHelper.target_gender == Gender.MALE){
									ymQuestionTag += "|male";
								}else{
									ymQuestionTag += "|all";
								}
								ymQuestionTag += "|" + (mFriendsAdapter.selectFriend.size());
								MobclickAgent.onEvent(MainAskActivity.this,"Ask",ymQuestionTag != null ? ymQuestionTag : "");
							}
							// Runs before the selections are cleared, so that resetView inside it
							// and the clean-up below both act on a finished post.
							askComplete();
							if(contactAdapter != null){
								// Selected contacts are saved through the adapter before the
								// selection is cleared; the list then returns to its top.
								contactAdapter.saveSelectedContactInfo();
								contactAdapter.mSelectedSet.clear();
								mContectSelectedCountView.setVisibility(View.GONE);
								contactAdapter.notifyDataSetChanged();
								mContactListView.setSelection(0);
							}
							mFriendsAdapter.selectFriend.clear();
							mFriendsSelectedCountView.setVisibility(View.GONE);
							mFriendsAdapter.notifyDataSetChanged();
						}
						dialog.dismiss();
						mStartAsk.setClickable(true);
					}

					@Override
					public void error(String msg) {
						dialog.dismiss();
						Utils.showToastInfo(MainAskActivity.this, msg);
						mStartAsk.setClickable(true);
					}
		});
	}
	
	
	private void askComplete(){
		// Ask-friend mode closes the screen. Otherwise the sync choices are saved and the success
		// page is shown; resetView still runs in both cases.
		if(isAskFriend){
			finish();
		}else{
			askHelper.saveSynchronizationOptions(this);
			//ask success show next page
			showAskSuccessPage();
		}
		MainResultsActivity.autoUpdateMyQuestionsFlag =  true;
        //reset view for next ask
		resetView();
	}
	
	
	/*build parameter*/
	private Map<String, Object> buildAddQuestionParameter(){
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the normal mode adds audience, friends, contacts and sync; ask-friend mode always
		// sends privately to the single friend.
		if(!isAskFriend){
			//如果选择了仅指定朋友可见
			if (mNotAskPublicRadioButton.isChecked()) {
				// ask_public is sent as "0" only when "not public" is chosen; otherwise the key is
				// left out.
				params.put("ask_public", "0");
			}
			if (!mFriendsAdapter.selectFriend.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for(UserInfoData userInfoData : mFriendsAdapter.selectFriend){
					// Friend uids are joined with commas and the trailing comma is then removed;
					// for example, uids 12 and 34 give "12,34". The order follows the HashSet, so
					// it is not fixed.
					sb.append(userInfoData.uid + ",");
				}
				//delete ,
				sb.deleteCharAt(sb.length()-1);
				// The trailing comma is always present here, because the set was checked to be
				// non-empty.
				params.put("friend_uids", sb.toString());
			}
			if(contactAdapter != null){
				// Contact ids come from the adapter as one string; null means none are selected,
				// and the key is left out.
				String mobileIds = contactAdapter.getSelectedMobileIds();
				if(mobileIds != null){
					params.put("phone_contacts", mobileIds);
					Log.d("TAG", "Contacts: "+ params);
				}
			}
			
			//synchron options
			askHelper.isSync_sina = mSynchroViewSinaChckBox.isChecked();
			// The sync flags are taken again from the checkboxes, so askHelper matches what the
			// user sees when the question is sent.
			askHelper.isSync_QQ = mSynchroViewTencentChckBox.isChecked();
			
			// sync_with lists the ordinals of the chosen parties, SINA_WEIBO first, comma
			// separated with the trailing comma removed; choosing neither sends an empty string.
			StringBuilder sb = new StringBuilder();
			
			if(askHelper.isSync_sina){
				sb.append(ThirdPartyFlag.SINA_WEIBO.ordinal() + ",");
			}
			if(askHelper.isSync_QQ){
				sb.append(ThirdPartyFlag.QQ.ordinal() + ",");
			}
			
			if(sb.toString().endsWith(",")){
				sb.delete(sb.length() - 1, sb.length());
			}
			params.put("sync_with", sb.toString());
			
		}else{
			params.put("ask_public", "0");
			params.put("friend_uids", String.valueOf(askHelper.askFriendInfo.uid));
		}
		
		// Requires a category; validateAskQuestionData checks for one before addQuestion can run.
		params.put("cid", String.valueOf(askHelper.questionCategoryInfoData.cid));
		params.put("text", String.valueOf(mQuestionContent.getText().toString()));
		
		//vote_type
		params.put("vote_type", String.valueOf(AskImageCropActivity.vote_type));

		//问题照片：没有图片地址时上传图片数据，否则直接使用图片地址
		if(TextUtils.isEmpty(askHelper.questionImage_url)){
			// With no image URL, the draft bitmap is compressed at IMAGE_COMPRESS_QUALITY and sent
			// as bytes together with its byte length. With a URL, only the URL is sent under
			// "photo".
			byte[] photoData = ImageUtils.bitmapToBytes(askHelper.getAskQuestionImage(), IMAGE_COMPRESS_QUALITY);
			if(photoData != null){
				params.put("photo_size", String.valueOf(photoData.length));
				params.put("photo", photoData);
			}
		}else{
			//直接使用askHelper.questionImage_url
			params.put("photo", askHelper.questionImage_url);
		}
		Log.d("TAG", "buildAddQuestionParameter: params " + params);
		return params;
	}
	

	
	/* check the question data and send it
	 * @return false when a required value is missing
	 */
	private boolean validateAskQuestionData(){
		// Checks run in order: image, text, category, then a recipient for a private question. The
		// first failure shows its toast and returns false. Whitespace-only text counts as not
		// empty.
		boolean valideteSuccess = true;
		// A private question needs at least one selected friend or contact; contactAdapter being
		// null counts as no contacts.
		if(askHelper.getAskQuestionImage() == null){
			Utils.showToastInfo(MainAskActivity.this, R.string.ask_pleaseSelectImage);
			valideteSuccess = false;
		}else if(TextUtils.isEmpty(mQuestionContent.getText().toString())){
			Utils.showToastInfo(MainAskActivity.this, R.string.ask_pleaseEnterSpeechContent);
			valideteSuccess = false;
		}else if(askHelper.questionCategoryInfoData == null){
			Utils.showToastInfo(MainAskActivity.this, R.string.ask_pleaseSelctCategory);
			valideteSuccess = false;
		}else if(mNotAskPublicRadioButton.isChecked() && !isAskFriend && mFriendsAdapter.selectFriend.isEmpty() 
				&& (contactAdapter == null || contactAdapter.mSelectedSet.isEmpty())){
			//not public needs at least one friend or contact
			Utils.showToastInfo(MainAskActivity.this, R.string.ask_pleaseSelctAskTarget);
			valideteSuccess = false;
		}else{
			// Private questions are sent without the contact prompt. The check compares the title
			// text with ask_notPublic rather than reading the radio button.
			if(getString(R.string.ask_notPublic).equals(askTargetPersonTextView.getText().toString())){
				addQuestion();
			}else{
				// The click handler only gets here after the login check, so a uid is present. A
				// match with the uid stored under ASK_SELECT_USER_ID means this user turned the
				// prompt off.
				if(Utils.getUserUID(MainAskActivity.this).equals(selectContactDisplayMessageUserId(ASK_SELECT_OK_USERID))){
					addQuestion();
				}else{
					if(contactAdapter != null){
						int selected = contactAdapter.mSelectedSet.size();
						if(selected > 0){
							// With contacts selected, the question is sent from the dialog's OK
							// button instead of here, so true can be returned before anything is
							// sent.
							ShowSelectContactDialog(MainAskActivity.this, getString(R.string.ask_select_askButton_prompt_message), 
									getString(R.string.ask_select_contact_confirm_send),
									getString(R.string.ask_select_contact_cancel_send),ASK_SELECT_OK_USERID);
						}else{
							addQuestion();
						}
					}else{
						addQuestion();
					}
				}
			}
		}
		return valideteSuccess;
	}

	
	/**
	 * get the user Binding Info data
	 */
	private void getLoginUserBindingInfo(){
		// Skipped in ask-friend mode, where the sync UI is hidden, so mLoginUserBindingInfo stays
		// null there.
		if(!isAskFriend){
			//ask friend not show binding info.
			LoginUserInfo.getInstance().getLocalBindingData(this, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg != null && msg.obj != null){
						// Saved sync options are read only after binding info exists, and
						// refreshThirtyIcon then reconciles them with the real bindings. A null
						// message shows the failure toast.
						mLoginUserBindingInfo = (LoginUserBindingInfo) msg.obj;
						if(mLoginUserBindingInfo != null){
							//fill synchron options
							askHelper.readSynchronizationOptions(MainAskActivity.this);
							refreshThirtyIcon();
						}
					}else{
						Utils.showToastInfo(MainAskActivity.this, R.string.failedGetUserInfo);
					}
				}
			});
		}
	}
	
	
	/**
	 * Shares the question just posted, identified by newQuestionQid, to one party, and shows a
	 * progress dialog that is cancelled on success and on error alike.
	 */
	private void shareQuestion(final ThirdPartyFlag thirdPartyFlag) {
		//toast synchroning,please waiting...
		final Dialog dialog = Utils.ShowDialog(MainAskActivity.this, getString(R.string.synchronizing));
		StringBuilder parameter = new StringBuilder();
		// Builds a query string such as "qid=1001&third_parties=" followed by the party's ordinal.
		parameter.append("qid=").append(newQuestionQid).append("&third_parties=").append(thirdPartyFlag.ordinal());
		DataRequestor.getInstance(MainAskActivity.this).getJsonObject(DataRequestor.REQUEST_QUESTION_SHARE,parameter.toString(),new AsyncDataCallback() {
			@Override
			public void execute(Object obj) {
				if(obj != null){
					//share suceess
					String success = getString(R.string.synchronization_success);
					// The success toast formats synchronization_success with the party's display
					// name, for each of the three known flags.
					if (thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO) {
						Utils.showToastInfo(MainAskActivity.this, String.format(success,getString(R.string.sina_weibo)));
					} else if (thirdPartyFlag == ThirdPartyFlag.QQ) {
						Utils.showToastInfo(MainAskActivity.this, String.format(success,getString(R.string.tencent_QQ)));
					}else if (thirdPartyFlag == ThirdPartyFlag.TAOBAO) {
						Utils.showToastInfo(MainAskActivity.this, String.format(success,getString(R.string.taobao)));
					}
					
					//report analytics
					if(ymQuestionCategoryInfoData != null){
						if(userInfoData != null){
							// The event tag is the category name, then |female or |male from the
							// user's gender, then |sina, |taobao or |tencent.
							String ymQuestionTag = ymQuestionCategoryInfoData.name;
							if(userInfoData.gender == Gender.FEMALE.ordinal()){
								ymQuestionTag += "|female";
							}else{
								ymQuestionTag += "|male";
							}
							
							if (thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO) {
								ymQuestionTag += "|sina";
								
							}else if (thirdPartyFlag == ThirdPartyFlag.TAOBAO) {
								ymQuestionTag += "|taobao";
							}else if (thirdPartyFlag == ThirdPartyFlag.QQ) {
								ymQuestionTag += "|tencent";
							}
							MobclickAgent.onEvent(MainAskActivity.this,"SyncQuestion",ymQuestionTag != null ? ymQuestionTag : "");
						}
					}
				}
				dialog.cancel();
			}

			@Override
			public void error(String msg) {
				Utils.showToastInfo(MainAskActivity.this,msg);
				dialog.cancel();
			}
		});
	}
	
	
	private void refreshThirtyIcon(){
		// Redraws only when the binding info reports a change, and clears that flag first, so
		// repeated onResume calls do nothing until the next change.
		if(mLoginUserBindingInfo != null && mLoginUserBindingInfo.isChange()){
			mLoginUserBindingInfo.setChangeState(false);
			/*modify for bind Icon show and synchron*/
			
			//is blind sina
			if(isBindingThrityParty(ThirdPartyFlag.SINA_WEIBO)){
				// For a bound party the label and icons show the active state and the checkbox
				// shows askHelper's saved choice; for an unbound party everything is greyed and
				// the flag is forced to false.
				mSubTabSynchronSinaTextView.setText(R.string.synchron_to_sina_weibo);
				mSuccessPageSynchronSinaTextView.setText(R.string.synchron_to_sina_weibo);
				mSuccessPageSinaIcon.setBackgroundResource(R.drawable.setting_sina_icon_2x);
				mSynchronViewSinaIcon.setBackgroundResource(R.drawable.setting_sina_icon_2x);
				
				mSynchroViewSinaChckBox.setChecked(askHelper.isSync_sina);
			}else{
				mSubTabSynchronSinaTextView.setText(R.string.unBinding_sina);
				mSuccessPageSynchronSinaTextView.setText(R.string.unBinding_sina);
				mSuccessPageSinaIcon.setBackgroundResource(R.drawable.icon_sina_gray_2x);
				mSynchronViewSinaIcon.setBackgroundResource(R.drawable.icon_sina_gray_2x);
				
				mSynchroViewSinaChckBox.setChecked(false);
				askHelper.isSync_sina = false;
			}
			
			//is blind QQ
			if(isBindingThrityParty(ThirdPartyFlag.QQ)){
				mSubTabSynchronTencentTextView.setText(R.string.synchron_to_tencent_QQ);
				mSuccessPageSynchronTencentTextView.setText(R.string.synchron_to_tencent_QQ);
				mSynchronViewTencentIcon.setBackgroundResource(R.drawable.icon_tencent_2x);
				mSuccessPageTencentIcon.setBackgroundResource(R.drawable.icon_tencent_2x);
				
				mSynchroViewTencentChckBox.setChecked(askHelper.isSync_QQ);
			}else{
				mSubTabSynchronTencentTextView.setText(R.string.unBinding_QQ);
				mSuccessPageSynchronTencentTextView.setText(R.string.unBinding_QQ);
				mSynchronViewTencentIcon.setBackgroundResource(R.drawable.icon_tencent_gray_2x);
				mSuccessPageTencentIcon.setBackgroundResource(R.drawable.icon_tencent_gray_2x);
				
				mSynchroViewTencentChckBox.setChecked(false);
				askHelper.isSync_QQ = false;
			}
			// The on/off label is updated once, after both parties have been reconciled.
			updateSynchronViewStyle();
		}
	}
	
	
	private void requestOAuthBindingByType(final ThirdPartyFlag thirdPartyFlag){
		final Dialog dialog = Utils.ShowDialog(this,getString(R.string.loading));
		// Asks the server for an authorize URL for one party, identified by the party's ordinal,
		// as in "third_party=" plus the ordinal.
		String paramters = "third_party=" + thirdPartyFlag.ordinal();
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_BINGDING,paramters ,new AsyncDataCallback(){
			@Override
			public void execute(Object obj) {
				if(obj != null){
					// The party is remembered only after the request succeeds, just before the web
					// view is launched, so oauthCallback reads the party whose page was opened.
					mThirdPartyFlag = thirdPartyFlag;
					OAuthLoginResponseData data = (OAuthLoginResponseData)obj;
					String authorize_url = data.getAuthorize_url();
					String callback_url = data.getCallback_url();
					Intent intent = new Intent(MainAskActivity.this,WebViewOAthActivity.class);
					intent.putExtra("reqeust_url", authorize_url);
					intent.putExtra("callback_url", callback_url);
					// The result comes back through onActivityResult with request code
					// Constant.OAUTH_BIND.
					startActivityForResult(intent, Constant.OAUTH_BIND);
				}
				dialog.cancel();
			}

			@Override
			public void error(String msg) {
				dialog.cancel();
				Utils.showToastInfo(MainAskActivity.this,msg);
			}
		});
 	}
	
	
	//oauth success callback
	public void oauthCallback(Intent data){
		// Null data, such as when the web view returns no intent, skips the whole binding step.
		if(data != null){
			final Dialog dialog = Utils.ShowDialog(MainAskActivity.this, getString(R.string.bingding));
			String callbackurl = data.getStringExtra("callback_url");
			PostParameter[] parameters = new PostParameter[1];
			parameters[0] = new PostParameter("callback_url", callbackurl);
			// The callback URL is sent back as one encoded parameter named callback_url.
			String paramString = PostParameter.encodeParameters(parameters);
			
			DataRequestor.getInstance(MainAskActivity.this).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_LOGIN_CALLBACK,paramString, new AsyncDataCallback(){
				@Override
				public void execute(Object obj) {
					dialog.cancel();
					Utils.showToastInfo(MainAskActivity.this, R.string.bindingsuccess);
					// A share waiting on this binding is sent now, to the party just bound.
					if(isShareQuestion){
						//share after binding from the success page
						shareQuestion(mThirdPartyFlag);
					}
					
					//modify ui
					UserBindingInfoResonseData userBindingInfoResonseData = LoginUserBindingInfo.getInstance().getBindingInfoResonseData();
					// Shared binding data is created if absent, so the new binding is recorded
					// even when none had been loaded before.
					if(userBindingInfoResonseData == null){
						userBindingInfoResonseData = new UserBindingInfoResonseData();
						LoginUserBindingInfo.getInstance().setUserBindingInfoResonseData(userBindingInfoResonseData);
					}
					userBindingInfoResonseData.bind(mThirdPartyFlag);
					
					// A newly bound party starts with sync switched on in the draft.
					if(mThirdPartyFlag == ThirdPartyFlag.SINA_WEIBO){
						askHelper.isSync_sina = true;
					}else if(mThirdPartyFlag == ThirdPartyFlag.QQ){
						askHelper.isSync_QQ = true;
					}
					refreshThirtyIcon();
					mSynchroTab.setClickable(true);
				}

				@Override
				public void error(String msg) {
					dialog.cancel();
					Utils.showToastInfo(MainAskActivity.this, msg);
				}
			});
		}
	}
	
	//load the friends of the user
	private void requestUserFriends(final Dialog dialog, boolean isRefresh) {
		// isRefresh is passed through to LoginUserInfo. A null message leaves the adapter
		// unchanged, and the dialog is cancelled in both cases.
		LoginUserInfo.getInstance().requestFriends(this, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg != null && msg.obj != null){
					FriendsResponseData friendsResponseData = (FriendsResponseData) msg.obj;
					mFriendsAdapter.setDatas(friendsResponseData);
				}
				if(dialog != null)
				dialog.cancel();
			}
		}, isRefresh);
	}
	
	
	/**
	 * 朋友适配器,加入批量操作的图标翻转功能
	 */
	private class FriendsAdapter extends RefreshLoadMoreListAdapter<UserInfoData>{
		
		/**
		 * Selected friends, keyed by UserInfoData equality. The selection lives here rather than
		 * in the rows, so it survives row recycling and getView reads it back.
		 */
		public Set<UserInfoData> selectFriend = new HashSet<UserInfoData>();
		
		public View reverCheckBoxView;
		
		/**
		 * Inflates the select-all header and stores its checkbox in the activity field. The box
		 * itself is unclickable; the surrounding layout toggles it through the
		 * rever_checkbox_layout case.
		 */
		public FriendsAdapter(){
			reverCheckBoxView = getLayoutInflater().inflate(R.layout.rever_checkbox_item_view, null);
			mFriendsViewReverseSelectCheckBox = (CheckBox)reverCheckBoxView.findViewById(R.id.reverseSelectCheckBox);
			mFriendsViewReverseSelectCheckBox.setClickable(false);
			//reverse select checkbox click
			reverCheckBoxView.findViewById(R.id.rever_checkbox_layout).setOnClickListener(_viewClickListener);
		}
		
		public void setDatas(FriendsResponseData data){
			// Null or empty friend lists are ignored and earlier data stays. The header and the
			// adapter are attached on the first list that has friends.
			if ((data != null) && (data.friends != null) && (!data.friends.isEmpty())) {
				if (mFriendsListView.getAdapter() == null) {
					// The header is added before setAdapter, which ListView on older platform
					// versions requires.
					mFriendsListView.addHeaderView(reverCheckBoxView);
					mFriendsListView.setAdapter(mFriendsAdapter);
				}
				//加入用户信息
				setData(data.friends);
			}
		}
		
		/**
		 * Left empty: friends arrive only through setDatas, so there is no paging.
		 */
		@Override
		public void loadMore() {
		}

		/**
		 * Left empty: reloads go through requestUserFriends, not through the adapter.
		 */
		@Override
		public void refresh() {
			
		}

		@Override
		public View getView(int positon, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
			UserInfoData userInfoData = getItem(positon);
			// A row view without a holder tag is inflated afresh. Each new holder is also added to
			// viewHolderList so onDestroy can release its portrait.
			if(convertView == null || convertView.getTag() == null){
				convertView =  LayoutInflater.from(MainAskActivity.this)
		            	.inflate(R.layout.ask_subtab_askfriends_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.friend_item_userName);
				viewHolder.userGender = (TextView) convertView
						.findViewById(R.id.friend_item_userGender);
				viewHolder.userPhoto = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.friend_item_userPhoto);
				viewHolder.itemCheckBox = (CheckBox) convertView
						.findViewById(R.id.friend_item_checkBox);
				viewHolder.itemParentView = convertView.findViewById(R.id.friend_item_parentView);
				viewHolder.itemCheckBox.setVisibility(View.VISIBLE);
				//friend select.don't set click.
				viewHolder.itemCheckBox.setClickable(false);
				convertView.setTag(viewHolder);
				
				// The list only grows, one entry for each row view ever inflated, and onDestroy
				// walks all of them.
				viewHolderList.add(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			//设置好友的选中状态
			viewHolder.itemCheckBox.setChecked(selectFriend.contains(userInfoData));
			
			// currentUser is rebound on every call, so a click toggles the friend the row shows
			// now, not the one it was first built for.
			viewHolder.currentUser = userInfoData;
			viewHolder.itemParentView.setTag(viewHolder);
			//set listview cell check friend
			viewHolder.itemParentView.setOnClickListener(_viewClickListener);
			
			viewHolder.userName.setText(userInfoData.name);
			// Only a gender equal to FEMALE's ordinal shows the woman label; every other value
			// shows the man label.
			viewHolder.userGender.setText(userInfoData.gender == Gender.FEMALE.ordinal()?
					getString(R.string.gender_woman):getString(R.string.gender_man));
			//load image head
			if(userInfoData.images != null){
				// A friend without images still gets a call with a null URL, so the view loads a
				// portrait based on gender alone.
				viewHolder.userPhoto.loadPortraitImage(userInfoData.gender,userInfoData.images.small);
			}else{
				viewHolder.userPhoto.loadPortraitImage(userInfoData.gender, null);
			}
			return convertView;
		}
		
		public void showAskFriendsCount(){
			//show tab select friends
			int count = selectFriend.size();
			// The badge is shown with the count when at least one friend is selected, and hidden
			// at zero.
			if(count > 0){
				//set view visible and set friend count
				mFriendsSelectedCountView.setVisibility(View.VISIBLE);
				mFriendsSelectedCountView.setText(String.valueOf(count));
			}else{
				//set view hidden
				mFriendsSelectedCountView.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Static holder for one friend row; itemParentView carries the holder as its tag so the click
	 * handler can find the row's friend.
	 */
	private static class ViewHolder {
        public TextView userName;
        public TextView userGender;
        public CheckBox itemCheckBox;
        public WebImageViewEnhanceView userPhoto;
        public View itemParentView;
        /**
         * Set by getView to the friend the row currently shows.
         */
        public UserInfoData currentUser;
    }
	
	//new the viewHolderList for need release Bitmap Recocec
	private List<ViewHolder>  viewHolderList;
	
	

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Only height changes larger than 50dp are handled; with a density factor of 2 that is
			// more than 100px, so a shrink from 1200 to 700 counts while a 40px change is ignored.
			if(Math.abs(oldh - h) > Utils.dip2px(this, 50)){
			// A shrink is handled as the soft keyboard opening: the smiley panel is hidden in a
			// posted runnable and the layout switches to editing mode. A growth switches it back.
			if(oldh > h){
				if(mSmileyDisplayer != null) {
					mSmileyDisplayer.post(new Runnable() {
						public void run() {
							mSmileyDisplayer.setVisibility(View.GONE);
						}
					});
				}
				upspringEditText(true);
			} else {
				upspringEditText(false);
			}
		}
	}
	
	
	/**
	 * Lays the page out again, scrolls to the bottom so the input stays visible, and shows the
	 * keyboard icon while the smiley panel is open or the smiley icon otherwise.
	 */
	private Runnable scrollViewFocusDonwRunable = new Runnable() {
		
		@Override
		public void run() {
			View root = findViewById(R.id.main_ask_askPageHomeLayout);
			root.requestLayout();
			mContentScrollView.fullScroll(View.FOCUS_DOWN);
			if (mSmileyDisplayer != null && mSmileyDisplayer.isShowing()) {
				mExpressionButton.setBackgroundResource(R.drawable.icon_jianp_1_2x);
			} else {
				mExpressionButton.setBackgroundResource(R.drawable.icon_happy_1_2x);
			}
		}
	};

	@Override
	public void onClickItem(int position) {
		// Posted rather than run directly, so the scroll happens after the text change from the
		// smiley click has been laid out.
		mContentScrollView.post(scrollViewFocusDonwRunable);
	}

	@Override
	public void smileyDisplayerDismissCallback() {
		upspringEditText(false);
	}

	@Override
	public void smileyDisplayerShowCallback() {
		upspringEditText(true);
	}
	
	/**
	 * true hides the parent's bottom bar and removes the scroll view's bottom margin. false
	 * restores them, 10dp in ask-friend mode or 50dp otherwise, but only while the smiley panel is
	 * closed. In both cases the page is scrolled to the bottom.
	 */
	private void upspringEditText(boolean show) {
		if (show) {
			// Layout changes apply only when the host is a MainActivity; the scroll at the end
			// runs either way.
			if (getParent() instanceof MainActivity) {
				((MainActivity)getParent()).getBottomOptionsView().setVisibility(View.GONE);
				((ViewGroup.MarginLayoutParams)mContentScrollView.getLayoutParams()).setMargins(0, 0, 0, 0);
			}
		} else {
			if (getParent() instanceof MainActivity) {
				// While the smiley panel is open the bar stays hidden, so a keyboard closing
				// behind the panel does not bring it back.
				if(mSmileyDisplayer == null || !mSmileyDisplayer.isShowing()) {
					((MainActivity)getParent()).getBottomOptionsView().setVisibility(View.VISIBLE);
					if (isAskFriend) {
						((ViewGroup.MarginLayoutParams)mContentScrollView.getLayoutParams()).setMargins(0, 0, 0, Utils.dip2px(this, 10));
					} else {
						((ViewGroup.MarginLayoutParams)mContentScrollView.getLayoutParams()).setMargins(0, 0, 0, Utils.dip2px(this, 50));
					}
				}
			}
		}
		mContentScrollView.post(scrollViewFocusDonwRunable);
		
	}
	//loads the contacts in the background
	class GetContactTask extends AsyncTask<Object, Void, String>{

		/**
		 * Builds the contacts adapter in doInBackground, off the main thread, and assigns it to
		 * contactAdapter there; the views are wired later in onPostExecute.
		 */
		@Override
		protected String doInBackground(Object... params) {
			//init adapter
			contactAdapter = new AskContactsAdapter(MainAskActivity.this,
					mContactListView,
					mContactLetterListView,
					mContectSelectedCountView,
					display);
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A loading dialog stays up from onPreExecute until onPostExecute dismisses it.
			contactDialog = Utils.ShowDialog(MainAskActivity.this, getString(R.string.loading_contact));
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (contactDialog != null) {
				contactDialog.dismiss();
			}
			// Runs on the main thread once the adapter exists: it wires the views and scroll
			// overlay first, then sizes and shows the list.
			initContactViewsAndAdapters();
			showContactList();
		}
	}
    
	//creat a letter result dialog
		private void initContactViewsAndAdapters(){
			// The loading text and the letter index are toggled on and off here; the net result is
			// the list and the index visible, the index tied to the list, the complete button
			// enabled and the loading text hidden.
			mContactListView.setVisibility(View.VISIBLE);
			mContactLetterListView.setVisibility(View.GONE);
			mFieldContactLoading.setVisibility(View.VISIBLE);
			//for letter listen ,and show letter view
			mContactLetterListView.setVisibility(View.VISIBLE);
			mContactLetterListView.associateDetailListView(mContactListView);
			mSelectPersonComplete.setEnabled(true);
			mFieldContactLoading.setVisibility(View.GONE);
			
			//add listen
			contactListOnScorll();
		}
		
		//add on scroll listen
		public void contactListOnScorll(){
			// A second overlay shows the letter at the current scroll position. It is added
			// straight away, since this runs on the main thread after the adapter exists.
			mDialogContactText = (TextView) inflate.inflate(R.layout.list_position, null); 
			mDialogContactText.setVisibility(View.INVISIBLE);
            mWindowManager.addView(mDialogContactText, lp);
            
			mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				/** 滚动状态改变时 */
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// While scrolling, the overlay shows contactAdapter.getChar(); it is hidden
					// when scrolling stops or when either end of the list is visible. For example,
					// with 200 rows and row 199 visible it stays hidden.
					final int first = view.getFirstVisiblePosition();
					final int last = view.getLastVisiblePosition();
					if (scrollState == SCROLL_STATE_IDLE) {
						// 滚动停止
						Log.d("a", "scrolling stopped...");
						mDialogContactText.setVisibility(View.GONE);
					} else {
						// 正在滚动
						mDialogContactText.setVisibility(View.VISIBLE);
						mDialogContactText.setText(contactAdapter.getChar());
					}
					if (first == 0 || last == view.getCount() - 1) {
						mDialogContactText.setVisibility(View.GONE);
					}

				}

				/** 滚动时一直回调，直到停止滚动时才停止回调 */
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Updates the letter on every scroll callback; onScrollStateChanged decides
					// whether the letter is visible.
					mDialogContactText.setText(contactAdapter.getChar());
				}
			});
		}
		
		// hides the letter overlay
		public final class RemoveWindow implements Runnable {  
	        /**
	         * Runs removeWindow, which hides the letter overlay; the index receives this runnable
	         * through associateDialog.
	         */
	        public void run() {  
	        	removeWindow();  
	        }  
	    }

		//create a dialog for down menu post
		public Dialog GetContactDialog(final Context context, String promptText,
				String dialogConfirm, String dialogCancel,
				final int typeId) {
			// Inside a hosting activity the dialog is built on the parent, so it uses the parent's
			// window.
			Dialog contactDialog = null;
			if((context instanceof Activity) && ((Activity)context).getParent() != null){
				contactDialog = new MyDialog(((Activity)context).getParent(),
						R.style.dialog);
			}else{
				contactDialog = new MyDialog(context,
						R.style.dialog);
			}
			
			//inflate the dialog view
			View contactDialogView = LayoutInflater.from(context).inflate(R.layout.ask_select_contact_dialog_view, null);
			//set prompt text
			if(!TextUtils.isEmpty(promptText)){
				TextView selectPromptTextView = (TextView)contactDialogView.findViewById(R.id.ask_select_prompt_message);
				selectPromptTextView.setText(promptText);
			}
			//prompt check .twice not appear
			final View contact_select_choice_layout = contactDialogView.findViewById(R.id.contact_select_choice_layout);
			// OK and cancel labels come from the caller, so one layout serves both the send prompt
			// and the close-menu prompt.
			final Button btOkButton = (Button) contactDialogView.findViewById(R.id.ask_contact_select_ok);
			final Button btCancelButton = (Button) contactDialogView.findViewById(R.id.ask_contact_select_cancel);
			//设置属性
			btOkButton.setText(dialogConfirm);
			btCancelButton.setText(dialogCancel);
			
			final Dialog dialog = contactDialog;
			
			// The "don't ask again" box is toggled through its surrounding layout, and its
			// drawable is swapped by hand to match the checked state.
			final CheckBox contact_select_choice = (CheckBox)contactDialogView.findViewById(R.id.contact_select_choice);
			//set listen,set check
			contact_select_choice_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (contact_select_choice.isChecked()) {
						contact_select_choice.setChecked(false);
						contact_select_choice.setButtonDrawable(R.drawable.icon_black_checkbox_2x);
					} else {
						contact_select_choice.setChecked(true);
						contact_select_choice.setButtonDrawable(R.drawable.icon_black_checkbox_select_2x);
					}
				}
			});
			
			//add listen
			btOkButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// CONTACT_SELECT_OK_USERID and ASK_SELECT_DOWN_MENU close the dropdown and
					// save the choice under the contact key; ASK_SELECT_OK_USERID sends the
					// question and saves under the ask key. The dialog closes after each.
					if(typeId ==  CONTACT_SELECT_OK_USERID){
						switchDisplayDropdownmenu();
						if(contact_select_choice.isChecked()){
							saveSelectPromptUserId(CONTACT_SELECT_OK_USERID);
						}
					}
					if(typeId == ASK_SELECT_OK_USERID){							
						addQuestion();
						if(contact_select_choice.isChecked()){
							saveSelectPromptUserId(ASK_SELECT_OK_USERID);
						}
					}
					if(typeId == ASK_SELECT_DOWN_MENU){
						switchDisplayDropdownmenu();
						if(contact_select_choice.isChecked()){
							saveSelectPromptUserId(CONTACT_SELECT_OK_USERID);
						}
					}
					dialog.cancel();
				}
			});
			
			// Cancel only closes the dialog: the dropdown stays open, or the question stays
			// unsent.
			btCancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			
			contactDialog.setContentView(contactDialogView);
			Window dialogWindow = contactDialog.getWindow();
			dialogWindow.setBackgroundDrawableResource(R.drawable.progress_dialog_bg);
			return contactDialog;
		}

		/**
		 * The dialog is shown only when the context is an Activity that is not finishing; it is
		 * returned either way.
		 */
		public Dialog ShowSelectContactDialog(final Context context, String promptText,
				String dialogConfirm, String dialogCancel,
				final int typeId) {
			Dialog dialog = GetContactDialog(context, promptText, dialogConfirm,
					dialogCancel,
					typeId);
			
			if (context != null && context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					dialog.show();
				}}
			return dialog;
		}

		//save prompt to savestate
		private void saveSelectPromptUserId(int typeId){
			// Stores the current uid under the key for the given type, so the skip applies only to
			// this user. Other type values are ignored, and commit writes synchronously.
			SharedPreferences sharedPreferences = getSharedPreferences(CONTACT_PROMPT, Activity.MODE_PRIVATE);
			switch(typeId){
			case CONTACT_SELECT_OK_USERID:
				sharedPreferences.edit().putString(CONTACT_USER_ID,Utils.getUserUID(this)).commit();
				break;
			case ASK_SELECT_OK_USERID:
				sharedPreferences.edit().putString(ASK_SELECT_USER_ID,Utils.getUserUID(this)).commit();
				break;
			}
		}
		
		//get user id form savestate
		private String selectContactDisplayMessageUserId(int typeId){
			// Returns the stored uid, trimmed, or "" when none is stored or the type is unknown.
			// Callers compare it with the current uid, so after user A turns a prompt off, user B
			// still sees it.
			SharedPreferences preference = getSharedPreferences(CONTACT_PROMPT,Context.MODE_PRIVATE);
			String userID = "";
			switch(typeId){
			case CONTACT_SELECT_OK_USERID:
				userID = preference.getString(CONTACT_USER_ID, "").trim();
				break;
			case ASK_SELECT_OK_USERID:
				userID = preference.getString(ASK_SELECT_USER_ID, "").trim();
				break;
			}
			return userID;
		}
		
		//user click select dropdo menu
		public void confirmClick(){
			//the menu just closes when not logged in or the prompt was turned off for this user
			if(Utils.getUserUID(this) == null || Utils.getUserUID(this).equals(selectContactDisplayMessageUserId(CONTACT_SELECT_OK_USERID))){
				switchDisplayDropdownmenu();
			}else{
				if(contactAdapter == null){
					switchDisplayDropdownmenu();
				}else{
					int selected = contactAdapter.mSelectedSet.size();
					// With contacts selected, an ASK_SELECT_DOWN_MENU dialog asks before closing;
					// its OK button closes the menu.
					if(selected > 0){
						ShowSelectContactDialog(MainAskActivity.this, getString(R.string.ask_select_contact_prompt_message), 
								getString(R.string.dialog_ok),getString(R.string.dialog_cancel),ASK_SELECT_DOWN_MENU);
					}else{
						switchDisplayDropdownmenu();
					}
				}
			}
		}
		
		/**
		 * Recycles the crop screen's static bitmaps, sets them to null and zeroes its three degree
		 * fields, so the next crop starts empty; showAskSuccessPage calls it.
		 */
		private void clearCropActivityBitmap(){
			if (AskImageCropActivity.mBitmap != null) {
				AskImageCropActivity.mBitmap.recycle();
				AskImageCropActivity.mBitmap = null;
			}
			if (AskImageCropActivity.mSecondBitmap != null) {
				AskImageCropActivity.mSecondBitmap.recycle();
				AskImageCropActivity.mSecondBitmap = null;
			}
			AskImageCropActivity.mDegree = 0;
			AskImageCropActivity.mFirstDegree = 0;
			AskImageCropActivity.mSecondDegree = 0;
		}
}
