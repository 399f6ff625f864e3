/*
 * Shows a pull-to-refresh, load-more list of questions. The request type, category id and user id
 * are fixed at construction, and they choose both the server request and which parts of each row
 * appear. The inner adapter pages data through DataRequestor and binds rows. Each row control
 * sends its clicks to onClick here, carrying either a ViewHolder or the QuestionInfoData as its
 * tag. From there the code logs an analytics event, opens a screen, votes and patches the shown
 * counts, shares, or deletes. Sharing to a third party needs a known binding; otherwise an OAuth
 * web flow is started for a result, which the host activity must pass to oauthCallback.
 */
package com.telvovex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.AskHelper;
import com.telvovex.common.Constant;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.entity.LoginUserBindingInfo;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.OAuthLoginCallbackResponseData;
import com.telvovex.data.response.OAuthLoginResponseData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.PostParameter;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.vask.activity.ContactActivity;
import com.telvovex.vask.activity.ImageViewerActivity;
import com.telvovex.vask.activity.LectureQuestionListActivity;
import com.telvovex.vask.activity.MainMeActivity;
import com.telvovex.vask.activity.QuestionCommentsActivity;
import com.telvovex.vask.activity.R;
import com.telvovex.vask.activity.WebViewOAthActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionListView extends LinearLayout implements View.OnClickListener, PullToRefresh.UpdateHandle{

	private RefreshLoadMoreListView mQuestionslistView;
	public QuestionsAdapter mQuestionsAdapter;
	private PullToRefresh refreshView;
	private Context mContext;
	private View mContainerView;
	private List<ViewHolder> viewHolderList;
	/**
	 * Only the friend-question request updates this, copying the server's total on each successful
	 * page.
	 */
	public int mQuestionCount = 0;
	/**
	 * jumpToActivity reuses this field for every navigation; nothing else in the class reads it.
	 */
	private Intent intent = null;
	public boolean isShowUserInfoView = false;
	/**
	 * Holds the callback for the share popup's buttons and for delete completion. showShare and
	 * toggleDeleteMode both overwrite it, so whichever ran last decides what a later share or
	 * delete reports back to.
	 */
	public ShareByThirdPartyCallback mCallback = null;
	/**
	 * The question whose share button was tapped last. The Sina, QQ and contact share paths read
	 * it after the popup closes, and they do nothing when it is null.
	 */
	private QuestionInfoData mCurrentQuestion;
	
	/**
	 * 新浪分享
	 */
	private AskHelper mAskHelper;
	private PopupWindowExpand mPopupWindowExpand;
	/**
	 * Remembers which third party an OAuth flow was started for. The result comes back later
	 * through oauthCallback with only an Intent, so the binding and login handlers read the party
	 * from here.
	 */
	private ThirdPartyFlag mThirdPartyFlag;
	/**
	 * Filled in by initUserBingData's Handler and stays null until then, or for good when no user
	 * is logged in. While null, isBindingThrityParty reports every party as unbound.
	 */
	private LoginUserBindingInfo mLoginUsreBindingInfo;
	/**
	 * Inflated once in initShareView and shown by showShare each time a row's share button is
	 * tapped.
	 */
	private View mPopupView;
	
	/**
	 * 请求类型，同时决定列表的展示方式
	 */
	public int mRequestGetType = 0;
	
	/**
	 * 分类提问（请求类型49）时的分类ID
	 */
	public int mCid = 0;
	
	/**
	 * 大于0时按该用户ID请求提问
	 */
	public long mUid = 0;
	
	/**
	 * Order matters: the three query fields must be set before initViews, because it issues the
	 * first page request at once. initShareComplete then builds the share popup and, for a
	 * logged-in user, starts loading binding data.
	 */
	public QuestionListView(Context context, int requestGetType, int cId, long uId)
	{
		super(context);
		this.mContext = context;
		mRequestGetType = requestGetType;
		mCid = cId;
		mUid = uId;
		initViews();
		initShareComplete();
	}

	
	/**
	 * 初始化列表视图
	 */
	private void initViews()
	{
		// The layout supplies both the list and the PullToRefresh wrapper that drives onUpdate.
		mContainerView = View.inflate(mContext, R.layout.question_list_view, null);
		mQuestionslistView = (RefreshLoadMoreListView) mContainerView.findViewById(R.id.friend_listview);
		refreshView = (PullToRefresh) mContainerView.findViewById(R.id.pullDownView);
		// A pull-down calls onUpdate, which restarts the adapter from page one.
		refreshView.setUpdateHandle(QuestionListView.this);
		
		mQuestionsAdapter = new QuestionsAdapter();
		// Reaching the list bottom calls the adapter's loadMore, which advances the page before
		// requesting.
		mQuestionslistView.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener(){
			public void loadMore()
			{
				mQuestionsAdapter.loadMore();
			}
		});
		// Collects every ViewHolder the adapter creates, so recycleBitmap can reach all of them.
		// The list only grows.
		viewHolderList = new ArrayList<ViewHolder>();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(mContainerView, layoutParams);
		
		// Requests the first page right away; the progress dialog passed in is dismissed in either
		// network callback.
		mQuestionsAdapter.requestQuestions(Utils.ShowDialog(mContext));
	}
	
	@Override
	public void onClick(View view)
	{
		// The casts below depend on how getView tags each view. parentLayout, comment, share, left
		// and right views carry the ViewHolder. userInfo, picture and delete views carry the
		// QuestionInfoData. The popup buttons carry no tag.
		switch (view.getId())
		{
			// A tap on the row body or the comment button takes the same path: log an event, clear
			// the badges, then open the detail screen.
			case R.id.parentLayout:
			case R.id.comment_view:
				switch (mRequestGetType) 
				{
					case DataRequestor.REQUEST_GET_MY_QUESTIONS:
						MobclickAgent.onEvent(mContext, "Result", "questioncomment");
						break;
					case DataRequestor.REQUEST_GET_MY_COMMENTED:
						MobclickAgent.onEvent(mContext, "Result", "answercomment");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_FRIEND:
						MobclickAgent.onEvent(mContext, "Hot", "friendcomment");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_HOT:
						MobclickAgent.onEvent(mContext, "Hot", "hotcomment");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_NEW:
						// Category 2 and category 3 new-question lists log under their own event
						// groups; any other cid falls back to the Hot group.
						if (mCid == 2)
						{
							MobclickAgent.onEvent(mContext, "VoteTrend", "comment");
						}
						else if (mCid == 3)
						{
							MobclickAgent.onEvent(mContext, "VoteTryon", "comment");
						}
						else
						{
							MobclickAgent.onEvent(mContext, "Hot", "newcomment");
						}
						break;
					case DataRequestor.REQUEST_GET_EXPERT_LECTURE:
						MobclickAgent.onEvent(mContext, "Expert", "classcomment");
						break;
					default:
						break;
				}
				// The badges are hidden before the reported check, so even a tap on a closed
				// question clears them on screen.
				ViewHolder holder = (ViewHolder)view.getTag();
				holder.notificationImage.setVisibility(View.GONE);
				holder.newQuestionView.setVisibility(View.GONE);
				// A reported question only shows a toast and does not navigate.
				if (holder.qData.wasReport())
				{
					Utils.showToastInfo(mContext, R.string.question_closed);
                    return;				
				}
				jumpToActivity(holder.qData, false);
				
				break;
			case R.id.userInfo_view:
				// Opens the poster's profile; isMe=true sends jumpToActivity to MainMeActivity.
				QuestionInfoData infoData = (QuestionInfoData)view.getTag();
				jumpToActivity(infoData, true);
				
				break;
			case R.id.questionPicture_view:
				switch (mRequestGetType) 
				{
					case DataRequestor.REQUEST_GET_MY_QUESTIONS:
						MobclickAgent.onEvent(mContext, "Result", "questionpic");
						break;
					case DataRequestor.REQUEST_GET_MY_COMMENTED:
						MobclickAgent.onEvent(mContext, "Result", "answerpic");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_FRIEND:
						MobclickAgent.onEvent(mContext, "Hot", "friendpic");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_HOT:
						MobclickAgent.onEvent(mContext, "Hot", "hotpic");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_NEW:
						if (mCid == 2)
						{
							MobclickAgent.onEvent(mContext, "VoteTrend", "pic");
						}
						else if (mCid == 3)
						{
							MobclickAgent.onEvent(mContext, "VoteTryon", "pic");
						}
						else
						{
							MobclickAgent.onEvent(mContext, "Hot", "newpic");
						}
						break;
					case DataRequestor.REQUEST_GET_EXPERT_LECTURE:
						MobclickAgent.onEvent(mContext, "Expert", "classpic");
						break;
					default:
						break;
				}
				// The viewer receives the large image, while the row shows middle_l. Nothing opens
				// when the question has no images.
				QuestionInfoData questionInfoData = (QuestionInfoData)view.getTag();
				if(questionInfoData != null && questionInfoData.images != null)
				{
					Intent intent = new Intent(mContext, ImageViewerActivity.class);
					intent.putExtra("DATA", questionInfoData.images.large);
					mContext.startActivity(intent);
				}
				
				break;
			case R.id.share_view:
				// Stores the question for the popup's buttons. The callback runs after a
				// successful third-party share and adds one to the share count on screen, for
				// example "5" becomes "6". If the text does not parse, the count is left as it
				// was.
				final ViewHolder vh = (ViewHolder)view.getTag();
				mCurrentQuestion = vh.qData;
				showShare(new ShareByThirdPartyCallback() {
					@Override
					public void callback() 
					{
						try 
						{
							int count = Integer.parseInt(vh.shareTotalTextView.getText().toString());
							vh.shareTotalTextView.setText(String.valueOf(count + 1));
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				});
				
				break;
			case R.id.left_view:
				
				// Only the like events are logged here. For REQUEST_GET_QUESTION_NEW,
				// umengEventStatistics does not split the events by cid.
				umengEventStatistics();

				// redirectToLoginPage returns true when it has sent the user to log in, and the
				// vote is then dropped.
				if (Utils.redirectToLoginPage(mContext))
					return;
				final ViewHolder vHolder = (ViewHolder) view.getTag();
				// Voting on your own question is refused with a toast before any request is made.
				if (vHolder.qData.isMyQuestion(mContext)) {
					Utils.showToastInfo(mContext, R.string.no_vote_myQuestion);
					return;
				}
				// Tapping an already chosen left option removes the vote; otherwise a positive
				// vote is added.
				if (vHolder.qData.vote_action == AnswerInfoData.VoteAction.POSITIVE.ordinal()) {
					removeVoteAction(vHolder.qData , new ShareByThirdPartyCallback() {
						
						@Override
						public void callback() 
						{
							// After a removal succeeds, the icon and vote_action are reset, and
							// the left total drops by one, for example 13 becomes 12. The total is
							// written back to qData, so a later rebind of this row shows the same
							// number.
							vHolder.leftImageView
							.setImageResource(R.drawable.icon_128_2x);
							vHolder.qData.vote_action = AnswerInfoData.VoteAction.NEUTRAL
							.ordinal();
							try {
								int leftTotal = Integer.parseInt(vHolder.leftTotalView.getText()
								.toString()) - 1;
								vHolder.leftTotalView.setText(String.valueOf(leftTotal));
								vHolder.qData.vote_positive = leftTotal;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					} else {
						// Adding a positive vote may also replace an earlier negative one, so the
						// callback checks the old vote_action before overwriting it.
						addVoteAction(AnswerInfoData.VoteAction.POSITIVE, vHolder.qData, new ShareByThirdPartyCallback() {
							
							@Override
							public void callback() 
							{
								// When the vote switches from negative, the right total is lowered
								// first. For example, right 5 and left 12 become right 4 and left
								// 13.
								if (vHolder.qData.vote_action == AnswerInfoData.VoteAction.NEGATIVE.ordinal()) 
								{
									vHolder.rightImageView
									.setImageResource(R.drawable.icon_128_2x);
									try {
										int rightTotal = Integer.parseInt(vHolder.rightTotalView.getText().toString()) - 1;
										vHolder.rightTotalView.setText(String.valueOf(rightTotal));
										vHolder.qData.vote_negative = rightTotal;
									} catch (Exception e) 
									{
										e.printStackTrace();
									}
								}
								
								// vote_action is set only after the old value has been checked
								// above; reversing these steps would stop the opposite count from
								// being lowered.
								vHolder.leftImageView.setImageResource(R.drawable.icon_128_press_2x);
								vHolder.qData.vote_action = AnswerInfoData.VoteAction.POSITIVE.ordinal();
								try {
									int voteTotal = Integer.parseInt(vHolder.leftTotalView
									.getText().toString()) + 1;
									vHolder.leftTotalView.setText(String.valueOf(voteTotal));
									vHolder.qData.vote_positive = voteTotal;
								} catch (Exception e) 
								{
									e.printStackTrace();
								}
							}
					});
				}
				break;
			// Mirrors the left option for the negative vote, with the two sides' roles swapped.
			case R.id.right_view:
				
				umengEventStatistics();
				if (Utils.redirectToLoginPage(mContext))
					return;
				final ViewHolder vR = (ViewHolder) view.getTag();
				if (vR.qData.isMyQuestion(mContext)) {
					Utils.showToastInfo(mContext, R.string.no_vote_myQuestion);
					return;
				}
				// Tapping an already chosen right option removes the negative vote; otherwise a
				// negative vote is added.
				if (vR.qData.vote_action == AnswerInfoData.VoteAction.NEGATIVE.ordinal()) 
				{
					removeVoteAction(vR.qData, new ShareByThirdPartyCallback() {
						
						@Override
						public void callback()
						{
							vR.rightImageView
							.setImageResource(R.drawable.icon_128_2x);
							vR.qData.vote_action = AnswerInfoData.VoteAction.NEUTRAL
							.ordinal();
							try {
								int rightTotal = Integer.parseInt(vR.rightTotalView.getText()
								.toString()) - 1;
								vR.rightTotalView.setText(String.valueOf(rightTotal));
								vR.qData.vote_negative = rightTotal;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else
				{
					addVoteAction(AnswerInfoData.VoteAction.NEGATIVE, vR.qData, new ShareByThirdPartyCallback() {
						
						@Override
						public void callback()
						{
								// When the vote switches from positive, the left total drops by
								// one before the right total rises.
								if (vR.qData.vote_action == AnswerInfoData.VoteAction.POSITIVE.ordinal()) 
								{
									vR.leftImageView
									.setImageResource(R.drawable.icon_128_2x);
									try {
										int leftTotal = Integer.parseInt(vR.leftTotalView.getText().toString()) - 1;
										vR.leftTotalView.setText(String.valueOf(leftTotal));
										vR.qData.vote_positive = leftTotal;
									} catch (Exception e) 
									{
										e.printStackTrace();
									}
								}
								
								vR.rightImageView.setImageResource(R.drawable.icon_128_press_2x);
								vR.qData.vote_action = AnswerInfoData.VoteAction.NEGATIVE.ordinal();
								try {
									int voteTotal = Integer.parseInt(vR.rightTotalView
									.getText().toString()) + 1;
									vR.rightTotalView.setText(String.valueOf(voteTotal));
									vR.qData.vote_negative = voteTotal;
								} catch (Exception e) 
								{
									e.printStackTrace();
								}
						}
					});
				}
				break;
			// Each popup share button logs its event, closes the popup and then shares, passing
			// the callback showShare stored.
			case R.id.vote_share_sina_friend:
				switch (mRequestGetType) 
				{
					case DataRequestor.REQUEST_GET_MY_QUESTIONS:
						MobclickAgent.onEvent(mContext, "Result", "questionsyncsina");
						break;
					case DataRequestor.REQUEST_GET_MY_COMMENTED:
						MobclickAgent.onEvent(mContext, "Result", "answersyncsina");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_FRIEND:
						MobclickAgent.onEvent(mContext, "Hot", "friendsyncsina");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_HOT:
						MobclickAgent.onEvent(mContext, "Hot", "hotsyncsina");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_NEW:
						if (mCid == 2)
						{
							MobclickAgent.onEvent(mContext, "VoteTrend", "refersina");
						}
						else if (mCid == 3)
						{
							MobclickAgent.onEvent(mContext, "VoteTryon", "refersina");
						}
						else
						{
							MobclickAgent.onEvent(mContext, "Hot", "newsyncsina");
						}
						break;
					case DataRequestor.REQUEST_GET_EXPERT_LECTURE:
						MobclickAgent.onEvent(mContext, "Expert", "classrefersina");
						break;
					default:
						break;
				}
				closeShare();
				// checkThirdParty shares at once when Sina is bound, and otherwise asks whether to
				// bind or log in first.
				checkThirdParty(ThirdPartyFlag.SINA_WEIBO, mContext.getString(R.string.not_have_synchro_sinaweibo_dialog_message), mCallback);
				break;
			case R.id.vote_share_QQ_friend:
				switch (mRequestGetType) 
				{
					case DataRequestor.REQUEST_GET_MY_QUESTIONS:
						MobclickAgent.onEvent(mContext, "Result", "questionsyncqq");
						break;
					case DataRequestor.REQUEST_GET_MY_COMMENTED:
						MobclickAgent.onEvent(mContext, "Result", "answersyncqq");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_FRIEND:
						MobclickAgent.onEvent(mContext, "Hot", "friendsyncqq");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_HOT:
						MobclickAgent.onEvent(mContext, "Hot", "hotsyncqq");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_NEW:
						if (mCid == 2)
						{
							MobclickAgent.onEvent(mContext, "VoteTrend", "referqq");
						}
						else if (mCid == 3)
						{
							MobclickAgent.onEvent(mContext, "VoteTryon", "referqq");
						}
						else
						{
							MobclickAgent.onEvent(mContext, "Hot", "newsyncqq");
						}
						break;
					case DataRequestor.REQUEST_GET_EXPERT_LECTURE:
						MobclickAgent.onEvent(mContext, "Expert", "classreferqq");
						break;
					default:
						break;
				}
				closeShare();
				// Same flow as Sina, for QQ.
				checkThirdParty(ThirdPartyFlag.QQ, mContext.getString(R.string.not_have_synchro_QQ_dialog_message), mCallback);
				break;
			case R.id.vote_share_contact_friend:
				
				switch (mRequestGetType) 
				{
					case DataRequestor.REQUEST_GET_MY_QUESTIONS:
						MobclickAgent.onEvent(mContext, "Result", "questionsynccontact");
						break;
					case DataRequestor.REQUEST_GET_MY_COMMENTED:
						MobclickAgent.onEvent(mContext, "Result", "answersynccontact");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_FRIEND:
						MobclickAgent.onEvent(mContext, "Hot", "friendsynccontact");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_HOT:
						MobclickAgent.onEvent(mContext, "Hot", "hotsynccontact");
						break;
					case DataRequestor.REQUEST_GET_QUESTION_NEW:
						if (mCid == 2)
						{
							MobclickAgent.onEvent(mContext, "VoteTrend", "refercontacts");
						}
						else if (mCid == 3)
						{
							MobclickAgent.onEvent(mContext, "VoteTryon", "refercontacts");
						}
						else
						{
							MobclickAgent.onEvent(mContext, "Hot", "newsynccontact");
						}
						break;
					case DataRequestor.REQUEST_GET_EXPERT_LECTURE:
						MobclickAgent.onEvent(mContext, "Expert", "classrefercontacts");
						break;
					default:
						break;
				}
				closeShare();
				// The contact share only opens ContactActivity with the qid. mCallback is not run,
				// so the share count on screen stays the same.
				if (mCurrentQuestion != null)
				{
					Intent intent = new Intent(mContext, ContactActivity.class);
					intent.putExtra("SHARE_QUESTION_AND_ANSWER_ID", mCurrentQuestion.qid);
					mContext.startActivity(intent);
				}
				
				break;
			case R.id.vote_share_cancel:
				closeShare();
				break;
			// The tapped row is added to the selection, and a confirmation is shown at once.
			case R.id.delete_view:
				QuestionInfoData dbData = (QuestionInfoData) view.getTag();
				mQuestionsAdapter.deleteQuestions.add(dbData);
				deleteQuestionView();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Logs only like events, for the five list types listed. Expert lecture lists and any other
	 * type log nothing here.
	 */
	private void umengEventStatistics()
	{
		switch (mRequestGetType) 
		{
			case DataRequestor.REQUEST_GET_MY_QUESTIONS:
				MobclickAgent.onEvent(mContext, "Result", "questionlike");
				break;
			case DataRequestor.REQUEST_GET_MY_COMMENTED:
				MobclickAgent.onEvent(mContext, "Result", "answerlike");
				break;
			case DataRequestor.REQUEST_GET_QUESTION_FRIEND:
				MobclickAgent.onEvent(mContext, "Hot", "friendlike");
				break;
			case DataRequestor.REQUEST_GET_QUESTION_HOT:
				MobclickAgent.onEvent(mContext, "Hot", "hotlike");
				break;
			case DataRequestor.REQUEST_GET_QUESTION_NEW:
				MobclickAgent.onEvent(mContext, "Hot", "newlike");
				break;
			default:
				break;
		}
	}

	/**
	 * 跳转至页面
	 * @param questionInfoData
	 * @param isMe
	 */
	public void jumpToActivity(QuestionInfoData questionInfoData ,boolean isMe) {

		// When the user has to log in first, nothing is started. Otherwise exactly one of the
		// three Intents below is built and started.
		if (!Utils.redirectToLoginPage(mContext)) {
			if (isMe) {

				// Sends the whole user object to the profile screen.
				intent = new Intent(mContext, MainMeActivity.class);
				intent.putExtra("DATA", questionInfoData.user);

			} else 
			{
				// Lecture lists open the lecture question list with the whole question. An
				// online_status above 1 also sets VERIFIED_LECTURE.
				if (mRequestGetType == DataRequestor.REQUEST_GET_EXPERT_LECTURE)
				{
					intent = new Intent(mContext, LectureQuestionListActivity.class);
					intent.putExtra("DATA", questionInfoData);
					if (questionInfoData.online_status > 1)
					{
						intent.putExtra("VERIFIED_LECTURE", true);
					}
				}
				else
				{
					// Every other list opens the comments screen by qid only. vote_type 2 adds
					// FASHION_CLASSROOM and, when online_status is above 1, VERIFIED_LECTURE.
					intent = new Intent(mContext, QuestionCommentsActivity.class);
					if (questionInfoData.vote_type == 2)
					{
						intent.putExtra("FASHION_CLASSROOM", true);
						if (questionInfoData.online_status > 1)
						{
							intent.putExtra("VERIFIED_LECTURE", true);
						}
					}
					intent.putExtra("QUESTION_ID", questionInfoData.qid);
				}
			}
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Builds the add-vote form from the enum ordinal, with both values as strings. It returns null
	 * when there is no question, and that null is handed on to getPostResponse.
	 */
	private Map<String, Object> buildAddVoteParamter(AnswerInfoData.VoteAction voteAction, QuestionInfoData qData) 
	{
		if (qData == null)
		{
			return null;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("qid", String.valueOf(qData.qid));
		params.put("vote_action", String.valueOf(voteAction.ordinal()));
		return params;
	}

	/**
	 * Shows a progress dialog and posts the vote. On a non-null response it shows a success toast
	 * and runs the caller's callback, which updates the row. A null response only closes the
	 * dialog, so the row stays unchanged.
	 */
	public void addVoteAction(AnswerInfoData.VoteAction voteAction, final QuestionInfoData qData, final ShareByThirdPartyCallback callback)
	{
		final Dialog answerDialog = Utils.ShowDialog(mContext, mContext.getString(R.string.voteing));
		DataRequestor.getInstance(mContext).getPostResponse(DataRequestor.REQUEST_GET_QUESTION_VOTE_ADD, buildAddVoteParamter(voteAction, qData), new AsyncDataCallback() {
			@Override
			public void execute(Object content) 
			{
				answerDialog.dismiss();
				if (content != null)
				{
					Utils.showToastInfo(mContext, R.string.vote_success);
					callback.callback();
				}
			}

			@Override
			public void error(String error) 
			{
				if (answerDialog != null) 
				{
					answerDialog.dismiss();
				}
				// A status code of 1 shows the generic vote-failed text; any other status shows
				// the server's error message.
				if (DataRequestor.HTTP_STAUTS_CODE == 1) 
				{
					Utils.showToastInfo(mContext, R.string.vote_fail);
				} 
				else
				{
					Utils.showToastInfo(mContext, error);
				}
			}
		});
	}
	
	/**
	 * Sends the removal as a query string such as "qid=42". Success and failure are handled the
	 * same way as in addVoteAction, with the removal messages.
	 */
	public void removeVoteAction(final QuestionInfoData qData, final ShareByThirdPartyCallback callback)
	{
		final Dialog answerDialog = Utils.ShowDialog(mContext, mContext.getString(R.string.removevoteing));
		String parameter = "qid=" + qData.qid;
		DataRequestor.getInstance(mContext).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_VOTE_REMOVE, parameter, new AsyncDataCallback() {
			@Override
			public void execute(Object content) 
			{
				answerDialog.dismiss();
				if (content != null)
				{
					Utils.showToastInfo(mContext, R.string.remove_success);
					callback.callback();
				}
			}

			@Override
			public void error(String error) 
			{
				if (answerDialog != null) 
				{
					answerDialog.dismiss();
				}
				if (DataRequestor.HTTP_STAUTS_CODE == 1) 
				{
					Utils.showToastInfo(mContext, R.string.remove_vote_fail);
				} 
				else 
				{
					Utils.showToastInfo(mContext, error);
				}
			}
		});
	}

	/********************************* Share By ThirdParyty start ********************/
	
	public interface ShareByThirdPartyCallback
	{
		/**
		 * Used as a plain no-argument hook: after a successful share, after a vote, and when a
		 * delete finishes.
		 */
		public void callback();
	}

	/**
	 * The popup's buttons are handled later in onClick, and they use the callback stored here.
	 */
	public void showShare(ShareByThirdPartyCallback callback) 
	{
		mPopupWindowExpand.show(mPopupView);
		mCallback = callback;
	}
	
	protected void closeShare() {
		mPopupWindowExpand.closePopupWindow();
	}


	/**
	 * 初始化分享
	 */
	private void initShareComplete() 
	{
		// Binding data is loaded only for a logged-in user. Otherwise mLoginUsreBindingInfo stays
		// null, and every share attempt goes through the bind-or-login dialog.
		initShareView();
		if (Utils.getUserUID(mContext) != null) 
		{
			initUserBingData();
		}
	}

	/**
	 * 初始化分享
	 */
	private void initShareView() 
	{
		// All four popup buttons use this view's onClick, where their ids are handled.
		mAskHelper = new AskHelper();
		mPopupWindowExpand = new PopupWindowExpand(mContext);
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.main_vote_share, null);
		mPopupView.findViewById(R.id.vote_share_sina_friend).setOnClickListener(this);
		mPopupView.findViewById(R.id.vote_share_QQ_friend).setOnClickListener(this);
		mPopupView.findViewById(R.id.vote_share_contact_friend).setOnClickListener(this);
		mPopupView.findViewById(R.id.vote_share_cancel).setOnClickListener(this);

	}

	/**
	 * 获取用户绑定数据
	 */
	public void initUserBingData() 
	{
		// The Handler is created on the thread that calls this method; from the constructor that
		// is the UI thread. It keeps the binding info only when the message carries an object. The
		// method is public, so it can be run again after login.
		LoginUserInfo.getInstance().getLocalBindingData(mContext,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg != null && msg.obj != null) {
							mLoginUsreBindingInfo = (LoginUserBindingInfo) msg.obj;
						}
					}
				});
	}

	private boolean checkThirdParty(final ThirdPartyFlag thirdPartyFlag,
			String message, final ShareByThirdPartyCallback callback) 
	{
		// Returns true only when a share request was sent at once; every dialog path returns
		// false.
		boolean isSync = false;
		/**
		 * 用户已登录
		 */
		if (Utils.getUserUID(mContext) != null)
		{
			// A logged-in user with a known binding shares directly. Without a binding, a
			// logged-in user is asked to bind, and a logged-out user is asked to log in through
			// the third party.
			if (isBindingThrityParty(thirdPartyFlag)) {
				isSync = true;
				shareByThirdParty(thirdPartyFlag, callback);
			} 
			else 
			{
				isSync = isRequestBindingThirdParth(thirdPartyFlag, message);
			} 
		} 
		else
		{
			isSync = isRequestBindingThirdParth(thirdPartyFlag, message);
		}

		return isSync;
	}

	/**
	 * 直接请求绑定第三方
	 * 
	 * @param thirdPartyFlag
	 * @param message
	 * @return
	 */
	private boolean isRequestBindingThirdParth
	(final ThirdPartyFlag thirdPartyFlag, String message) 
	{
		// 没有绑定第三方
		Utils.getDefaultDialog(mContext, message,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						// Login is checked again when the dialog's confirm button is pressed, not
						// when the dialog opens.
						if (Utils.getUserUID(mContext) != null) 
						{
							// 登陆后绑定第三方
							requestOAuthBindingByType(thirdPartyFlag);
						} else 
						{
							// 没有登陆后绑定第三方
							requestOAuthLogin(thirdPartyFlag);
						}
					}
				});

		return false;
	}

	/**
	 * 判断是够绑定第三方
	 * 
	 * @param thirdPartyFlag
	 * @return
	 */
	private boolean isBindingThrityParty(ThirdPartyFlag thirdPartyFlag) 
	{
		// A null binding record counts as not bound for every party.
		return mLoginUsreBindingInfo == null ? false : mLoginUsreBindingInfo
				.isBindingThrityParty(thirdPartyFlag);
	}

	/**
	 * 请求绑定第三方
	 */
	private void requestOAuthBindingByType(final ThirdPartyFlag thirdPartyFlag) {
		// Sends "third_party=" with the party's enum ordinal. On success it remembers the party
		// and opens the web authorisation for a result with OAUTH_BIND. The cast below requires
		// mContext to be an Activity.
		final Dialog dialog = Utils.ShowDialog(mContext, mContext.getString(R.string.loading));
		String paramters = "third_party" + "="
				+ thirdPartyFlag.ordinal();
		DataRequestor.getInstance(mContext).getJsonObject(
				DataRequestor.REQUEST_GET_OAUTH_BINGDING, paramters,
				new AsyncDataCallback() {

					@Override
					public void execute(Object content) {
						if (content != null) {
							mThirdPartyFlag = thirdPartyFlag;
							OAuthLoginResponseData responseData = (OAuthLoginResponseData) content;
							String authorize_url = responseData
									.getAuthorize_url();
							String callback_url = responseData
									.getCallback_url();
							Intent intent = new Intent(mContext, WebViewOAthActivity.class);
							intent.putExtra("reqeust_url", authorize_url);
							intent.putExtra("callback_url", callback_url);
							((Activity)mContext).startActivityForResult(intent, Constant.OAUTH_BIND);
						}
						// The dialog is cancelled on both outcomes; a null response simply starts
						// no web flow.
						dialog.cancel();
					}

					@Override
					public void error(String error) {
						dialog.cancel();
						Utils.showToastInfo(mContext, error);
					}
				});
	}

	/**
	 * 第三方登陆授权，为了获取用户信息
	 */
	private void requestOAuthLogin(final ThirdPartyFlag third_party) {
		// Same as the binding request, but the result comes back under OAUTHLOGIN_BACK, so
		// oauthCallback sends it to the login handler.
		final Dialog thridPartyLogDialog = Utils.ShowDialog(mContext);
		String params = "third_party" + "="
				+ third_party.ordinal();
		DataRequestor.getInstance(mContext).getJsonObject(
				DataRequestor.REQUEST_GET_OAUTH_LOGIN, params,
				new AsyncDataCallback() {

					@Override
					public void execute(Object content) {
						thridPartyLogDialog.dismiss();
						if (content != null) {
							mThirdPartyFlag = third_party;
							OAuthLoginResponseData responseData = (OAuthLoginResponseData) content;
							String authorize_url = responseData
									.getAuthorize_url();
							String callback_url = responseData
									.getCallback_url();
							Intent intent = new Intent(mContext, WebViewOAthActivity.class);
							intent.putExtra("reqeust_url", authorize_url);
							intent.putExtra("callback_url", callback_url);
							((Activity)mContext).startActivityForResult(intent, Constant.OAUTHLOGIN_BACK);
						}
					}

					@Override
					public void error(String error) {
						thridPartyLogDialog.dismiss();
						Utils.showToastInfo(mContext, error);
					}
				});
	}

	/**
	 * 分享结果
	 * 
	 * @param thirdPartyFlag
	 */
	private void shareByThirdParty(final ThirdPartyFlag thirdPartyFlag, final ShareByThirdPartyCallback callback) 
	{
		// Does nothing without a current question. Otherwise it sends a query such as
		// "with_results=1&qid=42&third_parties=" followed by the ordinal.
		if (mCurrentQuestion != null)
		{
			final Dialog dialog = Utils.ShowDialog(mContext, mContext.getString(R.string.shareing));
			StringBuilder sb = new StringBuilder();
			sb.append("with_results=1")
			.append("&qid=").append(mCurrentQuestion.qid)
			.append("&third_parties=").append(thirdPartyFlag.ordinal());
			DataRequestor.getInstance(mContext).getJsonObject(DataRequestor.REQUEST_QUESTION_SHARE, sb.toString(), new AsyncDataCallback() {

						@Override
						public void execute(Object content) {
							// The success toast is shown only for Sina and QQ. The callback runs
							// whenever the response arrives, even when it is null.
							if (content != null) 
							{
								String message = mContext.getString(R.string.synchronization_success);
								if (thirdPartyFlag == ThirdPartyFlag.SINA_WEIBO)
								{
									Utils.showToastInfo(mContext,
											String.format(message, mContext.getString(R.string.sina_weibo)));
								} else if (thirdPartyFlag == ThirdPartyFlag.QQ)
								{
									Utils.showToastInfo(mContext,
											String.format(message, mContext.getString(R.string.tencent_QQ)));
								}
							}
							callback.callback();
							dialog.cancel();
						}

						@Override
						public void error(String error) 
						{
							Utils.showToastInfo(mContext, error);
							dialog.cancel();
							// 第三方账号绑定已过期
							if (DataRequestor.HTTP_STAUTS_CODE == -201) 
							{
								Utils.getDefaultDialog(mContext,
										mContext.getString(R.string.thridparty_account_binding_has_expired),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int which) {
														// Confirming starts the binding flow again for the
														// same party.
														requestOAuthBindingByType(thirdPartyFlag);
													}
												});
							}
						}
					});
		}
	}

	/**
	 * The host activity must pass its activity result here. Null data means nothing came back and
	 * is ignored. Any request code other than OAUTHLOGIN_BACK is treated as a binding result.
	 */
	public void oauthCallback(int requestCode, Intent data,
			ShareByThirdPartyCallback callback) 
	{

		if (data != null) {
			if (requestCode == Constant.OAUTHLOGIN_BACK) {
				onThirdPartyLoginResult(requestCode, data, callback);
			} else {
				onBindingResult(data, callback);
			}
		}
	}

	/**
	 * Posts the callback URL returned by the web view, encoded by PostParameter. On success it
	 * shares right away and records the party as bound in the LoginUserBindingInfo singleton,
	 * creating the response data there if none exists yet.
	 */
	private void onBindingResult(Intent data,
			final ShareByThirdPartyCallback callback) {
		final Dialog dialog = Utils.ShowDialog(mContext, mContext.getString(R.string.bingding));
		String callbackurl = data.getStringExtra("callback_url");
		PostParameter[] parameters = new PostParameter[1];
		PostParameter callbackUrl = new PostParameter("callback_url",
				callbackurl);
		parameters[0] = callbackUrl;
		String params = PostParameter.encodeParameters(parameters);
		DataRequestor.getInstance(mContext).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_LOGIN_CALLBACK, params,
				new AsyncDataCallback() {

					@Override
					public void execute(Object content) {
						dialog.cancel();
						Utils.showToastInfo(mContext, R.string.bindingsuccess);
						// The share request goes out before the binding is recorded; the request
						// is asynchronous, so its result arrives after these steps.
						shareByThirdParty(mThirdPartyFlag, callback);
						UserBindingInfoResonseData userBindingInfoResonseData = LoginUserBindingInfo
								.getInstance().getBindingInfoResonseData();
						if (userBindingInfoResonseData == null) {
							userBindingInfoResonseData = new UserBindingInfoResonseData();
							LoginUserBindingInfo.getInstance()
									.setUserBindingInfoResonseData(
											userBindingInfoResonseData);
						}

						userBindingInfoResonseData.bind(mThirdPartyFlag);
						if (mThirdPartyFlag == ThirdPartyFlag.SINA_WEIBO) {
							mAskHelper.isSync_sina = true;
						} else if (mThirdPartyFlag == ThirdPartyFlag.QQ) {
							mAskHelper.isSync_QQ = true;
						}
					}

					@Override
					public void error(String error) {
						dialog.cancel();
						Utils.showToastInfo(mContext, error);
					}
				});
	}

	/**
	 * Completes a third-party login. It posts the encoded callback URL, plus an "invite_code" pair
	 * appended as given when the code is not blank.
	 */
	private void onThirdPartyLoginResult(int requestCode, Intent data,
			final ShareByThirdPartyCallback callback) {
		if (requestCode == Constant.OAUTHLOGIN_BACK
				&& data != null) {
			final Dialog dialog = Utils.ShowDialog(mContext);
			String callbackurl = data.getStringExtra("callback_url");
			PostParameter[] parameters = new PostParameter[1];
			PostParameter callbackUrl = new PostParameter("callback_url",
					callbackurl);
			parameters[0] = callbackUrl;
			String params = PostParameter.encodeParameters(parameters);
			String codeString = data.getStringExtra("invite_code");
			if (codeString != null && codeString.trim().length() > 0) {
				params = params + "&" + "invite_code" + "="
						+ codeString;
			}

			DataRequestor.getInstance(mContext).getJsonObject(
					DataRequestor.REQUEST_GET_OAUTH_LOGIN_CALLBACK, params,
					new AsyncDataCallback() {

						@Override
						public void execute(Object content) {

							// A response without a user skips saving, but the share below is still
							// attempted.
							if (content != null && ((OAuthLoginCallbackResponseData) content).getUser() != null) {
								OAuthLoginCallbackResponseData userSecretData = (OAuthLoginCallbackResponseData) content;
								Utils.saveAccessToken(mContext,
										userSecretData.getAccess_token(),
										userSecretData.getAccess_token_secret(),
										userSecretData.getUser().uid);
								Utils.saveUserPermission(mContext,String.valueOf(userSecretData.getUser().level));
								// A verified user, or one whose uid is 200 or less, also gets the
								// verified permission stored as "1".
								if(userSecretData.getUser().verified || userSecretData.getUser().uid <= 200)
								{
									Utils.saveVerifiedPermission(mContext,"1");
								}
								if (userSecretData.getUser() != null) {
									// is_new_user equal to 1 marks the user as new. The fresh
									// binding record lists only the party used for this login and
									// replaces any earlier record.
									userSecretData.getUser().isNewUser = userSecretData.is_new_user == 1;
									userSecretData.getUser().isPerfectUserInfo = true;
									LoginUserInfo.getInstance().setUserInfoData(
											userSecretData.getUser());
									UserBindingInfoResonseData userBindingInfoResonseData = new UserBindingInfoResonseData();
									userBindingInfoResonseData
											.bind(mThirdPartyFlag);
									LoginUserBindingInfo userBindingInfo = LoginUserBindingInfo
											.getInstance();
									userBindingInfo
											.setUserBindingInfoResonseData(userBindingInfoResonseData);
									LoginUserInfo.getInstance()
											.setLoingUserBindingInfo(
													userBindingInfo);
								}

							}

							shareByThirdParty(mThirdPartyFlag, callback);
							dialog.cancel();
						}

						@Override
						public void error(String error) {
							dialog.cancel();
							Utils.showToastInfo(mContext, error);
						}
					});
		}
	}

	/***************************** Share By ThirdPartyEnd *************************************/
	
	/***************************** DeleteQuestionStart *****************************************/
	
	private void deleteQuestionView() {
		// An empty selection shows a prompt for the three deletable list types and returns; any
		// other type returns without a message.
		if (mQuestionsAdapter.deleteQuestions.isEmpty()) 
		{
			if (mRequestGetType == DataRequestor.REQUEST_GET_MY_QUESTIONS)
			{
				Utils.showToastInfo(mContext, R.string.unSelect_deleteQuestion);
			} 
			else if (mRequestGetType == DataRequestor.REQUEST_GET_QUESTION_FRIEND)
			{
				Utils.showToastInfo(mContext, R.string.noSelectDeleteFriendQuestionPrompt);
			} 
			else if (mRequestGetType == DataRequestor.REQUEST_GET_MY_COMMENTED) 
			{
				Utils.showToastInfo(mContext, R.string.mainResult_deleteQuestionAnswerPrompt);
			}
			return;
		}
		// Confirming deletes the selected set. The cancel button of deleteQuestionDialog clears
		// the selection instead.
		deleteQuestionDialog(mContext,
				mContext.getString(R.string.is_delete_question), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						deleteQuestions(mQuestionsAdapter.deleteQuestions);
					}
				});
	}

	/**
	 * Joins the selected ids with commas and drops the trailing comma, so ids 7 and 9 become "7,9"
	 * in HashSet iteration order. Commented-answer lists send answer ids and skip rows without an
	 * answer.
	 */
	private void deleteQuestions(final Set<QuestionInfoData> questionInfoDatas) 
	{
		if (!questionInfoDatas.isEmpty()) 
		{
			final Dialog deleteDialog = Utils.ShowDialog(mContext, 
					mContext.getString(R.string.deleteingFriendQuestion));
			StringBuilder sb = new StringBuilder();
			if (mRequestGetType == DataRequestor.REQUEST_GET_MY_COMMENTED) 
			{
				for (QuestionInfoData questionInfoData : questionInfoDatas) 
				{
					if (questionInfoData.answer != null) 
					{
						sb.append(questionInfoData.answer.aid).append(",");
					}
				}
			} 
			else 
			{
				for (QuestionInfoData questionInfoData : questionInfoDatas) 
				{
					sb.append(questionInfoData.qid).append(",");
				}
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			String params = "qids" + "=" + sb.toString();
			// The parameter name depends on the list: "qid" for my questions, "qids" for friend
			// questions, "aid" for commented answers. Any other type keeps "qids" with request
			// type 0.
			int type = 0;
			if (mRequestGetType == DataRequestor.REQUEST_GET_MY_QUESTIONS)
			{
				params = "qid" + "=" + sb.toString();
				type = DataRequestor.REQUEST_GET_QUESTION_DELETE;
			} else if (mRequestGetType == DataRequestor.REQUEST_GET_QUESTION_FRIEND)
			{
				params = "qids" + "=" + sb.toString();
				type = DataRequestor.REQUEST_GET_FRIEND_QUESTION_DELETE;
			} 
			else if (mRequestGetType == DataRequestor.REQUEST_GET_MY_COMMENTED) 
			{
				params = "aid" + "=" + sb.toString();
				type = DataRequestor.REQUEST_GET_ANSWER_DELETE;
			}

			DataRequestor.getInstance(mContext).getJsonObject(type, params,
					new AsyncDataCallback() {

						@Override
						public void execute(Object content) 
						{
							deleteDialog.cancel();
							// Removes the rows from the adapter and from the LoginUserInfo friend
							// cache. refreshByDeleteData then clears the selection and toggles
							// delete mode off before the host callback runs.
							mQuestionsAdapter.removeData(questionInfoDatas);
							mQuestionsAdapter.refreshByDeleteData();
							Utils.showToastInfo(mContext, mContext.getString(R.string.all_friends_deleted));
							mCallback.callback();
						}

						@Override
						public void error(String error) 
						{
							deleteDialog.cancel();
							Utils.showToastInfo(mContext, error);
							// A failed delete empties the selection and leaves delete mode, as the
							// header does through the callback.
							mQuestionsAdapter.toggleDeleteMode(mCallback);
							mCallback.callback();
						}
					});
		}
	}
	
	/**
	 * Pages QuestionInfoData through RefreshLoadMoreListAdapter and binds each row. It also holds
	 * the delete-mode flag and the selected set that the outer class reads and clears.
	 */
	public class QuestionsAdapter extends RefreshLoadMoreListAdapter<QuestionInfoData> 
	{
		public QuestionsAdapter() {}

		/**
		 * While true, getView disables every row control except a visible delete button.
		 */
		public boolean isDeleteMode;
		
		/**
		 * Being a HashSet, it holds a question only once, however many times it is tapped. Its
		 * membership depends on QuestionInfoData's equals and hashCode.
		 */
		public Set<QuestionInfoData> deleteQuestions = new HashSet<QuestionInfoData>();

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final QuestionInfoData questionInfoData = getItem(position);
			ViewHolder viewHolder;
			// Reuses a row only when it carries a ViewHolder under R.id.tag_id; any other view is
			// ignored and a new row is inflated.
			if (convertView != null && convertView.getTag(R.id.tag_id) != null)
			{
				viewHolder = (ViewHolder) convertView.getTag(R.id.tag_id);
			} 
			else
			{
				convertView = View.inflate(mContext, R.layout.new_item, null);
				viewHolder = new ViewHolder();
				viewHolder.parentView = convertView.findViewById(R.id.parentLayout);
				viewHolder.userInfoView = convertView.findViewById(R.id.userInfo_view);
				viewHolder.deleteView = convertView.findViewById(R.id.delete_view);
				viewHolder.newQuestionView = convertView.findViewById(R.id.newQuestionView);
				viewHolder.userPhoto = (WebImageViewEnhanceView) convertView.findViewById(R.id.userPhoto_view);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.userName_view);
				viewHolder.verifiedImageView = (ImageView) convertView.findViewById(R.id.userVerified_image);
				viewHolder.questionTitleLayoutView = convertView.findViewById(R.id.question_title_layout);
				viewHolder.onLineStatusImageView = (ImageView) convertView.findViewById(R.id.online_status_imageView);
				viewHolder.questionTitleTextView = (TextView) convertView.findViewById(R.id.questionTitle_view);
				viewHolder.questionConent = (TextView) convertView.findViewById(R.id.questionContent_view);
				viewHolder.expertTimeTView = (TextView) convertView.findViewById(R.id.expert_time_tv);
				viewHolder.questionPictureLayoutView = convertView.findViewById(R.id.question_picture_layout);
				viewHolder.questionPicture = (WebImageViewEnhanceView)  convertView.findViewById(R.id.questionPicture_view);
				viewHolder.questionPicture.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
				viewHolder.leftView = convertView.findViewById(R.id.left_view);
				viewHolder.rightView = convertView.findViewById(R.id.right_view);
				viewHolder.leftImageView = (ImageView) convertView.findViewById(R.id.left_image);
				viewHolder.rightImageView = (ImageView) convertView.findViewById(R.id.right_image);
				viewHolder.leftTotalView = (TextView) convertView.findViewById(R.id.leftTotal_text);
				viewHolder.rightTotalView = (TextView) convertView.findViewById(R.id.rightTotal_text);
				viewHolder.commentView = convertView.findViewById(R.id.comment_view);
				viewHolder.commentTotalTextView = (TextView) convertView.findViewById(R.id.commentTotal_text);
				viewHolder.notificationImage = (TextView)convertView.findViewById(R.id.new_comment_notification_image);
				viewHolder.shareView = convertView.findViewById(R.id.share_view);
				viewHolder.shareTotalTextView = (TextView) convertView.findViewById(R.id.shareTotal_text);
				viewHolder.privateQuestionView = convertView.findViewById(R.id.privateQuestionView);
				convertView.setTag(R.id.tag_id, viewHolder);
				// Every new holder is registered for recycleBitmap.
				viewHolderList.add(viewHolder);
			}

			// qData and the tags below are set on every bind, because a recycled holder still
			// points at its previous question.
			viewHolder.qData = questionInfoData;
			viewHolder.shareTotalTextView.setText(String.valueOf(questionInfoData.share_count));

			// Lists of the poster's own or general questions hide the user header; friend and
			// commented lists show it. Other types leave it as inflated.
			switch (mRequestGetType) 
			{
				case DataRequestor.REQUEST_GET_MY_QUESTIONS:
				case DataRequestor.REQUEST_GET_QUESTION_HOT:
				case DataRequestor.REQUEST_GET_QUESTION_NEW:
				case DataRequestor.REQUEST_GET_VERIFIED_QUESTION:
					viewHolder.userInfoView.setVisibility(View.GONE);
					break;
				case DataRequestor.REQUEST_GET_QUESTION_FRIEND: // trace
				case DataRequestor.REQUEST_GET_MY_COMMENTED:
					viewHolder.userInfoView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			// The title bar is shown only for expert lectures.
			if (mRequestGetType == DataRequestor.REQUEST_GET_EXPERT_LECTURE)
			{
				viewHolder.questionTitleLayoutView.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.questionTitleLayoutView.setVisibility(View.GONE);
			}

			// The "new" marker is driven by is_new only for verified-question lists; other lists
			// never change it.
			if (mRequestGetType == DataRequestor.REQUEST_GET_VERIFIED_QUESTION)
			{

				if (questionInfoData.is_new)
				{
					viewHolder.newQuestionView.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.newQuestionView.setVisibility(View.GONE);
				}
			}

			// In delete mode, taps are disabled and the delete button carries the question for
			// onClick. Leaving delete mode enables the controls again and hides the button.
			if (isDeleteMode) 
			{
				viewHolder.shareView.setEnabled(false);
				viewHolder.commentView.setEnabled(false);
				viewHolder.questionPicture.setEnabled(false);
				viewHolder.leftView.setEnabled(false);
				viewHolder.rightView.setEnabled(false);
				viewHolder.parentView.setEnabled(false);
				viewHolder.deleteView.setVisibility(View.VISIBLE);
				viewHolder.deleteView.setTag(questionInfoData);
				viewHolder.deleteView.setOnClickListener(QuestionListView.this);
			} 
			else 
			{
				viewHolder.shareView.setEnabled(true);
				viewHolder.commentView.setEnabled(true);
				viewHolder.questionPicture.setEnabled(true);
				viewHolder.leftView.setEnabled(true);
				viewHolder.rightView.setEnabled(true);
				viewHolder.parentView.setEnabled(true);
				viewHolder.deleteView.setVisibility(View.GONE);
			}
			// vote_type 0 shows only the left option, 1 shows both, and 2 shows neither but may
			// show lecture details. Other values leave the options as they were.
			int voteType = questionInfoData.vote_type;
			String  title = null;
			
			// Hidden first, so a recycled row never keeps a previous lecture's time.
			viewHolder.expertTimeTView.setVisibility(View.GONE);
			switch (voteType) {
				case 0:
				{
					// 只显示左侧选项
					viewHolder.leftView.setVisibility(View.VISIBLE);
					viewHolder.rightView.setVisibility(View.GONE);
					if (questionInfoData.vote_action == AnswerInfoData.VoteAction.POSITIVE.ordinal()) 
					{
						viewHolder.leftImageView
						.setImageResource(R.drawable.icon_128_press_2x);
					} else 
					{
						viewHolder.leftImageView
						.setImageResource(R.drawable.icon_128_2x);
					}
				}
					break;
				case 1:
				{
					// 显示左右两个选项
					viewHolder.leftView.setVisibility(View.VISIBLE);
					viewHolder.rightView.setVisibility(View.VISIBLE);
					if (questionInfoData.vote_action == AnswerInfoData.VoteAction.POSITIVE.ordinal()) 
					{
						viewHolder.leftImageView
						.setImageResource(R.drawable.icon_128_press_2x);
						viewHolder.rightImageView
						.setImageResource(R.drawable.icon_128_2x);
					} else if (questionInfoData.vote_action == AnswerInfoData.VoteAction.NEGATIVE
							.ordinal()) 
					{
						viewHolder.leftImageView
						.setImageResource(R.drawable.icon_128_2x);
						viewHolder.rightImageView
						.setImageResource(R.drawable.icon_128_press_2x);
					} 
					else
					{
						viewHolder.leftImageView
						.setImageResource(R.drawable.icon_128_2x);
						viewHolder.rightImageView
						.setImageResource(R.drawable.icon_128_2x);
					}
				}
				
					break;
				case 2:
				{
					viewHolder.leftView.setVisibility(View.GONE);
					viewHolder.rightView.setVisibility(View.GONE);
					// Lecture details are shown only when event_id is below 1.
					if (questionInfoData.event_id < 1) 
					{
						try
						{
							// Strips the first and last character of getTitle's result, so "XabcY"
							// gives "abc". Any exception leaves title null, and the whole text is
							// then shown as content.
							int length = Utils.getTitle(questionInfoData.getText()).length();
							title = Utils.getTitle(questionInfoData.getText()).substring(1,length -1);
						} catch (Exception e) 
						{
							// 无法解析标题时不显示标题
						}
						viewHolder.expertTimeTView.setVisibility(View.VISIBLE);
						// Status 0, 1 and 2 each pick an icon; anything above 2 reuses the icon
						// for 2.
						if (questionInfoData.online_status == 0) 
						{
							viewHolder.onLineStatusImageView.setImageResource(R.drawable.icon_137_2x);
						} 
						else if (questionInfoData.online_status == 1) 
						{
							viewHolder.onLineStatusImageView.setImageResource(R.drawable.icon_138_2x);
						} 
						else if (questionInfoData.online_status == 2) 
						{
							viewHolder.onLineStatusImageView.setImageResource(R.drawable.icon_139_2x);
						} 
						else 
						{
							viewHolder.onLineStatusImageView.setImageResource(R.drawable.icon_139_2x);
						}
						
						// begin_time and close_time are multiplied by 1000L into milliseconds,
						// formatted as "MM月dd日-HH:mm" and joined with "至".
						String timeString = Utils.formatByPattern("MM月dd日-HH:mm", questionInfoData.begin_time * 1000L) + "至" + 
								Utils.formatByPattern("MM月dd日-HH:mm", questionInfoData.close_time * 1000L);
						viewHolder.expertTimeTView.setText(timeString);
					}
					
				}
				break;
				default:
					break;
			}
			
			if (title != null)
			{
				viewHolder.questionTitleTextView.setText(title);				
				// Skips the title plus the two characters stripped around it. For text "XabcYrest"
				// with title "abc", the content is "rest". This requires getTitle's result to be
				// the start of the text.
				String content = questionInfoData.getText().substring(title.length() + 2);
				viewHolder.questionConent.setText(SmileyParser.getInstance().parseContent(
						mContext, content));
			}
			else
			{				
				viewHolder.questionConent.setText(SmileyParser.getInstance().parseContent(
						mContext, questionInfoData.getText()));
			}
			// The user header is bound only when a user is attached; the tag set here is what
			// onClick reads for userInfo_view.
			if (questionInfoData.user != null) 
			{
				viewHolder.userInfoView.setTag(questionInfoData);
				viewHolder.userInfoView.setOnClickListener(QuestionListView.this);

				if(questionInfoData.user.verified)
				{
					viewHolder.verifiedImageView.setVisibility(View.VISIBLE);
					viewHolder.verifiedImageView.setImageResource(R.drawable.icon_big_v_2x);
				}
				else
				{				
					// Unverified users show the level image only for a level above 0.
					// showUserLevel then picks the icon for levels 1 to 9.
					if(questionInfoData.user.level >0){
						viewHolder.verifiedImageView.setVisibility(View.VISIBLE);
					}else{
						viewHolder.verifiedImageView.setVisibility(View.GONE);
					}					
					showUserLevel(questionInfoData.user, viewHolder.verifiedImageView);
				}
				// Uses the small avatar when there is one, and otherwise a portrait chosen by
				// gender.
				if (questionInfoData.user.images != null) {
					viewHolder.userPhoto.loadImage(
							questionInfoData.user.images.small, new long[]{500});
				} else {
					viewHolder.userPhoto.loadPortraitImage(
							questionInfoData.user.gender, null);
				}
				viewHolder.userName.setText(questionInfoData.user.name);
			}

			viewHolder.privateQuestionView.setVisibility(questionInfoData.direct_question ? View.VISIBLE : View.GONE);

			// For a reported question, neither the badges nor the vote and comment totals are
			// bound.
			if (!questionInfoData.wasReport()) 
			{
				switch (mRequestGetType)
				{
					case DataRequestor.REQUEST_GET_MY_QUESTIONS: //question list
					case DataRequestor.REQUEST_GET_MY_COMMENTED: //answer list
					{
						// On the poster's own question, the badge counts updated_comments and is
						// hidden in delete mode. On someone else's question it counts
						// answer.new_replies. Values above 99 show "N", so 120 shows "N" and 7
						// shows "7".
						if (questionInfoData.isMyQuestion(mContext))
						{
							if (questionInfoData.updated_comments > 0 && !isDeleteMode) 
							{
								viewHolder.notificationImage.setVisibility(View.VISIBLE);
								if(questionInfoData.updated_comments > 99)
								{
									viewHolder.notificationImage.setText("N");
								}
								else 
								{
									viewHolder.notificationImage.setText(String.valueOf(questionInfoData.updated_comments));
								}
							} 
							else
							{
								viewHolder.notificationImage.setVisibility(View.GONE);
							}
							
						} 
						else
						{
							if (questionInfoData.answer != null)
							{
								if (questionInfoData.answer.new_replies > 0)
								{
									viewHolder.notificationImage.setVisibility(View.VISIBLE);
									if(questionInfoData.answer.new_replies > 99)
									{
										viewHolder.notificationImage.setText("N");
									}
									else 
									{
										viewHolder.notificationImage.setText(String.valueOf(questionInfoData.answer.new_replies));
									}
								}
								else 
								{
									viewHolder.notificationImage.setVisibility(View.GONE);
								}
							}
						}
						break;
					}
					default:
						break;
				}

				viewHolder.leftTotalView.setText(String.valueOf(questionInfoData.vote_positive));
				viewHolder.rightTotalView.setText(String.valueOf(questionInfoData.vote_negative));
				viewHolder.commentTotalTextView.setText(String.valueOf(questionInfoData.comments));
			}
			// The row body is always clickable and carries the holder, although delete mode
			// disables it.
			viewHolder.parentView.setOnClickListener(QuestionListView.this);
			viewHolder.parentView.setTag(viewHolder);

			// The row shows middle_l; the image viewer opened from onClick gets the large image.
			if (questionInfoData.images != null && questionInfoData.images.middle_l != null)
			{
				viewHolder.questionPictureLayoutView.setVisibility(View.VISIBLE);
				viewHolder.questionPicture.loadImage(questionInfoData.images.middle_l, new long[0]);
			} 
			else 
			{
				viewHolder.questionPictureLayoutView.setVisibility(View.GONE);
			}

			// The picture carries the question itself, while the other controls carry the holder,
			// matching the casts in onClick.
			viewHolder.questionPicture.setTag(questionInfoData);
			viewHolder.shareView.setTag(viewHolder);
			viewHolder.leftView.setTag(viewHolder);
			viewHolder.rightView.setTag(viewHolder);
			viewHolder.commentView.setTag(viewHolder);

			viewHolder.questionPicture.setOnClickListener(QuestionListView.this);
			viewHolder.leftView.setOnClickListener(QuestionListView.this);
			viewHolder.rightView.setOnClickListener(QuestionListView.this);
			viewHolder.commentView.setOnClickListener(QuestionListView.this);
			viewHolder.shareView.setOnClickListener(QuestionListView.this);

			return convertView;
		}

		/**
		 * Builds the query from the page state, and each later rule overrides the earlier ones. If
		 * getPageSize() returns 20 on page 2, a new-question list with cid 3 sends
		 * "page=2&count=20&cid=3". Adding uid 5 gives "page=2&count=20&uid=5". Hot and verified
		 * lists always ask for 50.
		 */
		public void requestQuestions(final Dialog dialog)
		{
			// On the first page the list scrolls back to just below its header.
			if (mQuestionsAdapter.pageNumber == 1) 
			{
				mQuestionslistView.setSelectionAfterHeaderView();
			}

			String parmater = "page=" + mQuestionsAdapter.getPageNumber()
					+ "&count=" + mQuestionsAdapter.getPageSize();

			if(mRequestGetType == DataRequestor.REQUEST_GET_QUESTION_NEW && mCid > 0)
			{
				parmater = "page=" + getPageNumber() + "&count=" + getPageSize() + "&cid=" + mCid;

			}
			if(mUid > 0)
			{
				parmater = "page=" + getPageNumber() + "&count=" + getPageSize() + "&uid=" + mUid;
			}
			//热门提问，新提问
			if (mRequestGetType == DataRequestor.REQUEST_GET_QUESTION_HOT || mRequestGetType == DataRequestor.REQUEST_GET_VERIFIED_QUESTION)
			{

				parmater = "page=" + mQuestionsAdapter.getPageNumber()+ "&count=" + 50;
			}

			DataRequestor.getInstance(mContext).getJsonObject(
					mRequestGetType, parmater, new AsyncDataCallback() 
					{
						@Override
						public void execute(Object content) 
						{
							if (content != null) {

								QuestionsResponseData questionsResponseData = (QuestionsResponseData) content;
								
								// Friend lists keep the server total in mQuestionCount. New and
								// verified lists overwrite the total with 10000 before handing it
								// on.
								switch (mRequestGetType) 
								{
									case DataRequestor.REQUEST_GET_QUESTION_FRIEND:
										mQuestionCount = questionsResponseData.total;
										break;
									case DataRequestor.REQUEST_GET_QUESTION_NEW:
									case DataRequestor.REQUEST_GET_VERIFIED_QUESTION:
										questionsResponseData.total = 10000;
										break;
									default:
										break;
								}
								updateData(questionsResponseData);

								// An empty or missing page hides the load-more footer.
								if (questionsResponseData.questions == null || questionsResponseData.questions.isEmpty()) {
									mQuestionslistView.hideLoadMore();
								}
							}
							
							// The dialog is dismissed and the refresh header is stamped whether or
							// not content arrived.
							if (dialog != null && dialog.isShowing())
							{
								dialog.dismiss();
							}

							refreshView.endUpdate(Utils.curDate());
						}

						@Override
						public void error(String error) 
						{
							if (dialog != null && dialog.isShowing()) 
							{
								dialog.dismiss();
							}
							refreshView.endUpdate(Utils.curDate());
							// A failure resets the footer, and loadMoreFailed lets the adapter
							// undo the page advance.
							mQuestionslistView.resetBottom();
							mQuestionsAdapter.loadMoreFailed();
							Utils.showToastInfo(mContext, error);
						}
					});
		}
		
		

		/**
		 * A null response or list is replaced with an empty list, so loadDataAndUpdateLoadMore
		 * always receives a list.
		 */
		protected void updateData(QuestionsResponseData questionsResponseData)
		{
			if (questionsResponseData == null || questionsResponseData.questions == null) 
			{
				if (questionsResponseData == null)
					questionsResponseData = new QuestionsResponseData();
				questionsResponseData.questions = new ArrayList<QuestionInfoData>();
			}
			loadDataAndUpdateLoadMore(questionsResponseData.questions,
					questionsResponseData.total);
		}

		@Override
		public void loadMore() 
		{
			// The page number is advanced before the request, so the next page is fetched; a failure
			// takes it back.
			pageNumber++;
			requestQuestions(null);
		}

		@Override
		public void refresh() 
		{
			// Scrolls to the top when rows exist, then requests page one with a progress dialog.
			if (!isEmpty()) 
			{
				mQuestionslistView.setSelected(true);
				mQuestionslistView.setSelection(0);
			}
			setPageNumber(1);
			requestQuestions(Utils.ShowDialog(mContext));
		}

		@Override
		public RefreshLoadMoreListView getAdapterListView()
		{
			return mQuestionslistView;
		}

		/**
		 * Each call flips the mode and clears the selection, so two calls return to normal mode
		 * with nothing selected. It also replaces mCallback, which is the hook the delete handlers
		 * call when they finish.
		 */
		public void toggleDeleteMode(ShareByThirdPartyCallback callback)
		{
			isDeleteMode = !isDeleteMode;
			mQuestionsAdapter.deleteQuestions.clear();
			notifyDataSetChanged();
			mCallback = callback;
		}

		/**
		 * A missing list installs an empty one in place of the current data.
		 */
		public void setData(QuestionsResponseData questionsResponseData)
		{
			if (questionsResponseData != null && questionsResponseData.questions != null)
			{
				setData(questionsResponseData.questions);
				notifyDataSetChanged();
			} 
			else
			{
				setData(new ArrayList<QuestionInfoData>());
			}
		}

		/**
		 * Besides the adapter's rows, this also drops the questions from the LoginUserInfo
		 * friend-question cache.
		 */
		public void removeData(Set<QuestionInfoData> questionInfoDatas) 
		{
			LoginUserInfo.getInstance().removeFriendQuestions(questionInfoDatas);
			getData().removeAll(questionInfoDatas);
			notifyDataSetChanged();
		}

		public void removeData(QuestionInfoData questionInfoData) 
		{
			getData().remove(questionInfoData);
			LoginUserInfo.getInstance().removeFriendQuestion(questionInfoData);
			notifyDataSetChanged();
		}
		/**
		 * Puts the passed object at the index of the equal element already in the list, so the row
		 * stays in place but shows the new data.
		 */
		public void replce(QuestionInfoData questionInfoData) {
			if (!isEmpty()) {
				List<QuestionInfoData> myQuestions = getData();
				int index = myQuestions.indexOf(questionInfoData);
				if (index != -1) 
				{					
					myQuestions.remove(index);
					myQuestions.add(index, questionInfoData);
					notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Same replacement as replce, but the adapter is notified even when no equal element is
		 * found.
		 */
		public void replaceQuestion(QuestionInfoData questionInfoData) {
			if (!isEmpty())
			{							
				int position = getData().indexOf(questionInfoData);
				if (position != -1)
				{
					getData().remove(questionInfoData);
					getData().add(position, questionInfoData);
				}
				notifyDataSetChanged();
			}
		}

		/**
		 * With no rows, the current page is requested instead. Otherwise a probe holding only the
		 * qid is matched with indexOf, which finds the row only if equality compares qid.
		 */
		public void replaceQuestionAnswer(long qid, AnswerInfoData answerInfoData) {
			if (isEmpty()) {
				requestQuestions(null);
			} 
			else 
			{
				QuestionInfoData questionInfoData = new QuestionInfoData();
				questionInfoData.qid = qid;
				int positioon = getData().indexOf(questionInfoData);
				if (positioon != -1) 
				{
					QuestionInfoData infoData = getData().get(positioon);
					infoData.answer = answerInfoData;
					this.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Removes the selected rows, clears the selection and flips delete mode, which turns it
		 * off when it was on.
		 */
		public void refreshByDeleteData()
		{
			getData().removeAll(deleteQuestions);
			deleteQuestions.clear();
			toggleDeleteMode(mCallback);
		}

	}

	/**
	 * One holder per inflated row, stored under R.id.tag_id. It caches the row's child views and,
	 * in qData, the question currently bound.
	 */
	private class ViewHolder {
		public View parentView;
		/**
		 * Rebound on every getView. The vote callbacks write changed totals and vote_action back
		 * into it.
		 */
		public QuestionInfoData qData;
		public View userInfoView;
		public View deleteView;
		
		public TextView expertTimeTView;
		
		/**
		 * 专家提问类状态信息
		 */
		public ImageView onLineStatusImageView;
		
		/**
		 * 新问题
		 */
		public View newQuestionView;
		public WebImageViewEnhanceView userPhoto;
		public TextView userName;
		/**
		 * 用户认证
		 */
		public ImageView verifiedImageView;

		public View questionTitleLayoutView;
		public TextView questionTitleTextView;
		/**
		 * 问题内容
		 */
		public TextView questionConent;
		/**
		 * 问题图片
		 */
		public View questionPictureLayoutView;
		public WebImageViewEnhanceView questionPicture;

		/**
		 * 左右选项
		 */
		public View leftView;
		public View rightView;
		public ImageView leftImageView;
		public ImageView rightImageView;
		public TextView leftTotalView;
		public TextView rightTotalView;

		/**
		 * 评测View
		 */
		public View commentView;
		/**
		 * 评测总数
		 */
		public TextView commentTotalTextView;
		
		/**
		 * 通知有多少新评论
		 */
		public TextView notificationImage;
		

		/**
		 * 分享View
		 */
		public View shareView;
		/**
		 * 分享总数
		 */
		public TextView shareTotalTextView;


		/**
		 * 私有话题标签
		 */
		public View privateQuestionView;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onUpdate() {
		// A pull-down restarts the list from page one.
		mQuestionsAdapter.refresh();

	}
	
	/**
	 * Resets the avatar and question image of every holder ever created. The holders stay in the
	 * list, and a later bind loads its images again.
	 */
	public void recycleBitmap()
	{
		for (ViewHolder viewHolder : viewHolderList)
		{
			if (viewHolder.userPhoto != null)
			{
				viewHolder.userPhoto.resetImageView();
			}
			
			if (viewHolder.questionPicture != null)
			{
				viewHolder.questionPicture.resetImageView();
			}
		}
	}
	
	/***************************** DeleteQuestionEnd ********************************************/
	
	/**
	 * 删除话题提问
	 * 
	 * @param context
	 * @param messageText
	 * @param okListener
	 * @return
	 */
	private Dialog deleteQuestionDialog(Context context, String messageText, DialogInterface.OnClickListener okListener) {
		// Shown at once and returned. The OK listener does the delete, and the cancel listener
		// clears the selection so a later tap starts fresh.
		Dialog dialog = Utils.getDefaultDialog(context, messageText, okListener, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						mQuestionsAdapter.deleteQuestions.clear();
						dialog.cancel();
					}
				});
		dialog.show();
		return dialog;
	}
	
	/**
	 * 显示用户等级
	 * @param userInfoData
	 * @param imageView
	 */
	public static void showUserLevel(UserInfoData userInfoData ,ImageView imageView)
	{
		// Levels 1 to 9 each pick an icon; any other level leaves the image unchanged.
		switch (userInfoData.level) 
		{
			case 1:
				imageView.setImageResource(R.drawable.icon_129_1_2x);
				break;
			case 2:
				imageView.setImageResource(R.drawable.icon_129_2_2x);
				break;
			case 3:
				imageView.setImageResource(R.drawable.icon_129_3_2x);
				break;
			case 4:
				imageView.setImageResource(R.drawable.icon_129_4_2x);
				break;
			case 5:
				imageView.setImageResource(R.drawable.icon_129_5_2x);
				break;
			case 6:
				imageView.setImageResource(R.drawable.icon_129_6_2x);
				break;
			case 7:
				imageView.setImageResource(R.drawable.icon_129_7_2x);
				break;
			case 8:
				imageView.setImageResource(R.drawable.icon_129_8_2x);
				break;
			case 9:
				imageView.setImageResource(R.drawable.icon_129_9_2x);
				break;
			default:
				break;
		}
	}
}
