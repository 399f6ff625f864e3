/*
 * Lets the user pick one question category and returns it to the caller as an activity result.
 * Categories are fetched through the shared helper with a progress dialog, answer-only categories
 * are dropped, and the rest appear as check boxes with the caller's previous choice already
 * checked. Tapping a row puts the chosen category in the result under SELECTED_CID_DATA, sets
 * RESULT_OK and finishes. The back view finishes without setting a result.
 */
package com.telvovex.vask.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.CategoriesHelper;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.data.QuestionCategoryInfoData;
import com.telvovex.data.response.CategoriesResponseData;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectionActivity extends ListActivity implements View.OnClickListener {

	public static final int SELECT_CATEGORY = 10;

	/**
	 * Intent extra through which the caller passes the current cid; when it is absent, 0 is used.
	 */
	public static final String SELECTED_CID = "select_cid";

	public static final String SELECTED_CID_DATA = "select_cid_data";

	private NotificationReceiver notificationReceiver;

	private View backView;

	private int previouseSelectionCid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list);
		MobclickAgent.onError(this);
		initComponents();
	}

	private void initComponents() {
		backView = findViewById(R.id.back);
		backView.setOnClickListener(this);
		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);
		categoriesAdapter = new CategoriesAdapter();
		getListView().setAdapter(categoriesAdapter);
		requestQuestionCategories();
		if (null != getIntent()) {
			previouseSelectionCid = getIntent().getIntExtra(SELECTED_CID, 0);
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		// The receiver is registered only between onStart and onStop, that is, while the activity
		// is visible.
		super.onStart();
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
	}

	private void requestQuestionCategories() {
		CategoriesHelper.getInstance().getCategories(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (null != msg && null != msg.obj) {
					CategoriesResponseData response = (CategoriesResponseData) msg.obj;
					categoriesAdapter.addData(response.categories);
				}
			}
		}, true);
	}

	private class CategoriesAdapter extends BaseAdapter {

		private List<QuestionCategoryInfoData> categories = new ArrayList<QuestionCategoryInfoData>();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QuestionCategoryInfoData category = getItem(position);
			ViewHolder viewHolder = null;
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(CategorySelectionActivity.this).inflate(R.layout.radiobutton_item, null);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.radioitem_checkbox);
				viewHolder.parentLayout = convertView.findViewById(R.id.radio_itemLayout);
				// The check box ignores taps, so clicks reach the parent layout, whose shared
				// listener reads the holder from its tag.
				viewHolder.checkBox.setClickable(false);
				convertView.setTag(viewHolder);
			}

			// Recycled rows keep their old check state, so each row is cleared first and then
			// checked only when its cid equals the previous selection.
			viewHolder.checkBox.setChecked(false);
			if (previouseSelectionCid == category.cid) {
				viewHolder.checkBox.setChecked(true);
			}
			viewHolder.checkBox.setText(category.name);
			viewHolder.category = category;
			viewHolder.parentLayout.setOnClickListener(_viewClickListener);
			// The shared click listener finds the row's category through this tag.
			viewHolder.parentLayout.setTag(viewHolder);
			return convertView;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public QuestionCategoryInfoData getItem(int position) {
			// Returns null when the list is empty; getView is not called in that case because
			// getCount is 0.
			return !categories.isEmpty() ? categories.get(position) : null;

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A null or empty input is ignored and the current rows are kept. Otherwise the rows are
		 * replaced with the non-answer-only entries, so for example [A, B(answer_only), C] becomes
		 * [A, C].
		 */
		public void addData(List<QuestionCategoryInfoData> categoryInfoDatas) {
			if (null == categoryInfoDatas || categoryInfoDatas.isEmpty()) {
				return;
			}
			categories.clear();
			for (int i = 0; i < categoryInfoDatas.size(); i++) {
				if (!categoryInfoDatas.get(i).answer_only) {
					categories.add(categoryInfoDatas.get(i));
				}
			}
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		public CheckBox checkBox;
		public View parentLayout;
		public QuestionCategoryInfoData category;
	}

	/**
	 * The single listener shared by all rows; the chosen category travels as an intent extra, so
	 * its type must be Parcelable or Serializable.
	 */
	private View.OnClickListener _viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radio_itemLayout:
				ViewHolder holder = (ViewHolder) v.getTag();
				if (null != holder) {
					holder.checkBox.setChecked(true);
					Intent data = new Intent();
					data.setClass(CategorySelectionActivity.this, CategorySelectionActivity.class);
					MobclickAgent.onEvent(CategorySelectionActivity.this, "Ask", "cat" + String.valueOf(holder.category.cid));
					data.putExtra(SELECTED_CID_DATA, holder.category);
					setResult(RESULT_OK, data);
					// The result is set before finish, so the caller receives it in
					// onActivityResult.
					finish();
				}
				break;
			}
		}
	};

	private CategoriesAdapter categoriesAdapter;

	@Override
	public void onClick(View v) {
		// Finishing here without setResult gives the caller RESULT_CANCELED and no data.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
