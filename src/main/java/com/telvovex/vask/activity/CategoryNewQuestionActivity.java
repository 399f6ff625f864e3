/*
 * Shows the newest questions for one category id taken from the launching intent, with a fading
 * panel of categories that lets the user change that filter. mCid is the shared state: the title,
 * the adapter's row highlighting and the question list's request all read it, and picking a
 * category or "all" updates it and then refreshes the existing list in place. Categories arrive
 * asynchronously through the helper, and the panel toggle stays inert until they do. Analytics
 * events are sent only when the screen was opened for one of two known category ids.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.AnimationFactory;
import com.telvovex.common.CategoriesHelper;
import com.telvovex.common.Constant;
import com.telvovex.data.QuestionCategoryInfoData;
import com.telvovex.data.response.CategoriesResponseData;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.QuestionListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryNewQuestionActivity extends Activity implements View.OnClickListener {

	private QuestionListView mQuestionsView;

	/**
	 * Category filter, where 0 means all categories; a missing intent extra also yields 0.
	 */
	private int mCid = 0;
	private View mRefreshView;

	private TextView mQuestionTypeTextView;
	private ImageView mQuestionTypeImageView;

	private View mTypeView;

	private LinearLayout mContainerLayout;

	private View mcategoriesParentView;

	private CategoriesAdapter mCategoriesAdapter;

	private ListView mCategoriesListView;

	private TextView mSelectAllTypeView;

	/**
	 * Set once from the launch id and never changed by later picks, so every analytics event on
	 * this screen is grouped under the category the user entered from.
	 */
	private int umeng_statistic_event_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_categroy);
		MobclickAgent.onError(this);
		mCid = getIntent().getIntExtra("QUESTION_TYPE_CID", 0);
		umeng_statistic_event_id = mCid;
		initComponents();
	}

	/**
	 * Views must be looked up first, because the listener and data steps dereference those fields.
	 */
	private void initComponents() {
		findViews();
		setListener();
		initViewData();
	}

	private void findViews() {
		mRefreshView = findViewById(R.id.main_question_refreshBtn);
		mQuestionTypeTextView = (TextView) findViewById(R.id.vote_title);
		mQuestionTypeImageView = (ImageView) findViewById(R.id.vote_type_image);
		mTypeView = findViewById(R.id.vote_question_type);
		mContainerLayout = (LinearLayout) findViewById(R.id.container);
		mcategoriesParentView = findViewById(R.id.main_vote_categoriesParentView);
		mCategoriesListView = (ListView) findViewById(R.id.main_vote_categoriesListView);
		mSelectAllTypeView = (TextView) findViewById(R.id.select_all_type_tv);
	}

	private void setListener() {
		mRefreshView.setOnClickListener(this);
		mTypeView.setOnClickListener(this);
		mSelectAllTypeView.setOnClickListener(this);
	}

	private void initViewData() {
		// Only the two known ids get their own title; any other id, including 0, shows the "all"
		// string.
		if (mCid == Constant.FITTING_ROOM_NUMBER) {
			mQuestionTypeTextView.setText(getString(R.string.answer1));
		} else if (mCid == Constant.TREND_INFORMATION_NUMBER) {
			mQuestionTypeTextView.setText(getString(R.string.answer));
		} else {
			mQuestionTypeTextView.setText(getString(R.string.all));
		}
		showQuestion();
		// Both flags false: the categories load without a progress dialog, and the panel stays
		// closed when they arrive.
		mCategoriesAdapter = new CategoriesAdapter(mCategoriesListView);
		mCategoriesAdapter.addCategories(false, false);
	}

	private void showQuestion() {
		// Builds a fresh list for the current mCid, and clears the container first so that only
		// one question list is ever hosted.
		mQuestionsView = new QuestionListView(this, DataRequestor.REQUEST_GET_QUESTION_NEW, mCid, 0L);
		mContainerLayout.removeAllViews();
		mContainerLayout.addView(mQuestionsView);
	}

	/**
	 * When a list exists, it is reused: the current mCid and request type are written into its
	 * fields before its adapter refreshes, so a category change reloads data without rebuilding
	 * the view.
	 */
	private void onRefresh() {
		if (mQuestionsView == null) {
			showQuestion();
		} else {
			mQuestionsView.mCid = mCid;
			mQuestionsView.mRequestGetType = DataRequestor.REQUEST_GET_QUESTION_NEW;
			mQuestionsView.mQuestionsAdapter.refresh();
		}
	}

	/**
	 * GONE is the closed state; opening swaps the arrow icon and fades in, while VISIBLE or
	 * INVISIBLE both lead to closing.
	 */
	private void toggleShowView(View view) {
		if (view.getVisibility() == View.GONE) {
			mQuestionTypeImageView.setImageResource(R.drawable.icon_116_2x);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		} else {
			hiddenCategoryView(view);
		}
	}

	/**
	 * Visibility becomes GONE only when the fade-out ends, so the animation can play; until then
	 * the panel still reads VISIBLE, and a second tap starts another fade-out instead of
	 * reopening.
	 */
	private void hiddenCategoryView(final View view) {
		mQuestionTypeImageView.setImageResource(R.drawable.icon_115_2x);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		animation.setAnimationListener(new AnimationFactory.TelvoVexAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}

		});
		view.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_question_refreshBtn: {
			onRefresh();
		}
			break;

		case R.id.vote_question_type: {
			umengEventStatistics("clicktitle");
			// The adapter stays empty until the async fetch fills it, so taps on the title before
			// then do nothing.
			if (!mCategoriesAdapter.isEmpty()) {
				toggleShowView(mcategoriesParentView);
			}
		}
			break;
		case R.id.select_all_type_tv: {
			// Logs "changecat0"; category rows log their own cid in the same pattern.
			umengEventStatistics("changecat" + 0);
			// With mCid at 0, getView draws every row unselected, so only the "all" label is
			// restyled as selected here.
			mCid = 0;
			mQuestionTypeTextView.setText(getString(R.string.all));
			mSelectAllTypeView.setBackgroundResource(R.drawable.vote_question_type_select_bg);
			mSelectAllTypeView.setTextColor(getResources().getColor(R.color.color_white));
			toggleShowView(mcategoriesParentView);
			mCategoriesAdapter.notifyDataSetChanged();
			onRefresh();
		}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Bitmaps are released before the list is detached from the container.
		super.onDestroy();
		if (mQuestionsView != null) {
			mQuestionsView.recycleBitmap();
		}
		mContainerLayout.removeAllViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// Back first closes an open panel and consumes the key; default handling, such as
		// finishing, runs only when the panel is not visible.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mcategoriesParentView.getVisibility() == View.VISIBLE) {
				hiddenCategoryView(mcategoriesParentView);
				consume = true;
			}
		}
		if (!consume) {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Both OAuth results go to the question list together with its own callback.
		case Constant.OAUTH_BIND:
		case Constant.OAUTHLOGIN_BACK:
			mQuestionsView.oauthCallback(requestCode, data, mQuestionsView.mCallback);
			break;
		}
	}

	private void umengEventStatistics(String eventId) {
		if (umeng_statistic_event_id == Constant.TREND_INFORMATION_NUMBER) {
			MobclickAgent.onEvent(this, "VoteTrend", eventId);
		} else if (umeng_statistic_event_id == Constant.FITTING_ROOM_NUMBER) {
			MobclickAgent.onEvent(this, "VoteTryon", eventId);
		}
	}

	/**
	 * Backs the category panel, highlighting the row whose cid equals mCid and wiring each row to
	 * switch the filter.
	 */
	private class CategoriesAdapter extends BaseAdapter {

		private List<QuestionCategoryInfoData> categoryInfoDatas = new ArrayList<QuestionCategoryInfoData>();

		private ListView listview;

		public CategoriesAdapter(ListView listView) {
			listview = listView;
		}

		public class ViewHolder {
			public TextView categroyTextView;
			public View itemParentLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows without a tag are inflated anew, since the holder cannot be recovered from
			// them.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(CategoryNewQuestionActivity.this).inflate(R.layout.category_item, null);
				viewHolder = new ViewHolder();
				viewHolder.categroyTextView = (TextView) convertView.findViewById(R.id.category_item_textView);
				viewHolder.itemParentLayout = convertView.findViewById(R.id.category_itemParentLayout);
				viewHolder.itemParentLayout.setTag(viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.categroyTextView.setTag(viewHolder);
			final QuestionCategoryInfoData categroy = getItem(position);
			viewHolder.categroyTextView.setText(categroy.name);
			// For example, with mCid 7 the row with cid 7 gets the selected background and white
			// text and the "all" label is dimmed; every other row, and every row when mCid is 0,
			// is drawn plain.
			if (mCid > 0) {
				if (mCid == categroy.cid) {
					viewHolder.categroyTextView.setBackgroundResource(R.drawable.vote_question_type_select_bg);
					viewHolder.categroyTextView.setTextColor(getResources().getColor(R.color.color_white));
					mSelectAllTypeView.setBackgroundDrawable(null);
					mSelectAllTypeView.setTextColor(getResources().getColor(R.color.color_gray_fliter));
				} else {
					viewHolder.categroyTextView.setBackgroundDrawable(null);
					viewHolder.categroyTextView.setTextColor(getResources().getColor(R.color.color_gray_fliter));
				}
			} else {
				viewHolder.categroyTextView.setBackgroundDrawable(null);
				viewHolder.categroyTextView.setTextColor(getResources().getColor(R.color.color_gray_fliter));
			}
			final ViewHolder holder = viewHolder;
			viewHolder.itemParentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row is highlighted and the panel closed at once; mCid is then set and
					// the list refreshed, so the new filter applies both to the redraw and to the
					// reload.
					mQuestionTypeTextView.setText(categroy.name);
					umengEventStatistics("changecat" + String.valueOf(categroy.cid));
					holder.categroyTextView.setBackgroundResource(R.drawable.vote_question_type_select_bg);
					holder.categroyTextView.setTextColor(getResources().getColor(R.color.color_white));
					toggleShowView(mcategoriesParentView);
					notifyDataSetChanged();
					mCid = categroy.cid;
					onRefresh();
				}
			});
			return convertView;
		}

		private CategoriesResponseData categoriesResponseData;

		@Override
		public QuestionCategoryInfoData getItem(int position) {
			return categoryInfoDatas.get(position);
		}

		@Override
		public int getCount() {
			return categoryInfoDatas.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * isShowCategoris opens the panel once data arrives, and isShowDialog is passed to the
		 * helper. A message with no object is ignored, while a valid one replaces every row with
		 * the response's categories.
		 */
		public void addCategories(final boolean isShowCategoris, boolean isShowDialog) {
			CategoriesHelper.getInstance().getCategories(CategoryNewQuestionActivity.this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg != null && msg.obj != null) {
						categoriesResponseData = (CategoriesResponseData) msg.obj;
						if (listview != null) {
							// The adapter is attached here, not in the constructor, so the list
							// view has no adapter until the first response arrives.
							listview.setAdapter(CategoriesAdapter.this);
						}
						categoryInfoDatas.clear();
						categoryInfoDatas.addAll(categoriesResponseData.categories);
						notifyDataSetChanged();
						if (isShowCategoris) {
							toggleShowView(mcategoriesParentView);
						}
					}
				}
			}, isShowDialog);
		}
	}
}
