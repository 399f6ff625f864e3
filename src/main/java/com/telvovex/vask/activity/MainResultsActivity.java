/*
 * Shows two switchable lists in one container: the user's own questions and the questions they
 * commented on. Each QuestionListView is built lazily on first use and then reused, so switching
 * tabs keeps loaded data. refreshId records the active tab and decides which list gets refresh,
 * delete-mode toggles and OAuth results. The static autoUpdate flags can be set from outside, and
 * they force a page-one reload on the next resume or tab click. Delete mode pairs a button and tab
 * lock in this activity with the adapter's own delete mode, and Back leaves delete mode before it
 * reaches the parent activity.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.Constant;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.ExtraInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.QuestionListView;

public class MainResultsActivity extends Activity implements View.OnClickListener {
	/**
	 * Tab type codes, passed to showView and showTabView and stored in refreshId.
	 */
	public static final int MY_QUESTION_TYPE = 1;
	public static final int MY_ANSWER_TYPE = 2;
	private LinearLayout mContainerLayout;
	private QuestionListView mMyQuestionsView;
	private QuestionListView mMyAnswerQuestionsView;

	private View mRefreshView;
	private TextView mMyAnswersTab;
	private TextView mMyQuestionsTab;
	private View mResultDeleteView;
	private View mResultDeleteViewLayout;

	/**
	 * Only showTabView sets this, to 1 (questions) or 2 (answers).
	 */
	private int refreshId = 0;
	/**
	 * Static, so other code can mark a list stale before this activity resumes; onResume and the
	 * matching tab click reload the list and clear the flag.
	 */
	public static boolean autoUpdateMyQuestionsFlag = false;
	public static boolean autoUpdateMyAnswersFlag = false;

	/**
	 * Request code for ConversationActivity; onActivityResult sends any result with this code to
	 * the answers list and any other code to the questions list.
	 */
	private final int DIRECT_COVERSATION_FLAG = 1111; // 直接开启聊天Activity
														// 比如从新消息回复
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_results);
		MobclickAgent.onError(this);
		initComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// When both flags are set, only the questions flag is handled here; the answers flag stays
		// set until the next resume or answers tab click.
		if (autoUpdateMyQuestionsFlag) {
			showMyQuestionsPage();
			if (mMyQuestionsView == null) {
				mMyQuestionsView = new QuestionListView(this,
						DataRequestor.REQUEST_GET_MY_QUESTIONS, 0, 0L);
			} else {
				mMyQuestionsView.mRequestGetType = DataRequestor.REQUEST_GET_MY_QUESTIONS;
				// Resetting to page 1 before the request makes the reload start from the first
				// page, shown with a loading dialog.
				mMyQuestionsView.mQuestionsAdapter.setPageNumber(1);
				mMyQuestionsView.mQuestionsAdapter
						.requestQuestions(Utils.ShowDialog(this));
			}
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(mMyQuestionsView);
			autoUpdateMyQuestionsFlag = false;
		} else if (autoUpdateMyAnswersFlag) {
			showMyAnswersPage();
			if (mMyAnswerQuestionsView == null) {
				mMyAnswerQuestionsView = new QuestionListView(this,
						DataRequestor.REQUEST_GET_MY_COMMENTED, 0, 0L);
			} else {
				mMyAnswerQuestionsView.mRequestGetType = DataRequestor.REQUEST_GET_MY_COMMENTED;
				mMyAnswerQuestionsView.mQuestionsAdapter.setPageNumber(1);
				mMyAnswerQuestionsView.mQuestionsAdapter
						.requestQuestions(Utils.ShowDialog(this));
			}
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(mMyAnswerQuestionsView);
			autoUpdateMyAnswersFlag = false;
		}

		// A list still in delete mode is toggled out on return; switchDeleteModel acts on the list
		// chosen by refreshId, and any exception is printed and ignored.
		try {
			if (mMyAnswerQuestionsView != null
					&& mMyAnswerQuestionsView.mQuestionsAdapter.isDeleteMode) {
				switchDeleteModel();
			}
			if (mMyQuestionsView != null
					&& mMyQuestionsView.mQuestionsAdapter.isDeleteMode) {
				switchDeleteModel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the bitmaps of each list that was built, then detaches them from the container.
		super.onDestroy();
		if (mMyAnswerQuestionsView != null) {
			mMyAnswerQuestionsView.recycleBitmap();
		}

		if (mMyQuestionsView != null) {
			mMyQuestionsView.recycleBitmap();
		}
		mContainerLayout.removeAllViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first leaves delete mode, checking the answers list before the questions list; only
		// when neither is in delete mode is the key forwarded to the parent activity and its
		// result returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMyAnswerQuestionsView != null
					&& mMyAnswerQuestionsView.mQuestionsAdapter.isDeleteMode) {
				switchDeleteModel();
			} else if (mMyQuestionsView != null
					&& mMyQuestionsView.mQuestionsAdapter.isDeleteMode) {
				switchDeleteModel();
			} else {
				result = getParent().onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned intent carries the updated question under "DATA". It replaces the matching
		// entry in the list for the request code; if that list was never built, showView builds
		// it, and the new list loads its own data.
		if (data != null) {
			QuestionInfoData questionInfoData = (QuestionInfoData) data
					.getSerializableExtra("DATA");
			if (DIRECT_COVERSATION_FLAG == requestCode) {
				// 从我的回答列表的对话view中返回
				if (questionInfoData != null) {
					if (mMyAnswerQuestionsView != null) {
						mMyAnswerQuestionsView.mQuestionsAdapter
								.replce(questionInfoData);
					} else {
						showView(MY_ANSWER_TYPE);
					}
				}
			} else {
				// 我的问题
				if (questionInfoData != null) {
					if (mMyQuestionsView != null) {
						mMyQuestionsView.mQuestionsAdapter
								.replce(questionInfoData);
					} else {
						showView(MY_QUESTION_TYPE);
					}
				}
			}
		}
		// OAuth binding results go to the list of the current tab, as recorded in refreshId.
		if (requestCode == Constant.OAUTH_BIND) {
			if (refreshId == MY_QUESTION_TYPE) {
				mMyQuestionsView.oauthCallback(requestCode, data,
						mMyQuestionsView.mCallback);
			} else if (refreshId == MY_ANSWER_TYPE) {
				mMyAnswerQuestionsView.oauthCallback(requestCode, data,
						mMyAnswerQuestionsView.mCallback);
			}
		}
	}

	/**
	 * Views must be found before listeners are set and before showView uses the container; the
	 * screen opens on the questions tab.
	 */
	private void initComponents() {
		findViews();
		setListener();
		showView(MY_QUESTION_TYPE);
	}

	/**
	 * Logs the tab event, highlights the tab, builds the list only if it is missing, and swaps it
	 * into the container; an existing list is reattached without reloading, and an unknown type
	 * does nothing.
	 */
	private void showView(int type) {
		switch (type) {
		case MY_QUESTION_TYPE:
			MobclickAgent.onEvent(this, "Result", "myquestion");
			showTabView(MY_QUESTION_TYPE);
			if (mMyQuestionsView == null) {
				mMyQuestionsView = new QuestionListView(this,
						DataRequestor.REQUEST_GET_MY_QUESTIONS, 0, 0L);
			}
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(mMyQuestionsView);
			break;
		case MY_ANSWER_TYPE:
			MobclickAgent.onEvent(this, "Result", "myanswer");
			showTabView(MY_ANSWER_TYPE);
			if (mMyAnswerQuestionsView == null) {
				mMyAnswerQuestionsView = new QuestionListView(this,
						DataRequestor.REQUEST_GET_MY_COMMENTED, 0, 0L);
			}
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(mMyAnswerQuestionsView);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新questionTab或者answerTab的切换
	 * 
	 * @param type
	 */
	private void showTabView(int type) {
		// The selected tab gets name_color text and the tab background, while the other tab gets
		// white text and no background; refreshId is updated at the same time.
		if (type == MY_QUESTION_TYPE) {
			refreshId = MY_QUESTION_TYPE;
			mMyQuestionsTab
					.setTextColor(getResources().getColor(R.color.name_color));
			mMyAnswersTab.setTextColor(getResources().getColor(
					R.color.color_white));
			mMyQuestionsTab.setBackgroundResource(R.drawable.bg_tab_on_l_2x);
			mMyAnswersTab.setBackgroundDrawable(null);
		} else {
			refreshId = MY_ANSWER_TYPE;
			mMyQuestionsTab.setTextColor(getResources().getColor(
					R.color.color_white));
			mMyAnswersTab.setTextColor(getResources().getColor(
					R.color.name_color));
			mMyQuestionsTab.setBackgroundDrawable(null);
			mMyAnswersTab.setBackgroundResource(R.drawable.bg_tab_on_r_2x);
		}
	}

	private void findViews() {
		mContainerLayout = (LinearLayout) findViewById(R.id.container);
		mMyAnswersTab = (TextView) findViewById(R.id.main_result_myAnswersTab);
		mMyQuestionsTab = (TextView) findViewById(R.id.main_result_myQuestionsTab);
		mResultDeleteView = findViewById(R.id.result_deleteview);
		mResultDeleteViewLayout = findViewById(R.id.main_result_deleteLayout);
		mRefreshView = findViewById(R.id.main_result_refreshBtn);
	}

	private void setListener() {
		mMyAnswersTab.setOnClickListener(this);
		mMyQuestionsTab.setOnClickListener(this);
		mResultDeleteViewLayout.setOnClickListener(this);
		mRefreshView.setOnClickListener(this);
	}

	public void showMyQuestionsPage() {
		showTabView(MY_QUESTION_TYPE);
	}

	public void showMyAnswersPage() {
		showTabView(MY_ANSWER_TYPE);
	}

	/**
	 * Acts on the current tab. A missing list is created with the same request type showView uses;
	 * an existing one has its request type reset and its adapter refreshed.
	 */
	private void onRefresh() {
		if (refreshId == MY_QUESTION_TYPE) {
			if (mMyQuestionsView == null) {
				mMyQuestionsView = new QuestionListView(this,
						DataRequestor.REQUEST_GET_MY_QUESTIONS, 0, 0L);
			} else {
				mMyQuestionsView.mRequestGetType = DataRequestor.REQUEST_GET_MY_QUESTIONS;
				mMyQuestionsView.mQuestionsAdapter.refresh();
			}
		} else {
			if (mMyAnswerQuestionsView == null) {
				mMyAnswerQuestionsView = new QuestionListView(this,
						DataRequestor.REQUEST_GET_MY_COMMENTED, 0, 0L);
			} else {
				mMyAnswerQuestionsView.mRequestGetType = DataRequestor.REQUEST_GET_MY_COMMENTED;
				mMyAnswerQuestionsView.mQuestionsAdapter.refresh();
			}
		}
	}

	/**
	 * 切换到删除模式或普通模式
	 */
	public void switchDeleteModel() {
		// The button look is toggled first, then the current tab's adapter toggles delete mode;
		// the callback handed to the adapter toggles the button look again when the adapter
		// invokes it.
		chanageDeleteView();
		if (refreshId == MY_QUESTION_TYPE) {
			MobclickAgent.onEvent(this, "Result", "delquestion");
			mMyQuestionsView.mQuestionsAdapter
					.toggleDeleteMode(new QuestionListView.ShareByThirdPartyCallback() {

						@Override
						public void callback() {
							chanageDeleteView();
						}
					});
		} else {
			MobclickAgent.onEvent(this, "Result", "delanswer");
			mMyAnswerQuestionsView.mQuestionsAdapter
					.toggleDeleteMode(new QuestionListView.ShareByThirdPartyCallback() {

						@Override
						public void callback() {
							chanageDeleteView();
						}
					});
		}
	}

	/**
	 * True while the delete button shows its pressed look and both tabs are disabled; each
	 * chanageDeleteView call flips it, so calls must come in pairs to restore the normal state.
	 */
	private boolean isShowDeleteView = false;

	/**
	 * 切换删除按钮的显示状态
	 */
	private void chanageDeleteView() {
		// The tabs stay disabled while the delete look is on and are enabled again when it is
		// switched off.
		if (!isShowDeleteView) {
			mResultDeleteView.setBackgroundResource(R.drawable.icon_delete_press_2x);
			mResultDeleteViewLayout.setBackgroundResource(R.drawable.bg_9_2x);
			mMyQuestionsTab.setEnabled(false);
			mMyAnswersTab.setEnabled(false);
			isShowDeleteView = true;
		} else {
			mResultDeleteView.setBackgroundResource(R.drawable.icon_delete_2x);
			mResultDeleteViewLayout
					.setBackgroundResource(R.drawable.bg_mat_m12_s4_selector);
			mMyQuestionsTab.setEnabled(true);
			mMyAnswersTab.setEnabled(true);
			isShowDeleteView = false;
		}
	}

	/**
	 * 刷新新消息的问题
	 * 
	 * @param qid
	 */
	public void requestQuestionInfoByQid(long qid) {
		if (mMyQuestionsView == null) {
			mMyQuestionsView.mQuestionsAdapter
					.requestQuestions(Utils.ShowDialog(this));
		} else {
			// Fetches the question by qid and puts the result in place of the old one in the
			// questions list; an error message is shown as a toast, and a null result changes
			// nothing.
			DataRequestor
					.getInstance(this)
					.getJsonObject(DataRequestor.REQUEST_GET_QUESTION_GET,
							"qid=" + qid, new AsyncDataCallback() {

								@Override
								public void execute(Object result) {
									if (result != null) {
										QuestionInfoData questionInfoData = (QuestionInfoData) result;
										mMyQuestionsView.mQuestionsAdapter
												.replaceQuestion(questionInfoData);
									}
								}

								@Override
								public void error(String message) {
									Utils.showToastInfo(
											MainResultsActivity.this, message);
								}
							});
		}
	}

	public void requstAnswerInfo(final ExtraInfoData extra) {
		if (extra != null) {
			// Fetches the answer by extra.aid and replaces it inside question extra.qid in the
			// answers list; a null extra sends no request.
			DataRequestor
					.getInstance(this)
					.getJsonObject(DataRequestor.REQUEST_GET_ANSWER_GET,
							"aid=" + extra.aid, new AsyncDataCallback() {

								@Override
								public void execute(Object result) {
									if (result != null) {
										AnswerInfoData newAnswerInfo = (AnswerInfoData) result;
										mMyAnswerQuestionsView.mQuestionsAdapter
												.replaceQuestionAnswer(
														extra.qid,
														newAnswerInfo);
									}
								}

								@Override
								public void error(String message) {
									Utils.showToastInfo(
											MainResultsActivity.this, message);
								}
							});
		}
	}

	public void startQuestionCommentsActivity(final ExtraInfoData extra,
			boolean isStartConversationActivity) {
		// Uses request code 2, which is not DIRECT_COVERSATION_FLAG, so a returned question
		// updates the questions list in onActivityResult.
		intent = new Intent(this, QuestionCommentsActivity.class);
		intent.putExtra("SET_TOP", true);
		intent.putExtra("EXTRA_DATA", extra);
		intent.putExtra("obatin_question_flag", true);// 表示需要获得问题
		intent.putExtra("open_conversation_activity_flag",
				isStartConversationActivity);
		startActivityForResult(intent, 2);
	}

	public void startConversationActivity(ExtraInfoData extraInfoData) {
		// DIRECT_COVERSATION_FLAG routes the returned question to the answers list.
		intent = new Intent(this, ConversationActivity.class);
		intent.putExtra("EXTRA_DATA", extraInfoData);
		startActivityForResult(intent, DIRECT_COVERSATION_FLAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_result_refreshBtn:
			onRefresh();
			break;
		case R.id.main_result_myQuestionsTab:
			MobclickAgent.onEvent(this, "Result", "myquestion");
			try {
				// If the list is missing or flagged stale, it is built through showView, or reloaded,
				// with the delete button disabled. Otherwise the cached list is reattached and
				// deletion is allowed.
				if (mMyQuestionsView == null || autoUpdateMyQuestionsFlag) {
					mResultDeleteView.setEnabled(false);// 切换不可编辑状态
					if (mMyQuestionsView != null) {
						mMyQuestionsView.mQuestionsAdapter.refresh();
					}
					autoUpdateMyQuestionsFlag = false;
					showView(MY_QUESTION_TYPE);
				} else {
					showMyQuestionsPage();
					mContainerLayout.removeAllViews();
					mContainerLayout.addView(mMyQuestionsView);
					mResultDeleteView.setEnabled(true);// 切换是可编辑状态
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.main_result_myAnswersTab:
			MobclickAgent.onEvent(this, "Result", "myanswer");
			try {
				if (mMyAnswerQuestionsView == null || autoUpdateMyAnswersFlag) {
					// Mirrors the questions tab: a missing or stale answers list is rebuilt
					// through showView with deletion disabled, and a cached one is reattached with
					// deletion enabled.
					mResultDeleteView.setEnabled(false);// 切换不可编辑状态
					if (mMyAnswerQuestionsView != null) {
						mMyAnswerQuestionsView.mQuestionsAdapter.refresh();
					}
					autoUpdateMyAnswersFlag = false;
					showView(MY_ANSWER_TYPE);
				} else {
					showMyAnswersPage();
					mContainerLayout.removeAllViews();
					mContainerLayout.addView(mMyAnswerQuestionsView);
					mResultDeleteView.setEnabled(true);// 切换是可编辑状态
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.main_result_deleteLayout:
			// The delete button toggles delete mode for the current tab's list.
			switchDeleteModel();
			break;
		default:
			break;
		}
	}
}
