/*
 * Shows two paged lists of users in one screen, each behind a tab, inside a ViewFlipper. Child 0
 * shows the data loaded by AdvisorAdapter (request type=2) and child 1 the data loaded by
 * CommenterAdapter (request type=1). The starting child comes from the DA_REN_TYPE intent extra.
 * The tab clicks pick an adapter by tab id, while the refresh button and pull-to-refresh pick it
 * by the displayed child. Each adapter keeps its own page number, shows the shared progress
 * overlay on full reloads, and ends its own PullToRefresh when the reply or error arrives; row
 * holders are kept so their photos can be reset on destroy.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.Utils;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.response.VerifiedResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.ProgressFrameLayout;
import com.telvovex.view.PullToRefresh;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing UpdateHandle lets both PullToRefresh views call onUpdate on this activity.
 */
public class DarenActivity extends Activity implements PullToRefresh.UpdateHandle {

	private View mResultDeleteViewLayout;
	private TextView mAdvisorTab;
	private TextView mCommenterTab;
	private ViewFlipper mViewFlipper;
	private RefreshLoadMoreListView mCommenterListView;
	private RefreshLoadMoreListView mAdvisorListView;
	private ProgressFrameLayout mContentView;
	private AdvisorAdapter mAdvisorAdapter;
	private CommenterAdapter mCommenterAdapter;
	private View mRefreshView;
	/**
	 * Every holder built by either adapter's getView is added here and never removed, so onDestroy
	 * can reset each row photo; the list is only created at the end of onCreate.
	 */
	private List<ViewHolder> viewHolderList;
	/**
	 * refreshView1 is ended by AdvisorAdapter's callbacks and refreshView2 by CommenterAdapter's.
	 */
	private PullToRefresh refreshView1;
	private PullToRefresh refreshView2;

	/**
	 * Flipper child indexes compared with getDisplayedChild to choose an adapter: 0 for the
	 * advisor data, 1 for the commenter data.
	 */
	private int mDarenPageIndex = 0;
	private int mDDarenIndex = 1;

	/**
	 * ADVISOR_TYPE starts on child 0 and COMMENTER_TYPE flips to child 1; any other value styles
	 * no tab and loads nothing.
	 */
	private int da_ren_type = ADVISOR_TYPE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = (ProgressFrameLayout) LayoutInflater.from(this)
				.inflate(R.layout.daren_results, null);
		mContentView.setClickable(false);
		setContentView(mContentView);
		da_ren_type = getIntent().getIntExtra(
				"DA_REN_TYPE",
				ADVISOR_TYPE);
		MobclickAgent.onError(this);
		// Builds the views and both adapters and issues the first load for the starting tab.
		initComponents();
		refreshView1 = (PullToRefresh) this.findViewById(R.id.pullDownView1);
		refreshView2 = (PullToRefresh) this.findViewById(R.id.pullDownView2);
		refreshView1.setUpdateHandle(this);
		refreshView2.setUpdateHandle(this);
		// CommenterAdapter reports mAdvisorListView as its list in getAdapterListView, so this
		// list's load-more goes to CommenterAdapter; the listener below pairs mCommenterListView
		// with AdvisorAdapter the same way.
		mAdvisorListView.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {

			@Override
			public void loadMore() {
				mCommenterAdapter.loadMore();
			}
		});

		mCommenterListView.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {

			@Override
			public void loadMore() {
				mAdvisorAdapter.loadMore();
			}
		});
		viewHolderList = new ArrayList<ViewHolder>();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only one flag is handled per resume; if both are true the advisor flag waits for the
		// next resume or tab click. Example: autoUpdateCommenterFlag true shows child 0, resets
		// AdvisorAdapter to page 1, reloads with the overlay, then clears the flag.
		if (autoUpdateCommenterFlag) {
			showDarenPage();
			mAdvisorAdapter.setPageNumber(1);
			mAdvisorAdapter.getAdvisors(true);
			autoUpdateCommenterFlag = false;
		} else if (autoUpdateAdvisorFlag) {
			showDDarenPage();
			mCommenterAdapter.setPageNumber(1);
			mCommenterAdapter.getCommenters(true);
			autoUpdateAdvisorFlag = false;
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the photo of every row ever inflated, recycled rows included.
		for (ViewHolder viewHolder : viewHolderList) {
			if (viewHolder.userPhoto != null) {
				viewHolder.userPhoto.resetImageView();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the overlay is visible, Back only hides it and consumes the key; the activity
			// stays open.
			if (mContentView.isShowing()) {
				mContentView.dismissProgressContentView();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ------------------内部方法区
	private void initComponents() {
		findViews();
		setListener();
		mCommenterAdapter = new CommenterAdapter();
		mAdvisorAdapter = new AdvisorAdapter();
		showView(da_ren_type);
	}

	/**
	 * Runs once from initComponents; the flipper starts on child 0, so only COMMENTER_TYPE needs
	 * showNext.
	 */
	private void showView(int da_ren_type) {
		switch (da_ren_type) {
		case ADVISOR_TYPE:
			MobclickAgent.onEvent(this, "DaRen", "talent");
			mAdvisorTab.setBackgroundDrawable(null);
			mCommenterTab.setBackgroundResource(R.drawable.bg_tab_on_l_2x);
			mAdvisorTab.setTextColor(this.getResources().getColor(
					R.color.color_white));
			mCommenterTab.setTextColor(getResources().getColor(
					R.color.name_color));
			mAdvisorAdapter.getAdvisors(true);
			break;

		case COMMENTER_TYPE:
			MobclickAgent.onEvent(this, "DaRen", "answer");
			mCommenterTab.setBackgroundDrawable(null);
			mAdvisorTab.setBackgroundResource(R.drawable.bg_tab_on_r_2x);
			mCommenterTab.setTextColor(this.getResources().getColor(
					R.color.color_white));
			mAdvisorTab.setTextColor(getResources().getColor(
					R.color.name_color));
			mCommenterAdapter.getCommenters(true);
			mViewFlipper.showNext();
			break;
		default:
			break;
		}

	}

	private void findViews() {
		mAdvisorTab = (TextView) findViewById(R.id.main_result_myAnswersTab);
		mAdvisorTab.setText(R.string.fashion_advisor);
		mCommenterTab = (TextView) findViewById(R.id.main_result_myQuestionsTab);
		mCommenterTab.setText(R.string.fashion_commenter);
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// listview2 belongs to CommenterAdapter and listview1 to AdvisorAdapter through
		// getAdapterListView, whatever the field names say.
		mAdvisorListView = (RefreshLoadMoreListView) findViewById(R.id.listview2);
		mCommenterListView = (RefreshLoadMoreListView) findViewById(R.id.listview1);
		mResultDeleteViewLayout = findViewById(R.id.main_result_deleteLayout);
		// The delete layout starts hidden.
		mResultDeleteViewLayout.setVisibility(View.GONE);
		mRefreshView = findViewById(R.id.main_result_refreshBtn);
	}

	private void setListener() {
		mAdvisorTab.setOnClickListener(_viewClickListener);
		mCommenterTab.setOnClickListener(_viewClickListener);
		mRefreshView.setOnClickListener(_viewClickListener);
	}

	/**
	 * myQuestionsTab (mCommenterTab) shows child 0 with advisor data, and myAnswersTab
	 * (mAdvisorTab) shows child 1 with commenter data. A load runs only if the list is empty or
	 * the matching flag is set, and the overlay appears only when the list is empty, so a
	 * flag-driven reload of a filled list is silent. The page number is not reset here, unlike in
	 * onResume, so that reload fetches the current page.
	 */
	private View.OnClickListener _viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_result_refreshBtn:

				onRefresh();
				break;
			case R.id.main_result_myQuestionsTab:
				MobclickAgent.onEvent(DarenActivity.this, "DaRen", "talent");
				// Any exception from the switch or load is printed and swallowed, so a failing tab
				// click cannot crash the activity.
				try {
					showDarenPage();
					if (mAdvisorAdapter.isEmpty()
							|| DarenActivity.autoUpdateCommenterFlag) {
						mAdvisorAdapter.getAdvisors(mAdvisorAdapter.isEmpty());
						DarenActivity.autoUpdateCommenterFlag = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.main_result_myAnswersTab:
				MobclickAgent.onEvent(DarenActivity.this, "DaRen", "answer");
				try {
					showDDarenPage();

					if (mCommenterAdapter.isEmpty()
							|| DarenActivity.autoUpdateAdvisorFlag) {
						mCommenterAdapter.getCommenters(mCommenterAdapter
								.isEmpty());
						DarenActivity.autoUpdateAdvisorFlag = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Flips back only when child 1 is displayed, because showPrevious on child 0 would wrap around
	 * to child 1.
	 */
	public void showDarenPage() {
		mCommenterTab.setBackgroundResource(R.drawable.bg_tab_on_l_2x);
		mAdvisorTab.setBackgroundDrawable(null);
		mCommenterTab.setTextColor(getResources().getColor(
				R.color.color_lecture));
		mAdvisorTab.setTextColor(getResources().getColor(R.color.color_white));

		if (mViewFlipper.getDisplayedChild() == mDDarenIndex) {
			mViewFlipper.showPrevious();
		}
	}

	/**
	 * Flips only from child 0, because showNext on child 1 would wrap back to child 0.
	 */
	public void showDDarenPage() {
		mAdvisorTab.setBackgroundResource(R.drawable.bg_tab_on_r_2x);
		mCommenterTab.setBackgroundDrawable(null);
		mAdvisorTab.setTextColor(getResources().getColor(R.color.color_lecture));
		mCommenterTab.setTextColor(getResources()
				.getColor(R.color.color_white));
		if (mViewFlipper.getDisplayedChild() == mDarenPageIndex) {
			mViewFlipper.showNext();
		}
	}

	/**
	 * Same choice as onUpdate: reloads whichever adapter backs the displayed child from page 1.
	 */
	private void onRefresh() {

		int displayedChidIndex = mViewFlipper.getDisplayedChild();
		if (displayedChidIndex == mDarenPageIndex) {
			mAdvisorAdapter.refresh();
		} else {
			mCommenterAdapter.refresh();
		}

	}

	/**
	 * getParent is non-null only when this activity is embedded, and the cast then requires the
	 * parent to be MainActivity. While switchVisiableDeleteView returns true, both tabs are
	 * disabled; the displayed adapter's rows are then rebound.
	 */
	public void switchDeleteModel() {
		MainActivity topActivity = (MainActivity) getParent();
		if (topActivity != null) {
			if (topActivity.switchVisiableDeleteView()) {
				mCommenterTab.setEnabled(false);
				mAdvisorTab.setEnabled(false);
			} else {
				mCommenterTab.setEnabled(true);
				mAdvisorTab.setEnabled(true);
			}

			if (mViewFlipper.getDisplayedChild() == mDarenPageIndex) {
				mAdvisorAdapter.switchModel();
			} else if (mViewFlipper.getDisplayedChild() == mDDarenIndex) {
				mCommenterAdapter.switchModel();
			}
		}

	}

	/**
	 * Sends the row's UserInfoData as the DATA extra, which requires the type to be Parcelable or
	 * Serializable for putExtra.
	 */
	public void userMePage(UserInfoData userInfoData) {
		Intent mainUserMeActivity = new Intent(this, MainMeActivity.class);
		mainUserMeActivity.putExtra("DATA", userInfoData);
		this.startActivity(mainUserMeActivity);
	}

	/**
	 * Called by either PullToRefresh view; the adapter is chosen by the displayed child, not by
	 * which view was pulled.
	 */
	@Override
	public void onUpdate() {
		int displayedChidIndex = mViewFlipper.getDisplayedChild();
		if (displayedChidIndex == mDarenPageIndex) {
			mAdvisorAdapter.refresh();
		} else {
			mCommenterAdapter.refresh();
		}

	}

	/**
	 * Loads request type=1 users into mAdvisorListView and ends refreshView2.
	 */
	private class CommenterAdapter extends
			RefreshLoadMoreListAdapter<UserInfoData> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			final UserInfoData userInfoData = (UserInfoData) getItem(position);
			// A view is reused only when it carries the holder tag; otherwise a fresh row is
			// inflated and its holder is registered in viewHolderList.
			if (convertView == null || convertView.getTag(R.id.tag_id) == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.friend_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.friend_item_userName);
				viewHolder.userGender = (TextView) convertView
						.findViewById(R.id.friend_item_userGender);
				viewHolder.userSignature = (TextView) convertView
						.findViewById(R.id.user_signature);
				viewHolder.userPhoto = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.friend_item_userPhoto);
				viewHolder.rightLayout = convertView
						.findViewById(R.id.friend_item_rightLayout);
				viewHolder.itemParentView = convertView
						.findViewById(R.id.friend_item_parentView);
				viewHolder.userName.getPaint().setFakeBoldText(true);
				convertView.setTag(R.id.tag_id, viewHolder);
				viewHolderList.add(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.id.tag_id);
			}

			// 隐藏右侧布局
			viewHolder.rightLayout.setVisibility(View.GONE);

			// The item is stored on the name view's tag so it can be read back from the view.
			viewHolder.userName.setText(userInfoData.name);
			viewHolder.userName.setTag(userInfoData);
			// Only the value equal to Gender.FEMALE's ordinal shows the woman label; any other
			// int, unknown ones included, shows the man label.
			viewHolder.userGender.setText(userInfoData.gender == Gender.FEMALE
					.ordinal() ? getString(R.string.gender_woman)
					: getString(R.string.gender_man));
			// Carriage returns become newlines before smiley parsing, and the text is capped at
			// one line. An empty bio clears and hides the view, so a recycled row cannot keep an
			// older bio.
			if (!TextUtils.isEmpty(userInfoData.bio)) {
				viewHolder.userSignature.setVisibility(View.VISIBLE);
				viewHolder.userSignature.setMaxLines(1);
				viewHolder.userSignature
						.setText(SmileyParser.getInstance().parseContent(
								DarenActivity.this,
								userInfoData.bio.replaceAll("\r", "\n")));
			} else {
				viewHolder.userSignature.setText(null);
				viewHolder.userSignature.setVisibility(View.GONE);
			}

			// A new listener on each bind captures this row's item. The event is logged before the
			// login check, so it also counts clicks that go to login instead.
			viewHolder.itemParentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(DarenActivity.this, "DaRen",
							"answersel");
					if (Utils.redirectToLoginPage(DarenActivity.this)) {
						return;
					}
					userMePage(userInfoData);
				}
			});

			// Without images the portrait loads with a null URL and only the gender.
			if (userInfoData.images != null) {
				viewHolder.userPhoto.loadPortraitImage(userInfoData.gender,
						userInfoData.images.middle);
			} else {
				viewHolder.userPhoto
						.loadPortraitImage(userInfoData.gender, null);
			}
			return convertView;
		}

		@Override
		public void loadMore() {
			// Advances the page first and then fetches without the overlay; the new page feeds the
			// request string.
			pageNumber += 1;
			getCommenters(false);
		}

		@Override
		public void refresh() {
			// Scrolls to the top only when rows exist, then reloads page 1 with the overlay.
			if (!isEmpty()) {
				mAdvisorListView.setSelected(true);
				mAdvisorListView.setSelection(0);
			}

			setPageNumber(1);
			getCommenters(true);
		}

		@Override
		public RefreshLoadMoreListView getAdapterListView() {
			return mAdvisorListView;
		}

		public void getCommenters(boolean isShowProgress) {

			// On page 1 the list is first moved to the first item after its header.
			if (getPageNumber() == 1) {
				mAdvisorListView.setSelectionAfterHeaderView();
			}

			if (isShowProgress) {
				mContentView.showProgressContentView();
			}
			// For example, page 2 gives "type=1&week=0&page=2&count=" followed by the page size.
			String parmater = "type=1&week=0&page=" + getPageNumber() + "&count=" + getPageSize();

			DataRequestor.getInstance(DarenActivity.this).getJsonObject(
					DataRequestor.REQUEST_GET_FASHION_DAREN, parmater,
					new AsyncDataCallback() {

						@Override
						public void execute(Object obj) {
							// The overlay is dismissed even when this load never showed it. A null
							// result leaves the data untouched, but the pull view is still ended
							// and stamped with the current date.
							mContentView.dismissProgressContentView();
							if (obj != null) {
								VerifiedResponseData verifiedResponseData = (VerifiedResponseData) obj;
								updateData(verifiedResponseData);
							}
							refreshView2.endUpdate(Utils.curDate());
						}

						@Override
						public void error(String error) {
							// On failure the list footer is reset, the adapter is told the
							// load-more failed, the pull view is ended and the error text is shown
							// as a toast.
							mContentView.dismissProgressContentView();
							mAdvisorListView.resetBottom();
							loadMoreFailed();
							refreshView2.endUpdate(Utils.curDate());

							Utils.showToastInfo(DarenActivity.this, error);
						}
					});
		}

		protected void updateData(VerifiedResponseData verifiedResponseData) {

			// A missing response or user list becomes an empty list, so loadDataAndUpdateLoadMore
			// never gets a null list; a null response is replaced by a new object whose total is
			// passed on.
			if (verifiedResponseData == null
					|| verifiedResponseData.users == null) {

				if (verifiedResponseData == null) {
					verifiedResponseData = new VerifiedResponseData();
				}
				verifiedResponseData.users = new ArrayList<UserInfoData>();
			}
			loadDataAndUpdateLoadMore(verifiedResponseData.users,
					verifiedResponseData.total);
		}

		/**
		 * Only redraws the rows by rebinding them through getView.
		 */
		public void switchModel() {
			notifyDataSetChanged();
		}

	}

	// ------------------内部表格适配器类
	private class AdvisorAdapter extends
			RefreshLoadMoreListAdapter<UserInfoData> {

		/**
		 * Binds rows exactly like CommenterAdapter.getView; only the analytics order in the click
		 * handler differs.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			final UserInfoData userInfoData = (UserInfoData) getItem(position);
			if (convertView == null || convertView.getTag(R.id.tag_id) == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.friend_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.friend_item_userName);
				viewHolder.userGender = (TextView) convertView
						.findViewById(R.id.friend_item_userGender);
				viewHolder.userSignature = (TextView) convertView
						.findViewById(R.id.user_signature);
				viewHolder.userPhoto = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.friend_item_userPhoto);
				viewHolder.rightLayout = convertView
						.findViewById(R.id.friend_item_rightLayout);
				viewHolder.itemParentView = convertView
						.findViewById(R.id.friend_item_parentView);
				viewHolder.userName.getPaint().setFakeBoldText(true);
				convertView.setTag(R.id.tag_id, viewHolder);
				viewHolderList.add(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.id.tag_id);
			}

			// 隐藏右侧布局
			viewHolder.rightLayout.setVisibility(View.GONE);

			viewHolder.userName.setText(userInfoData.name);
			viewHolder.userName.setTag(userInfoData);
			viewHolder.userGender.setText(userInfoData.gender == Gender.FEMALE
					.ordinal() ? getString(R.string.gender_woman)
					: getString(R.string.gender_man));
			if (!TextUtils.isEmpty(userInfoData.bio)) {
				viewHolder.userSignature.setVisibility(View.VISIBLE);
				viewHolder.userSignature.setMaxLines(1);
				viewHolder.userSignature
						.setText(SmileyParser.getInstance().parseContent(
								DarenActivity.this,
								userInfoData.bio.replaceAll("\r", "\n")));

			} else {
				viewHolder.userSignature.setText(null);
				viewHolder.userSignature.setVisibility(View.GONE);
			}

			viewHolder.itemParentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The login check runs first, so the event is logged only for clicks that go
					// on to the profile page.
					if (Utils.redirectToLoginPage(DarenActivity.this)) {
						return;
					}
					MobclickAgent.onEvent(DarenActivity.this, "DaRen",
							"talentsel");
					userMePage(userInfoData);
				}
			});

			if (userInfoData.images != null) {
				viewHolder.userPhoto.loadPortraitImage(userInfoData.gender,
						userInfoData.images.middle);
			} else {
				viewHolder.userPhoto
						.loadPortraitImage(userInfoData.gender, null);
			}

			return convertView;
		}

		/**
		 * Requests type=2 users into mCommenterListView and ends refreshView1. Its page-1 check
		 * reads the pageNumber field directly rather than getPageNumber.
		 */
		public void getAdvisors(boolean isShowProgress) {

			if (pageNumber == 1) {
				mCommenterListView.setSelectionAfterHeaderView();
			}

			if (isShowProgress) {
				mContentView.showProgressContentView();
			}
			// For example, page 1 gives "type=2&week=0&page=1&count=" followed by the page size.
			String parmater = "type=2&week=0&page=" + getPageNumber() + "&count=" + getPageSize();

			DataRequestor.getInstance(DarenActivity.this).getJsonObject(
					DataRequestor.REQUEST_GET_FASHION_DAREN, parmater,
					new AsyncDataCallback() {

						@Override
						public void execute(Object obj) {
							mContentView.dismissProgressContentView();
							if (obj != null) {
								VerifiedResponseData verifiedResponseData = (VerifiedResponseData) obj;
								updateData(verifiedResponseData);
							}
							refreshView1.endUpdate(Utils.curDate());
						}

						@Override
						public void error(String error) {
							// The same failure handling as CommenterAdapter, but aimed at
							// mCommenterListView and refreshView1.
							mContentView.dismissProgressContentView();
							mCommenterListView.resetBottom();
							loadMoreFailed();
							refreshView1.endUpdate(Utils.curDate());

							Utils.showToastInfo(DarenActivity.this, error);
						}
					});

		}

		/**
		 * Normalizes a missing response or user list to an empty list, as
		 * CommenterAdapter.updateData does.
		 */
		protected void updateData(VerifiedResponseData verifiedResponseData) {
			if (verifiedResponseData == null
					|| verifiedResponseData.users == null) {
				if (verifiedResponseData == null) {
					verifiedResponseData = new VerifiedResponseData();
				}
				verifiedResponseData.users = new ArrayList<UserInfoData>();
			} 

			loadDataAndUpdateLoadMore(verifiedResponseData.users,
					verifiedResponseData.total);
		}

		@Override
		public RefreshLoadMoreListView getAdapterListView() {
			return mCommenterListView;
		}

		@Override
		public void refresh() {
			// Scrolls to the top only when rows exist, then reloads page 1 with the overlay.
			if (!isEmpty()) {
				mCommenterListView.setSelected(true);
				mCommenterListView.setSelection(0);
			}
			setPageNumber(1);
			getAdvisors(true);
		}

		@Override
		public void loadMore() {
			// Advances the page first and then fetches without the overlay.
			pageNumber += 1;
			getAdvisors(false);
		}

		public void switchModel() {
			notifyDataSetChanged();
		}

	}

	/**
	 * Caches a row's child views; it is stored on the row under R.id.tag_id.
	 */
	private class ViewHolder {
		View itemParentView;
		TextView userName;
		TextView userGender;
		TextView userSignature;
		WebImageViewEnhanceView userPhoto;
		View rightLayout;
	}

	/**
	 * Values for the DA_REN_TYPE extra; a missing extra falls back to ADVISOR_TYPE.
	 */
	public static final int ADVISOR_TYPE = 1;
	public static final int COMMENTER_TYPE = 2;
	/**
	 * Static flags that request a reload on the next resume or tab click and are cleared once
	 * handled. autoUpdateCommenterFlag reloads AdvisorAdapter on child 0, and
	 * autoUpdateAdvisorFlag reloads CommenterAdapter on child 1.
	 */
	public static boolean autoUpdateCommenterFlag = false;
	public static boolean autoUpdateAdvisorFlag = false;
}
