/*
 * Shows two tabs, a lecture list and a paged list of verified experts, and switches between them.
 * The lecture tab places a QuestionListView into a container layout. The expert tab is the
 * ViewFlipper child at index 1, filled by the inner VerifiedsAdapter, which requests pages through
 * DataRequestor and builds rows from UserInfoData. Pull-to-refresh and the refresh button both
 * refresh the adapter that belongs to the flipper child on screen, and load-more goes to the
 * expert adapter. Two public static flags let other code ask for a reload, which onResume performs
 * once and then clears.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.Constant;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.response.VerifiedResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.PullToRefresh;
import com.telvovex.view.QuestionListView;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲座界面
 */
public class LectureActivity extends Activity  implements PullToRefresh.UpdateHandle{
	private Intent intent = null;
	public static final String FASHION_CLASSROOM = "FASHION_CLASSROOM";
	public static final String VERIFIED_LECTURE = "VERIFIED_LECTURE";
	
	/**
	 * Other code sets these flags; each is cleared as soon as its reload has run.
	 */
	public static boolean autoUpdateMyQuestionsFlag; // 是否应该自动刷新讲座列表
	public static boolean autoUpdateMyAnswersFlag; // 是否应该自动刷新专家列表
	private QuestionListView mLecturesListView; // 讲座listview
	/**
	 * Used as the ViewFlipper child index of the lecture page, not as a request page number;
	 * onRefresh and onUpdate compare the displayed child against it.
	 */
	private int mMyQuestionsPageIndex = 0; // 讲座页面的下标
	private LinearLayout mContainerLayout; // 显示list的布局容器

	private TextView mMyAnswersTab; // 专家列表tab
	private TextView mMyQuestionsTab; // 讲座tab
	private ViewFlipper mViewFlipper;

	private RefreshLoadMoreListView mMyAnswerListView;
	private VerifiedsAdapter mVerifiedsAdapter;
	/**
	 * Also compared against the flipper's displayed child, where it marks the expert page; it
	 * never changes, because load-more advances the adapter's own page number instead.
	 */
	private int mMyAnswersPageIndex = 1;
	
	/**
	 * Request code whose results skip the lecture replacement in onActivityResult.
	 */
	private final int DIRECT_COVERSATION_FLAG = 1111;
	
	private View mRefreshView;
	
	private PullToRefresh refreshView3;
	
	public static final int LECTURES_TYPE=1;
	public static final int VERIFIEDS_TYPE=2;
	/**
	 * Decides which tab shows first and whether experts are fetched at once.
	 */
	private int lectures_verifieds_type=LECTURES_TYPE;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lecture_results);
		MobclickAgent.onError(this);
		// A missing extra falls back to the lecture tab.
		lectures_verifieds_type=getIntent().getIntExtra("LECTURE_VERIFIEDS_TYPE", LECTURES_TYPE);
		initComponents();
		refreshView3 = (PullToRefresh) findViewById(R.id.pullDownView3);
		refreshView3.setUpdateHandle(this);
		mMyAnswerListView.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener(){
			@Override
			public void loadMore() {
				mVerifiedsAdapter.loadMore();
			}});
		// Each expert row holder is added here so that onDestroy can reset its photo.
		viewHolderList = new ArrayList<LectureActivity.ViewHolder>();
	}
	protected void onResume() {
		super.onResume();
		// A pending lecture reload wins; if both flags are set, the expert flag stays set until a
		// later resume or an expert tab click.
		if (autoUpdateMyQuestionsFlag) {
			showMyQuestionsPage();
			if (mLecturesListView == null) {
				mLecturesListView = new QuestionListView(this,
						DataRequestor.REQUEST_GET_EXPERT_LECTURE, 0, 0L);
			} else {
				// Restarts the existing list at page 1 with a progress dialog instead of building
				// a new one.
				mLecturesListView.mRequestGetType = DataRequestor.REQUEST_GET_EXPERT_LECTURE;
				mLecturesListView.mQuestionsAdapter.setPageNumber(1);
				mLecturesListView.mQuestionsAdapter
						.requestQuestions(Utils.ShowDialog(this));
			}
			autoUpdateMyQuestionsFlag = false;
		} else if (autoUpdateMyAnswersFlag) {
			showMyAnswersPage();
			// Paging restarts at 1, and getVerifieds also scrolls to the top for page 1.
			mVerifiedsAdapter.setPageNumber(1);
			mVerifiedsAdapter.getVerifieds(Utils.ShowDialog(this));
			autoUpdateMyAnswersFlag = false;
		}
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	protected void onDestroy() {
		super.onDestroy();
		// Releases the portrait images of every row holder the expert adapter created.
		for(ViewHolder viewHolder :viewHolderList){
			if (viewHolder.userPhoto != null) {
				viewHolder.userPhoto.resetImageView();
			}
		}
		// Runs only when the lecture list was built; showView creates it the first time the
		// lecture tab is shown.
		if (mLecturesListView != null) {
			mLecturesListView.recycleBitmap();
			mContainerLayout.removeAllViews();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != data) {
			QuestionInfoData questionInfoData = (QuestionInfoData) data.getSerializableExtra("DATA");

			// An edited question returned under "DATA" replaces its entry in the lecture list,
			// except for results of the direct conversation request code.
			if (DIRECT_COVERSATION_FLAG != requestCode &&
					null != questionInfoData) {
					mLecturesListView.mQuestionsAdapter.replce(questionInfoData);
			}

		}
		// Login and account-binding results go to the lecture list, together with its own
		// callback, only when that list exists.
		if ((requestCode == Constant.OAUTH_BIND || requestCode == Constant.OAUTHLOGIN_BACK)
				&& null != mLecturesListView) {
			mLecturesListView.oauthCallback(requestCode, data,
					mLecturesListView.mCallback);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initComponents() {
		findViews();
		setListener();
		mVerifiedsAdapter = new VerifiedsAdapter();
		// Styles the tabs and builds the starting page; for the expert type this also moves the
		// flipper.
		showView(lectures_verifieds_type);
		// Only the expert list is fetched here; the lecture list view is created inside showView.
		if (lectures_verifieds_type == VERIFIEDS_TYPE) {
			mVerifiedsAdapter.getVerifieds(Utils.ShowDialog(this));
		}
	}

	private void findViews() {
		mContainerLayout = (LinearLayout) findViewById(R.id.container);
		// 专家列表
		mMyAnswersTab = (TextView) findViewById(R.id.main_result_myAnswersTab);
		mMyAnswersTab.setText(R.string.lecture_zhuan);
		mMyQuestionsTab = (TextView) findViewById(R.id.main_result_myQuestionsTab);
		mMyQuestionsTab.setText(R.string.lecture_jiang);
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mMyAnswerListView = (RefreshLoadMoreListView) findViewById(R.id.listview2);
		mRefreshView = findViewById(R.id.main_result_refreshBtn);
	}

	private void setListener() {
		mMyAnswersTab.setOnClickListener(_viewClickListener);
		mMyQuestionsTab.setOnClickListener(_viewClickListener);
		mRefreshView.setOnClickListener(_viewClickListener);
	}

	public void showMyQuestionsPage() {
		showView(LECTURES_TYPE);
		// Steps back only when the expert child is showing, so calling this while on the lecture
		// page leaves the flipper alone.
		if (mViewFlipper.getDisplayedChild() == mMyAnswersPageIndex) {
			mViewFlipper.showPrevious();
		}
	}

	public void showMyAnswersPage() {
		showView(VERIFIEDS_TYPE);
		// showView has already advanced the flipper once. ViewFlipper wraps, so if that step
		// landed back on child 0, this advances again to keep the expert page in view.
		if (mViewFlipper.getDisplayedChild() == mMyQuestionsPageIndex) {
			mViewFlipper.showNext();
		}
	}

	/**
	 * Each call logs an analytics event and swaps the tab colours and backgrounds. Only the
	 * lecture case touches the container, and only the expert case moves the flipper.
	 */
	private void showView(int view) {
		switch (view) {

		case LECTURES_TYPE:
			MobclickAgent.onEvent(this, "Expert", "class");
			mMyQuestionsTab.setTextColor(getResources().getColor(
					R.color.name_color));
			mMyAnswersTab.setTextColor(getResources().getColor(
					R.color.color_white));
			mMyQuestionsTab.setBackgroundResource(R.drawable.bg_tab_on_l_2x);
			mMyAnswersTab.setBackgroundDrawable(null);
			// Created once and kept, then added again to the emptied container.
			if (null == mLecturesListView) {
				mLecturesListView = new QuestionListView(this,
						DataRequestor.REQUEST_GET_EXPERT_LECTURE, 0, 0L);
			}
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(mLecturesListView);
			break;
		case VERIFIEDS_TYPE:
			MobclickAgent.onEvent(this, "Expert", "expert");
			mMyQuestionsTab.setTextColor(getResources().getColor(
					R.color.color_white));
			mMyAnswersTab.setTextColor(getResources().getColor(
					R.color.name_color));
			mMyQuestionsTab.setBackgroundDrawable(null);
			mMyAnswersTab.setBackgroundResource(R.drawable.bg_tab_on_r_2x);
			// The callers fetch the experts: the tab click when the list is empty, onResume and
			// the start on this page from page 1.
			mViewFlipper.showNext();
			break;
		default:
			break;
		}
	}

	private View.OnClickListener _viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Both tabs and the refresh button share this listener, which dispatches by view id.
			switch (view.getId()) {
			case R.id.main_result_refreshBtn:
				onRefresh();
				break;
			case R.id.main_result_myQuestionsTab:
				MobclickAgent.onEvent(LectureActivity.this, "Expert", "class");
				try {
				// With a list already built and no reload pending, the page is just shown again.
				// Otherwise the pending flag is dropped and the page is shown, which builds the
				// list if needed.
				if (null != mLecturesListView && !autoUpdateMyQuestionsFlag) {
					showMyQuestionsPage();
					mContainerLayout.removeAllViews();
					mContainerLayout.addView(mLecturesListView);
				} else {
					autoUpdateMyQuestionsFlag = false;
					showMyQuestionsPage();
				}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.main_result_myAnswersTab:
				MobclickAgent.onEvent(LectureActivity.this, "Expert", "expert");
				try{
					showMyAnswersPage();
					// Experts are fetched only when nothing is loaded yet or a reload was
					// requested, so switching back and forth keeps the current list.
					if(mVerifiedsAdapter.isEmpty() || autoUpdateMyAnswersFlag){
					mVerifiedsAdapter.getVerifieds(Utils.ShowDialog(LectureActivity.this));
					autoUpdateMyAnswersFlag = false;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Paged expert list: the first fetch, loadMore and refresh all go through getVerifieds, whose
	 * response passes through updateData into the base adapter.
	 */
	private class VerifiedsAdapter extends RefreshLoadMoreListAdapter<UserInfoData>{

		@Override
		public View getView(int index, View v, ViewGroup vg) {
			// Rows are reused through the holder stored under tag_id; a view without one is
			// inflated fresh and its holder registered in viewHolderList.
			final UserInfoData userInfoData =  (UserInfoData)getItem(index);
			ViewHolder holder;
			if (v != null && v.getTag(R.id.tag_id) != null) {
				holder = (ViewHolder) v.getTag(R.id.tag_id);
			} else {
				v = getLayoutInflater().inflate(
						R.layout.friend_item_view, null);
				holder = new ViewHolder();
				holder.userName = (TextView) v.findViewById(R.id.friend_item_userName);
				holder.userLevelImageView = (ImageView) v.findViewById(R.id.user_level_image);
				holder.userGender = (TextView) v.findViewById(R.id.friend_item_userGender);
				holder.userSignature = (TextView) v.findViewById(R.id.user_signature);
				holder.userPhoto = (WebImageViewEnhanceView) v.findViewById(R.id.friend_item_userPhoto);
				holder.rightLayout = v.findViewById(R.id.friend_item_rightLayout);
				holder.itemParentView = v.findViewById(R.id.friend_item_parentView);
				
				holder.userName.getPaint().setFakeBoldText(true);
				v.setTag(R.id.tag_id, holder);
				viewHolderList.add(holder);
			}
			holder.rightLayout.setVisibility(View.GONE);
			holder.userLevelImageView.setVisibility(View.VISIBLE);
			holder.userName.setText(userInfoData.name);
			holder.userName.setTag(userInfoData);
            holder.userName.setOnClickListener(_viewClickListener);
			// Only the FEMALE ordinal shows the woman label; any other value shows the man label.
			holder.userGender.setText( ( userInfoData.gender == Gender.FEMALE.ordinal()) ? LectureActivity.this.getString(R.string.gender_woman): LectureActivity.this.getString(R.string.gender_man));
			if(!TextUtils.isEmpty(userInfoData.intro)) {
			      holder.userSignature.setVisibility(View.VISIBLE);
					holder.userSignature.setMaxLines(1);
					// Carriage returns become line feeds before smiley parsing, and the text is
					// limited to one line.
					holder.userSignature.setText(SmileyParser
							.getInstance().parseContent(LectureActivity.this,
									userInfoData.intro.replaceAll("\r", "\n")));
			} else { 
				holder.userSignature.setText(null);
				holder.userSignature.setVisibility(View.GONE);
			}
			
			holder.itemParentView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					MobclickAgent.onEvent(LectureActivity.this, "Expert", "expertsel");
					// When redirectToLoginPage returns true, the profile is not opened.
					if(Utils.redirectToLoginPage(LectureActivity.this)){
						return ;
					}
				    userMePage(userInfoData);
				}});
			// Without an images object the portrait still loads, with a null address and the
			// user's gender.
			if(userInfoData.images != null) {
				holder.userPhoto.loadPortraitImage(userInfoData.gender,
							userInfoData.images.middle);
			} else{
				holder.userPhoto.loadPortraitImage(userInfoData.gender,null);			
			}
			return v;
		}
	

		@Override
		public void loadMore() {
			// Advances the page before fetching; passing no dialog means load-more runs without a
			// progress dialog.
			pageNumber++;
			getVerifieds(null);
		}

		@Override
		public void refresh() {
			// Scrolls a non-empty list to the top, then reloads page 1 with a progress dialog.
			if (!this.isEmpty()) {
				mMyAnswerListView.setSelected(true);
				mMyAnswerListView.setSelection(0);
			}
			setPageNumber(1);
			getVerifieds(Utils.ShowDialog(LectureActivity.this));
			
		}

		@Override
		public RefreshLoadMoreListView getAdapterListView() {
			return mMyAnswerListView;
		}
		/**
		 * 得到专家列表
		 */
		public void getVerifieds(final Dialog dialog) {
			// For page 1 the list jumps to the first item after its header.
			if (getPageNumber() == 1) {
				// 移动到最顶
				mMyAnswerListView.setSelectionAfterHeaderView();
			}
			// Query built from the adapter's paging; for example, page 2 with a page size of 20
			// gives "page=2&count=20".
			String parmater = "page=" + getPageNumber() + "&count="
					+ getPageSize();
			// 加载后台数据
			DataRequestor.getInstance(LectureActivity.this).getJsonObject(
					DataRequestor.REQUEST_GET_USER_VERIFIED, parmater, new AsyncDataCallback() {
						@Override
						public void execute(Object data) {
							// A null result leaves the list unchanged but still closes the dialog
							// and ends the pull-to-refresh.
							if (null != data) {
								VerifiedResponseData verifiedResponseData = (VerifiedResponseData) data;
								updateData(verifiedResponseData);
							}
							// 取消Dialog
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							refreshView3.endUpdate(Utils.curDate());
						}

						@Override
						public void error(String error) {
							// 取消Dialog
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							// On failure the footer is reset and the base adapter is told the load
							// failed, then the error text is shown as a toast.
							mMyAnswerListView.resetBottom();
							loadMoreFailed();
							refreshView3.endUpdate(Utils.curDate());
							Utils.showToastInfo(LectureActivity.this, error);
						}
					});
		}
		
		protected void updateData(VerifiedResponseData verifiedResponseData) {
			// A missing response or missing user list becomes an empty list, so the base adapter
			// always gets a non-null list along with the total.
			if(verifiedResponseData == null || verifiedResponseData.users == null ) {
		          if(verifiedResponseData == null) {
		        	  verifiedResponseData = new VerifiedResponseData();
		          }
				  verifiedResponseData.users = new ArrayList<UserInfoData>();
			}
			loadDataAndUpdateLoadMore(verifiedResponseData.users, verifiedResponseData.total);
		}
	};


	private class ViewHolder {
		public WebImageViewEnhanceView personPhoto;
		View rightLayout;
		TextView userGender;
		TextView userName;
		TextView userSignature;
		WebImageViewEnhanceView userPhoto;
		ImageView userLevelImageView;
		View itemParentView;
	}
	
	/**
	 * Refresh-button handler: child 0 refreshes the lecture adapter, and any other child refreshes
	 * the expert adapter.
	 */
	private void onRefresh() {
		int curIndex = mViewFlipper.getDisplayedChild();
		if (curIndex == mMyQuestionsPageIndex) {
			mLecturesListView.mQuestionsAdapter.refresh();
		} else {
			mVerifiedsAdapter.refresh();
		}
	}
	/**
	 * Opens the expert's profile page with the user passed under "DATA", keeping the intent in the
	 * field.
	 */
	private void userMePage(UserInfoData userInfoData){
		intent = new Intent(LectureActivity.this, MainMeActivity.class);
		intent.putExtra("DATA", userInfoData);
		startActivity(intent);
	}
	private List<ViewHolder> viewHolderList;
	/**
	 * Pull-to-refresh hook; it chooses the adapter the same way as onRefresh.
	 */
	@Override
	public void onUpdate() {
		int curIndex = mViewFlipper.getDisplayedChild();
		if (curIndex == mMyQuestionsPageIndex) {
			mLecturesListView.mQuestionsAdapter.refresh();
		} else {
			mVerifiedsAdapter.refresh();
		}

	}
}
