/*
 * Base activity that gives its subclasses a share popup, third-party account binding through
 * OAuth, question-picture loading and up/down voting. onCreate builds the popup and then starts
 * loading the user's binding info, which arrives later through a Handler and controls whether
 * sharing can go ahead. A share click shares at once when the chosen platform is bound, or
 * otherwise asks to bind. Binding launches an OAuth web activity whose result returns through
 * onActivityResult to finish binding and retry the share. Callers set mCurrentQuestion, shareAid
 * and isShareQuestionOrAnswer before share or vote calls, because those fields build the request
 * parameters.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.AskHelper;
import com.telvovex.common.BitmapCache;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.Constant;
import com.telvovex.common.ImagePickerHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.common.ThirdPartyFlag;
import com.telvovex.data.entity.LoginUserBindingInfo;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.OAuthLoginResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.http.PostParameter;
import com.telvovex.view.PopupWindowExpand;
import com.telvovex.view.QuestionListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the click listener for every button in the share popup, so onClick
 * dispatches by view id.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Filled asynchronously by the Handler in initData and stays null until the stored binding
	 * data is delivered; checkThirdParty refuses to share while it is null.
	 */
	private LoginUserBindingInfo mLoginUsreBindingInfo;
	/**
	 * Question whose qid is used by share, contact-share and vote requests; it must be set before
	 * those actions.
	 */
	public QuestionInfoData mCurrentQuestion;
	private PopupWindowExpand mPopupWindowExpand;

	private View mPopupView;
	/**
	 * Platform chosen when the OAuth URL was fetched; oauthCallback reads it later to know which
	 * account was bound and where to share.
	 */
	private ThirdPartyFlag mThirdPartyFlag;
	/**
	 * Most recently loaded picture; showImage displays it only when it is non-null and not
	 * recycled.
	 */
	protected Bitmap mItemBitmap = null;
	private AskHelper mAskHelper;

	/**
	 * 是否分享问题及回答。
	 **/
	public boolean isShareQuestionOrAnswer = false;

	/**
	 * Answer id sent as aid when isShareQuestionOrAnswer is true; ignored otherwise.
	 */
	public long shareAid = 0;

	private ImagePickerHelper mImagePickerHelper;
	/**
	 * Stored by showShare and passed to checkThirdParty, which invokes it once a share to a bound
	 * platform has been started.
	 */
	public QuestionListView.ShareByThirdPartyCallback mCallback = null;

	/**
	 * Selects the analytics event group: 1 logs under "Answer", 2 under "Chat", and any other
	 * value logs nothing.
	 */
	protected int umeng_statistic_event_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The popup is built before data loading starts, so showShare works as soon as onCreate
		// returns.
		initComplete();
	}

	private void initComplete() {
		initShareView();
		initData();
	}

	public void initData() {
		mAskHelper = new AskHelper();
		mAskHelper.questionImage_url = null;
		mImagePickerHelper = new ImagePickerHelper(this, null);
		mImagePickerHelper.visibleTreasureFunction();

		// The binding data comes back through this Handler rather than as a return value; a
		// message with a null obj leaves the field as it was.
		LoginUserInfo.getInstance().getLocalBindingData(this,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (null != msg && null != msg.obj) {
							mLoginUsreBindingInfo = (LoginUserBindingInfo) msg.obj;
						}
					}
				});
	}

	public void showShare(QuestionListView.ShareByThirdPartyCallback callback) {
		// The callback is kept for the next popup button click.
		mPopupWindowExpand.show(mPopupView);
		this.mCallback = callback;
	}

	protected void closeShare() {
		mPopupWindowExpand.closePopupWindow();
	}

	private void initShareView() {

		mPopupWindowExpand = new PopupWindowExpand(this);
		mPopupView = LayoutInflater.from(this).inflate(
				R.layout.main_vote_share, null);
		mPopupView.findViewById(R.id.vote_share_sina_friend)
				.setOnClickListener(this);
		mPopupView.findViewById(R.id.vote_share_QQ_friend).setOnClickListener(
				this);
		mPopupView.findViewById(R.id.vote_share_contact_friend)
				.setOnClickListener(this);
		mPopupView.findViewById(R.id.vote_share_cancel).setOnClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		// Each share button first logs its analytics event and closes the popup. Contact sharing
		// opens ContactActivity with the current question's qid and does nothing when no question
		// is set.
		switch (v.getId()) {
		case R.id.vote_share_sina_friend:
			umengEventStatistics("refersina");
			closeShare();
			checkThirdParty(ThirdPartyFlag.SINA_WEIBO,
					getString(R.string.not_have_synchro_sinaweibo_dialog_message), mCallback);
			break;
		case R.id.vote_share_QQ_friend:
			umengEventStatistics("referqq");
			closeShare();
			checkThirdParty(ThirdPartyFlag.QQ,
					getString(R.string.not_have_synchro_QQ_dialog_message), mCallback);
			break;
		case R.id.vote_share_contact_friend:
			umengEventStatistics("refercontacts");
			closeShare();
			if (null != mCurrentQuestion) {
				Intent intent = new Intent(this, ContactActivity.class);
				intent.putExtra("SHARE_QUESTION_AND_ANSWER_ID",
						mCurrentQuestion.qid);
				startActivity(intent);
			}
			break;
		case R.id.vote_share_cancel:
			closeShare();
			break;
		default:
			break;
		}
	}

	private void umengEventStatistics(String eventId) {
		if (this.umeng_statistic_event_type == 1) {
			MobclickAgent.onEvent(this, "Answer", eventId);
		} else if (this.umeng_statistic_event_type == 2) {
			MobclickAgent.onEvent(this, "Chat", eventId);
		}
	}

	/**
	 * 检查是否绑定了第三方平台。
	 * 
	 * @param thirdPartyFlag
	 * @param message
	 *            提示
	 * @param callback
	 * @return 已绑定时为 true
	 */
	private boolean checkThirdParty(final ThirdPartyFlag thirdPartyFlag,
			String message, final QuestionListView.ShareByThirdPartyCallback callback) {
		boolean isBinding = false;
		// There are three outcomes. If binding info is not loaded yet, a toast is shown. If the
		// platform is bound, the share starts and the callback runs without waiting for the
		// request. If it is unbound, a dialog offers to start OAuth binding. Only the bound case
		// returns true.
		if (mLoginUsreBindingInfo == null) {
			Utils.showToastInfo(this, getString(R.string.ask_unAcquireBindingInfo));
		} else if (isBindingThrityParty(thirdPartyFlag)) {
			shareByThirdParty(thirdPartyFlag);
			callback.callback();
			isBinding = true;
		} else {
			Utils.getDefaultDialog(this, message,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestOAuthBindingByType(thirdPartyFlag);
						}
					});
		}
		return isBinding;
	}

	/**
	 * 根据分享的到第三方是否绑定第三方账号。
	 * 
	 * @param thrityPartyFlag
	 */
	private boolean isBindingThrityParty(ThirdPartyFlag thrityPartyFlag) {
		return null == mLoginUsreBindingInfo ? false : mLoginUsreBindingInfo
				.isBindingThrityParty(thrityPartyFlag);
	}

	/**
	 * 请求网络获取授权地址。
	 */
	private void requestOAuthBindingByType(final ThirdPartyFlag thirdPartyFlag) {
		// The loading dialog is cancelled on both the success and the error path of the request.
		final Dialog dialog = Utils.ShowDialog(this,
				getString(R.string.loading));
		// The platform is sent as its enum ordinal, so the order of the ThirdPartyFlag constants
		// is part of the request format.
		String paramters = "third_party=" + thirdPartyFlag.ordinal();
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_BINGDING,
				paramters, new AsyncDataCallback() {
					@Override
					public void execute(Object object) {
						if (object != null) {
							// Remembered here because the OAuth result arrives later in
							// onActivityResult, which receives no platform of its own.
							mThirdPartyFlag = thirdPartyFlag;
							OAuthLoginResponseData oauthLoginResponseData = (OAuthLoginResponseData) object;
							String authorize_url = oauthLoginResponseData
									.getAuthorize_url();
							String callback_url = oauthLoginResponseData
									.getCallback_url();
							Intent intent = new Intent(BaseActivity.this,
									WebViewOAthActivity.class);
							intent.putExtra("reqeust_url", authorize_url);
							intent.putExtra("callback_url", callback_url);
							// The web login's result is routed back through onActivityResult by
							// this request code.
							startActivityForResult(intent, Constant.OAUTH_BIND);
						}
						dialog.cancel();
					}

					@Override
					public void error(String api) {
						dialog.cancel();
						Utils.showToastInfo(BaseActivity.this, api);
					}
				});
	}

	private void shareByThirdParty(final ThirdPartyFlag thrityPartyFlag) {

		// Nothing is sent when no answer share is requested and no question is set.
		if (!isShareQuestionOrAnswer && mCurrentQuestion == null) {
			return;
		}

		if (mLoginUsreBindingInfo == null) {
			Utils.showToastInfo(this, getString(R.string.share_failed_unbindAccount));
		} else {
			final Dialog dialog = Utils.ShowDialog(this,
					getString(R.string.shareing));
			int shareApi = DataRequestor.REQUEST_QUESTION_SHARE;
			StringBuilder sBuilder = new StringBuilder();
			// Example: with shareAid 42 and a flag of ordinal 1 the query is
			// "&aid=42&third_parties=1"; for a question with qid 7 it is
			// "with_results=1&qid=7&third_parties=1".
			if (isShareQuestionOrAnswer) {
				shareApi = DataRequestor.REQUEST_ANSWER_SHARE;
				sBuilder.append("&aid=").append(shareAid).append("&third_parties=")
						.append(thrityPartyFlag.ordinal());
			} else {
				sBuilder.append("with_results=1").append("&qid=")
						.append(mCurrentQuestion.qid).append("&third_parties=")
						.append(thrityPartyFlag.ordinal());
			}

			DataRequestor.getInstance(this).getJsonObject(shareApi,
					sBuilder.toString(), new AsyncDataCallback() {
						@Override
						public void execute(Object object) {
							if (object != null) {
								String message = getString(R.string.synchronization_success);
								// The success toast fills the platform name into the
								// synchronization_success format; other platforms get no toast.
								if (thrityPartyFlag == ThirdPartyFlag.SINA_WEIBO) {
									Utils.showToastInfo(
											BaseActivity.this,
											String.format(message,
													getString(R.string.sina_weibo)));
								} else if (thrityPartyFlag == ThirdPartyFlag.QQ) {
									Utils.showToastInfo(BaseActivity.this,
											String.format(message, getString(R.string.tencent_QQ)));
								}
							}
							dialog.cancel();
						}

						@Override
						public void error(String api) {
							Utils.showToastInfo(BaseActivity.this, api);
							dialog.cancel();
							// After the error toast, when the requestor's last status code is
							// -201, a dialog is offered whose confirm restarts OAuth binding for
							// the same platform.
							if (DataRequestor.HTTP_STAUTS_CODE == -201) {
								Utils.getDefaultDialog(BaseActivity.this,
										getString(R.string.thridparty_account_binding_has_expired),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												requestOAuthBindingByType(thrityPartyFlag);
											}
										});
							}
						}
					});
		}
	}

	private void oauthCallback(Intent data) {
		// A result with no intent does nothing, and the stored platform stays as it is.
		if (data != null) {
			final Dialog dialog = Utils.ShowDialog(this,
					getString(R.string.bingding));
			String callback_url = data.getStringExtra("callback_url");
			// The callback URL returned by the web activity is form-encoded and sent to complete
			// the binding on the server.
			PostParameter[] formparams = new PostParameter[] { new PostParameter(
					"callback_url", callback_url) };
			String params = PostParameter.encodeParameters(formparams);
			DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_OAUTH_LOGIN_CALLBACK,
					params, new AsyncDataCallback() {
						@Override
						public void execute(Object object) {
							dialog.cancel();
							Utils.showToastInfo(BaseActivity.this, R.string.bindingsuccess);
							// The retried share runs before the local binding record is updated;
							// it only needs mLoginUsreBindingInfo to be non-null.
							shareByThirdParty(mThirdPartyFlag);
							UserBindingInfoResonseData userBindingInfoResonseData = LoginUserBindingInfo
									.getInstance().getBindingInfoResonseData();
							// Creates the singleton's response data when none exists so bind can
							// record the platform, then sets the matching sync flag on mAskHelper.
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
						public void error(String api) {
							dialog.cancel();
							Utils.showToastInfo(BaseActivity.this, api);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the OAuth request code is handled here; other codes get no action beyond the
		// superclass call.
		if (requestCode == Constant.OAUTH_BIND) {
			oauthCallback(data);
		}
	}

	protected void showImage(ImageView mImageView) {
		// Replaces the picture held by mAskHelper. The previous picture is recycled through
		// BitmapFactoryHelper unless it is already recycled, then cleared, and the new bitmap is
		// stored, so only the latest picture stays attached.
		if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
			mImageView.setBackgroundDrawable(null);
			mImageView.setImageBitmap(mItemBitmap);
			if (mAskHelper.getAskQuestionImage() != null) {
				if (!mAskHelper.getAskQuestionImage().isRecycled()) {
					BitmapFactoryHelper.getInstance()
							.recycleBitmapFromBmpMap(
									mAskHelper.getAskQuestionImage());
				}
				mAskHelper.setQuestionImage(null);
			}
			mAskHelper.setQuestionImage(mItemBitmap);
		}
	}

	/**
	 * 加载本地相册图片。
	 */
	protected void loadLocalPicture(Intent data, ImageView imageShowView) {
		// The URL is cleared first because a local picture has no remote address; a null intent
		// then leaves the view unchanged.
		mAskHelper.questionImage_url = null;
		if (data == null) {
			return;
		} else {
			String tmpImageName = null;
			// The picture name comes from the data string, falling back to the intent action; with
			// neither, nothing is loaded.
			if (data.getDataString() != null) {
				tmpImageName = data.getDataString();
			} else if (data.getAction() != null) {
				tmpImageName = data.getAction();
			}
			if (tmpImageName != null) {
				mItemBitmap = PictureAcquire.loadLocalBitmap(this, true,
						tmpImageName);
				showImage(imageShowView);
			}
		}

	}

	/**
	 * 加载拍摄的照片。
	 */
	protected void loadCameraPicture(ImageView mImageView) {
		mAskHelper.questionImage_url = null;
		// The URL was cleared above, so the camera photo is stored as a picture with no remote
		// address.
		mItemBitmap = PictureAcquire.loadCameraFile(this, true);
		showImage(mImageView);
	}

	/**
	 * 必应搜索返回的图片Buffer数据。
	 * 
	 * @param intent
	 * @param mImageView
	 */
	protected void searchBingPicture(Intent intent, ImageView mImageView) {
		mAskHelper.questionImage_url = null;
		String questionImageUrl = intent.getStringExtra("DATA");
		// The URL is kept only when it is non-empty, so an empty extra leaves it null; the bitmap
		// comes from BitmapCache under the "SEARCH_IMAGE" key.
		if (!TextUtils.isEmpty(questionImageUrl)) {
			mAskHelper.questionImage_url = questionImageUrl;
		}
		mItemBitmap = BitmapCache.popBmp("SEARCH_IMAGE");
		showImage(mImageView);
	}
	
	private Map<String, Object> buildAddVoteParamter(
			AnswerInfoData.VoteAction voteAction) {

		Map<String, Object> params = null;

		// Returns null when no question is set. Example: qid 7 with a vote action of ordinal 0
		// gives qid "7" and vote_action "0", both as strings.
		if (mCurrentQuestion != null) {
			params = new HashMap<String, Object>();
			params.put("qid",
					String.valueOf(mCurrentQuestion.qid));
			params.put("vote_action",
					String.valueOf(voteAction.ordinal()));

		}

		return params;
	}
	
	/**
	 * 向服务器发送顶 或 踩.
	 */
	public void addVote(final AnswerInfoData.VoteAction voteAction,final QuestionListView.ShareByThirdPartyCallback callback) {
		final Dialog answerDialog = Utils.ShowDialog(this,
				getString(R.string.voteing));
		DataRequestor.getInstance(this)
				.getPostResponse(DataRequestor.REQUEST_GET_QUESTION_VOTE_ADD,
						buildAddVoteParamter(voteAction),
						new AsyncDataCallback() {

							@Override
							public void execute(Object obj) {
								answerDialog.dismiss();
								// The callback runs only when the post returns a non-null result;
								// a null result just closes the dialog.
								if (null != obj) {
									Utils.showToastInfo(BaseActivity.this, R.string.vote_success);
									callback.callback();
								}
							}

							@Override
							public void error(String api) {
								if (answerDialog != null) {
									answerDialog.dismiss();
								}

								// When the requestor's last status code is 1, a fixed vote-failure
								// message is shown; otherwise the error text passed in is shown.
								if (DataRequestor.HTTP_STAUTS_CODE == 1) {
									Utils.showToastInfo(BaseActivity.this, R.string.vote_fail);
								} else {
									Utils.showToastInfo(BaseActivity.this, api);
								}
							}
						});

	}
	
	/**
	 * 发送取消顶 或 取消踩至服务器
	 */
	public void removeVote(final QuestionListView.ShareByThirdPartyCallback callback) {
		final Dialog answerDialog = Utils.ShowDialog(this,
				getString(R.string.removevoteing));
		// mCurrentQuestion must be set before calling, since its qid is read directly to build the
		// query, for example "qid=7".
		String parameter = "qid=" + mCurrentQuestion.qid;
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_VOTE_REMOVE,
				parameter, new AsyncDataCallback() {

					@Override
					public void execute(Object obj) {
						answerDialog.dismiss();
						if (null != obj) {
							Utils.showToastInfo(BaseActivity.this, R.string.remove_success);
							callback.callback();
						}
					}

					@Override
					public void error(String api) {
						if (answerDialog != null) {
							answerDialog.dismiss();
						}
						// Same error handling as addVote, with the remove-failure message shown
						// for status code 1.
						if (DataRequestor.HTTP_STAUTS_CODE == 1) {
							Utils.showToastInfo(BaseActivity.this, R.string.remove_vote_fail);
						} else {
							Utils.showToastInfo(BaseActivity.this, api);
						}
					}
				});
	}
	
}
