/*
 * Shows the user's pictures as a three-column waterfall loaded page by page through
 * TreasureAdapter, nine items per page. Views are found before the adapter is built, because the
 * adapter receives the scroll view and loading views. Tapping the load-more view computes the page
 * count from the adapter's total and requests the next page while pages remain. A result code of 5
 * from a child screen clears the grid and reloads from page one. Users below permission level 1
 * also see a notice that opens an explanation page.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.TreasureAdapter;
import com.telvovex.common.Utils;
import com.telvovex.data.TreasureItemData;
import com.telvovex.view.WaterFallScrollView;

import java.util.List;

/**
 * 我的照片显示
 */
public class MyPicturesActivity extends Activity implements View.OnClickListener
{
	private WaterFallScrollView mWaterFallScrollView;
	private View mLoadingMore;
	private View mLoadingProgress;
	private Display mDisplay;
	private int mColumnCount = 3;
	private int mItemWidth;
	private int mPageCount = 9;
	private int mCurrentPage = 1;
	List<TreasureItemData> listItems = null;
	public int total = 0;
	private TreasureAdapter mTreasureAdapter = null;
	/**
	 * Read from the "USE_TREASURE_STRING" extra and handed to the adapter unchanged.
	 */
	public boolean mIsDetailOrUse = false;
	/**
	 * Passed to each load so the adapter can tell a reload from page one apart from appending a
	 * further page.
	 */
	private boolean mIsRefresh = false;
	private int mGroupId = 0;
	private View mShowPermissionLayoutView;
	private TextView mShowTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waterfall_view);
		MobclickAgent.onError(this);
		mIsDetailOrUse = getIntent().getBooleanExtra(
				"USE_TREASURE_STRING", false);
		mDisplay = getWindowManager().getDefaultDisplay();
		// Each column gets an equal share of the screen width; for example, a 720-pixel display
		// gives 240-pixel items.
		mItemWidth = mDisplay.getWidth() / mColumnCount;
		initComponents();
		mTreasureAdapter = new TreasureAdapter(MyPicturesActivity.this,
				mWaterFallScrollView, mItemWidth, listItems, mIsDetailOrUse);
		mTreasureAdapter.loadTreasureItems(true, mCurrentPage, mPageCount,
				mIsRefresh, mLoadingProgress, mLoadingMore, mGroupId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWaterFallScrollView != null) {
			// Lets the scroll view release the item views it holds when the screen is destroyed.
			mWaterFallScrollView.recycleAll();
		}
	}

	private void initComponents() {
		findViews();
	}

	private void findViews() {
		mShowPermissionLayoutView = findViewById(R.id.no_add_picture_layout);
		mShowTextView = (TextView) findViewById(R.id.no_add_picture_tv);

		// Below level 1 the notice is shown and made tappable; at level 1 or above it is hidden.
		if (MainActivity.user_permission_number < 1) {
			mShowPermissionLayoutView.setVisibility(View.VISIBLE);
			mShowTextView.setText(getString(R.string.no_addpicture_permission));
			mShowPermissionLayoutView.setOnClickListener(this);
		} else {
			mShowPermissionLayoutView.setVisibility(View.GONE);
		}

		mWaterFallScrollView = (WaterFallScrollView) this
				.findViewById(R.id.waterfall_scroll);
		initScrollView();
	}

	private void initScrollView() {
		mWaterFallScrollView.init(this, mItemWidth);
		mWaterFallScrollView
				.setOnScrollListener(new WaterFallScrollView.OnScrollListener() {
					@Override
					public void onTop() {
					}

					@Override
					public void onScroll() {
					}

					@Override
					public void onBottom() {
					}
				});
		mLoadingMore = this.findViewById(R.id.layout);
		mLoadingProgress = this.findViewById(R.id.loading_progress);
		mLoadingMore.setOnClickListener(this);
	}

	/**
	 * Clears the displayed items and resets paging state before requesting page one again, with
	 * the refresh flag set.
	 */
	public void refresh() {
		if (mTreasureAdapter != null) {
			mWaterFallScrollView.clearView();
			mCurrentPage = 1;
			mIsRefresh = true;
			mTreasureAdapter.loadTreasureItems(true, mCurrentPage, mPageCount,
					mIsRefresh, mLoadingProgress, mLoadingMore, mGroupId);
		} else {
			mTreasureAdapter.loadTreasureItems(true, mCurrentPage, mPageCount,
					mIsRefresh, mLoadingProgress, mLoadingMore, mGroupId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout:
			if (mTreasureAdapter != null) {
				// The total comes from the adapter after earlier loads; with no adapter the last
				// stored total is used.
				total = mTreasureAdapter.getTotal();
			}
			mIsRefresh = false;
			if (total > mPageCount) {
				mCurrentPage = mCurrentPage + 1;
				// Ceiling division: with total 20 and page size 9, pageNumber is 2 + 1 = 3, so
				// pages 2 and 3 can still be requested.
				int pageNumber = (total / mPageCount)
						+ ((total % mPageCount) > 0 ? 1 : 0);
				if (mCurrentPage <= pageNumber) {
					mLoadingProgress.setVisibility(View.VISIBLE);
					mTreasureAdapter.loadTreasureItems(false, mCurrentPage,
							mPageCount, mIsRefresh, mLoadingProgress,
							mLoadingMore, mGroupId);
				}
			}
			break;
		// 点击显示权限框，描述如何获取宝物
		case R.id.no_add_picture_layout:
			Utils.goWebActivity(this, ExplainWebViewActivity.class,
					"http://app.example/mobile/level", "");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 5 is the value MyPictureDetailActivity sets after a successful delete, collect or
		// update.
		if (resultCode == 5) {
			refresh();
		}
	}
}
