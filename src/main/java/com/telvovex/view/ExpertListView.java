/*
 * Shows a pull-to-refresh list of questions for one lecture activity, each with its expert answer
 * and any attached item, fetched page by page through DataRequestor. Building the view inflates
 * the layout and wires the pull gesture to onUpdate and the list's load-more footer to the
 * adapter's loadMore, then asks for the first page under a progress dialog. getView binds each row
 * and tags its clickable views with a position, a user, an image URL or the row's ViewHolder. The
 * one onClick method reads those tags by view id to open profiles, images, conversations or
 * comments, or to start a share through the owning activity. Every ViewHolder ever created is kept
 * so recycleBitmap can reset their images.
 */
package com.telvovex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.ContactManager;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.entity.ContactDetail;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.vask.activity.ConversationActivity;
import com.telvovex.vask.activity.ExplainWebViewActivity;
import com.telvovex.vask.activity.ImageViewerActivity;
import com.telvovex.vask.activity.LectureQuestionListActivity;
import com.telvovex.vask.activity.MainActivity;
import com.telvovex.vask.activity.MainMeActivity;
import com.telvovex.vask.activity.MyPictureDetailActivity;
import com.telvovex.vask.activity.QuestionCommentsActivity;
import com.telvovex.vask.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own click listener for every clickable child of every row, and its own
 * pull-to-refresh handler.
 */
public class ExpertListView extends LinearLayout implements View.OnClickListener,
		PullToRefresh.UpdateHandle {

	/**
	 * The inflated question_list_view layout, added as this view's only child and filling it.
	 */
	private View mContainerView;

	/**
	 * Portrait type passed to loadPortraitImage whenever a phone-contact user ends up without a
	 * usable photo.
	 */
	private int Type_MobileNoPhoto = 2; // 手机联系人无头像

	/**
	 * Public, so code outside this view can call replce, replaceQuestion, replaceQuestionAnswer or
	 * setData.
	 */
	public QuestionListAdapter mQuestionListAdapter;
	/**
	 * Shared by every navigation path, including the item-image listener; each path assigns it
	 * just before starting it.
	 */
	private Intent intent = null;
	private RefreshLoadMoreListView mQuestionListView;
	private Context mContext;
	/**
	 * Each holder made in getView is appended and none is removed, so the list grows with every
	 * row inflation.
	 */
	private List<ViewHolder> viewHolderList;
	/**
	 * Passed to DataRequestor as the request type; the response switch has only a default branch,
	 * so any value reaches updateData.
	 */
	private int mRequestGetType = 0;
	// default:0
	private int status = 0;
	/**
	 * Sent as activity_id in every page request, next to status.
	 */
	private long mActivityId = 0;

	/**
	 * Receives the share state (isShareQuestionOrAnswer, shareAid, mCurrentQuestion) before
	 * showShare is called on it.
	 */
	private LectureQuestionListActivity activity;

    private PullToRefresh refreshView;

	/**
	 * mContext is cast to Activity in replyConversation and in the item-image click, so it must be
	 * an Activity for those paths; the first request is started here, during construction.
	 */
	public ExpertListView(LectureQuestionListActivity expertCommentsActivity,
			Context context, int requestGetType, int status, long activityId) {
		super(context);
		activity = expertCommentsActivity;
		mContext = context;
		mRequestGetType = requestGetType;
		this.status = status;
		mActivityId = activityId;
		initViews();
	}

	/**
	 * The adapter is created before the load-more listener is set, because the listener calls into
	 * it; the first request runs last, once the layout is attached.
	 */
	private void initViews() {
		mContainerView = View.inflate(mContext, R.layout.question_list_view,
				null);
		mQuestionListView = (RefreshLoadMoreListView) mContainerView
				.findViewById(R.id.friend_listview);
        refreshView = (PullToRefresh) mContainerView
                .findViewById(R.id.pullDownView);
        // A pull on the header calls onUpdate below.
        refreshView.setUpdateHandle(this);
		mQuestionListAdapter = new QuestionListAdapter();
		mQuestionListView
				.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {
					@Override
					public void loadMore() {
						mQuestionListAdapter.loadMore();
					}
				});
		viewHolderList = new ArrayList<ViewHolder>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(mContainerView, params);
		// Utils.ShowDialog gives the dialog that the request's callback dismisses on success or
		// error.
		mQuestionListAdapter.requestLectureQuestionList(Utils
				.ShowDialog(mContext));
	}

    @Override
    public void onUpdate() {
        mQuestionListAdapter.refresh();
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_layout:
		case R.id.expert_info_layout:
			UserInfoData userData = (UserInfoData) v.getTag();
			goMeActivity(userData);
			break;
		case R.id.question_image:
			MobclickAgent.onEvent(mContext, "Expert", "clickpic");
			String largeUrl = (String) v.getTag();
			// The tag is null when the question's images had no large URL, and then nothing opens.
			if (largeUrl != null) {
				intent = new Intent(mContext, ImageViewerActivity.class);
				intent.putExtra("DATA", largeUrl);
				mContext.startActivity(intent);
			}
			break;
		case R.id.expert_comment_parent_layout:
			// The position was the adapter position when the row was bound; this listener is set
			// only for rows that have an answer.
			Integer position2 = (Integer) v.getTag();
			QuestionInfoData questionInfoData2 = mQuestionListAdapter
					.getItem(position2);
			replyConversation(questionInfoData2);
			break;
		case R.id.question_details_answer_item_moveView:
			Integer position = (Integer) v.getTag();
			QuestionInfoData questionInfoData = mQuestionListAdapter
					.getItem(position);
			// An answer carrying a url is opened through MainActivity's static instance; otherwise
			// the question's comments screen opens.
			if (questionInfoData.answer != null
					&& questionInfoData.answer.url != null) {
				MainActivity.mainActivity
						.jumpToDestinationPage(questionInfoData.answer.url);
			} else {
				jumpToActivity(questionInfoData, 1);
			}
			break;
		case R.id.answer_comment_view:
			Integer position1 = (Integer) v.getTag();
			QuestionInfoData questionInfoData1 = mQuestionListAdapter
					.getItem(position1);
			jumpToActivity(questionInfoData1, 1);
			break;
		case R.id.expert_share_view:
			ViewHolder holder = (ViewHolder) v.getTag();
			// The expert share listener is attached only to rows with an answer, so
			// holder.qInfo.answer is read without a null check.
			activity.isShareQuestionOrAnswer = true;
			activity.shareAid = holder.qInfo.answer.aid;
			activity.showShare(new QuestionListView.ShareByThirdPartyCallback() {
				@Override
				public void callback() {
					// The callback adds one to the number already on screen, for example "7"
					// becomes "8"; text that does not parse throws, is logged, and leaves the
					// number as it was.
					try {
						int i = Integer
								.parseInt(holder.shareExpertTotalTextView
										.getText().toString());
						holder.shareExpertTotalTextView.setText(String
								.valueOf(i + 1));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.answer_share_view:
			ViewHolder vholder = (ViewHolder) v.getTag();
			// The question share hands over the whole question rather than an answer id, and
			// clears the answer flag.
			activity.mCurrentQuestion = vholder.qInfo;
			activity.isShareQuestionOrAnswer = false;
			activity.showShare(new QuestionListView.ShareByThirdPartyCallback() {
				@Override
				public void callback() {
					try {
						int i = Integer
								.parseInt(vholder.shareQuestionTotalTextView
										.getText().toString());
						vholder.shareQuestionTotalTextView.setText(String
								.valueOf(i + 1));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Reached only from rows with an answer. When the answer is marked new or has new replies,
	 * updated_comments drops by one and both markers are zeroed, so the list redraws without them.
	 */
	private void replyConversation(QuestionInfoData questionInfoData) {
		if (questionInfoData.answer.hasNewReplies()
				|| questionInfoData.answer.is_new > 0) {
			// 如果有新的评论记数需要更新
			questionInfoData.updated_comments--;
			// 清除被赞和评论新的标识
			questionInfoData.answer.is_new = 0;
			questionInfoData.answer.new_replies = 0;
			mQuestionListAdapter.notifyDataSetChanged();
		}
		// The analytics label depends on whether the current user asked the question.
		if (questionInfoData.isMyQuestion(mContext)) {
			MobclickAgent.onEvent(mContext, "Result", "replyquestion");
		} else {
			MobclickAgent.onEvent(mContext, "Result", "replyanswer");
		}
		// Opened for a result with request code 100, which needs mContext to be an Activity.
		intent = new Intent(mContext, ConversationActivity.class);
		intent.putExtra("DATA", questionInfoData);
		intent.putExtra("FASHION_CLASSROOM", true);
		((Activity) mContext).startActivityForResult(intent, 100);
	}

	/**
	 * 跳转到另外一个Activiy
	 */
	private void jumpToActivity(QuestionInfoData questionInfoData, int type) {
		// Type 0 opens the asker's profile and type 1 the comments screen; both callers here pass
		// 1. For vote_type 2, an event_id below 1 (for example 0) adds FASHION_CLASSROOM and an
		// online_status above 1 (for example 2) adds VERIFIED_LECTURE; other vote types send only
		// QUESTION_ID.
		switch (type) {
		case 0:
			intent = new Intent(mContext, MainMeActivity.class);
			// 用户信息
			intent.putExtra("DATA", questionInfoData.user);
			break;
		case 1:
			intent = new Intent(mContext, QuestionCommentsActivity.class);
			if (questionInfoData.vote_type == 2) {
				if (questionInfoData.event_id < 1) {
					intent.putExtra("FASHION_CLASSROOM", true);
				}

				if (questionInfoData.online_status > 1) {
					intent.putExtra("VERIFIED_LECTURE", true);
				}
			}
			intent.putExtra("QUESTION_ID", questionInfoData.qid);
			break;
		}
		mContext.startActivity(intent);
	}

	/**
	 * The user comes from the tag on user_layout or expert_info_layout, and that listener is set
	 * only when the user is not null.
	 */
	private void goMeActivity(UserInfoData user) {
		intent = new Intent(mContext, MainMeActivity.class);
		intent.putExtra("DATA", user);
		mContext.startActivity(intent);
	}

	/**
	 * Caches the subviews of one lecture_qustion row; it is stored on the row under R.id.tag_id
	 * and is also the tag of both share buttons, so onClick can reach the counters and the bound
	 * question.
	 */
	private class ViewHolder {
		public ImageView levelImage;
		public TextView questionContent;
		public TextView questionCommentTotalTextView;
		public WebImageViewEnhanceView questionImageEnhanceView;
		public WebImageViewEnhanceView userPhoto;
		public TextView userName;
		public View shareQuestionView;
		public TextView shareQuestionTotalTextView;
		public View questionView;
		public View questionParentView;
		public View questionItemView;
		public View userLayoutView;

		public View expertInfoView;
		public View commentView;
		public View expertParentView;
		public WebImageViewEnhanceView expertPhoto;
		public TextView expertName;
		public TextView commentContent;
		public WebImageViewEnhanceView expertItemEnhanceView;
		public TextView expertCommentTotalTextView;
		public View shareExpertView;
		public TextView shareExpertTotalTextView;
		public View expertItemView;
		public View expertItemDetailView;
		public TextView expertItemPriceTextView;

		/**
		 * Reassigned on every bind, so a share click reads the question the row is showing now.
		 */
		public QuestionInfoData qInfo;
	}

	/**
	 * Builds on RefreshLoadMoreListAdapter's data list and page counter, and requests pages from
	 * the outer view's query fields.
	 */
	public class QuestionListAdapter extends
			RefreshLoadMoreListAdapter<QuestionInfoData> {
		@Override
		public int getPageSize() {
			// Also sent as the count parameter in each request.
			return 20;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final QuestionInfoData questionInfoData = getItem(position);
			ViewHolder viewHolder = null;
			// A recycled view without a holder under R.id.tag_id is inflated again instead of
			// cast.
			if (convertView == null || convertView.getTag(R.id.tag_id) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lecture_qustion, null);

				viewHolder.levelImage = (ImageView) convertView
						.findViewById(R.id.verified_image);
				viewHolder.questionContent = (TextView) convertView
						.findViewById(R.id.question_details_answer_item_commentContent);
				viewHolder.questionView = convertView
						.findViewById(R.id.answer_comment_view);
				viewHolder.questionParentView = convertView
						.findViewById(R.id.question_details_answer_item_moveView);
				viewHolder.userLayoutView = convertView
						.findViewById(R.id.user_layout);
				viewHolder.userPhoto = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.question_details_answer_item_personPhoto);
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.question_details_answer_item_answerName);
				viewHolder.shareQuestionView = convertView
						.findViewById(R.id.answer_share_view);
				viewHolder.shareQuestionTotalTextView = (TextView) convertView
						.findViewById(R.id.answer_share_total_text);
				viewHolder.questionCommentTotalTextView = (TextView) convertView
						.findViewById(R.id.answer_comment_total_text);
				viewHolder.questionItemView = convertView
						.findViewById(R.id.item_layout);
				viewHolder.questionImageEnhanceView = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.question_image);
				viewHolder.questionImageEnhanceView
						.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

				viewHolder.expertInfoView = convertView
						.findViewById(R.id.expert_info_layout);
				viewHolder.commentContent = (TextView) convertView
						.findViewById(R.id.expert_commentContent);
				viewHolder.commentView = convertView
						.findViewById(R.id.expert_comment_view);
				viewHolder.expertParentView = convertView
						.findViewById(R.id.expert_comment_parent_layout);

				viewHolder.expertPhoto = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.expert_Photo);

				viewHolder.expertName = (TextView) convertView
						.findViewById(R.id.expert_name);
				viewHolder.shareExpertView = convertView
						.findViewById(R.id.expert_share_view);
				viewHolder.shareExpertTotalTextView = (TextView) convertView
						.findViewById(R.id.expert_share_total_text);
				viewHolder.expertCommentTotalTextView = (TextView) convertView
						.findViewById(R.id.expert_comment_total_text);
				viewHolder.expertItemView = convertView
						.findViewById(R.id.expert_item_layout);
				viewHolder.expertItemEnhanceView = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.expert_image);
				viewHolder.expertItemEnhanceView
						.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
				viewHolder.expertItemDetailView = convertView
						.findViewById(R.id.expert_item_detail_layout);
				viewHolder.expertItemPriceTextView = (TextView) convertView
						.findViewById(R.id.expert_item_price_view);

				convertView.setTag(R.id.tag_id, viewHolder);
				// Recorded so recycleBitmap can reach this row's images later.
				viewHolderList.add(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.id.tag_id);
			}
			// The rest of the method rebinds texts, tags, listeners and visibility, because a
			// recycled row still carries the previous question's values.
			viewHolder.qInfo = questionInfoData;

			viewHolder.shareQuestionTotalTextView.setText(String
					.valueOf(questionInfoData.share_count));
			viewHolder.questionCommentTotalTextView.setText(String
					.valueOf(questionInfoData.comments));
			viewHolder.shareQuestionView.setTag(viewHolder);
			// Positions are stored as tags so onClick can call getItem on them.
			viewHolder.questionParentView.setTag(position);
			viewHolder.questionView.setTag(position);
			viewHolder.questionParentView.setOnClickListener(ExpertListView.this);
			viewHolder.questionView.setOnClickListener(ExpertListView.this);
			viewHolder.shareQuestionView.setOnClickListener(ExpertListView.this);
			if (questionInfoData.user != null) {
				viewHolder.userLayoutView.setTag(questionInfoData.user);
				viewHolder.userLayoutView
						.setOnClickListener(ExpertListView.this);
				// The lecture colour is set only for a non-empty name; the phone-contact branch
				// below overrides it with grey.
				if (!TextUtils.isEmpty(questionInfoData.user.getName(mContext))) {
					viewHolder.userName.setTextColor(getResources().getColor(
							R.color.color_lecture));
				}
				viewHolder.userName.setText(questionInfoData.user
						.getName(mContext));
				if (questionInfoData.user.images != null) {
					viewHolder.userPhoto
							.loadPortraitImage(questionInfoData.user.gender,
									questionInfoData.user.images.small);
				} else {
					viewHolder.userPhoto.loadPortraitImage(
							questionInfoData.user.gender, null);
				}

				// Verified users get the big-V icon; for others the icon shows only for a level
				// above 0, and showUserLevel picks the image.
				if (questionInfoData.user.verified) {
					viewHolder.levelImage.setVisibility(View.VISIBLE);
					viewHolder.levelImage
							.setImageResource(R.drawable.icon_big_v_2x);
				} else {
					if (questionInfoData.user.level > 0) {
						viewHolder.levelImage.setVisibility(View.VISIBLE);
					} else {
						viewHolder.levelImage.setVisibility(View.GONE);
					}
					QuestionListView.showUserLevel(questionInfoData.user,
							viewHolder.levelImage);
				}
				// A user with no name but a mobile_id is looked up in the phone's contacts. The
				// contact's display name is used when found; otherwise the phone_user string and
				// the no-photo portrait are shown.
				if (questionInfoData.user.name == null
						&& questionInfoData.user.mobile_id != null) {
					// 显示电话用户名和头像图片
					String mobile_id = questionInfoData.user.mobile_id;
					ContactDetail contactDetail = ContactManager.getInstance(mContext)
							.mobileIdToContactDetail(mobile_id);
					String name;
					if (contactDetail != null) {
						name = contactDetail.display_name;
						// Only a contact _id of 0 or more is used to load a photo; photo_id is
						// trimmed and parsed, for example " 12 " gives 12, and stays -1 when it is
						// null or not a number.
						if (contactDetail._id >= 0) {
							long photoId = -1;
							try {
								photoId = Long.parseLong(contactDetail.photo_id.trim());
							} catch (Exception e) {
							}
							Bitmap bitmap = Utils.loadContactPhoto(
									mContext.getContentResolver(), contactDetail._id, photoId);
							if (bitmap != null) {
								viewHolder.userPhoto.setBitmap(bitmap);
							} else {
								viewHolder.userPhoto.loadPortraitImage(
										Type_MobileNoPhoto, null, null);
							}
						} else {
							viewHolder.userPhoto.loadPortraitImage(
									Type_MobileNoPhoto, null, null);
						}
					} else {
						name = mContext.getString(R.string.phone_user);
						viewHolder.userPhoto.loadPortraitImage(
								Type_MobileNoPhoto, null, null);
					}
					viewHolder.userName.setText(name);
					// Grey marks names taken from the contact book, or the phone_user fallback.
					viewHolder.userName.setTextColor(getResources().getColor(
							R.color.color_gray_fliter));
				}
			} else {
				viewHolder.userLayoutView.setOnClickListener(null);
			}
			// Question text goes through SmileyParser before it is displayed.
			viewHolder.questionContent.setText(SmileyParser.getInstance()
					.parseContent(mContext, questionInfoData.getText()));
			if (questionInfoData.images != null) {
				viewHolder.questionItemView.setVisibility(View.VISIBLE);
				// The middle_l image is displayed, while the large URL is kept as the tag that
				// onClick opens in ImageViewerActivity.
				viewHolder.questionImageEnhanceView.loadImage(
						questionInfoData.images.middle_l, new long[] {});
				viewHolder.questionImageEnhanceView
						.setTag(questionInfoData.images.large);
				viewHolder.questionImageEnhanceView
						.setOnClickListener(ExpertListView.this);
			} else {
				viewHolder.questionItemView.setVisibility(View.GONE);
			}
			// With no answer, the whole expert block is hidden and none of its listeners are set
			// for this bind.
			if (questionInfoData.answer != null) {
				viewHolder.expertParentView.setVisibility(View.VISIBLE);
				viewHolder.commentContent.setText(SmileyParser.getInstance()
						.parseContent(
								mContext,
								questionInfoData.answer
										.getComment(mContext)));
				viewHolder.shareExpertTotalTextView.setText(String
						.valueOf(questionInfoData.answer.share_count));
				viewHolder.expertCommentTotalTextView.setText(String
						.valueOf(questionInfoData.answer.replies));

				viewHolder.shareExpertView.setTag(viewHolder);
				viewHolder.expertParentView.setTag(position);
				viewHolder.expertParentView
						.setOnClickListener(ExpertListView.this);
				viewHolder.shareExpertView
						.setOnClickListener(ExpertListView.this);
				// The expert profile click is cleared when the answer has no user, so a recycled
				// row cannot open the previous user.
				if (questionInfoData.answer.user != null) {
					viewHolder.expertInfoView.setTag(questionInfoData.answer.user);
					viewHolder.expertInfoView.setOnClickListener(ExpertListView.this);
					if (!TextUtils.isEmpty(questionInfoData.answer.user
							.getName(mContext))) {
						viewHolder.expertName.setTextColor(getResources()
								.getColor(R.color.color_lecture));
					}
					viewHolder.expertName.setText(questionInfoData.answer.user
							.getName(mContext));
					if (questionInfoData.answer.user.images != null) {
						viewHolder.expertPhoto.loadPortraitImage(
								questionInfoData.answer.user.gender,
								questionInfoData.answer.user.images.small);
					} else {
						viewHolder.expertPhoto.loadPortraitImage(
								questionInfoData.answer.user.gender, null);
					}
				} else {
					viewHolder.expertInfoView.setOnClickListener(null);
				}
				// The item block shows only for answers with an item; the click listener captures
				// this bind's question.
				if (questionInfoData.answer.item != null) {
					viewHolder.expertItemView.setVisibility(View.VISIBLE);
					if (questionInfoData.answer.item.images != null) {
						viewHolder.expertItemEnhanceView.loadImage(
								questionInfoData.answer.item.images.middle,
								new long[] {});
					}
					viewHolder.expertItemEnhanceView
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									intent = new Intent(
											mContext,
											MyPictureDetailActivity.class);
									intent.putExtra("DATA",
											questionInfoData.answer.item);
									intent.putExtra("IS_COLLECT_OR_UPDATE",
											true);
									// IS_EXIST_DELETE_BUTTON is 1 when the answerer is the current
									// user and 2 otherwise, also when the answer has no user.
									if (questionInfoData.answer.user != null
											&& questionInfoData.answer.user.isMe(mContext)) {
										intent.putExtra(
												"IS_EXIST_DELETE_BUTTON", 1);
									} else {
										intent.putExtra(
												"IS_EXIST_DELETE_BUTTON", 2);
									}
									mContext.startActivity(intent);
									((Activity) mContext)
											.overridePendingTransition(
													R.anim.fade_in,
													R.anim.fade_out);
								}
							});

					// Price and details are shown only for group_id 1.
					if (questionInfoData.answer.item.group_id == 1) {
						viewHolder.expertItemDetailView
								.setVisibility(View.VISIBLE);
						// The price is divided by 100 for display, so a price of 2500 shows as
						// ¥25.
						viewHolder.expertItemPriceTextView.setText("\u00a5"
								+ questionInfoData.answer.item.price / 100);
						viewHolder.expertItemDetailView
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Only a non-blank url opens the web page, with the item's
										// desc passed along.
										if (questionInfoData.answer.item.url != null
												&& questionInfoData.answer.item.url
														.trim().length() > 0) {
											Utils.goWebActivity(
													mContext,
													ExplainWebViewActivity.class,
													questionInfoData.answer.item.url,
													questionInfoData.answer.item.desc);
										}
									}
								});
					} else {
						// INVISIBLE keeps the detail area's space in the row.
						viewHolder.expertItemDetailView
								.setVisibility(View.INVISIBLE);
					}
				} else {
					viewHolder.expertItemView.setVisibility(View.GONE);
				}
			} else {
				viewHolder.expertParentView.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * dialog is null for paging and for replaceQuestionAnswer, and the callbacks check for
		 * that. For activity 5, status 0 and page 2, the query is
		 * activity_id=5&status=0&count=20&page=2.
		 */
		public void requestLectureQuestionList(final Dialog dialog) {
			// On page 1 the list jumps back to the first item below its header.
			if (mQuestionListAdapter.pageNumber == 1) {
				mQuestionListView.setSelectionAfterHeaderView();
			}
			String parmater = "activity_id=" + mActivityId + "&status="
					+ status + "&count=" + mQuestionListAdapter.getPageSize()
					+ "&page=" + mQuestionListAdapter.getPageNumber();
			DataRequestor.getInstance(mContext).getJsonObject(mRequestGetType,
					parmater, new AsyncDataCallback() {
						@Override
						public void execute(Object object) {
							// A null result skips the data update but still dismisses the dialog
							// and ends the pull state.
							if (object != null) {
								QuestionsResponseData questionsResponseData = (QuestionsResponseData) object;
								switch (mRequestGetType) {
								default:
									updateData(questionsResponseData);
									// An empty or missing page hides the load-more footer, which
									// ends paging.
									if (questionsResponseData.questions == null
											|| questionsResponseData.questions
													.isEmpty())
										mQuestionListView.hideLoadMore();
									break;
								}
							}
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Ends the pull header's busy state and stamps it with the current
                            // date.
                            refreshView.endUpdate(Utils.curDate());
						}

						@Override
						public void error(String string) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            refreshView.endUpdate(Utils.curDate());
							// Resets the footer so the user can trigger the load again, and takes back the
							// page number a failed load more raised, so the next tap asks for it again.
							mQuestionListView.resetBottom();
							mQuestionListAdapter.loadMoreFailed();
							Utils.showToastInfo(mContext, string);
						}
					});
		}

		/**
		 * Turns a null response or a null question list into an empty list, so
		 * loadDataAndUpdateLoadMore always receives a list.
		 */
		protected void updateData(QuestionsResponseData questionsResponseData) {

			if (questionsResponseData == null
					|| questionsResponseData.questions == null) {
				if (questionsResponseData == null) {
					questionsResponseData = new QuestionsResponseData();
				}
				questionsResponseData.questions = new ArrayList<QuestionInfoData>();
			}
			loadDataAndUpdateLoadMore(questionsResponseData.questions,
					questionsResponseData.total);
		}

		@Override
		public void loadMore() {
			// The page number goes up before the request is sent, and down again if it fails. Paging
			// runs without a progress dialog.
			pageNumber++;
			requestLectureQuestionList(null);
		}

		@Override
		public void refresh() {
			// Scrolls to the top only when rows exist, then reloads from page 1 under a dialog.
			if (!isEmpty()) {
				mQuestionListView.setSelected(true);
				mQuestionListView.setSelection(0);
			}
			this.setPageNumber(1);
			requestLectureQuestionList(Utils.ShowDialog(mContext));
		}

		@Override
		public RefreshLoadMoreListView getAdapterListView() {
			return mQuestionListView;
		}

		/**
		 * A non-null response replaces the rows and redraws; a null response sets an empty list
		 * without a notify call here.
		 */
		public void setData(QuestionsResponseData questionsResponseData) {
			if (questionsResponseData != null
					&& questionsResponseData.questions != null) {
				setData(questionsResponseData.questions);
				this.notifyDataSetChanged();
			} else {
				setData(new ArrayList<QuestionInfoData>());
			}
		}

		/**
		 * Matching uses QuestionInfoData.equals, and the stored entry is swapped in place for the
		 * passed object, keeping its position.
		 */
		public void replce(QuestionInfoData questionInfoData) {
			if (!isEmpty()) {
				List<QuestionInfoData> myQuestions = getData();
				int position = myQuestions.indexOf(questionInfoData);
				if (position != -1) {
					myQuestions.remove(position);
					myQuestions.add(position, questionInfoData);
					this.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Like replce, but it notifies even when no match is found; remove(Object) drops the first
		 * equal entry before the new one goes into that slot.
		 */
		public void replaceQuestion(QuestionInfoData questionInfoData) {
			if (!isEmpty()) {
				int position = this.getData().indexOf(questionInfoData);
				if (position != -1) {
					this.getData().remove(questionInfoData);
					this.getData().add(position, questionInfoData);
				}
				this.notifyDataSetChanged();
			}
		}

		/**
		 * With no rows, the current page is fetched again without a dialog. Otherwise a probe
		 * holding only qid is matched through equals, and the stored question, not the probe, gets
		 * the new answer.
		 */
		public void replaceQuestionAnswer(long qid, AnswerInfoData answerInfoData) {
			if (isEmpty()) {
				requestLectureQuestionList(null);
			} else {
				QuestionInfoData questionInfoData = new QuestionInfoData();
				questionInfoData.qid = qid;
				int positioon = getData().indexOf(questionInfoData);
				if (positioon != -1) {
					questionInfoData = getData().get(positioon);
					questionInfoData.answer = answerInfoData;
					this.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Walks every holder ever created, including rows that are off screen, and resets their four
	 * image views; the null checks cover layouts that lack one of those views.
	 */
	public void recycleBitmap() {
		for (ViewHolder viewHolder : viewHolderList) {
			if (viewHolder.userPhoto != null) {
				viewHolder.userPhoto.resetImageView();
			}
			if (viewHolder.questionImageEnhanceView != null) {
				viewHolder.questionImageEnhanceView.resetImageView();
			}
			if (viewHolder.expertItemEnhanceView != null) {
				viewHolder.expertItemEnhanceView.resetImageView();
			}
			if (viewHolder.expertPhoto != null) {
				viewHolder.expertPhoto.resetImageView();
			}
		}
	}

}
