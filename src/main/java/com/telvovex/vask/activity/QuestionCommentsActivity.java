/*
 * Shows one question as a list header above its paginated answers. The viewer can vote on the
 * question, star, share, delete or open answers, and post a new answer with text, emoticons and an
 * optional picture. Loading is a chain: the question is fetched by id, taken from a notification
 * extra or a plain id extra, and rendered into the header; only then is the first page of answers
 * requested and handed to the adapter. mCurrentQuestionInfo is the state every handler reads; it
 * stays null until the first fetch succeeds, and its answer field is overwritten with whichever
 * answer row the user opens. Refreshes reset paging to page one and refetch both question and
 * answers, while push notifications insert or replace single answers in place.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.ContactManager;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.AnimationFactory;
import com.telvovex.common.AskHelper;
import com.telvovex.common.BitmapCache;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.ImagePickerHelper;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.ExtraInfoData;
import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.entity.ContactDetail;
import com.telvovex.data.response.AnswersResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.smiley.SmileyDisplayer;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.GestureDetectorFrameLayout;
import com.telvovex.view.GestureMoveCallBack;
import com.telvovex.view.PullToRefresh;
import com.telvovex.view.QuestionListView;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.SizeChangingLinearLayout;
import com.telvovex.view.WebImageViewEnhanceView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every view registered in setListener and getView reports its taps to onClick below, which first
 * passes the click to BaseActivity and then dispatches on the view id.
 */
public class QuestionCommentsActivity extends BaseActivity implements
		SmileyDisplayer.SmileyDisplayerListener, SizeChangingLinearLayout.ResizeListener,
		PullToRefresh.UpdateHandle {

	public final static String OBATIN_QUESTION_FLAG = "obatin_question_flag";
	/**
	 * Intent boolean key read in getIntentData; when true together with a notification extra, the
	 * conversation screen is opened at once while the question still loads behind it.
	 */
	public static final String START_CONVERSATIONACTIVITY_FLAG = "open_conversation_activity_flag";
	/**
	 * Request code for the conversation screen; its result carries an updated question whose
	 * answer replaces the matching row in the list.
	 */
	public static final int TO_CONVERSATION_REQUESTCODE = 100;
	/**
	 * System preference key; once it has been stored by tapping the add-star hint,
	 * showMyQuestionInfoByQuestionInfo never shows that hint again.
	 */
	private final String ADD_STAR_PROMPT_FLAG = "ADD_STAR_PROMPT_FLAG";
	public ImageView mLeftImageView;
	public ImageView mRightImageView;
	private RefreshLoadMoreListView mAnswerListView;
	private MyQuestionViewListViewAdapter mListViewAdapter;
	private View questionDetailView;
	private LinearLayout mCommentView;
	private View mUserInfoView;
	private TextView mCommentTotalTextView;
	private TextView mShareTotalTextView;
	private TextView mExpertTimeTView;
	private View mShareView;

	private WebImageViewEnhanceView mUserPhoto;
	private TextView mUserName;
	private ImageView mVeridiedImageView;
	private TextView mQuestionTitleTextView;
	private TextView mQuestionConent;
	private WebImageViewEnhanceView mQuestionPhoto;
	private View mQuestionPictureLayout;
	private View mLeftView;
	private View mRightView;
	private TextView mLeftTotalView;
	private TextView mRightTotalView;
	private View mSend;
	private View mRefreshBtn;
	private ImageView mAddItemImageView;
	private View mExpressionButton;
	private SmileyDisplayer mSmileyDisplayer;
	private EditText mReplyContentEdit;
	private ViewStub mSmileyViewStub;
	private View mQuestionTitleLayoutView;
	private ImageView mOnLineStatusImageView;
	/**
	 * Request code whose result does nothing but call refreshPage.
	 */
	private final int REQUEST_CODE = 13;
	private PullToRefresh refreshView;
	/**
	 * Read from the FASHION_CLASSROOM extra; it changes the screen title and is forwarded to the
	 * conversation screen.
	 */
	private boolean mIsFashionClassRoom;
	/**
	 * Read from the VERIFIED_LECTURE extra; when true the reply input is replaced by a closed
	 * prompt and the question picture is not loaded.
	 */
	private boolean mIsHasEndClassRoom;
	private NotificationReceiver notificationReceiver;
	private TextView mTitle;
	private ImagePickerHelper imagePickerHelper;
	private AskHelper askHelper;
	/**
	 * Picture attached to the reply being written. Null or recycled means no attachment, and that
	 * decides whether tapping the attach button opens the picker or the delete overlay.
	 */
	private Bitmap mItemBitmap = null;
	private int screenWidth;
	private View mStarView;
	/**
	 * Null until the first question fetch succeeds; several handlers check it before use, and its
	 * answer field holds the answer row last opened.
	 */
	private QuestionInfoData mCurrentQuestionInfo = null;
	/**
	 * Zero when no QUESTION_ID extra was given; getIntentData only loads by this id when it is
	 * above zero.
	 */
	private long mQId = 0;
	/**
	 * From the SET_TOP extra; when true, addDatas leaves the scroll position alone instead of
	 * jumping to the first answer.
	 */
	private boolean isSetTop = false;
	private View mAddStarPromptView;
	private View mRepleyLayout;
	private TextView mCloseReplyPrompt;
	private View mCloseInputConversation;
	private Dialog loadNotificationQuestionDialog;
	/**
	 * Most recent picture preview overlay added by deleteImageBitmap; onKeyDown hides it while it
	 * is visible.
	 */
	private View previewView = null;
	/**
	 * Passed where loadPortraitImage takes a gender, for rows whose author is a phone contact.
	 */
	private int Type_MobileNoPhoto = 2;
	/**
	 * One Intent field reused by every navigation and by finish for the result.
	 */
	private Intent intent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_details);
		MobclickAgent.onError(this);
		askHelper = new AskHelper();
		askHelper.questionImage_url = null;
		imagePickerHelper = new ImagePickerHelper(this,null);
		imagePickerHelper.visibleTreasureFunction();
		umeng_statistic_event_type = 1;
		mIsFashionClassRoom = getIntent().getBooleanExtra("FASHION_CLASSROOM",
				false);
		mIsHasEndClassRoom = getIntent().getBooleanExtra("VERIFIED_LECTURE",
				false);
		isSetTop = getIntent().getBooleanExtra(
				"SET_TOP", false);
		mQId = getIntent().getLongExtra("QUESTION_ID", 0);
		// initComponents has to run before getIntentData, because the callbacks of the requests
		// started there write into the header views and the adapter it creates.
		initComponents();
		getIntentData();
		// Collects every row holder that getView creates, so that onDestroy can reset their
		// images.
		viewHolderList = new ArrayList<QuestionCommentsActivity.ViewHolder>();
		// Reaching the list end asks the adapter for the next page; see
		// MyQuestionViewListViewAdapter.loadMore.
		mAnswerListView.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {

			@Override
			public void loadMore() {
				mListViewAdapter.loadMore();
			}
		});

	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered only between onStart and onStop, so notifications that arrive
		// while the screen is hidden do not touch the list.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(
				notificationReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(
				notificationReceiver);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the images of every row ever inflated, recycled rows included, and then the two
		// header photos; the attached bitmap is recycled last and nulled so later checks see no
		// attachment.
		for (ViewHolder viewHolder : viewHolderList) {
			if (viewHolder.answerPhoto != null) {
				viewHolder.answerPhoto.resetImageView();
			}
			if (viewHolder.answerItemEnhanceView != null) {
				viewHolder.answerItemEnhanceView.resetImageView();
			}
		}
		mQuestionPhoto.resetImageView();
		mUserPhoto.resetImageView();
		if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
			mItemBitmap.recycle();
			mItemBitmap = null;
		}

	}

	@Override
	public void finish() {
		// Recounts updated_comments as the number of loaded answers that still have new replies;
		// for example 3 answers of which 2 have unread replies give 2. With no question loaded or
		// an empty list the old value is kept.
		if (mCurrentQuestionInfo != null) {
			List<AnswerInfoData> answerInfoDatas = mListViewAdapter.getData();
			if (answerInfoDatas.size() > 0) {
				mCurrentQuestionInfo.updated_comments = 0;
				for (int i = 0; i < answerInfoDatas.size(); i++) {
					AnswerInfoData eachAnswerData = answerInfoDatas.get(i);
					if (eachAnswerData.hasNewReplies()) {
						mCurrentQuestionInfo.updated_comments++;
					}
				}
			}
		}
		// The question, which is null if it never loaded, goes back to the caller under "DATA"
		// with result code 1.
		intent = new Intent();
		intent.putExtra("DATA", mCurrentQuestionInfo);
		setResult(1, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This chain reacts to request codes. The picture handling below tests result codes on its
		// own, so both parts can run for one result.
		if (requestCode == TO_CONVERSATION_REQUESTCODE) {
			if (data != null) {
				QuestionInfoData question = (QuestionInfoData) data
						.getSerializableExtra("DATA");
				// Only a returned question that has an answer is taken over; a result without data
				// leaves the current state as it is.
				if (question != null && question.answer != null) {
					mCurrentQuestionInfo = question;
					mListViewAdapter.replaceItemData(question.answer);
				}
			}
		} else if (requestCode == REQUEST_CODE) {
			refreshPage();
		}
		// For each picture source the new bitmap replaces the one held by askHelper. The old one
		// is first recycled through BitmapFactoryHelper unless it is already recycled, and
		// afterwards mItemBitmap and askHelper refer to the same bitmap.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PictureAcquire.SELECT_PICTURE) {
				// A gallery pick clears any earlier web image URL, so that buildAddAnswerParamter
				// sends the bitmap instead of the URL.
				askHelper.questionImage_url = null;
				if (data != null) {
					String tmpImageName = null;
					// The picked image name comes from the data URI string, or from the intent
					// action when there is no data URI; with neither, nothing is loaded.
					if (data.getDataString() != null) {
						tmpImageName = data.getDataString();
					} else if (data.getAction() != null) {
						tmpImageName = data.getAction();
					}
					if (tmpImageName != null) {
						mItemBitmap = PictureAcquire.loadLocalBitmap(this, true,
								tmpImageName);
						if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
							mAddItemImageView.setBackgroundDrawable(null);
							mAddItemImageView.setImageBitmap(mItemBitmap);
							if (askHelper.getAskQuestionImage() != null) {
								if (!askHelper.getAskQuestionImage()
										.isRecycled()) {
									BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(askHelper
											.getAskQuestionImage());
								}
								askHelper.setQuestionImage(null);
							}
							askHelper.setQuestionImage(mItemBitmap);
						}
					}
				}
			} else if (requestCode == PictureAcquire.TAKE_PICTURE) {
				// Camera result: the image is read from the camera output file by PictureAcquire
				// rather than from the returned intent.
				askHelper.questionImage_url = null;
				mItemBitmap = PictureAcquire.loadCameraFile(this, true);
				if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
					mAddItemImageView.setBackgroundDrawable(null);
					mAddItemImageView.setImageBitmap(mItemBitmap);
					if (askHelper.getAskQuestionImage() != null) {
						if (!askHelper.getAskQuestionImage().isRecycled()) {
							BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(askHelper
									.getAskQuestionImage());
						}
						askHelper.setQuestionImage(null);
					}
					askHelper.setQuestionImage(mItemBitmap);
				}
			}
		} else if (resultCode == ImagePickerHelper.SEARCH_IMAGE_RESULTCODE) {
			// Search results are matched on resultCode, not requestCode. The URL is kept only when
			// it is non-empty, and the bitmap is taken from BitmapCache with popBmp under
			// "SEARCH_IMAGE".
			askHelper.questionImage_url = null;
			String questionImageUrl = data
					.getStringExtra("DATA");
			if (!TextUtils.isEmpty(questionImageUrl)) {
				askHelper.questionImage_url = questionImageUrl;
			}
			mItemBitmap = BitmapCache
					.popBmp("SEARCH_IMAGE");
			if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
				mAddItemImageView.setBackgroundDrawable(null);
				mAddItemImageView.setImageBitmap(mItemBitmap);
				if (askHelper.getAskQuestionImage() != null) {
					if (!askHelper.getAskQuestionImage().isRecycled()) {
						BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(askHelper
								.getAskQuestionImage());
					}
					askHelper.setQuestionImage(null);

				}
				askHelper.setQuestionImage(mItemBitmap);
			}
		}
		// Treasure results are matched on requestCode. The bitmap comes from BitmapCache, and when
		// it is usable the item comment is appended to the text already typed; for example "nice "
		// followed by comment "X" gives "nice X".
		if (requestCode == TreasureBoxsTabActivity.USE_TREASURE_RESULT_CODE) {
			mItemBitmap = BitmapCache
					.getBitmap("USE_TREASURE_IMAGE");
			String itemCommentString = BitmapCache.getItemComment("SEARCH_ITEM_COMMENT");
			if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
				askHelper.questionImage_url = null;
				mAddItemImageView.setBackgroundDrawable(null);
				mAddItemImageView.setImageBitmap(mItemBitmap);
				mReplyContentEdit
						.setText(new StringBuilder(mReplyContentEdit.getText()
								.toString()).append(itemCommentString)
								.toString());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Picks one of two start modes. A notification extra loads its qid and may open the
	 * conversation at once; otherwise a positive QUESTION_ID is loaded. With neither, nothing is
	 * requested and the screen stays empty.
	 */
	private void getIntentData() {
		ExtraInfoData notificationExtraInfoData = getIntent()
				.getParcelableExtra("EXTRA_DATA");
		if (notificationExtraInfoData != null) {
			boolean isStartConversationActivity = getIntent().getBooleanExtra(
					START_CONVERSATIONACTIVITY_FLAG, false);
			// When the conversation screen opens straight away, no loading dialog is shown behind
			// it. Otherwise the dialog is closed by addDatas or by either request's error path.
			if (!isStartConversationActivity) {
				loadNotificationQuestionDialog = Utils.ShowDialog(this,
						getString(R.string.notificaiton_geting));
			}
			// No dialog is passed on this path; the notification dialog is closed through its
			// field by addDatas or by an error callback instead.
			requestQuestionInfoData(notificationExtraInfoData.qid, null);
			if (isStartConversationActivity) {
				MobclickAgent.onEvent(this, "Result", "seeanswerconversation");
				intent = new Intent(this, ConversationActivity.class);
				intent.putExtra("FASHION_CLASSROOM",
						mIsFashionClassRoom);
				intent.putExtra("EXTRA_DATA",
						notificationExtraInfoData);
				startActivityForResult(intent, TO_CONVERSATION_REQUESTCODE);
			}
		} else if (mQId > 0) {
			// On the plain-id path the dialog is passed along the request chain, so it stays up
			// until the answers have arrived.
			requestQuestionInfoData(mQId,
					Utils.ShowDialog(this, getString(R.string.loding_comment)));
		}
	}

	/**
	 * Fetches the question, renders the header, then starts the answer request with the same
	 * dialog, so one dialog covers both requests. A null result or an error cancels both the
	 * passed dialog and the notification dialog, and an error also shows the message.
	 */
	public void requestQuestionInfoData(long qid, final Dialog dialog) {
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_GET,
				"qid=" + qid, new AsyncDataCallback() {

					@Override
					public void execute(Object o) {
						if (o != null) {
							mCurrentQuestionInfo = (QuestionInfoData) o;
							showMyQuestionInfoByQuestionInfo();
							requestQuestionAnswers(
									mCurrentQuestionInfo.qid, dialog);
						} else {
							if (dialog != null) {
								dialog.cancel();
							}
							if (loadNotificationQuestionDialog != null) {
								loadNotificationQuestionDialog.cancel();
							}
						}
					}

					@Override
					public void error(String msg) {
						if (dialog != null) {
							dialog.cancel();
						}
						if (loadNotificationQuestionDialog != null) {
							loadNotificationQuestionDialog.cancel();
						}
						Utils.showToastInfo(QuestionCommentsActivity.this, msg);
					}
				});
	}

	private void initComponents() {

		// Screen width is kept for moveStarViewByLocation, which starts its animation from the
		// right edge.
		screenWidth = Utils.getScreenSize(this)[0];

		findViews();

		setListener();

		// The adapter is created after findViews because its getAdapterListView returns
		// mAnswerListView.
		mListViewAdapter = new MyQuestionViewListViewAdapter();
		mAnswerListView.setAdapter(mListViewAdapter);
		// The receiver is only created here; onStart registers it.
		notificationReceiver = new QuestionDetailNotificationReceiver(this);

	}

	private void findViews() {
		refreshView = (PullToRefresh) findViewById(R.id.pullDownView);
		refreshView.setUpdateHandle(this);
		mAnswerListView = (RefreshLoadMoreListView) findViewById(R.id.answer_list);
		mRepleyLayout = findViewById(R.id.conversation_replyLayout);
		mCloseInputConversation = findViewById(R.id.close_input_conversation);
		mCloseReplyPrompt = (TextView) findViewById(R.id.conversation_closeBottomPrompt);
		mSend = findViewById(R.id.conversation_send);
		mExpressionButton = findViewById(R.id.conversation_expressionButton);
		mAddItemImageView = (ImageView) findViewById(R.id.conversation_item_view);
		// The picture attach button is hidden when MainActivity.user_permission_number is below 1;
		// a view that is GONE receives no taps, even though setListener still registers it.
		if (MainActivity.user_permission_number < 1) {
			mAddItemImageView.setVisibility(View.GONE);
		}
		mSmileyViewStub = (ViewStub) findViewById(R.id.conversation_smileyViewStub);
		mReplyContentEdit = (EditText) findViewById(R.id.conversation_replyEdit);
		mStarView = findViewById(R.id.myquestion_info_starView);
		// The question block is inflated on its own and added as the list header, so its fields
		// are looked up in questionDetailView and not in the activity layout; as header it sits at
		// list position 0.
		questionDetailView = LayoutInflater.from(this).inflate(
				R.layout.new_item, null);
		mRefreshBtn = findViewById(R.id.myQuestionsDetails_refreshBtn);
		mCommentView = (LinearLayout) questionDetailView
				.findViewById(R.id.comment_view);
		mCommentView.setBackgroundResource(R.drawable.bg_7_4_2x);
		mUserInfoView = questionDetailView.findViewById(R.id.userInfo_view);
		mUserPhoto = (WebImageViewEnhanceView) questionDetailView
				.findViewById(R.id.userPhoto_view);
		mUserName = (TextView) questionDetailView
				.findViewById(R.id.userName_view);
		mVeridiedImageView = (ImageView) questionDetailView
				.findViewById(R.id.userVerified_image);
		mQuestionConent = (TextView) questionDetailView
				.findViewById(R.id.questionContent_view);
		mQuestionConent.setTag(false);
		mQuestionPhoto = (WebImageViewEnhanceView) questionDetailView
				.findViewById(R.id.questionPicture_view);
		mQuestionPhoto.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
		mQuestionTitleLayoutView = questionDetailView
				.findViewById(R.id.question_title_layout);
		mOnLineStatusImageView = (ImageView) questionDetailView
				.findViewById(R.id.online_status_imageView);
		mQuestionTitleTextView = (TextView) questionDetailView
				.findViewById(R.id.questionTitle_view);
		mQuestionPictureLayout = questionDetailView
				.findViewById(R.id.question_picture_layout);
		mExpertTimeTView = (TextView) questionDetailView
				.findViewById(R.id.expert_time_tv);
		mLeftView = questionDetailView.findViewById(R.id.left_view);
		mRightView = questionDetailView.findViewById(R.id.right_view);
		mLeftImageView = (ImageView) questionDetailView
				.findViewById(R.id.left_image);
		mRightImageView = (ImageView) questionDetailView
				.findViewById(R.id.right_image);
		mLeftTotalView = (TextView) questionDetailView
				.findViewById(R.id.leftTotal_text);
		mRightTotalView = (TextView) questionDetailView
				.findViewById(R.id.rightTotal_text);
		mCommentTotalTextView = (TextView) questionDetailView
				.findViewById(R.id.commentTotal_text);
		mShareTotalTextView = (TextView) questionDetailView
				.findViewById(R.id.shareTotal_text);
		mShareView = questionDetailView.findViewById(R.id.share_view);
		mTitle = (TextView) findViewById(R.id.questionComment_title);
		mAddStarPromptView = questionDetailView
				.findViewById(R.id.myquestion_addStarPromptView);
		questionDetailView.setFocusable(true);
		questionDetailView.setFocusableInTouchMode(false);
		// With the header at position 0 the first answer sits at list position 1, which is the
		// position addDatas selects.
		mAnswerListView.addHeaderView(questionDetailView);
	}

	/**
	 * Every tap target is routed to onClick, where the view id decides what happens.
	 */
	private void setListener() {
		mRefreshBtn.setOnClickListener(this);
		mQuestionPhoto.setOnClickListener(this);
		mShareView.setOnClickListener(this);
		mUserName.setOnClickListener(this);
		mUserPhoto.setOnClickListener(this);
		mLeftView.setOnClickListener(this);
		mRightView.setOnClickListener(this);
		mExpressionButton.setOnClickListener(this);
		mAddItemImageView.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mAddStarPromptView.setOnClickListener(this);
		// Returning true for Enter consumes the key, so the hardware Enter key never reaches the
		// edit box; all other keys pass through.
		mReplyContentEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});
		mReplyContentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the reply at 100 units as counted by Utils.getWordCount. Longer text is
				// cut by getSubStringForLimit and parsed again for smileys, so emoticon spans
				// survive the cut. The replace fires this watcher again with the shortened text;
				// any exception while cutting is swallowed and the text stays unchanged.
				int wordLimit = 100;
				String str = s.toString();
				int strLength = Utils.getWordCount(s.toString());
				if (strLength > wordLimit) {
					try {
						String newStr = Utils.getSubStringForLimit(str,
								wordLimit);
						s.replace(
								0,
								s.length(),
								SmileyParser.getInstance().parseContent(
										QuestionCommentsActivity.this, newStr));
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Renders the header from mCurrentQuestionInfo and sets up the reply bar; it does nothing when
	 * no question is loaded. It runs after each question fetch, both from requestQuestionInfoData
	 * and from refreshPage.
	 */
	private void showMyQuestionInfoByQuestionInfo() {
		if (mCurrentQuestionInfo != null) {
			// Verified users also get a length filter of 1000 characters; the word-limit watcher
			// from setListener still applies on top of it.
			if (Utils.getUserIsVerified(this)) {
				mReplyContentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						1000) });
			}
			// On the viewer's own question the reply bar is hidden entirely.
			if (mCurrentQuestionInfo.isMyQuestion(this)) {
				mRepleyLayout.setVisibility(View.GONE);
			}
			// For an ended lecture the input is swapped for the closed prompt with the
			// classroom_end text; in this branch the question picture is neither loaded nor
			// hidden.
			if (mIsHasEndClassRoom) {
				mCloseInputConversation.setVisibility(View.GONE);
				mCloseReplyPrompt.setVisibility(View.VISIBLE);
				mCloseReplyPrompt.setText(getString(R.string.classroom_end));
			} else {
				// When the question's current answer already has a comment, the input is swapped
				// for the closing prompt.
				if (mCurrentQuestionInfo.answer != null
						&& mCurrentQuestionInfo.answer.comment != null) {
					mCloseInputConversation.setVisibility(View.GONE);
					mCloseReplyPrompt.setVisibility(View.VISIBLE);
				}
				// The header shows the middle_l image, and the large URL is stored as its tag so
				// that tapping it opens that URL in the image viewer.
				if (mCurrentQuestionInfo.images != null) {
					mQuestionPhoto.loadImage(
							mCurrentQuestionInfo.images.middle_l);
					mQuestionPhoto.setTag(mCurrentQuestionInfo.images.large);
				} else {
					mQuestionPictureLayout.setVisibility(View.GONE);
				}
			}
			mExpertTimeTView.setVisibility(View.GONE);
			String titleString = null;
			// vote_type 2 hides both vote buttons. When event_id is also below 1, the title row,
			// the online status icon and the time range are shown, and the title is cut out of the
			// question text.
			if (mCurrentQuestionInfo.vote_type == 2) {
				mLeftView.setVisibility(View.GONE);
				mRightView.setVisibility(View.GONE);
				if (mCurrentQuestionInfo.event_id < 1) {
					mQuestionTitleLayoutView.setVisibility(View.VISIBLE);
					mExpertTimeTView.setVisibility(View.VISIBLE);
					// The title is the getTitle result without its first and last characters; for
					// example a 7-character result gives a 5-character title. Any exception, such
					// as a null result or one shorter than two characters, leaves titleString null
					// so the full text is shown.
					try {
						int length = Utils.getTitle(
								mCurrentQuestionInfo.getText()).length();
						titleString = Utils
								.getTitle(mCurrentQuestionInfo.getText())
								.substring(1, length - 1);
					} catch (Exception e) {

					}
					// online_status values 0, 1 and 2 each select an icon, and any other value
					// shares the icon used for 2.
					if (mCurrentQuestionInfo.online_status == 0) {
						mOnLineStatusImageView
								.setImageResource(R.drawable.icon_137_2x);
					} else if (mCurrentQuestionInfo.online_status == 1) {
						mOnLineStatusImageView
								.setImageResource(R.drawable.icon_138_2x);
					} else if (mCurrentQuestionInfo.online_status == 2) {
						mOnLineStatusImageView
								.setImageResource(R.drawable.icon_139_2x);
					} else {
						mOnLineStatusImageView
								.setImageResource(R.drawable.icon_139_2x);
					}
					// Begin and close times are multiplied by 1000 in long arithmetic and
					// formatted with the same month-day-hour-minute pattern, then joined by a
					// separator character into one range.
					String timeString = new StringBuilder(String.valueOf(Utils.formatByPattern(
							"MM月dd日-HH:mm",
							mCurrentQuestionInfo.begin_time * 1000L)))
							.append("至")
							.append(Utils.formatByPattern("MM月dd日-HH:mm",
									mCurrentQuestionInfo.close_time * 1000L))
							.toString();
					mExpertTimeTView.setText(timeString);
				}
			} else if (mCurrentQuestionInfo.vote_type == 0) {
				// vote_type 0 keeps only the left button; every value other than 0 and 2 shows
				// both buttons.
				mRightView.setVisibility(View.GONE);
			} else {
				mRightView.setVisibility(View.VISIBLE);
			}
			// With a title, the body starts after the whole getTitle result: adding 2 restores the
			// two dropped characters, so a 5-character title skips the first 7 characters of the
			// text. This assumes the wrapped title opens the text.
			if (titleString != null) {
				mQuestionTitleTextView.setText(titleString);
				String context = mCurrentQuestionInfo.getText().substring(
						titleString.length() + 2);
				mQuestionConent.setText(SmileyParser.getInstance().parseContent(this, context));
			} else {
				mQuestionConent.setText(SmileyParser.getInstance()
						.parseContent(this, mCurrentQuestionInfo.getText()));
			}
			// The vote icons show the viewer's vote only when the question's answer belongs to the
			// viewer; otherwise both are drawn unpressed. For vote_type 0 the left icon comes from
			// getBVoteIcon. Otherwise POSITIVE presses the left icon and NEGATIVE the right one,
			// and any other action leaves the icons as they were.
			if (mCurrentQuestionInfo.answer != null
					&& mCurrentQuestionInfo.answer.isMe(this)) {
				if (mCurrentQuestionInfo.vote_type == 0) {
					mLeftImageView
							.setImageResource(mCurrentQuestionInfo.answer
									.getBVoteIcon());
				} else {
					if (mCurrentQuestionInfo.answer.vote_action == AnswerInfoData.VoteAction.POSITIVE
							.ordinal()) {
						mLeftImageView
								.setImageResource(R.drawable.icon_128_press_2x);
						mRightImageView
								.setImageResource(R.drawable.icon_128_2x);
					} else if (mCurrentQuestionInfo.answer.vote_action == AnswerInfoData.VoteAction.NEGATIVE
							.ordinal()) {
						mLeftImageView
								.setImageResource(R.drawable.icon_128_2x);
						mRightImageView
								.setImageResource(R.drawable.icon_128_press_2x);
					}
				}
			} else {
				mLeftImageView
						.setImageResource(R.drawable.icon_128_2x);
				mRightImageView
						.setImageResource(R.drawable.icon_128_2x);
			}
			// The counters are shown as plain text. The vote and share callbacks in onClick later
			// parse these texts and change them by one instead of refetching the question.
			mLeftTotalView.setText(String
					.valueOf(mCurrentQuestionInfo.vote_positive));
			mRightTotalView.setText(String
					.valueOf(mCurrentQuestionInfo.vote_negative));
			mCommentTotalTextView.setText(String
					.valueOf(mCurrentQuestionInfo.comments));
			mShareTotalTextView.setText(String
					.valueOf(mCurrentQuestionInfo.share_count));
			// The author block appears only on other users' questions; name and photo are tagged
			// with the user for the profile case in onClick.
			if (mCurrentQuestionInfo.isMyQuestion(this)) {
				mUserInfoView.setVisibility(View.GONE);
			} else {
				mUserInfoView.setVisibility(View.VISIBLE);
				if (mCurrentQuestionInfo.user != null) {
					if (mCurrentQuestionInfo.user.images != null) {
						// A remote photo is loaded when the user has images, otherwise a default
						// portrait chosen by gender.
						mUserPhoto.loadImage(
								mCurrentQuestionInfo.user.images.small,
								new long[] { 500 });
					} else {
						mUserPhoto.loadPortraitImage(
								mCurrentQuestionInfo.user.gender,
								null);
					}
					// Verified users get the big-V icon. Otherwise the icon is visible only for a
					// level above 0, and showUserLevel picks what it shows.
					if (mCurrentQuestionInfo.user.verified) {
						mVeridiedImageView.setVisibility(View.VISIBLE);
						mVeridiedImageView
								.setImageResource(R.drawable.icon_big_v_2x);
					} else {
						if (mCurrentQuestionInfo.user.level > 0) {
							mVeridiedImageView.setVisibility(View.VISIBLE);
						} else {
							mVeridiedImageView.setVisibility(View.GONE);
						}
						QuestionListView.showUserLevel(
								mCurrentQuestionInfo.user, mVeridiedImageView);
					}
					mUserName.setTag(mCurrentQuestionInfo.user);
					mUserPhoto.setTag(mCurrentQuestionInfo.user);
					mUserName.setText(mCurrentQuestionInfo.user.name);
				}
			}

			// The fashion classroom gets the lecture title and other users' questions get the
			// question-comment title; the viewer's own question keeps the title from the layout.
			if (mIsFashionClassRoom) {
				mTitle.setText(R.string.lecture_title);
			} else if (!mCurrentQuestionInfo.isMyQuestion(this)) {
				mTitle.setText(R.string.question_comment);
			}
			// The add-star hint is shown only on the viewer's own question and only until its
			// preference key has been stored by tapping the hint.
			if (!Utils.existKeyFromSystemPreferences(this, ADD_STAR_PROMPT_FLAG)
					&& mCurrentQuestionInfo.isMyQuestion(this)) {
				mAddStarPromptView.setVisibility(View.VISIBLE);
			} else {
				mAddStarPromptView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Answer list adapter with pages of 50; pageNumber comes from the base adapter. refresh is
	 * empty because pull-to-refresh goes through onUpdate and refreshPage.
	 */
	private class MyQuestionViewListViewAdapter extends
			RefreshLoadMoreListAdapter<AnswerInfoData> {

		@Override
		public int getPageSize() {
			return 50;
		}

		@Override
		public void loadMore() {
			// The page number is raised before requestQuestionAnswers reads it through
			// getPageNumber; for example page 1 becomes a request for page=2. A failed request
			// calls loadMoreFailed in the error callback of requestQuestionAnswers.
			pageNumber += 1;
			requestQuestionAnswers(mCurrentQuestionInfo.qid, null);
		}

		@Override
		public RefreshLoadMoreListView getAdapterListView() {
			return mAnswerListView;
		}

		@Override
		public void refresh() {

		}

		/**
		 * Binds one answer row. A convertView that carries a holder is reused, and its image views
		 * are reset first so the row does not keep showing the previous answer's pictures while
		 * the new ones load.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final AnswerInfoData answerInfoData = getItem(position);
			ViewHolder viewHolder = null;
			if (convertView != null
					&& convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
				if (viewHolder.answerPhoto != null) {
					viewHolder.answerPhoto.resetImageView();
				}
				if (viewHolder.answerItemEnhanceView != null) {
					viewHolder.answerItemEnhanceView.resetImageView();
				}
			} else {
				// A new row finds its subviews once and stores the holder both in the view's tag
				// and in viewHolderList, which onDestroy walks.
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(QuestionCommentsActivity.this)
						.inflate(R.layout.question_details_answer_item, null);
				viewHolder.verifiedImage = (ImageView) convertView
						.findViewById(R.id.verified_image);
				viewHolder.commentContent = (TextView) convertView
						.findViewById(R.id.question_details_answer_item_commentContent);
				viewHolder.newAnswerTextView = (TextView) convertView
						.findViewById(R.id.new_answer_comment);
				viewHolder.rightVoteActioIcon = (ImageView) convertView
						.findViewById(R.id.question_details_answer_item_voteActionIcon);
				viewHolder.questionVoteIconLayout = convertView
						.findViewById(R.id.question_voteIcon_layout);
				viewHolder.commentView = convertView
						.findViewById(R.id.answer_comment_view);
				viewHolder.moveView = convertView
						.findViewById(R.id.question_details_answer_item_moveView);
				viewHolder.addOrRemoveView = convertView
						.findViewById(R.id.add_remove_star_layout);
				viewHolder.addStarView = convertView
						.findViewById(R.id.show_star_layout);
				viewHolder.addStarImage = convertView
						.findViewById(R.id.myquestion_starIcon);
				viewHolder.starsTotalTextView = (TextView) convertView
						.findViewById(R.id.user_starTotal_view);
				viewHolder.isNewAnswerView = convertView
						.findViewById(R.id.is_new_answer);
				viewHolder.answerPhoto = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.question_details_answer_item_personPhoto);
				viewHolder.answerName = (TextView) convertView
						.findViewById(R.id.question_details_answer_item_answerName);
				viewHolder.leftAndRightTextView = (TextView) convertView
						.findViewById(R.id.left_right_text);
				viewHolder.detectorFrameLayout = (GestureDetectorFrameLayout) convertView
						.findViewById(R.id.question_details_answer_item_gsetureFrameLy);
				viewHolder.deleteLayout = convertView
						.findViewById(R.id.question_details_answer_item_deleteLayout);
				viewHolder.deleteView = convertView
						.findViewById(R.id.question_details_answer_item_deleteView);
				viewHolder.progressLayout = convertView
						.findViewById(R.id.question_details_answer_item_deleteLayout_progressLayout);
				viewHolder.shareAndCommentView = convertView
						.findViewById(R.id.shareAndComment_view);
				viewHolder.shareAnswerView = convertView
						.findViewById(R.id.answer_share_view);
				viewHolder.shareAnswerTotalTextView = (TextView) convertView
						.findViewById(R.id.answer_share_total_text);
				viewHolder.answerCommentTotalTextView = (TextView) convertView
						.findViewById(R.id.answer_comment_total_text);
				viewHolder.itemView = convertView
						.findViewById(R.id.item_layout);
				viewHolder.answerItemEnhanceView = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.answer_item_image);
				viewHolder.answerItemEnhanceView
						.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
				viewHolder.answerItemDetailView = convertView
						.findViewById(R.id.answer_item_detail_layout);
				viewHolder.answerItemPriceTextView = (TextView) convertView
						.findViewById(R.id.answer_item_price_view);
				viewHolderList.add(viewHolder);
				viewHolder.answerName.getPaint().setFakeBoldText(true);
				convertView.setTag(viewHolder);
			}
			// The delete strip is hidden on every bind, so a swipe state does not carry over to a
			// recycled row.
			viewHolder.deleteLayout.setVisibility(View.GONE);
			// The holder remembers its answer, and the share and star clicks read it through the
			// holder tag.
			viewHolder.answerInfoData = answerInfoData;
			viewHolder.starsTotalTextView.setText(String
					.valueOf(answerInfoData.helpful_count));
			viewHolder.shareAnswerTotalTextView.setText(String
					.valueOf(answerInfoData.share_count));
			viewHolder.answerCommentTotalTextView.setText(String
					.valueOf(answerInfoData.replies));
			// vote_type 2 hides the star toggle; when event_id is also below 1 the screen title is
			// switched to the lecture title on every bind.
			if (mCurrentQuestionInfo.vote_type == 2) {
				viewHolder.addOrRemoveView.setVisibility(View.GONE);
				if (mCurrentQuestionInfo.event_id < 1) {
					mTitle.setText(R.string.lecture_title);
				}
			}
			// The viewer's own answers get a separate background.
			if (answerInfoData.isMe(QuestionCommentsActivity.this)) {
				viewHolder.moveView.setBackgroundResource(R.drawable.bg_54_press_2x);
			} else {
				viewHolder.moveView.setBackgroundResource(R.drawable.bg_c_1_selector);
			}
			if (answerInfoData.isNewAnswer()) {
				viewHolder.isNewAnswerView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.isNewAnswerView.setVisibility(View.GONE);
			}
			// Anonymous answers show a grey anonymous label and a default portrait chosen by
			// gender; photo and name are disabled so that they do not open a profile.
			if (answerInfoData.isAnonymous()) {
				viewHolder.answerName.setTextColor(getResources().getColor(
						R.color.color_gray));
				viewHolder.answerPhoto
						.loadPortraitImage(answerInfoData.user.gender, null);
				viewHolder.answerPhoto.setEnabled(false);
				viewHolder.answerName.setEnabled(false);
				viewHolder.answerName.setText(R.string.anonymous_user);
				viewHolder.answerPhoto
						.loadPortraitImage(answerInfoData.user.gender, null);
				viewHolder.verifiedImage.setVisibility(View.GONE);
			} else {
				// For a named author, photo and name are tagged with the user and routed to
				// onClick, which opens the profile only when the user has a name.
				if (answerInfoData.user != null) {
					viewHolder.answerPhoto.setEnabled(true);
					viewHolder.answerPhoto.setTag(answerInfoData.user);
					viewHolder.answerName
							.setOnClickListener(QuestionCommentsActivity.this);
					viewHolder.answerPhoto
							.setOnClickListener(QuestionCommentsActivity.this);
					// The name is made clickable and drawn in the lecture colour only when getName
					// returns non-empty text.
					if (!TextUtils.isEmpty(answerInfoData.user
							.getName(QuestionCommentsActivity.this))) {
						viewHolder.answerName.setTextColor(getResources()
								.getColor(R.color.color_lecture));
						viewHolder.answerName.setEnabled(true);
						viewHolder.answerName.setTag(answerInfoData.user);
						viewHolder.answerName
								.setOnClickListener(QuestionCommentsActivity.this);
					} 
					viewHolder.answerName
							.setText(answerInfoData.user.getName(QuestionCommentsActivity.this));
					if (answerInfoData.user.images != null) {
						viewHolder.answerPhoto.loadPortraitImage(
								answerInfoData.user.gender,
								answerInfoData.user.images.small);
					} else {
						viewHolder.answerPhoto.loadPortraitImage(
								answerInfoData.user.gender,
								null);
					}

					if (answerInfoData.user.verified) {
						viewHolder.verifiedImage.setVisibility(View.VISIBLE);
						viewHolder.verifiedImage
								.setImageResource(R.drawable.icon_big_v_2x);
					} else {
						if (answerInfoData.user.level > 0) {
							viewHolder.verifiedImage.setVisibility(View.VISIBLE);
						} else {
							viewHolder.verifiedImage.setVisibility(View.GONE);
						}
						QuestionListView.showUserLevel(answerInfoData.user,
								viewHolder.verifiedImage);
					}
					// An author with no name but a mobile_id is a phone contact. Name and photo
					// come from the local contact that ContactManager finds; with no match, the
					// phone_user label and a default portrait are shown.
					if (answerInfoData.user.name == null
							&& answerInfoData.user.mobile_id != null) {
						String mobile_id = answerInfoData.user.mobile_id;
						ContactDetail contactDetail = ContactManager
								.getInstance(QuestionCommentsActivity.this)
								.mobileIdToContactDetail(mobile_id);
						String contact_name;
						if (contactDetail != null) {
							contact_name = contactDetail.display_name;
							// Only a contact _id of 0 or more is used to load a photo; a negative
							// id gets the default portrait.
							if (contactDetail._id >= 0) {
								// photo_id is parsed after trimming; a null, blank or non-numeric
								// value leaves -1, which is passed on to loadContactPhoto. A null
								// bitmap falls back to the default portrait.
								long photoId = -1;
								try {
									photoId = Long
											.parseLong(contactDetail.photo_id
													.trim());
								} catch (Exception e) {
								}
								Bitmap bitmap = Utils.loadContactPhoto(
										getContentResolver(),
										contactDetail._id, photoId);
								if (bitmap != null) {
									viewHolder.answerPhoto.setBitmap(bitmap);
								} else {
									viewHolder.answerPhoto.loadPortraitImage(
											Type_MobileNoPhoto, null,
											null);
								}

							} else {

								viewHolder.answerPhoto.loadPortraitImage(
										Type_MobileNoPhoto, null,
										null);
							}
						} else {
							contact_name = getString(R.string.phone_user);
							viewHolder.answerPhoto.loadPortraitImage(
									Type_MobileNoPhoto, null,
									null);
						}
						viewHolder.answerName.setText(contact_name);
						viewHolder.answerName.setTextColor(getResources().getColor(R.color.color_gray_fliter));
					}

				}
				}
				// Rows with a comment or an attached item are interactive. The vote label and icon
				// are hidden and the share, comment and star controls are shown. moveView and
				// commentView are tagged with the position for onClick, while share and star are
				// tagged with the holder. Vote-only rows take the else branch.
				if (answerInfoData.hasComment()
						|| answerInfoData.item != null) {
					viewHolder.leftAndRightTextView.setVisibility(View.GONE);
					viewHolder.shareAnswerView.setTag(viewHolder);
					viewHolder.shareAndCommentView.setVisibility(View.VISIBLE);
					viewHolder.questionVoteIconLayout.setVisibility(View.GONE);
					viewHolder.addStarView.setVisibility(View.VISIBLE);
					viewHolder.moveView.setEnabled(true);
					viewHolder.shareAnswerView.setEnabled(true);
					viewHolder.addOrRemoveView.setEnabled(true);
					viewHolder.moveView.setTag(position);
					viewHolder.commentView.setTag(position);
					viewHolder.moveView.setEnabled(true);
					viewHolder.commentView.setEnabled(true);
					viewHolder.addOrRemoveView.setTag(viewHolder);
					viewHolder.moveView
							.setOnClickListener(QuestionCommentsActivity.this);
					viewHolder.commentView
							.setOnClickListener(QuestionCommentsActivity.this);
					viewHolder.shareAnswerView
							.setOnClickListener(QuestionCommentsActivity.this);
					viewHolder.addOrRemoveView
							.setOnClickListener(QuestionCommentsActivity.this);
					// Badge for unread replies: 1 to 99 are shown as the number and more than 99
					// as "N"; for example 7 shows "7" and 120 shows "N". 0 or less hides the
					// badge.
					if (answerInfoData.new_replies > 0) {

						viewHolder.newAnswerTextView.setVisibility(View.VISIBLE);
						if (answerInfoData.new_replies > 99) {
							viewHolder.newAnswerTextView
									.setText("N");
						} else {
							viewHolder.newAnswerTextView.setText(String
									.valueOf(answerInfoData.new_replies));
						}
					} else {
						viewHolder.newAnswerTextView.setVisibility(View.GONE);
					}
					if (answerInfoData.hasComment()) {
						viewHolder.commentContent.setVisibility(View.VISIBLE);
						// Carriage returns in the comment become newlines before smiley parsing.
						// Answers with blocked equal to 1, as set by deleteAnswer, are drawn in
						// the grey colour.
						viewHolder.commentContent
								.setText(SmileyParser
										.getInstance()
										.parseContent(
												QuestionCommentsActivity.this,
												answerInfoData
														.getComment(QuestionCommentsActivity.this)
														.replaceAll("\r", "\n")));
						if (answerInfoData.blocked == 1) {
							viewHolder.commentContent.setTextColor(getResources().getColor(R.color.color_gray));
						} else {
							viewHolder.commentContent.setTextColor(getResources().getColor(R.color.color_gray_fliter));
						}
					} else {
						viewHolder.commentContent.setVisibility(View.GONE);
					}
					// The star icon is pressed when the viewer has marked the answer helpful.
					if (answerInfoData.marked_helpful) {
						viewHolder.addStarImage.setBackgroundResource(R.drawable.icon_132_press_2x);
					} else {
						viewHolder.addStarImage.setBackgroundResource(R.drawable.icon_132_2x);
					}
					// Swipe-to-delete exists only on rows of the question owner. On a swipe,
					// starred answers and answers already blocked are refused with a toast and the
					// swipe is reset; otherwise the row switches to its deleting style and
					// deleteAnswer resets the gesture when the request ends.
					if (viewHolder.detectorFrameLayout != null
							&& mCurrentQuestionInfo
									.isMyQuestion(QuestionCommentsActivity.this)) {
						GestureMoveCallBack.MovieSubView movieSubView = new GestureMoveCallBack.MovieSubView();
						movieSubView.deleteLayout = viewHolder.deleteLayout;
						movieSubView.progressLayout = viewHolder.progressLayout;
						movieSubView.deleteView = viewHolder.deleteView;
						movieSubView.gestureLayout = viewHolder.detectorFrameLayout;
						movieSubView.moveView = viewHolder.moveView;
						viewHolder.detectorFrameLayout
								.registerGestureMoveCallBack(new GestureMoveCallBack(
										movieSubView,
										QuestionCommentsActivity.this) {
									@Override
									public void deleteCallBack() {
										if (answerInfoData.marked_helpful) {
											reset();
											Utils.showToastInfo(
													QuestionCommentsActivity.this,
													R.string.notDeleteCommentForAddedStar);
										} else if (answerInfoData.blocked == 1) {
											reset();
											Utils.showToastInfo(QuestionCommentsActivity.this, R.string.all_friends_deleted);
										} else {
											switchStyleToDeleteStyle();
											deleteAnswer(answerInfoData, this);
										}
									}
								});
					}

					// Answers by phone-contact authors cannot be starred, so their star block is
					// hidden.
					if (answerInfoData.user != null
							&& answerInfoData.user.name == null
							&& answerInfoData.user.mobile_id != null) {
						viewHolder.addStarView.setVisibility(View.GONE);
					}

				} else {
					// A vote-only row disables every interactive part and clears the gesture
					// callback, so a recycled row drops the delete handler of its previous answer.
					// vote_type 0 and 1 show the vote icon; vote_type 1 also labels POSITIVE as
					// the left image and NEGATIVE as the right one, and any other action gets no
					// label.
					viewHolder.commentContent.setVisibility(View.GONE);
					viewHolder.shareAndCommentView.setVisibility(View.GONE);
					viewHolder.questionVoteIconLayout.setVisibility(View.VISIBLE);
					viewHolder.addStarView.setVisibility(View.GONE);
					viewHolder.moveView.setEnabled(false);
					viewHolder.commentView.setEnabled(false);
					viewHolder.shareAnswerView.setEnabled(false);
					viewHolder.addOrRemoveView.setEnabled(false);
					viewHolder.detectorFrameLayout.registerGestureMoveCallBack(null);
					if (mCurrentQuestionInfo.vote_type == 0 || mCurrentQuestionInfo.vote_type == 1) {
						viewHolder.rightVoteActioIcon.setImageResource(answerInfoData.getUDVoteIconByVoteAction());
					}
					if(mCurrentQuestionInfo.vote_type == 0) {
						viewHolder.leftAndRightTextView.setVisibility(View.GONE);
					} else if(mCurrentQuestionInfo.vote_type == 1) {
						viewHolder.leftAndRightTextView.setVisibility(View.VISIBLE);
						if (answerInfoData.vote_action == AnswerInfoData.VoteAction.POSITIVE
								.ordinal()) {
							viewHolder.leftAndRightTextView.setText(getString(R.string.left_image));
						} else if (answerInfoData.vote_action == AnswerInfoData.VoteAction.NEGATIVE
								.ordinal()) {
							viewHolder.leftAndRightTextView.setText(getString(R.string.right_image));
						} else {
							viewHolder.leftAndRightTextView.setVisibility(View.GONE);
						}
					}					
				}
				// An attached item shows its middle image. Tapping it opens the picture detail
				// screen with the item, passing 1 for IS_EXIST_DELETE_BUTTON when the answer's
				// author is the viewer and 2 otherwise.
				if (answerInfoData.item != null) {
					viewHolder.itemView.setVisibility(View.VISIBLE);
					viewHolder.answerItemEnhanceView.loadImage(
							answerInfoData.item.images.middle);
					viewHolder.answerItemEnhanceView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									intent = new Intent(
											QuestionCommentsActivity.this,
											MyPictureDetailActivity.class);
									intent.putExtra(
											"DATA",
											answerInfoData.item);
									intent.putExtra(
											"IS_COLLECT_OR_UPDATE", true);
									if (answerInfoData.user.isMe(QuestionCommentsActivity.this)) {
										intent.putExtra(
												"IS_EXIST_DELETE_BUTTON",
												1);
									} else {
										intent.putExtra(
												"IS_EXIST_DELETE_BUTTON",
												2);
									}
									startActivity(intent);
									overridePendingTransition(
											R.anim.fade_in, R.anim.fade_out);
								}
							});
					// group_id 1 shows a price line and a link. The shown price is price divided
					// by 100, placed after the currency sign, and the link opens only when its URL
					// is not blank.
					if (answerInfoData.item.group_id == 1) {
						viewHolder.answerItemDetailView.setVisibility(View.VISIBLE);
						viewHolder.answerItemPriceTextView.setText("¥"
								+ answerInfoData.item.price / 100);
						viewHolder.answerItemDetailView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (answerInfoData.item.url != null
												&& answerInfoData.item.url
														.trim().length() > 0) {
											Utils.goWebActivity(
													QuestionCommentsActivity.this,
													ExplainWebViewActivity.class,
													answerInfoData.item.url,
													answerInfoData.item.desc);
										}
									}
								});
					} else {
						viewHolder.answerItemDetailView.setVisibility(View.GONE);
					}
				} else {
					viewHolder.itemView.setVisibility(View.GONE);
				}
				return convertView;

			}

		// 添加问题回答列表
		public void addDatas(AnswersResponseData answersResponseData) {
			// The notification loading dialog is closed on the first answer data. A null answers
			// list is replaced with an empty one before loadDataAndUpdateLoadMore receives it
			// together with the server total.
			if (loadNotificationQuestionDialog != null) {
				loadNotificationQuestionDialog.cancel();
			}
			if (answersResponseData == null) {
			} else if (answersResponseData.answers == null) {
				answersResponseData.answers = new ArrayList<AnswerInfoData>();
			}
			loadDataAndUpdateLoadMore(answersResponseData.answers,
					answersResponseData.total);
			// On the first page, and unless SET_TOP was given, the list jumps to position 1, the
			// first answer just below the header.
			if (!isSetTop && pageNumber <= 1) {
				mAnswerListView.setSelection(1);
			}
		}
	};

	/**
	 * Reacts only to notifications that carry an extra whose qid matches the question on screen. A
	 * new comment fetches that answer and inserts it at the top; a reply fetches it and replaces
	 * the existing row.
	 */
	private class QuestionDetailNotificationReceiver extends
			NotificationServiceHelper.CommonNotificationReceiver {

		public QuestionDetailNotificationReceiver(Context context) {
			super(context);
		}

		@Override
		public void questionNewComment(NotificationInfoData notificationInfoData) {
			if (mCurrentQuestionInfo != null
					&& notificationInfoData.extra != null
					&& mCurrentQuestionInfo.qid == notificationInfoData.extra.qid) {
				requestAnswerInfoByAid(notificationInfoData.extra.aid, false);
			}
		}

		@Override
		public void questionReply(NotificationInfoData notificationInfoData) {
			if (mCurrentQuestionInfo != null
					&& notificationInfoData.extra != null
					&& mCurrentQuestionInfo.qid == notificationInfoData.extra.qid) {
				requestAnswerInfoByAid(notificationInfoData.extra.aid, true);
			}
		}
	}

	/**
	 * Asks the server to block the answer. On success the answer is marked blocked and closed
	 * locally and the list is redrawn, so the row turns grey and refuses further stars and swipes.
	 * Both outcomes reset the swipe.
	 */
	private void deleteAnswer(final AnswerInfoData answerInfoData,
			final GestureMoveCallBack gestureMoveCallBack) {
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_BLOCK,
				"aid=" + answerInfoData.aid, new AsyncDataCallback() {

					@Override
					public void execute(Object o) {
						Utils.showToastInfo(QuestionCommentsActivity.this,
								R.string.all_friends_deleted);
						answerInfoData.blocked = 1;
						answerInfoData.closed = 1;
						mListViewAdapter.notifyDataSetChanged();
						gestureMoveCallBack.reset();
					}

					@Override
					public void error(String msg) {
						Utils.showToastInfo(QuestionCommentsActivity.this, msg);
						gestureMoveCallBack.reset();
					}
				});
	}

	/**
	 * Per-row cache of subviews. The holder is the row's tag and also the tag of the share and
	 * star views, so onClick can reach the row's answer and counters.
	 */
	private class ViewHolder {
		public AnswerInfoData answerInfoData;
		public TextView newAnswerTextView;
		public View questionVoteIconLayout;
		public View commentView;
		public View moveView;
		public View addOrRemoveView;
		public View addStarView;
		public View addStarImage;
		public View progressLayout;
		public GestureDetectorFrameLayout detectorFrameLayout;
		public View deleteView;
		public View deleteLayout;
		public TextView starsTotalTextView;
		public TextView answerName;
		public WebImageViewEnhanceView answerPhoto;
		public TextView commentContent;
		public TextView leftAndRightTextView;
		public ImageView rightVoteActioIcon;
		public View isNewAnswerView;
		public ImageView verifiedImage;
		public View shareAndCommentView;
		public View shareAnswerView;
		public TextView shareAnswerTotalTextView;
		public TextView answerCommentTotalTextView;
		public View itemView;
		public WebImageViewEnhanceView answerItemEnhanceView;
		public View answerItemDetailView;
		public TextView answerItemPriceTextView;
	};

	/**
	 * Every holder getView ever created; it is only read in onDestroy.
	 */
	private List<ViewHolder> viewHolderList;

	/**
	 * Takes the first contact whose display name exactly equals displayName, opens its photo
	 * stream and decodes it. Returns null when no contact matches.
	 */
	public Bitmap getContactPhoto(String displayName) {
		ContentResolver cr = getContentResolver();
		Bitmap contactPhoto = null;
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, "DISPLAY_NAME = ?",
				new String[] { displayName }, null);
		if (cursor.moveToFirst()) {
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
					Long.parseLong(contactId));
			Log.d("devlog", "" + uri);
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(cr, uri);
			contactPhoto = BitmapFactory.decodeStream(input);
		}
		Log.d("devlog", "" + contactPhoto);
		return contactPhoto;
	}

	/**
	 * {返回问题回答列表}
	 */
	private void requestQuestionAnswers(long qid, final Dialog dialog) {
		// Without a loaded question there is no qid to page through, so the call returns at once.
		if (mCurrentQuestionInfo == null) {
			return;
		}
		// The query carries page size and page number; for example the third page of question 42
		// is qid=42&count=50&page=3.
		String paramter = "qid=" + qid + "&count="
				+ mListViewAdapter.getPageSize() + "&page="
				+ mListViewAdapter.getPageNumber();
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_ANSWERS, paramter,
				new AsyncDataCallback() {

					@Override
					public void execute(Object o) {
						// On success the data goes to addDatas, the dialog closes and
						// pull-to-refresh ends with the current date, whether or not data came
						// back.
						if (o != null) {
							AnswersResponseData answersResponseData = (AnswersResponseData) o;
							mListViewAdapter.addDatas(answersResponseData);
						}
						if (dialog != null) {
							dialog.cancel();
						}
						refreshView.endUpdate(Utils.curDate());
					}

					@Override
					public void error(String msg) {
						// On error both dialogs close, pull-to-refresh ends, the list bottom is
						// reset, the adapter is told the page failed, and the message is shown.
						if (dialog != null) {
							dialog.cancel();
						}
						if (loadNotificationQuestionDialog != null) {
							loadNotificationQuestionDialog.cancel();
						}
						refreshView.endUpdate(Utils.curDate());
						mAnswerListView.resetBottom();
						mListViewAdapter.loadMoreFailed();
						Utils.showToastInfo(QuestionCommentsActivity.this, msg);
					}
				});
	}

	/**
	 * The toggle stays disabled until the request finishes, so repeated taps do not send
	 * overlapping requests; an answer already starred is unstarred, otherwise it is starred.
	 */
	private void addAndRemoveStarForAnswer(AnswerInfoData answerInfoData,
			final ViewHolder viewHolder) {
		viewHolder.addOrRemoveView.setEnabled(false);
		if (answerInfoData != null) {
			if (answerInfoData.marked_helpful) {
				removeStar(answerInfoData, viewHolder);
			} else {
				addStar(answerInfoData, viewHolder);
			}
		}
	}

	private void addStar(final AnswerInfoData answerInfoData,
			final ViewHolder viewHolder) {
		// The flying-star animation starts at once, before the server answers.
		moveStarViewByLocation(viewHolder.addStarImage);
		final Dialog dialog = Utils.ShowDialog(this,
				getString(R.string.add_star_request));
		String parameter = "aid=" + answerInfoData.aid;
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_ADD_STAR,parameter,new AsyncDataCallback() {
			@Override
			public void execute(Object o) {
				dialog.cancel();
				if (mCurrentQuestionInfo != null) {
					Utils.showToastInfo(QuestionCommentsActivity.this,
							R.string.addStared);
				}
				AnswerInfoData aData = (AnswerInfoData) o;
				// The star count shown is the server's, not a local increment; an empty response
				// keeps the shown count.
				if (aData != null) {
					answerInfoData.helpful_count = aData.helpful_count;
				}
				viewHolder.starsTotalTextView.setText(String
						.valueOf(answerInfoData.helpful_count));
				// Local state switches to starred only after success; an error keeps the unpressed
				// icon and enables the toggle again.
				answerInfoData.marked_helpful = true;
				viewHolder.addOrRemoveView.setEnabled(true);
				viewHolder.addStarImage
						.setBackgroundResource(R.drawable.icon_132_press_2x);
			}

			@Override
			public void error(String msg) {
				dialog.cancel();
				Utils.showToastInfo(QuestionCommentsActivity.this, msg);
				viewHolder.addOrRemoveView.setEnabled(true);
				viewHolder.addStarImage.setBackgroundResource(R.drawable.icon_132_2x);
			}
		});
	}

	private void removeStar(final AnswerInfoData answerInfoData,
			final ViewHolder viewHolder) {
		final Dialog dialog = Utils.ShowDialog(this,
				getString(R.string.remove_star_request));
		String parameter = "aid=" + answerInfoData.aid;
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_REMOVE_STAR,parameter,new AsyncDataCallback() {
			@Override
			public void execute(Object o) {
				dialog.cancel();
				if (mCurrentQuestionInfo != null) {
					Utils.showToastInfo(QuestionCommentsActivity.this,
							R.string.removeStared);
				}
				// Mirror of addStar: the server's count is used when present, success shows the
				// unpressed icon, and an error restores the pressed one.
				AnswerInfoData aData = (AnswerInfoData) o;
				if (aData != null) {
					answerInfoData.helpful_count = aData.helpful_count;
				}
				viewHolder.starsTotalTextView.setText(String
						.valueOf(answerInfoData.helpful_count));
				answerInfoData.marked_helpful = false;
				viewHolder.addOrRemoveView.setEnabled(true);
				viewHolder.addStarImage
						.setBackgroundResource(R.drawable.icon_132_2x);
			}

			@Override
			public void error(String msg) {
				dialog.cancel();
				Utils.showToastInfo(QuestionCommentsActivity.this, msg);
				viewHolder.addOrRemoveView.setEnabled(true);
				viewHolder.addStarImage
						.setBackgroundResource(R.drawable.icon_132_press_2x);
			}
		});
	}

	/**
	 * Moves the floating star from the top right (x is screenWidth minus the star's width, y is 0)
	 * to the tapped icon's screen position raised by 69 dp converted to pixels. For example a
	 * 720-pixel screen and a 60-pixel star start at x 660. The star is visible only while the
	 * animation runs.
	 */
	private void moveStarViewByLocation(View addStarView) {
		int starXy[] = new int[2];
		starXy[0] = screenWidth - mStarView.getWidth();
		int stopXy[] = { -1, -1 };
		addStarView.getLocationOnScreen(stopXy);
		stopXy[1] -= Utils.dip2px(this, 69.0F);
		AnimationFactory.translateScaleView(starXy, stopXy, mStarView,
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						mStarView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mStarView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Works only with a loaded question. It scrolls to the top, resets paging to page 1, reloads
	 * answers behind a dialog and refetches the question at the same time; the two callbacks do
	 * not depend on each other. It serves the refresh button, pull-to-refresh, the REQUEST_CODE
	 * result and a sent answer.
	 */
	private void refreshPage() {
		if (mCurrentQuestionInfo != null) {
			mAnswerListView.setSelected(true);
			mAnswerListView.setSelection(0);
			mListViewAdapter.setPageNumber(1);
			requestQuestionAnswers(mCurrentQuestionInfo.qid,
					Utils.ShowDialog(this));
			String params = "qid=" + mCurrentQuestionInfo.qid;
			DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_GET,
					params, new AsyncDataCallback() {

						@Override
						public void execute(Object o) {
							if (o != null) {
								mCurrentQuestionInfo = (QuestionInfoData) o;
								showMyQuestionInfoByQuestionInfo();
							}
						}

						@Override
						public void error(String msg) {
							Utils.showToastInfo(QuestionCommentsActivity.this,
									msg);
						}
					});
		}
	}

	/**
	 * Fetches one answer by id. A reply replaces the existing row, any other answer is inserted at
	 * the top, and a null result changes nothing.
	 */
	public void requestAnswerInfoByAid(long aid, final boolean isAnswerReply) {
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_GET,
				"aid=" + aid, new AsyncDataCallback() {
					@Override
					public void execute(Object o) {
						if (o != null) {
							AnswerInfoData newAnswerInfo = (AnswerInfoData) o;
							if (isAnswerReply) {
								mListViewAdapter.replaceItemData(newAnswerInfo);
							} else {
								mListViewAdapter.addItemData(0, newAnswerInfo);
							}
						}

					}

					@Override
					public void error(String msg) {
						Utils.showToastInfo(QuestionCommentsActivity.this, msg);
					}
				});
	}

	/**
	 * Opens the conversation for mCurrentQuestionInfo.answer, which the caller has just set to the
	 * tapped row. Unread state is cleared first: the question's updated_comments drops by one, the
	 * answer's is_new and new_replies are zeroed, and the list is redrawn.
	 */
	private void replyConversation() {
		if (mCurrentQuestionInfo.answer.hasNewReplies()
				|| mCurrentQuestionInfo.answer.is_new > 0) {
			mCurrentQuestionInfo.updated_comments = mCurrentQuestionInfo.updated_comments - 1;
			mCurrentQuestionInfo.answer.is_new = 0;
			mCurrentQuestionInfo.answer.new_replies = 0;
			mListViewAdapter.notifyDataSetChanged();
		}
		// Phone-contact authors, with no name but a mobile_id, get a toast instead of a
		// conversation.
		if (mCurrentQuestionInfo.answer.user.name == null
				&& mCurrentQuestionInfo.answer.user.mobile_id != null) {
			Toast.makeText(this, R.string.ask_mobileChat_noSupport,
					Toast.LENGTH_SHORT).show();
		} else {
			if (mCurrentQuestionInfo.isMyQuestion(this)) {
				MobclickAgent.onEvent(this, "Result", "replyquestion");
			} else {
				MobclickAgent.onEvent(this, "Result", "replyanswer");
			}
			intent = new Intent(this, ConversationActivity.class);
			// The whole question is passed, with its answer pointing at the selected answer; the
			// result comes back under TO_CONVERSATION_REQUESTCODE.
			intent.putExtra("DATA", mCurrentQuestionInfo);
			intent.putExtra("FASHION_CLASSROOM",
					mIsFashionClassRoom);
			startActivityForResult(intent, TO_CONVERSATION_REQUESTCODE);
		}
	}

	@Override
	public void onClickItem(int position) {
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// When the layout gets shorter, for example from 1200 to 700 pixels high, an open smiley
		// panel is dismissed. Posting to a Handler defers the dismiss until the current callback
		// has returned.
		if (oldh > h && mSmileyDisplayer != null) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					mSmileyDisplayer.dismiss();
				}
			});
		}
	}

	@Override
	public void smileyDisplayerDismissCallback() {
		mExpressionButton.setBackgroundResource(R.drawable.icon_happy_1_2x);
	}

	@Override
	public void smileyDisplayerShowCallback() {
		mExpressionButton.setBackgroundResource(R.drawable.icon_jianp_1_2x);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the smiley panel first. Any key while the preview overlay is visible hides
		// that overlay. Both cases consume the key, and everything else goes to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mSmileyDisplayer != null
				&& mSmileyDisplayer.isShowing()) {
			mSmileyDisplayer.dismiss();
		} else if (previewView != null && previewView.getVisibility() == View.VISIBLE) {
			previewView.setVisibility(View.GONE);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.userPhoto_view:
		case R.id.userName_view:
		case R.id.question_details_answer_item_personPhoto:
		case R.id.question_details_answer_item_answerName:
			// A profile opens only for a tagged user with a name; phone-contact users and untagged
			// views show a toast instead.
			UserInfoData user = (UserInfoData) v.getTag();
			if (user != null && user.name != null) {
				intent = new Intent(QuestionCommentsActivity.this,
						MainMeActivity.class);
				intent.putExtra("DATA",
						(UserInfoData) v.getTag());
				startActivity(intent);
			} else {
				Toast.makeText(QuestionCommentsActivity.this,
						R.string.ask_mobileUserInfo_noSupporty,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.questionPicture_view:
			MobclickAgent.onEvent(this, "Answer", "clickpic");
			// The tag holds the large image URL set when the header is rendered; without question
			// images it stays null and nothing opens.
			String largeUrl = (String) v.getTag();
			if (largeUrl != null) {
				intent = new Intent(QuestionCommentsActivity.this,
						ImageViewerActivity.class);
				intent.putExtra("DATA", largeUrl);
				startActivity(intent);
			}
			break;
		case R.id.share_view:
			// Base-class fields tell showShare what to share: false here shares the question,
			// while the answer case below sets true and shareAid. The callback adds one to the
			// shown count by parsing its text, and text that is not a number is logged and left as
			// it is.
			mCurrentQuestion = mCurrentQuestionInfo;
			isShareQuestionOrAnswer = false;
			super.showShare(new QuestionListView.ShareByThirdPartyCallback() {
				@Override
				public void callback() {
					try {
						int count = Integer.parseInt(mShareTotalTextView
								.getText().toString());
						mShareTotalTextView.setText(String.valueOf(++count));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.left_view:
			MobclickAgent.onEvent(this, "Answer", "like");
			mCurrentQuestion = mCurrentQuestionInfo;
			// The left button toggles a positive vote. If it is already positive, removeVote
			// counts left down and sets the vote to neutral. Otherwise addVote sends POSITIVE, and
			// on success a previous NEGATIVE vote is also taken off the right count; for example
			// left 10 and right 4 with a negative vote become left 11 and right 3.
			if (mCurrentQuestionInfo.vote_action == AnswerInfoData.VoteAction.POSITIVE
					.ordinal()) {
				super.removeVote(new QuestionListView.ShareByThirdPartyCallback() {

					@Override
					public void callback() {
						mLeftImageView
								.setImageResource(R.drawable.icon_128_2x);
						mCurrentQuestionInfo.vote_action = AnswerInfoData.VoteAction.NEUTRAL
								.ordinal();
						try {
							int leftTotal = Integer
									.parseInt(mLeftTotalView.getText()
											.toString());
							mLeftTotalView.setText(String.valueOf(--leftTotal));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				super.addVote(AnswerInfoData.VoteAction.POSITIVE,
						new QuestionListView.ShareByThirdPartyCallback() {
							@Override
							public void callback() {
								if (mCurrentQuestionInfo.vote_action == AnswerInfoData.VoteAction.NEGATIVE
										.ordinal()) {
									mRightImageView
											.setImageResource(R.drawable.icon_128_2x);
									try {
										int rightTotal = Integer
												.parseInt(mRightTotalView
														.getText().toString());
										mRightTotalView.setText(String
												.valueOf(--rightTotal));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								mLeftImageView
										.setImageResource(R.drawable.icon_128_press_2x);
								mCurrentQuestionInfo.vote_action = AnswerInfoData.VoteAction.POSITIVE
										.ordinal();
								try {
									int leftTotal = Integer
											.parseInt(mLeftTotalView.getText()
													.toString());
									mLeftTotalView.setText(String
											.valueOf(++leftTotal));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
			break;
		case R.id.right_view:
			MobclickAgent.onEvent(this, "Answer", "like");
			mCurrentQuestion = mCurrentQuestionInfo;
			// Mirror of the left button for a negative vote: an earlier positive vote is taken off
			// the left count when the negative one succeeds.
			if (mCurrentQuestionInfo.vote_action == AnswerInfoData.VoteAction.NEGATIVE
					.ordinal()) {
				super.removeVote(new QuestionListView.ShareByThirdPartyCallback() {
					@Override
					public void callback() {
						mRightImageView
								.setImageResource(R.drawable.icon_128_2x);
						mCurrentQuestionInfo.vote_action = AnswerInfoData.VoteAction.NEUTRAL
								.ordinal();
						try {
							int rightTotal = Integer.parseInt(
									mRightTotalView.getText().toString());
							mRightTotalView
									.setText(String.valueOf(--rightTotal));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				super.addVote(AnswerInfoData.VoteAction.NEGATIVE,
						new QuestionListView.ShareByThirdPartyCallback() {

							@Override
							public void callback() {
								if (mCurrentQuestionInfo.vote_action == AnswerInfoData.VoteAction.POSITIVE
										.ordinal()) {
									mLeftImageView
											.setImageResource(R.drawable.icon_128_2x);
									try {
										int leftTotal = Integer
												.parseInt(mLeftTotalView
														.getText().toString());
										mLeftTotalView.setText(String
												.valueOf(--leftTotal));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								mRightImageView
										.setImageResource(R.drawable.icon_128_press_2x);
								mCurrentQuestionInfo.vote_action = AnswerInfoData.VoteAction.NEGATIVE
										.ordinal();
								try {
									int rightTotal = Integer
											.parseInt(mRightTotalView.getText()
													.toString());
									mRightTotalView.setText(String
											.valueOf(++rightTotal));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
			break;
		case R.id.conversation_expressionButton:
			// The smiley panel is inflated from its stub on first use only. Showing it hides the
			// soft keyboard and closing it toggles the keyboard.
			if (mSmileyDisplayer == null) {
				mSmileyDisplayer = (SmileyDisplayer) mSmileyViewStub.inflate();
			}
			mSmileyDisplayer.switchDisplay(mReplyContentEdit, this);
			if (mSmileyDisplayer.isShowing()) {
				Utils.hideSoftInput(this);
			} else {
				Utils.toggleSoftInput(this);
			}
			break;
		case R.id.conversation_item_view:
			// With no usable bitmap the picker opens anchored on conversation_parent; otherwise
			// the preview overlay with its delete option appears.
			if (mItemBitmap == null || mItemBitmap.isRecycled()) {
				imagePickerHelper.umeng_event_type = 1;
				imagePickerHelper.showPickMethod(findViewById(R.id.conversation_parent));
			} else {
				deleteImageBitmap();
			}
			break;
		case R.id.conversation_send:
			MobclickAgent.onEvent(this, "Answer", "send");
			// Only non-empty text is sent; an attached picture on its own is not enough.
			if (mReplyContentEdit.getText().toString().length() > 0) {
				addAnswer();
			} else {
				Utils.showToastInfo(this, R.string.no_content_prompt);
			}
			break;
		case R.id.question_details_answer_item_moveView:
			Integer position = (Integer) v.getTag();
			// The tapped row becomes the question's current answer, a field that replyConversation
			// and the conversation result then use. An answer with a url jumps there through
			// MainActivity.mainActivity, otherwise the conversation opens.
			mCurrentQuestionInfo.answer = mListViewAdapter
					.getItem(position);
			if (mCurrentQuestionInfo.answer != null
					&& mCurrentQuestionInfo.answer.url != null) {
				MainActivity.mainActivity
						.jumpToDestinationPage(mCurrentQuestionInfo.answer.url);
			} else {
				replyConversation(); // 点击查看留言
			}
			break;
		case R.id.answer_comment_view:
			// The comment counter opens the conversation directly, without the url check made for
			// the row itself.
			Integer position1 = (Integer) v.getTag();
			mCurrentQuestionInfo.answer = mListViewAdapter
					.getItem(position1);
			replyConversation();
			break;
		case R.id.answer_share_view:
			// The holder tag gives the answer id to share and the counter that the callback raises
			// by one.
			final ViewHolder answerHolder = (ViewHolder) v.getTag();
			isShareQuestionOrAnswer = true;
			shareAid = answerHolder.answerInfoData.aid;
			super.showShare(new QuestionListView.ShareByThirdPartyCallback() {
				@Override
				public void callback() {
					try {
						int count = Integer
								.parseInt(answerHolder.shareAnswerTotalTextView
										.getText().toString());
						answerHolder.shareAnswerTotalTextView.setText(String
								.valueOf(++count));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.myquestion_addStarPromptView:
			// The hint slides out and is hidden when its animation ends. The flag is stored at
			// once, so showMyQuestionInfoByQuestionInfo never shows the hint again.
			Animation translateAnimation = AnimationUtils.loadAnimation(this,
					R.anim.addstarprompt_view);
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mAddStarPromptView.setVisibility(View.GONE);
				}
			});
			mAddStarPromptView.startAnimation(translateAnimation);
			Utils.setSystemPreferencesValue(this, ADD_STAR_PROMPT_FLAG, true);
			break;
		case R.id.myQuestionsDetails_refreshBtn:
			refreshPage();
			break;
		case R.id.add_remove_star_layout:
			MobclickAgent.onEvent(this, "Answer", "star");
			// 加星、取消加星
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			// Starring is refused for blocked answers and for the viewer's own answers; otherwise
			// the star is added or removed.
			if (viewHolder != null) {
				if (viewHolder.answerInfoData.blocked == 1) {
					Utils.showToastInfo(this, R.string.notAddStarForDeletedComment);
				} else if (viewHolder.answerInfoData.isMe(this)) {
					Utils.showToastInfo(this, R.string.notGiveMySelfAddStar);
				} else {
					addAndRemoveStarForAnswer(viewHolder.answerInfoData,viewHolder);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null when no question is loaded. The attachment is chosen in this order: a non-blank
	 * web image URL is sent as photo; else, with a bitmap, a cached SEARCH_ITEM_ID above 0 is sent
	 * as iid; else the bitmap's bytes are sent as photo with photo_size. A cached id of "0" or one
	 * that does not parse gives 0, so the bytes are uploaded. With neither URL nor bitmap only qid
	 * and comment are sent.
	 */
	private Map<String, Object> buildAddAnswerParamter() {
		Map<String, Object> params;
		if (mCurrentQuestionInfo == null) {
			params = null;
		} else {
			params = new HashMap<String, Object>();
			params.put("qid", String.valueOf(mCurrentQuestionInfo.qid));
			params.put("comment", mReplyContentEdit.getText().toString());
			if (askHelper.questionImage_url != null
					&& askHelper.questionImage_url.trim().length() > 0) {
				params.put("photo", askHelper.questionImage_url);
			} else if (mItemBitmap != null) {
				String itemId = BitmapCache.getItemComment("SEARCH_ITEM_ID");
				int iid = 0;
				try {
					iid = Integer.parseInt(itemId);
				} catch (Exception e) {
				}
				if (iid > 0) {
					params.put("iid", itemId);
				} else {
					// ImageUtils.bitmapToBytes is called with the argument 80; a null result
					// leaves the photo out of the request.
					byte[] bytes = ImageUtils
							.bitmapToBytes(mItemBitmap, 80);
					if (bytes != null) {
						params.put("photo_size", String.valueOf(bytes.length));
						params.put("photo", bytes);
					}
				}
			}
		}

		return params;
	}

	private void addAnswer() {
		final Dialog answerDialog = Utils.ShowDialog(this,
				getString(R.string.voteing));
		DataRequestor.getInstance(this).getPostResponse(DataRequestor.REQUEST_GET_QUESTION_ANSWER_ADD, buildAddAnswerParamter(), new AsyncDataCallback() {
					@Override
					public void execute(Object o) {
						// Only a non-null result counts as sent: it shows a toast, closes the
						// smiley panel and calls refreshPage. A null result just closes the
						// dialog.
						answerDialog.dismiss();
						if (o != null) {
							Utils.showToastInfo(QuestionCommentsActivity.this,
									R.string.send_success);
							dismissSmileyDisplayer();
							refreshPage();
						}
					}

					@Override
					public void error(String msg) {
						if (answerDialog != null) {
							answerDialog.dismiss();
						}
						// When DataRequestor.HTTP_STAUTS_CODE equals 1 a fixed message replaces
						// the server's own message.
						if (DataRequestor.HTTP_STAUTS_CODE == 1) {
							Utils.showToastInfo(QuestionCommentsActivity.this,
									R.string.vote_fail_message);
						} else {
							Utils.showToastInfo(QuestionCommentsActivity.this,
									msg);
						}
					}
				});
	}

	private void dismissSmileyDisplayer() {
		// The stub is inflated if the panel was never opened, so there is always an instance to
		// dismiss.
		if (mSmileyDisplayer == null) {
			mSmileyDisplayer = (SmileyDisplayer) mSmileyViewStub.inflate();
		}
		mSmileyDisplayer.dismiss();
	}

	private void deleteImageBitmap() {
		// 添加界面外的View,以及获得外面VIEW的objec
		View v = getLayoutInflater().inflate(R.layout.image_show_view, null);
		previewView = v.findViewById(R.id.layout1);
		View delView = v.findViewById(R.id.delete_image_layout);
		ImageView mImageView = (ImageView) v
				.findViewById(R.id.image_show_imageView);
		mImageView.setImageBitmap(mItemBitmap);
		// Each call adds a new overlay on top of the content. previewView always refers to the most
		// recent one, which onKeyDown hides.
		addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Tapping the overlay background hides it without deleting anything; the delete area asks
		// for confirmation first.
		previewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewView.setVisibility(View.GONE);
			}
		});
		delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteBitmap(previewView);
			}
		});
	}

	private void deleteBitmap(final View previewView) {
		// On confirm the overlay is hidden, the web URL is cleared, and a live bitmap is recycled
		// and replaced by the placeholder icon. The success toast is shown even when no bitmap was
		// left; cancel does nothing.
		Utils.getDialog(
				this,
				getString(R.string.delete),
				getString(R.string.dialog_cancel),
				getString(R.string.dialog_title),
				getString(R.string.delete_message),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						previewView.setVisibility(View.GONE);
						BitmapCache.getItemComment("SEARCH_ITEM_ID");
						askHelper.questionImage_url = null;
						if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
							mItemBitmap.recycle();
							mItemBitmap = null;
							mAddItemImageView
									.setBackgroundResource(R.drawable.icon_123_2x);
							mAddItemImageView.setImageBitmap(null);
						}
						Utils.showToastInfo(QuestionCommentsActivity.this, R.string.delete_seccess);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	@Override
	public void onUpdate() {
		// Pull-to-refresh runs refreshPage, whose answer callbacks call endUpdate to close the
		// refresh header.
		refreshPage();
	}

}
