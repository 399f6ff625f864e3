/*
 * Shows one question, the single answer under discussion, and the back-and-forth replies on that
 * answer, and lets the user add replies, votes, stars and shares, or close the conversation. Data
 * arrives either as a serialized question in the starting intent or as a notification extra; the
 * latter fetches the question, then the answer, before building the view. initViewByData fills the
 * list header and starts the first replies request, and RepliesAdapter.setData appends whatever
 * requestReplies returns. Later pages, and refreshes after a push notification or a sent reply, go
 * through RepliesAdapter.loadMore, which asks only for replies after the last loaded reply id. The
 * reply text, the attached image (mItemBitmap) and an optional image URL in askHelper are shared
 * by the picker results, the send path and the delete preview.
 */
package com.telvovex.vask.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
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
import com.telvovex.data.AnswerInfoData.VoteAction;
import com.telvovex.data.ExtraInfoData;
import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.ReplyData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.RepliesResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.smiley.SmileyDisplayer;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.QuestionListView;
import com.telvovex.view.QuestionListView.ShareByThirdPartyCallback;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.SizeChangingLinearLayout;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks from every registered view come back to onClick, dispatched by view id; the two
 * interfaces let the smiley panel report show and hide, and let the resizing root layout report
 * size changes.
 */
public class ConversationActivity extends BaseActivity implements
		SmileyDisplayer.SmileyDisplayerListener, SizeChangingLinearLayout.ResizeListener {
	private View mRepleyLayout;
	private RepliesAdapter mRepliesAdapter;
	private View mStarView;
	private EditText mReplyContentEdit;
	private View mCloseInputConversation;
	private View mSend;
	private View mExpressionButton;
	private SmileyDisplayer mSmileyDisplayer;
	private ViewStub mSmileyViewStub;
	/**
	 * Question being shown, with its answer. It is set from the intent or from the network, then
	 * changed in place by votes, closing and finish().
	 */
	private QuestionInfoData mCurrentQuestionInfo;
	private View mCloseQuestionButton;
	private View mCloseReplyPrompt;
	private View mCancelLayout;
	/**
	 * Header of the list, inflated in findViews without a parent. Most of the question and answer
	 * views below are found inside it, not through the activity, and it only joins the list in
	 * initAnswerItemViewByData.
	 */
	private View questionDetailView;

	private WebImageViewEnhanceView mQuestionPhoto;
	private TextView mQuestionAuthor;
	private TextView mQuestionContent;

	private View mUserInfoView;
	private WebImageViewEnhanceView mUserPhoto;
	private ImageView mVeridiedImageView;
	private View mShareView;
	private TextView mShareTotalTextView;
	private View mQuestionPictureLayout;
	private View mQuestionTitleLayoutView;
	private TextView mQuestionTitleTextView;
	private TextView mExpertTimeTView;
	private ImageView mOnLineStatusImageView;

	private RefreshLoadMoreListView mConversationListView;

	private View mLeftView;
	public ImageView mLeftImageView;
	private TextView mLeftTotalView;
	private View mRightView;
	public ImageView mRightImageView;
	private TextView mRightTotalView;
	private TextView mCommentTotalTextView;
	private ViewGroup mCommentView;
	private View addStarLayout;
	private TextView starsTotalTextView;
	private ImageView mAddItemImageView;
	private ImageView addStarImage;
	private WebImageViewEnhanceView mAnswerPhoto;
	private WebImageViewEnhanceView mConversationItemEnhanceView;
	private boolean mIsFashionClassRoom = false;

	/**
	 * Filled asynchronously by the current-user request in onCreate, so it can still be null when
	 * initViewByData runs; that method fetches the user again in that case.
	 */
	private UserInfoData mLoginUserInfo;

	private int screenWidth;
	/**
	 * Shared by all the click handlers that launch another screen; each one overwrites it before
	 * calling startActivity.
	 */
	private Intent intent = null;
	private ImagePickerHelper imagePickerHelper;
	/**
	 * Image attached to the next reply. This activity owns it and recycles it after a successful
	 * send, after a confirmed delete, and in onDestroy; a recycled or null bitmap means nothing is
	 * attached.
	 */
	private Bitmap mItemBitmap = null;
	/**
	 * Latest full-screen preview added by deleteImageBitmap; onKeyDown hides it when it is
	 * visible.
	 */
	private View previewView = null;
	/**
	 * Holds every row holder the adapter inflates, so onDestroy can reset their web image views.
	 */
	private List<ViewHolder> viewHolderList;
	/**
	 * Its questionImage_url holds an image URL chosen through search; when that URL is non-blank,
	 * buildReplyParameter sends it instead of the bitmap.
	 */
	private AskHelper askHelper;
	private NotificationReceiver notificationReceiver;

	/**
	 * Progress dialog for the notification path only; it is created in getDataFromIntent before
	 * the first request and cancelled by the callbacks of that request chain.
	 */
	private Dialog notificationDataLoadDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_view);
		// Field inherited from BaseActivity.
		umeng_statistic_event_type = 2;
		askHelper = new AskHelper();
		// Clears any image URL the helper object may carry, so a reply starts with no image URL
		// attached.
		askHelper.questionImage_url = null;
		imagePickerHelper = new ImagePickerHelper(this, null);
		imagePickerHelper.visibleTreasureFunction();
		mIsFashionClassRoom = getIntent().getBooleanExtra("FASHION_CLASSROOM",
				false);

		// Views, listeners and the adapter must exist before getDataFromIntent, which shows the
		// close button and may build the whole header at once.
		initComponents();
		// The handler may run after getDataFromIntent; until it does, mLoginUserInfo stays null.
		LoginUserInfo.getInstance().getCurrentUserData(this, new Handler() {
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					mLoginUserInfo = (UserInfoData) msg.obj;
				}
			}
		});

		// Scrolling to the bottom asks the adapter for replies newer than the last one shown.
		mConversationListView
				.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {

					public void loadMore() {
						mRepliesAdapter.loadMore();
					}
				});
		// Created before any data is loaded, because the adapter adds a holder here each time it
		// inflates a row.
		viewHolderList = new ArrayList<ViewHolder>();
		getDataFromIntent();
		// 开始错误报告上传
		MobclickAgent.onError(this);
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
		// Registered here and removed in onStop, so new-reply notifications refresh the list only
		// while the activity is started.
		NotificationServiceHelper.getInstance().registerNotificationReceiver(
				notificationReceiver);
	}

	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance()
				.removeNotificationReceiver(notificationReceiver);
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();

		// Each recycled row holder still points at its web image views; resetting them releases
		// what they loaded.
		for (ViewHolder viewHolder : viewHolderList) {
			if (viewHolder.replyPhoto != null) {
				viewHolder.replyPhoto.resetImageView();
			}
			if (viewHolder.conversationItemEnhanceView != null) {
				viewHolder.conversationItemEnhanceView.resetImageView();
			}
		}

		mQuestionPhoto.resetImageView();
		mUserPhoto.resetImageView();
		// 回答区域的控件只在加载到回答后才创建
		if (mAnswerPhoto != null) {
			mAnswerPhoto.resetImageView();
		}
		if (mConversationItemEnhanceView != null) {
			mConversationItemEnhanceView.resetImageView();
		}

		// The attached image is owned here; recycling it frees its pixels, and nulling the field
		// keeps later isRecycled checks from reaching it.
		if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
			mItemBitmap.recycle();
			mItemBitmap = null;
		}
	}

	/**
	 * Back first closes the smiley panel if it is showing. Otherwise, while the image preview is
	 * visible, the key hides it. In both cases the event counts as consumed; any other state falls
	 * through to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && mSmileyDisplayer != null
				&& mSmileyDisplayer.isShowing()) {
			mSmileyDisplayer.dismiss();
		} else if (previewView != null && previewView.getVisibility() == View.VISIBLE) {
			previewView.setVisibility(View.GONE);
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	private void initComponents() {
		// Keeps only the width; moveStarViewByLocation uses it as the horizontal start of the star
		// animation.
		screenWidth = Utils.getScreenSize(this)[0];
		findViews();

		setListener();

		// Created before any request so that requestReplies callbacks and the notification
		// receiver can always reach it.
		mRepliesAdapter = new RepliesAdapter();

		// Only constructed here; registration happens in onStart.
		notificationReceiver = new ConversationNotificationReceiver(this);
	}

	/**
	 * Has two entry paths. With a "DATA" question that carries an answer, the header is built at
	 * once. With an "EXTRA_DATA" notification extra, a progress dialog is shown and
	 * requestQuestionInfoData fetches the question and then the answer.
	 */
	private void getDataFromIntent() {
		mCurrentQuestionInfo = (QuestionInfoData) getIntent()
				.getSerializableExtra("DATA");
		if (mCurrentQuestionInfo != null) {
			// 如果是我的问题，显示“关闭问题”按钮
			if (mCurrentQuestionInfo.isMyQuestion(this)
					|| (mCurrentQuestionInfo.answer != null && mCurrentQuestionInfo.answer
							.isMe(this))) {
				mCloseQuestionButton.setVisibility(View.VISIBLE);
			}
			if (mCurrentQuestionInfo.answer == null) {
				// Returning here also skips the notification-extra check below, so a question
				// without an answer leaves the screen unfilled.
				return;
			}
			initViewByData();
		}

		// 通知传过来的数据
		ExtraInfoData notificationExtra = (ExtraInfoData) getIntent()
				.getParcelableExtra("EXTRA_DATA");
		if (notificationExtra != null) {
			notificationDataLoadDialog = Utils.ShowDialog(this,
					getString(R.string.notificaiton_geting));
			requestQuestionInfoData(notificationExtra);
		}
	}

	/**
	 * Second step of the notification path: fetches the answer by id, stores it in the current
	 * question and builds the view. The dialog is cancelled whatever the result, unless the
	 * activity is finishing.
	 */
	private void getQuestionAnswerByAid(long aid) {
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_GET,
				"aid=" + aid,
				new AsyncDataCallback() {
					public void execute(Object o) {
						if (o != null) {
							AnswerInfoData newAnswerInfo = (AnswerInfoData) o;
							// Replaces any answer that came with the question, so the header shows
							// the answer named in the notification.
							mCurrentQuestionInfo.answer = newAnswerInfo;
							initViewByData();
						}
						if (!isFinishing()) {
							notificationDataLoadDialog.cancel();
						}
					}

					public void error(String msg) {
						if (!isFinishing()) {
							notificationDataLoadDialog.cancel();
						}
						// Error toast shown even while finishing; only the dialog cancel is
						// guarded.
						Utils.showToastInfo(ConversationActivity.this, msg);
					}
				});
	}

	/**
	 * First step of the notification path: fetches the question by qid and, on success, chains to
	 * getQuestionAnswerByAid with the extra's aid. The dialog stays open until that second call
	 * finishes.
	 */
	public void requestQuestionInfoData(final ExtraInfoData notificationExtra) {
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_GET,
				"qid=" + notificationExtra.qid,
				new AsyncDataCallback() {
					public void execute(Object o) {
						if (o != null) {
							mCurrentQuestionInfo = (QuestionInfoData) o;
							// 如果是我的问题，显示“关闭问题”按钮
							if (mCurrentQuestionInfo
									.isMyQuestion(ConversationActivity.this)
									|| (mCurrentQuestionInfo.answer != null && mCurrentQuestionInfo.answer
											.isMe(ConversationActivity.this))) {
								mCloseQuestionButton.setVisibility(View.VISIBLE);
							}
							getQuestionAnswerByAid(notificationExtra.aid);
						} else if (!isFinishing()) {
							notificationDataLoadDialog.cancel();
						}
					}

					public void error(String msg) {
						if (!isFinishing()) {
							notificationDataLoadDialog.cancel();
						}
					}
				});
	}

	/**
	 * Fills the header from mCurrentQuestionInfo and requests the first page of replies. Both
	 * callers reach it only with a non-null answer. An answer with no user is given the current
	 * user; its header part is then built by initAnswerItemViewByData, either from that handler or
	 * at the end of this method.
	 */
	private void initViewByData() {
		if (mCurrentQuestionInfo != null) {
			if (mCurrentQuestionInfo.answer != null) {
				if (mCurrentQuestionInfo.answer.user == null) {
					LoginUserInfo.getInstance().getCurrentUserData(this,
							new Handler() {
								public void handleMessage(Message msg) {
									if (msg != null && msg.obj != null) {
										// Treats an answer without a user as the current user's
										// own answer.
										mCurrentQuestionInfo.answer.user = (UserInfoData) msg.obj;
										initAnswerItemViewByData(mCurrentQuestionInfo.answer.user);
									}
								}
							});
				}
			}
			// First page has no after_id and shows a blocking progress dialog; later pages come
			// from loadMore without one.
			requestReplies("aid=" + mCurrentQuestionInfo.answer.aid, Utils
					.ShowDialog(ConversationActivity.this,
							getString(R.string.conversation_chatData_getting)));

			if (mCurrentQuestionInfo.images != null) {
				mQuestionPhoto.loadImage(mCurrentQuestionInfo.images.middle_l);
				mQuestionPhoto.setOnClickListener(this);
			} else {
				// 找到该控件隐藏
				mQuestionPictureLayout.setVisibility(View.GONE);
			}

			if (mCurrentQuestionInfo != null
					&& !TextUtils.isEmpty(mCurrentQuestionInfo.text)) {
				mQuestionContent.setText(SmileyParser.getInstance()
						.parseContent(this, mCurrentQuestionInfo.getText()));
			}
			// Hidden by default; only the vote_type 2 case with event_id below 1 shows the time
			// range.
			mExpertTimeTView.setVisibility(View.GONE);
			String titleString = null;
			if (mCurrentQuestionInfo.vote_type == 2) {
				mLeftView.setVisibility(View.GONE);
				mRightView.setVisibility(View.GONE);
				if (mCurrentQuestionInfo.event_id < 1) {
					mQuestionTitleLayoutView.setVisibility(View.VISIBLE);
					mExpertTimeTView.setVisibility(View.VISIBLE);
					// Trims the first and last characters of getTitle's result. A 5-character
					// result gives a 3-character title. Any exception leaves titleString null, and
					// the full text is then shown.
					try {
						int length = Utils.getTitle(
								mCurrentQuestionInfo.getText()).length();
						titleString = Utils.getTitle(
								mCurrentQuestionInfo.getText()).substring(1,
								length - 1);
					} catch (Exception e) {
					}
					// 在线状态icon
					if (mCurrentQuestionInfo.online_status == 0) {
						// Values other than 0 and 1 share the icon used for 2.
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
					// Times are in seconds and are multiplied by 1000 for the formatter;
					// begin_time 1 becomes 1000 ms.
					String timeString = Utils.formatByPattern("MM月dd日-HH:mm",
							mCurrentQuestionInfo.begin_time * 1000l)
							+ "至"
							+ Utils.formatByPattern("MM月dd日-HH:mm",
									mCurrentQuestionInfo.close_time * 1000l);
					mExpertTimeTView.setText(timeString);
				}
			} else {
				// Outside vote_type 2, only vote_type 0 hides the right vote button.
				if (mCurrentQuestionInfo.vote_type == 0) {
					mRightView.setVisibility(View.GONE);
				} else {
					mRightView.setVisibility(View.VISIBLE);
				}
			}
			if (titleString != null) {
				mQuestionTitleTextView.setText(titleString);
				// Skips the title plus the two characters trimmed from it. With a 3-character
				// title, the body starts at index 5 of the text.
				String context = mCurrentQuestionInfo.getText().substring(
						titleString.length() + 2);
				mQuestionContent.setText(SmileyParser.getInstance()
						.parseContent(this, context));
			} else {
				mQuestionContent.setText(SmileyParser.getInstance()
						.parseContent(this, mCurrentQuestionInfo.getText()));
			}
			// Only when the answer is the current user's own do its stored vote_action values
			// select pressed icons; with vote_type 0 the left icon comes from the answer instead.
			if (mCurrentQuestionInfo.answer != null
					&& mCurrentQuestionInfo.answer.isMe(this)) {
				if (mCurrentQuestionInfo.vote_type == 0) {
					mLeftImageView.setImageResource(mCurrentQuestionInfo.answer
							.getBVoteIcon());
				} else if (mCurrentQuestionInfo.answer.vote_action == VoteAction.POSITIVE
						.ordinal()) {
					mLeftImageView.setImageResource(R.drawable.icon_128_press_2x);
					mRightImageView.setImageResource(R.drawable.icon_128_2x);
				} else if (mCurrentQuestionInfo.answer.vote_action == VoteAction.NEGATIVE
						.ordinal()) {
					mLeftImageView.setImageResource(R.drawable.icon_128_2x);
					mRightImageView
							.setImageResource(R.drawable.icon_128_press_2x);
				}
			} else {
				mLeftImageView.setImageResource(R.drawable.icon_128_2x);
				mRightImageView.setImageResource(R.drawable.icon_128_2x);
			}
			if (mCurrentQuestionInfo.answer != null) {
				starsTotalTextView.setText(String
						.valueOf(mCurrentQuestionInfo.answer.helpful_count));
			}
			// Counters shown as plain text; the vote and share handlers later parse these texts
			// and adjust them locally.
			mLeftTotalView.setText(String
					.valueOf(mCurrentQuestionInfo.vote_positive));
			mRightTotalView.setText(String
					.valueOf(mCurrentQuestionInfo.vote_negative));
			mCommentTotalTextView.setText(String
					.valueOf(mCurrentQuestionInfo.comments));
			mShareTotalTextView.setText(String
					.valueOf(mCurrentQuestionInfo.share_count));
			mQuestionAuthor.setOnClickListener(this);
			mUserPhoto.setOnClickListener(this);
			// The asker's own question hides the author block.
			if (mCurrentQuestionInfo.isMyQuestion(ConversationActivity.this)) {
				mUserInfoView.setVisibility(View.GONE);
			} else {
				mUserInfoView.setVisibility(View.VISIBLE);
				// Without a question author, voting is disabled and the current user is shown in
				// the author block; the async fetch is used when mLoginUserInfo has not arrived
				// yet.
				if (mCurrentQuestionInfo.user == null) {
					mRightView.setEnabled(false);
					mLeftView.setEnabled(false);
					if (mLoginUserInfo != null) {
						showUserInfo(mLoginUserInfo);
					} else {
						LoginUserInfo.getInstance().getCurrentUserData(
								ConversationActivity.this, new Handler() {
									public void handleMessage(Message msg) {
										if (msg != null && msg.obj != null) {
											mLoginUserInfo = (UserInfoData) msg.obj;
											showUserInfo(mLoginUserInfo);
										}
									}
								});
					}
				} else {
					// Vote click listeners are only attached on this branch, where the question
					// carries its author.
					mRightView.setEnabled(true);
					mLeftView.setEnabled(true);
					mRightView.setOnClickListener(this);
					mLeftView.setOnClickListener(this);
					showUserInfo(mCurrentQuestionInfo.user);
				}
			}

			if (mCurrentQuestionInfo.answer != null
					&& mCurrentQuestionInfo.answer.isMe(this)) {
				if (mCurrentQuestionInfo.vote_type == 0) {
					mLeftImageView.setImageResource(mCurrentQuestionInfo.answer
							.getBVoteIcon());
				} else if (mCurrentQuestionInfo.answer.vote_action == VoteAction.POSITIVE
						.ordinal()) {
					mLeftImageView.setImageResource(R.drawable.icon_128_press_2x);
					mRightImageView.setImageResource(R.drawable.icon_128_2x);
				} else if (mCurrentQuestionInfo.answer.vote_action == VoteAction.NEGATIVE
						.ordinal()) {
					mLeftImageView.setImageResource(R.drawable.icon_128_2x);
					mRightImageView
							.setImageResource(R.drawable.icon_128_press_2x);
				}
			} else {
				mLeftImageView.setImageResource(R.drawable.icon_128_2x);
				mRightImageView.setImageResource(R.drawable.icon_128_2x);
			}
			if (mCurrentQuestionInfo.answer != null
					&& mCurrentQuestionInfo.answer.user != null) {
				UserInfoData answerUserInfo = mCurrentQuestionInfo.answer.user;
				initAnswerItemViewByData(answerUserInfo);
			}
		}
	}

	/**
	 * Fills the author block from user. Its tags let onClick open that user's profile. Verified
	 * users get the big V icon; others get a level icon from QuestionListView, shown only when
	 * level is above 0.
	 */
	private void showUserInfo(UserInfoData user) {
		if (user.images != null) {
			// Falls back to a gender-based portrait when the user has no images.
			mUserPhoto.loadImage(user.images.small, 500);
		} else {
			mUserPhoto.loadPortraitImage(user.gender, null);
		}
		if (user.verified) {
			mVeridiedImageView.setVisibility(View.VISIBLE);
			mVeridiedImageView.setImageResource(R.drawable.icon_big_v_2x);
		} else {
			if(user.level>0){
				mVeridiedImageView.setVisibility(View.VISIBLE);
			}else{
				mVeridiedImageView.setVisibility(View.GONE);
			}
			QuestionListView.showUserLevel(user, mVeridiedImageView);
		}
		mQuestionAuthor.setTag(user);
		mUserPhoto.setTag(user);
		mQuestionAuthor.setText(user.getName(this)
				+ getResources().getString(R.string.conversation_ask));
	}

	/**
	 * Builds the answer part of the header: author, comment, star state, attached item, gender and
	 * time. It then attaches the header and sets the adapter. The answerUserInfo argument is only
	 * used to decide whether an anonymous answer is the viewer's own.
	 */
	private void initAnswerItemViewByData(UserInfoData answerUserInfo) {
		TextView commentContent = (TextView) questionDetailView
				.findViewById(R.id.myquesion_item_commentContent);
		mAnswerPhoto = (WebImageViewEnhanceView) questionDetailView
				.findViewById(R.id.myquestion_item_personPhoto);
		TextView answerName = (TextView) questionDetailView
				.findViewById(R.id.myquestion_item_answerName);
		ImageView answerLevelImageView = (ImageView) questionDetailView
				.findViewById(R.id.answer_level_image);
		TextView answerGender = (TextView) questionDetailView
				.findViewById(R.id.myquestion_item_answerGender);
		addStarImage = (ImageView) questionDetailView
				.findViewById(R.id.myquestion_starIcon);
		TextView mAnswerTime = (TextView) questionDetailView
				.findViewById(R.id.first_answer_time);

		View itemView = questionDetailView.findViewById(R.id.item_layout);
		mConversationItemEnhanceView = (WebImageViewEnhanceView) questionDetailView
				.findViewById(R.id.answer_item_image);
		View answerItemDetailView = questionDetailView
				.findViewById(R.id.answer_item_detail_layout);
		TextView answerItemPriceTextView = (TextView) questionDetailView
				.findViewById(R.id.answer_item_price_view);

		final AnswerInfoData answerInfoData = mCurrentQuestionInfo.answer;
		answerName.getPaint().setFakeBoldText(true);
		// Anonymous answers never load the user's photo, only a gender portrait.
		if (answerInfoData.isAnonymous()) {
			mAnswerPhoto.loadPortraitImage(answerInfoData.user.gender, null);
		} else if (answerInfoData.user.images != null) {
			mAnswerPhoto.loadPortraitImage(answerInfoData.user.gender,
					answerInfoData.user.images.small);
		} else {
			mAnswerPhoto.loadPortraitImage(answerInfoData.user.gender, null);
		}
		// Carriage returns become newlines before smiley parsing, so the comment keeps its line
		// breaks.
		if (answerInfoData != null && answerInfoData.comment != null) {
			commentContent.setText(SmileyParser.getInstance()
					.parseContent(this,
							answerInfoData.getComment(this).replaceAll("\r",
									"\n")));
		} else {
			commentContent.setVisibility(View.GONE);
		}
		// For vote_type 2 the star control is hidden, though its state below is still set.
		if (mCurrentQuestionInfo.vote_type == 2) {
			addStarLayout.setVisibility(View.GONE);
		}
		// The star layout gets its click listener only on the not-yet-starred branch.
		if (answerInfoData.marked_helpful) {
			addStarImage.setBackgroundResource(R.drawable.icon_132_press_2x);
		} else {
			addStarLayout.setOnClickListener(this);
			addStarImage.setBackgroundResource(R.drawable.icon_132_2x);
		}
		if (answerInfoData.isAnonymous()) {
			if (answerUserInfo.isMe(ConversationActivity.this)) {
				// The answerer sees their own name marked as anonymous; everyone else sees the
				// anonymous label.
				answerName.setText(answerInfoData.user
						.getName(ConversationActivity.this)
						+ "(匿名)"
						+ getString(R.string.say));
			} else {
				answerName.setText(getString(R.string.anonymous_user)
						+ getString(R.string.say));
			}
		} else {
			answerName.setText(answerInfoData.user
					.getName(ConversationActivity.this)
					+ getString(R.string.say));
			// The tag lets onClick open the answerer's profile; anonymous names get no tag or
			// listener.
			answerName.setTag(answerInfoData.user);
			answerName.setOnClickListener(this);
		}

		if (answerInfoData.user != null) {
			if (answerInfoData.user.verified) {
				answerLevelImageView.setVisibility(View.VISIBLE);
				answerLevelImageView.setImageResource(R.drawable.icon_big_v_2x);
			} else {
				if(answerInfoData.user.level>0){
					answerLevelImageView.setVisibility(View.VISIBLE);
				}else{
					answerLevelImageView.setVisibility(View.GONE);
				}
				QuestionListView.showUserLevel(answerInfoData.user,
						answerLevelImageView);
			}
		}
		// 回答底下的item
		if (answerInfoData.item != null) {
			itemView.setVisibility(View.VISIBLE);

			mConversationItemEnhanceView.loadImage(
					answerInfoData.item.images.middle);
			// Opens the item detail; a value of 1 is passed when the answerer is the current user
			// and 2 otherwise.
			mConversationItemEnhanceView
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							intent = new Intent(ConversationActivity.this,
									MyPictureDetailActivity.class);
							intent.putExtra("DATA", answerInfoData.item);
							intent.putExtra("IS_COLLECT_OR_UPDATE",
									true);
							if (answerInfoData.user
									.isMe(ConversationActivity.this)) {
								intent.putExtra("IS_EXIST_DELETE_BUTTON",
										1);
							} else {
								intent.putExtra("IS_EXIST_DELETE_BUTTON",
										2);
							}
							startActivity(intent);
							ConversationActivity.this.overridePendingTransition(
									R.anim.fade_in, R.anim.fade_out);
						}
					});
			// 可购买时显示宝贝的详细及购买信息
			if (answerInfoData.item.group_id == 1) {
				answerItemDetailView.setVisibility(View.VISIBLE);
				// The price field is divided by 100 before display.
				answerItemPriceTextView.setText("¥"
						+ answerInfoData.item.price / 100);
				answerItemDetailView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (answerInfoData.item.url != null
								&& answerInfoData.item.url.trim().length() > 0) {
							Utils.goWebActivity(ConversationActivity.this,
									ExplainWebViewActivity.class,
									answerInfoData.item.url,
									answerInfoData.item.desc);
						}
					}
				});
			} else {
				answerItemDetailView.setVisibility(View.GONE);
			}

		} else {
			itemView.setVisibility(View.GONE);
		}
		// Any gender value other than FEMALE's ordinal is shown as male.
		answerGender
				.setText(answerInfoData.user.gender == Gender.FEMALE.ordinal() ? getString(R.string.gender_woman)
						: getString(R.string.gender_man));
		mAnswerTime.setText(Utils.formatByPattern("yyyy年MM月dd日 HH:mm",
				answerInfoData.time * 1000l));
		// A closed answer or a reported question locks the input area.
		if (answerInfoData.isClosed() || mCurrentQuestionInfo.wasReport()) {
			updateStyleOnAfterCloseReply();
		}
		// The header is added before setAdapter; older ListView versions reject addHeaderView once
		// an adapter is set.
		mConversationListView.addHeaderView(questionDetailView);
		mConversationListView.setAdapter(mRepliesAdapter);
	}

	/**
	 * Locks the input: the close button stops responding, the closed prompt appears and the input
	 * row is hidden.
	 */
	private void updateStyleOnAfterCloseReply() {
		mCloseQuestionButton.setClickable(false);
		mCloseReplyPrompt.setVisibility(View.VISIBLE);
		mRepleyLayout.setVisibility(View.VISIBLE);
		mCloseInputConversation.setVisibility(View.GONE);
	}

	/**
	 * Most views are looked up inside the inflated header, which is not yet in the activity's
	 * hierarchy, so findViewById on the activity would not find them.
	 */
	private void findViews() {
		mStarView = findViewById(R.id.conversation_info_starView);
		mConversationListView = (RefreshLoadMoreListView) findViewById(R.id.conversation_listview);
		questionDetailView = LayoutInflater.from(this).inflate(
				R.layout.conversation_questioninfo_item, null);

		mUserInfoView = questionDetailView.findViewById(R.id.userInfo_view);
		mUserPhoto = (WebImageViewEnhanceView) questionDetailView
				.findViewById(R.id.userPhoto_view);
		mQuestionAuthor = (TextView) questionDetailView
				.findViewById(R.id.userName_view);
		mVeridiedImageView = (ImageView) questionDetailView
				.findViewById(R.id.userVerified_image);
		mQuestionContent = (TextView) questionDetailView
				.findViewById(R.id.questionContent_view);
		mQuestionPhoto = (WebImageViewEnhanceView) questionDetailView
				.findViewById(R.id.questionPicture_view);
		mQuestionPhoto.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
		mQuestionPictureLayout = questionDetailView
				.findViewById(R.id.question_picture_layout);
		mQuestionTitleLayoutView = questionDetailView
				.findViewById(R.id.question_title_layout);
		mOnLineStatusImageView = (ImageView) questionDetailView
				.findViewById(R.id.online_status_imageView);
		mQuestionTitleTextView = (TextView) questionDetailView
				.findViewById(R.id.questionTitle_view);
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
		mCommentView = (LinearLayout) questionDetailView
				.findViewById(R.id.comment_view);
		mCommentView.setBackgroundResource(R.drawable.bg_7_4_2x);
		addStarLayout = questionDetailView
				.findViewById(R.id.conversation_questionInfo_item_addStarLayout);
		starsTotalTextView = (TextView) questionDetailView
				.findViewById(R.id.user_starTotal_view);

		mRepleyLayout = findViewById(R.id.conversation_replyLayout);
		mCloseInputConversation = findViewById(R.id.close_input_conversation);
		mSend = findViewById(R.id.conversation_send);
		mExpressionButton = findViewById(R.id.conversation_expressionButton);
		mAddItemImageView = (ImageView) findViewById(R.id.conversation_item_view);
		// Users with a permission number below 1 get no image-attach button.
		if(MainActivity.user_permission_number<1)
			mAddItemImageView.setVisibility(View.GONE);

		mSmileyViewStub = (ViewStub) findViewById(R.id.conversation_smileyViewStub);
		mQuestionAuthor.getPaint().setFakeBoldText(true);
		mCloseQuestionButton = findViewById(R.id.conversation_closeQuestionButton);
		mCloseReplyPrompt = findViewById(R.id.conversation_closeBottomPrompt);
		mReplyContentEdit = (EditText) findViewById(R.id.conversation_replyEdit);
		mCancelLayout = findViewById(R.id.conversation_cancelLayout);

		// The header can take focus but not in touch mode.
		questionDetailView.setFocusable(true);
		questionDetailView.setFocusableInTouchMode(false);
	}

	private void setListener() {
		mCloseQuestionButton.setOnClickListener(this);
		mCancelLayout.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mExpressionButton.setOnClickListener(this);
		mAddItemImageView.setOnClickListener(this);
		mShareView.setOnClickListener(this);
		// 屏蔽键盘回车事件
		mReplyContentEdit.setOnKeyListener(new View.OnKeyListener() {
			// Both the down and the up event of Enter are swallowed, so no newline is inserted;
			// other keys go to the default handling.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER)
					return true;
				return false;
			}
		});
		mReplyContentEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Trims the text to 100 by Utils.getWordCount. Replacing the text runs this watcher
			// again; the recursion stops once the count is at most 100. Any exception leaves the
			// text as typed.
			public void afterTextChanged(Editable s) {
				int wordLimit = 100;
				String str = s.toString();
				int strLength = Utils.getWordCount(s.toString());

				if (strLength > wordLimit) {
					try {
						String newStr = com.telvovex.common.Utils
								.getSubStringForLimit(str, wordLimit);
						// Re-parsed so smiley codes in the trimmed text show as images again.
						s.replace(
								0,
								s.length(),
								SmileyParser.getInstance().parseContent(
										ConversationActivity.this,
										newStr));
					} catch (Exception e) {
					}
				}
			}
		});

	}

	/**
	 * When an answer was loaded, returns the changed question with result code 11. The new-reply
	 * flags are cleared, and updated_comments drops by one on each finish, e.g. 3 becomes 2.
	 */
	public void finish() {
		if (mCurrentQuestionInfo != null && mCurrentQuestionInfo.answer != null) {
			Intent intent = new Intent();
			mCurrentQuestionInfo.updated_comments = mCurrentQuestionInfo.updated_comments - 1;
			mCurrentQuestionInfo.answer.is_new = 0;
			mCurrentQuestionInfo.answer.new_replies = 0;
			intent.putExtra("DATA", mCurrentQuestionInfo);
			setResult(11, intent);
		}
		super.finish();
	}

	public void onClick(View v) {
		// BaseActivity handles the click first; the switch adds this screen's own actions.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.myquestion_item_answerName:
		case R.id.conversation_user_layout:
			goMeActivity(v);
			break;
		case R.id.userName_view:
			Object data = v.getTag();
			if (data != null && data instanceof UserInfoData) {
				intent = new Intent(ConversationActivity.this,
						MainMeActivity.class);
				intent.putExtra("DATA", (UserInfoData) data);
				startActivity(intent);
			}
			break;
		case R.id.questionPicture_view:
			MobclickAgent.onEvent(this, "Chat", "clickpic");
			if (mCurrentQuestionInfo != null
					&& mCurrentQuestionInfo.images != null) {
				intent = new Intent(ConversationActivity.this,
						ImageViewerActivity.class);
				intent.putExtra("DATA", mCurrentQuestionInfo.images.large);
				startActivity(intent);
			}
			break;
		case R.id.share_view:
			// The inherited share and vote helpers act on mCurrentQuestion, so it is pointed at
			// this question before each call.
			mCurrentQuestion = mCurrentQuestionInfo;

			super.showShare(new ShareByThirdPartyCallback() {
				@Override
				public void callback() {
					try {
						// After a share, the shown count is parsed and incremented; a text that
						// does not parse is left as is.
						int count = Integer.parseInt(mShareTotalTextView
								.getText().toString());
						mShareTotalTextView.setText(String.valueOf(count + 1));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.left_view:
			MobclickAgent.onEvent(this, "Chat", "like");
			mCurrentQuestion = mCurrentQuestionInfo;
			// A second tap on an active positive vote removes it; otherwise a positive vote is
			// added.
			if (mCurrentQuestionInfo.vote_action == VoteAction.POSITIVE
					.ordinal()) {
				super.removeVote(new ShareByThirdPartyCallback() {
					@Override
					public void callback() {
						mLeftImageView.setImageResource(R.drawable.icon_128_2x);
						mCurrentQuestionInfo.vote_action = VoteAction.NEUTRAL
								.ordinal();
						try {
							int leftTotal = Integer.parseInt(mLeftTotalView
									.getText().toString()) - 1;
							mLeftTotalView.setText(String.valueOf(leftTotal));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				super.addVote(VoteAction.POSITIVE,
						new ShareByThirdPartyCallback() {

							@Override
							public void callback() {
								// Switching from negative to positive also undoes the negative:
								// with 7 positive and 3 negative shown, the result is 8 and 2.
								if (mCurrentQuestionInfo.vote_action == VoteAction.NEGATIVE
										.ordinal()) {
									mRightImageView
											.setImageResource(R.drawable.icon_128_2x);
									try {
										int rightTotal = Integer
												.parseInt(mRightTotalView
														.getText().toString()) - 1;
										mRightTotalView.setText(String
												.valueOf(rightTotal));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								mLeftImageView
										.setImageResource(R.drawable.icon_128_press_2x);
								mCurrentQuestionInfo.vote_action = VoteAction.POSITIVE
										.ordinal();
								try {
									int leftTotal = Integer
											.parseInt(mLeftTotalView.getText()
													.toString()) + 1;
									mLeftTotalView.setText(String
											.valueOf(leftTotal));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
			break;
		case R.id.right_view:
			MobclickAgent.onEvent(this, "Chat", "like");
			mCurrentQuestion = mCurrentQuestionInfo;
			if (mCurrentQuestionInfo.vote_action == VoteAction.NEGATIVE
					.ordinal()) {
				super.removeVote(new ShareByThirdPartyCallback() {
					@Override
					public void callback() {
						mRightImageView
								.setImageResource(R.drawable.icon_128_2x);
						mCurrentQuestionInfo.vote_action = VoteAction.NEUTRAL
								.ordinal();
						try {
							int rightTotal = Integer.parseInt(mRightTotalView
									.getText().toString()) - 1;
							mRightTotalView.setText(String.valueOf(rightTotal));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				super.addVote(VoteAction.NEGATIVE,
						new ShareByThirdPartyCallback() {

							@Override
							public void callback() {
								// Mirror of the left case: switching from positive to negative
								// lowers the positive count and raises the negative one.
								if (mCurrentQuestionInfo.vote_action == VoteAction.POSITIVE
										.ordinal()) {
									mLeftImageView
											.setImageResource(R.drawable.icon_128_2x);
									try {
										int leftTotal = Integer
												.parseInt(mLeftTotalView
														.getText().toString()) - 1;
										mLeftTotalView.setText(String
												.valueOf(leftTotal));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								mRightImageView
										.setImageResource(R.drawable.icon_128_press_2x);
								mCurrentQuestionInfo.vote_action = VoteAction.NEGATIVE
										.ordinal();
								try {
									int rightTotal = Integer
											.parseInt(mRightTotalView.getText()
													.toString()) + 1;
									mRightTotalView.setText(String
											.valueOf(rightTotal));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
			break;
		case R.id.conversation_questionInfo_item_addStarLayout:
			if (mCurrentQuestionInfo.answer != null) {
				// Blocked answers and the viewer's own answer cannot be starred; both cases stop
				// with a toast.
				if (mCurrentQuestionInfo.answer.blocked == 1) {
					Utils.showToastInfo(this, R.string.notAddStarForDeletedComment);
					return;
				}
				if (mCurrentQuestionInfo.answer.isMe(ConversationActivity.this)) {
					Utils.showToastInfo(this, R.string.notGiveMySelfAddStar);
					return;
				}
				addAndRemoveStarForAnswer(mCurrentQuestionInfo.answer);
			}
			break;
		case R.id.conversation_closeQuestionButton:
			showCloseQuestionDialog();
			break;
		case R.id.conversation_cancelLayout:
			// 隐藏系统输入法
			Utils.hideSoftInput(this);
			break;
		case R.id.conversation_expressionButton:
			// A ViewStub can only be inflated once, so the panel is kept after the first tap.
			if (mSmileyDisplayer == null) {
				mSmileyDisplayer = (SmileyDisplayer) mSmileyViewStub.inflate();
			}
			mSmileyDisplayer.switchDisplay(mReplyContentEdit, this);

			// The panel state after switchDisplay decides the keyboard: hidden when the panel
			// shows, toggled back otherwise.
			if (mSmileyDisplayer.isShowing()) {
				Utils.hideSoftInput(this);
			} else {
				Utils.toggleSoftInput(this);
			}
			break;
		case R.id.conversation_item_view:
			// With an image attached, the button opens the preview with delete; without one, it
			// opens the picker.
			if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
				deleteImageBitmap();
			} else {
				imagePickerHelper.umeng_event_type = 2;
				imagePickerHelper.showPickMethod(findViewById(R.id.conversation_parent));
			}
			break;
		case R.id.conversation_send:
			MobclickAgent.onEvent(this, "Chat", "send");
			replyAnswer();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the profile of the user stored in the clicked view's tag; views without a tag do
	 * nothing.
	 */
	private void goMeActivity(View v) {
		UserInfoData userinfoData = (UserInfoData) v.getTag();
		if (userinfoData != null) {
			intent = new Intent(ConversationActivity.this, MainMeActivity.class);
			intent.putExtra("DATA", userinfoData);
			startActivity(intent);
		}
	}

	/**
	 * Animates mStarView from the top-right edge of the screen to the star icon. With a 480-pixel
	 * screen and a 60-pixel star, it starts at x 420 and y 0. The icon's y is raised by 69 dp. The
	 * icon is found through the activity, so the header must already be in the list.
	 */
	private void moveStarViewByLocation() {
		int[] starXy = new int[] { 0, 0 };
		starXy[0] = screenWidth - mStarView.getWidth();
		int[] stopXy = new int[] { -1, -1 };
		findViewById(R.id.myquestion_starIcon).getLocationOnScreen(stopXy);
		stopXy[1] -= Utils.dip2px(this, 69);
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
	 * Reacts to reply notifications while registered between onStart and onStop.
	 */
	private class ConversationNotificationReceiver extends
			NotificationServiceHelper.CommonNotificationReceiver {

		public ConversationNotificationReceiver(Context context) {
			super(context);
		}

		@Override
		public void questionReply(NotificationInfoData notificationInfoData) {
			// Only a notification for this question and this answer counts.
			if (mCurrentQuestionInfo != null) {
				if (mCurrentQuestionInfo.answer != null
						&& notificationInfoData.extra != null) {
					if (notificationInfoData.extra.qid == mCurrentQuestionInfo.qid) {
						if (notificationInfoData.extra.aid == mCurrentQuestionInfo.answer.aid) {
							// Loads more only when no reply is shown yet or the notified reply id
							// is newer than the last one shown, so replies already in the list are
							// not fetched again.
							if(mRepliesAdapter.getLastItem()==null||notificationInfoData.extra.rid>mRepliesAdapter.getLastItem().rid){
							mConversationListView.loadMore();
							}
						}
					}
				}
			}
		}

		/**
		 * Answer replies use the same check and refresh path as question replies.
		 */
		public void answerReply(NotificationInfoData notificationInfoData) {
			questionReply(notificationInfoData);
		}
	}

	/**
	 * Append-only list of replies. Rows carry a type for asker or other, though both types use the
	 * same layout.
	 */
	private class RepliesAdapter extends RefreshLoadMoreListAdapter<ReplyData> {
		/**
		 * Type ids 1 and 2 must stay below getViewTypeCount, which is why that count is 3.
		 */
		private final int ASKER_ITEM = 1;
		private final int ANSWER_ITEM = 2;
		private final int MAX_ITEMTYPE_COUNT = 3;// max = previous + 1

		/**
		 * Inflates a row and its holder on first use, or reuses the holder from convertView; then
		 * binds the time, author, text and attached item of the reply at position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ReplyData replyData = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ConversationActivity.this)
						.inflate(R.layout.conversation_answer_item, null);
				// Recorded so onDestroy can reset this row's image views.
				viewHolderList.add(viewHolder);
				convertView.setTag(viewHolder);
				viewHolder.replyTime = (TextView) convertView
						.findViewById(R.id.reply_time);
				viewHolder.conversationUserInfoView = convertView
						.findViewById(R.id.conversation_user_layout);
				viewHolder.conversationUserNameTextView = (TextView) convertView
						.findViewById(R.id.conversation_userName_view);
				viewHolder.conversationVerifiedImageView = (ImageView) convertView
						.findViewById(R.id.conversation_userVerified_image);
				viewHolder.replyContent = (TextView) convertView
						.findViewById(R.id.reply_content);
				viewHolder.replyPhoto = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.reply_personPhoto);
				viewHolder.itemView = convertView
						.findViewById(R.id.item_layout);
				viewHolder.conversationItemEnhanceView = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.answer_item_image);
				viewHolder.answerItemDetailView = convertView
						.findViewById(R.id.answer_item_detail_layout);
				viewHolder.answerItemPriceTextView = (TextView) convertView
						.findViewById(R.id.answer_item_price_view);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Reply times are seconds and are converted to milliseconds for formatting.
			viewHolder.replyTime.setText(Utils.formatByPattern("yyyy年MM月dd日 HH:mm",
					replyData.time * 1000l));
			if (replyData.user != null) {
				if (replyData.user.verified) {
					viewHolder.conversationVerifiedImageView
							.setVisibility(View.VISIBLE);
					viewHolder.conversationVerifiedImageView
							.setImageResource(R.drawable.icon_big_v_2x);
				} else {
					if(replyData.user.level>0){
						viewHolder.conversationVerifiedImageView
						.setVisibility(View.VISIBLE);
					}else{
						viewHolder.conversationVerifiedImageView
						.setVisibility(View.GONE);
					}
					QuestionListView.showUserLevel(replyData.user,
							viewHolder.conversationVerifiedImageView);
				}
				if (replyData.user.images != null) {
					viewHolder.replyPhoto.loadImage(replyData.user.images.small, 500);
				} else {
					viewHolder.replyPhoto.loadPortraitImage(
							replyData.user.gender, null);
				}
				// The tag lets onClick's conversation_user_layout case open this user's profile.
				viewHolder.conversationUserInfoView.setTag(replyData.user);
				viewHolder.conversationUserInfoView
						.setOnClickListener(ConversationActivity.this);
				viewHolder.conversationUserNameTextView.setText(replyData.user
						.getName(ConversationActivity.this));
			}

			// Carriage returns become newlines before smiley parsing, as for the answer comment.
			if (replyData.text != null)
				viewHolder.replyContent.setText(SmileyParser.getInstance()
						.parseContent(ConversationActivity.this,
								replyData.text.replaceAll("\r", "\n")));

			if (replyData.item != null) {
				viewHolder.itemView.setVisibility(View.VISIBLE);

				viewHolder.conversationItemEnhanceView.loadImage(
						replyData.item.images.middle);
				// A new listener is set on each bind, so a reused row opens the item of the reply
				// it now shows.
				viewHolder.conversationItemEnhanceView
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								intent = new Intent(ConversationActivity.this,
										MyPictureDetailActivity.class);
								intent.putExtra("DATA", replyData.item);
								intent.putExtra(
										"IS_COLLECT_OR_UPDATE", true);
								if (replyData.isMe(ConversationActivity.this)) {
									intent.putExtra("IS_EXIST_DELETE_BUTTON",
											1);
								} else {
									intent.putExtra("IS_EXIST_DELETE_BUTTON",
											2);
								}
								startActivity(intent);
								ConversationActivity.this.overridePendingTransition(
										R.anim.fade_in, R.anim.fade_out);
							}
						});
				// 可购买时显示宝贝的详细及购买信息
				if (replyData.item.group_id == 1) {
					viewHolder.answerItemDetailView
							.setVisibility(View.VISIBLE);
					viewHolder.answerItemPriceTextView.setText("¥"
							+ replyData.item.price / 100);
					viewHolder.answerItemDetailView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (replyData.item.url != null
											&& replyData.item.url.trim()
													.length() > 0) {
										Utils.goWebActivity(
												ConversationActivity.this,
												ExplainWebViewActivity.class,
												replyData.item.url,
												replyData.item.desc);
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

		/**
		 * A reply by the question's author is an asker row; all others are answer rows.
		 */
		public int getItemViewType(int position) {
			ReplyData replyData = getItem(position);
			return mCurrentQuestionInfo != null
					&& mCurrentQuestionInfo.uid == replyData.uid ? ASKER_ITEM
					: ANSWER_ITEM;
		}

		public int getViewTypeCount() {
			return MAX_ITEMTYPE_COUNT;
		}

		/**
		 * Asks for replies after the last loaded id, e.g. "aid=12&after_id=345"; with an empty
		 * list only the aid is sent. No progress dialog is shown.
		 */
		public void loadMore() {
			String params = "aid=" + mCurrentQuestionInfo.answer.aid;
			if (getLastItem() != null) {
				params += ("&after_id=" + getLastItem().rid);
			}
			requestReplies(params, null);
		}

		public void refresh() {
		}

		/**
		 * Appends the returned replies, scrolls to the last one and restores the load-more footer.
		 */
		public void setData(RepliesResponseData responseData) {
			if (responseData == null || responseData.replies == null) {
				responseData.replies = new ArrayList<ReplyData>();
			}
			super.addData(responseData.replies);
			mConversationListView.setSelection(getData().size() - 1);
			onLoadComplete(true);
		}

		/**
		 * The hasMore flag is not used; the footer is shown after every load.
		 */
		public void onLoadComplete(boolean hasMore) {
			mConversationListView.showLoadMore();
		}
	}

	/**
	 * Fetches replies for the given query string and hands them to the adapter. It does nothing
	 * unless a question with an answer is loaded. The optional dialog is cancelled on both
	 * outcomes unless the activity is finishing.
	 */
	private void requestReplies(String params, final Dialog dialog) {
		if (mCurrentQuestionInfo != null
				&& mCurrentQuestionInfo.answer != null)
			DataRequestor.getInstance(this).getJsonObject(
					DataRequestor.REQUEST_GET_REPLY_GET, params,
					new AsyncDataCallback() {

						public void error(String msg) {
							if (dialog != null && !isFinishing()) {
								dialog.cancel();
							}

							// Resets the load-more footer after a failure so the user can scroll
							// to try again.
							mConversationListView.resetBottom();
							Utils.showToastInfo(ConversationActivity.this, msg);
						}

						public void execute(Object o) {
							if (o != null) {
								RepliesResponseData repliesResponseData = (RepliesResponseData) o;
								mRepliesAdapter.setData(repliesResponseData);
							}
							if (dialog != null && !isFinishing()) {
								dialog.cancel();
							}
						}

					});
	}

	/**
	 * Asks the server to close replies on this answer. On success it locks the input and marks the
	 * answer closed locally.
	 */
	private void requestCloseQuestion() {
		final Dialog dialog = Utils.ShowDialog(ConversationActivity.this,
				getString(R.string.conversation_closeing));
		String params = "aid=" + mCurrentQuestionInfo.answer.aid;
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_CLOSE_REPLY, params,
				new AsyncDataCallback() {

					public void error(String msg) {
						if (dialog != null && !isFinishing()) {
							dialog.cancel();
						}
						Utils.showToastInfo(ConversationActivity.this, msg);
					}

					public void execute(Object o) {
						if (dialog != null && !isFinishing()) {
							dialog.cancel();
						}
						updateStyleOnAfterCloseReply();
						mCurrentQuestionInfo.answer.closed = 1;
						Utils.showToastInfo(ConversationActivity.this,
								getString(R.string.conversation_closed));
					}

				});
	}

	/**
	 * Checks permission, then asks for confirmation before requestCloseQuestion. In the condition
	 * below, && binds tighter than ||, so answer.isMe is only called once answer is known to be
	 * non-null.
	 */
	private void showCloseQuestionDialog() {
		if (mCurrentQuestionInfo != null) {
			// Closing is refused when there is no answer to close, or when the user is neither the
			// asker nor the answerer.
			if (mCurrentQuestionInfo.answer == null
					|| !mCurrentQuestionInfo
							.isMyQuestion(ConversationActivity.this)
					&& !mCurrentQuestionInfo.answer.isMe(ConversationActivity.this)) {
				Utils.showToastInfo(ConversationActivity.this,
						R.string.close_conversation_persimmion);
			} else {
				Utils.getDefaultDialog(
						ConversationActivity.this,
						getString(R.string.conversation_closeChatPrompt),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								requestCloseQuestion();
							}
						});
			}
		}
	}

	/**
	 * Validates the text, then posts a reply built by buildReplyParameter. Empty text only shows a
	 * prompt, and nothing is sent without a loaded answer.
	 */
	private void replyAnswer() {
		if (TextUtils.isEmpty(mReplyContentEdit.getEditableText().toString())) {
			Utils.showToastInfo(this, R.string.conversation_replyContentPrompt);
		} else {
			if (mCurrentQuestionInfo != null && mCurrentQuestionInfo.isMyQuestion(this)) {
				MobclickAgent.onEvent(this, "Result", "replyquestionsend");
			} else {
				MobclickAgent.onEvent(this, "Result", "replyanswersend");
			}
			// Hiding the panel and keyboard is best effort; any exception is ignored so sending
			// still goes ahead.
			try {
				if (mSmileyDisplayer != null && mSmileyDisplayer.isShowing()) {
					mSmileyDisplayer.dismiss();
				}
				Utils.hideSoftInput(this);
			} catch (Exception e) {
			}
			if (mCurrentQuestionInfo != null && mCurrentQuestionInfo.answer != null) {
				final Dialog dialog = Utils.ShowDialog(ConversationActivity.this,
						getString(R.string.sending));
				DataRequestor.getInstance(this).getPostResponse(
						DataRequestor.REQUEST_GET_REPLY_ADD, buildReplyParameter(),
						new AsyncDataCallback() {
							public void execute(Object o) {
								// Runs on every successful callback, even with an empty result:
								// the text, the attached bitmap and the image URL are cleared.
								mReplyContentEdit.getEditableText().clear();
								if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
									mItemBitmap.recycle();
									mItemBitmap = null;
									mAddItemImageView
											.setBackgroundResource(R.drawable.icon_123_2x);
									mAddItemImageView
											.setImageBitmap(null);
								}
								askHelper.questionImage_url=null;
								if (dialog != null && !isFinishing()) {
									dialog.cancel();
								}
								// Only a non-empty response triggers loadMore, which fetches the
								// new reply after the last shown id.
								if (o != null) {
									mConversationListView.loadMore();
									Utils.showToastInfo(ConversationActivity.this,
											R.string.sent);
									if (mCurrentQuestionInfo.answer != null) {
										// The analytics label is the category name, a bar, then
										// "true", "false" or an empty string from the answer's
										// vote_action.
										String text = "";
										if (mCurrentQuestionInfo.answer.vote_action == VoteAction.NEGATIVE
												.ordinal()) {
											text = "false";
										} else if (mCurrentQuestionInfo.answer.vote_action == VoteAction.POSITIVE
												.ordinal()) {
											text = "true";
										}
										//"猫狗与宠物类|true"
										MobclickAgent.onEvent(ConversationActivity.this,
												"PostConversation", new StringBuilder(
														String.valueOf(mCurrentQuestionInfo.category_name))
														.append("|").append(text)
														.toString());
									}
								}
							}

							public void error(String msg) {
								if (dialog != null && !isFinishing()) {
									dialog.cancel();
								}
								Utils.showToastInfo(ConversationActivity.this, msg);
							}
						});
			}
		}
	}

	/**
	 * Always sends aid and text, and at most one kind of image. A non-blank image URL wins.
	 * Otherwise, with a bitmap attached, a positive cached item id is sent as iid, and any other
	 * value sends the bitmap bytes with their size.
	 */
	private Map<String, Object> buildReplyParameter() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("aid",
				String.valueOf(mCurrentQuestionInfo.answer.aid));
		params.put("text", mReplyContentEdit.getEditableText()
				.toString());
		if(askHelper.questionImage_url!=null&&askHelper.questionImage_url.trim().length()>0){
			params.put("photo", askHelper.questionImage_url);
		}else if (mItemBitmap != null) {
			// An id that is missing or does not parse leaves iid at 0, e.g. "abc" or "0", so the
			// bytes are uploaded instead.
			String itemId = BitmapCache.getItemComment("SEARCH_ITEM_ID");
			int iid = 0;
			try{
			    iid = Integer.parseInt(itemId);
			}catch(Exception e){
				
			}
			if(iid > 0){
				params.put("iid", itemId);
			}else{
				// Compresses with quality 80; if that returns null, no image fields are added.
				byte[] bytes = ImageUtils.bitmapToBytes(mItemBitmap, 80);
				if (bytes != null) {
					params.put("photo_size", String.valueOf(bytes.length));
					params.put("photo", bytes);
				}			
			}
		}
		return params;
	}

	/**
	 * Views of one reply row, found once at inflation and reused when the row is recycled.
	 */
	private class ViewHolder {
		public TextView answerItemPriceTextView;
		public View answerItemDetailView;
		public WebImageViewEnhanceView conversationItemEnhanceView;
		public View itemView;
		public TextView replyContent;
		public ImageView conversationVerifiedImageView;
		public TextView conversationUserNameTextView;
		public View conversationUserInfoView;
		public TextView replyTime;
		public WebImageViewEnhanceView replyPhoto;
	}

	public void onClickItem(int position) {
	}

	/**
	 * A shrinking height closes the smiley panel. The dismiss is posted so it runs after the
	 * current size-change callback returns.
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (oldh > h && mSmileyDisplayer != null) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mSmileyDisplayer.dismiss();
				}
			});
		}
	}

	/**
	 * Panel closed: the button shows the smiley icon.
	 */
	public void smileyDisplayerDismissCallback() {
		mExpressionButton.setBackgroundResource(R.drawable.icon_happy_1_2x);
	}

	/**
	 * Panel open: the button shows the keyboard icon.
	 */
	public void smileyDisplayerShowCallback() {
		mExpressionButton.setBackgroundResource(R.drawable.icon_jianp_1_2x);
	}

	/**
	 * Takes images from three result codes and one request code. Gallery and camera results load a
	 * bitmap. A search result brings a URL and a cached bitmap. The treasure request reads a
	 * cached bitmap and item text. Every image path also replaces askHelper's question image,
	 * recycling the old one through BitmapFactoryHelper first.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PictureAcquire.SELECT_PICTURE) {
				// A new local pick drops any URL from an earlier search, so buildReplyParameter
				// sends this bitmap.
				askHelper.questionImage_url = null;
				if (data == null) {
					return;
				}
				String tmpImageName = null;
				// The image name comes from the data string, or else from the action; with
				// neither, nothing is loaded.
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

						// The helper's previous image is recycled unless already recycled, then
						// replaced by the new bitmap.
						if (askHelper.getAskQuestionImage() != null) {
							if (!askHelper.getAskQuestionImage().isRecycled()) {
								BitmapFactoryHelper.getInstance()
										.recycleBitmapFromBmpMap(
												askHelper.getAskQuestionImage());
							}
							askHelper.setQuestionImage(null);
						}
						askHelper.setQuestionImage(mItemBitmap);

					}
				}
			} else if (requestCode == PictureAcquire.TAKE_PICTURE) {
				askHelper.questionImage_url = null;
				mItemBitmap = PictureAcquire.loadCameraFile(this, true);
				if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
					mAddItemImageView.setBackgroundDrawable(null);
					mAddItemImageView.setImageBitmap(mItemBitmap);

					if (askHelper.getAskQuestionImage() != null) {
						if (!askHelper.getAskQuestionImage().isRecycled()) {
							BitmapFactoryHelper.getInstance()
									.recycleBitmapFromBmpMap(
											askHelper.getAskQuestionImage());
						}
						askHelper.setQuestionImage(null);
					}
					askHelper.setQuestionImage(mItemBitmap);
				}
			}
		} else if(resultCode == ImagePickerHelper.SEARCH_IMAGE_RESULTCODE){
			askHelper.questionImage_url = null;
			String questionImageUrl=data.getStringExtra("DATA");
			if(!TextUtils.isEmpty(questionImageUrl)){
				askHelper.questionImage_url=questionImageUrl;
			}
			
			// Popped from the cache under "SEARCH_IMAGE". The URL above still takes priority when
			// the reply is built.
			mItemBitmap = BitmapCache.popBmp("SEARCH_IMAGE");
			if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
				mAddItemImageView.setBackgroundDrawable(null);
				mAddItemImageView.setImageBitmap(mItemBitmap);
				
				if (askHelper.getAskQuestionImage() != null) {
					if (!askHelper.getAskQuestionImage().isRecycled()) {
						BitmapFactoryHelper.getInstance()
								.recycleBitmapFromBmpMap(
										askHelper.getAskQuestionImage());
					}
					askHelper.setQuestionImage(null);
				}
				askHelper.setQuestionImage(mItemBitmap);
			}
		}

		// Checked by request code, whatever the result code, and after the branches above.
		if (requestCode == TreasureBoxsTabActivity.USE_TREASURE_RESULT_CODE) {

			mItemBitmap = BitmapCache.getBitmap("USE_TREASURE_IMAGE");
			String itemCommentString = BitmapCache
					.getItemComment("SEARCH_ITEM_COMMENT");
			
			if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
				askHelper.questionImage_url = null;
				mAddItemImageView.setBackgroundDrawable(null);
				mAddItemImageView.setImageBitmap(mItemBitmap);
				// The item's text is appended to what the user already typed.
				mReplyContentEdit.setText(mReplyContentEdit.getText().toString()
						+ itemCommentString);
			}
		}
	}

	/**
	 * Each call adds a new full-screen overlay showing the attached image. previewView keeps the latest
	 * one so Back can hide it.
	 */
	private void deleteImageBitmap() {
		final View v = getLayoutInflater().inflate(R.layout.image_show_view, null);
		previewView = v.findViewById(R.id.layout1);
		View delView = v.findViewById(R.id.delete_image_layout);
		ImageView mImageView = (ImageView) v
				.findViewById(R.id.image_show_imageView);
		mImageView.setImageBitmap(mItemBitmap);

		// Added on top of the current content at full size; nothing here removes it, it is only
		// hidden.
		addContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// Tapping the overlay only hides it; the attached image stays.
		previewView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				previewView.setVisibility(View.GONE);
			}
		});

		// The delete control asks for confirmation through deleteBitmap.
		delView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteBitmap(previewView);
			}
		});
	}

	/**
	 * Shows a delete confirmation. Confirming hides the preview, drops the image URL, and recycles
	 * the attached bitmap while restoring the placeholder icon. Cancelling only closes the dialog.
	 */
	private void deleteBitmap(final View previewView) {
		Utils.getDialog(
				ConversationActivity.this,
				getString(R.string.delete),
				getString(R.string.dialog_cancel),
				getString(R.string.dialog_title),
				getString(R.string.delete_message),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						previewView.setVisibility(View.GONE);
						BitmapCache.getItemComment("SEARCH_ITEM_ID");
						askHelper.questionImage_url = null;
						if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
							mItemBitmap.recycle();
							mItemBitmap = null;
							mAddItemImageView
									.setBackgroundResource(R.drawable.icon_123_2x);
							mAddItemImageView
									.setImageBitmap(null);
						}

						Utils.showToastInfo(ConversationActivity.this,
								R.string.delete_seccess);
					}
				}, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();
	}

	private void addAndRemoveStarForAnswer(final AnswerInfoData answerInfoData) {
		// Disabled until the request finishes, so repeated taps cannot send overlapping star
		// requests; both callbacks enable it again.
		addStarLayout.setEnabled(false);
		if (answerInfoData != null) {
			if (answerInfoData.marked_helpful) {
				removeStar(answerInfoData);
			} else {
				addStar(answerInfoData);
			}
		}
	}

	/**
	 * Plays the star animation at once, then asks the server to star the answer. On success it
	 * marks the answer starred and shows the count; on error it restores the unstarred icon.
	 */
	private void addStar(final AnswerInfoData answerInfoData) {
		moveStarViewByLocation();
		final Dialog dialog = Utils.ShowDialog(ConversationActivity.this,
				getString(R.string.add_star_request));
		String parameter = "aid=" + answerInfoData.aid;
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_ADD_STAR, parameter,
				new AsyncDataCallback() {
					public void execute(Object o) {
						dialog.cancel();
						if (mCurrentQuestionInfo != null) {
							Utils.showToastInfo(ConversationActivity.this, R.string.addStared);
						}
						AnswerInfoData aData = (AnswerInfoData) o;
						// The count comes from the server response, not from a local increment; an
						// empty response keeps the shown count.
						if (aData != null) {
							answerInfoData.helpful_count = aData.helpful_count;
						}

						starsTotalTextView.setText(String
								.valueOf(answerInfoData.helpful_count));
						// Starred state is set locally after success, so the next tap goes to
						// removeStar.
						answerInfoData.marked_helpful = true;
						addStarLayout.setEnabled(true);
						addStarImage
								.setBackgroundResource(R.drawable.icon_132_press_2x);
					}

					public void error(String msg) {
						dialog.cancel();
						Utils.showToastInfo(ConversationActivity.this, msg);
						addStarLayout.setEnabled(true);
						addStarImage.setBackgroundResource(R.drawable.icon_132_2x);
					}
				});
	}

	/**
	 * Asks the server to remove the star. On success the count is updated from the response when
	 * present and the answer is marked unstarred; there is no animation.
	 */
	private void removeStar(final AnswerInfoData answerInfoData) {
		final Dialog dialog = Utils.ShowDialog(ConversationActivity.this,
				getString(R.string.remove_star_request));
		String parameter = "aid=" + answerInfoData.aid;
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_ANSWER_REMOVE_STAR,
				parameter, new AsyncDataCallback() {
					public void execute(Object o) {
						dialog.cancel();
						if (mCurrentQuestionInfo != null) {
							Utils.showToastInfo(ConversationActivity.this,
									R.string.removeStared);
						}
						AnswerInfoData aData = (AnswerInfoData) o;
						if (aData != null) {
							answerInfoData.helpful_count = aData.helpful_count;
						}

						starsTotalTextView.setText(String
								.valueOf(answerInfoData.helpful_count));
						answerInfoData.marked_helpful = false;
						addStarLayout.setEnabled(true);
						addStarImage
								.setBackgroundResource(R.drawable.icon_132_2x);
					}

					// On failure the pressed icon is restored, because the answer is still
					// starred.
					public void error(String msg) {
						dialog.cancel();
						Utils.showToastInfo(ConversationActivity.this, msg);
						addStarLayout.setEnabled(true);
						addStarImage
								.setBackgroundResource(R.drawable.icon_132_press_2x);
					}
				});
	}
}
