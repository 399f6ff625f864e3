/*
 * Shows the user's treasure items in a multi-column waterfall scroll view and loads them a page at
 * a time through TreasureAdapter. The adapter is handed the loading and "load more" views along
 * with the page request. onCreate sizes the columns, finds the views, then requests page 1.
 * Tapping the load-more view asks for the next page while the adapter's reported total allows it,
 * and refresh clears the view and starts again from page 1. A banner above the list shows whether
 * the user's permission level allows adding treasures.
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

public class MyTreasureActivity extends Activity implements View.OnClickListener {

	private WaterFallScrollView mWaterFallScrollView;
	/**
	 * Number of columns; the item width is the screen width divided by this.
	 */
	private int          mColumnCount      = 3;             // count of columns
	private int          mItemWidth;		              // item's width
	private Display      mDisplay;
	/**
	 * Items requested per page; also used with the adapter's total to work out the page count.
	 */
	private int          mPageCount           = 9;        // content count of per page
	private int          mCurrentPage        = 1;                   // current index page
	private View         mLoadingMore;
	private View         mLoadingProgress;
	List<TreasureItemData> listItems         = null;
	public int           total              = 0;
	private TreasureAdapter mTreasureAdapter         = null;
	/**
	 * Set from the launching intent and passed to the adapter; the tab host also writes it
	 * directly.
	 */
	public  boolean      mIsDetailOrUse       = false;
	/**
	 * True only for a reload from page 1 and false when a next page is appended; it is passed to
	 * every load.
	 */
	private boolean      mIsRefresh =false;
	private int          mGroupId = 1;
	private TextView     mShowTextView;
	private View         mShowPermissionLayoutView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waterfall_view);
		MobclickAgent.onError(this);
		
		mIsDetailOrUse = getIntent().getBooleanExtra(TreasureBoxsTabActivity.USE_TREASURE_STRING,false);
		mDisplay = getWindowManager().getDefaultDisplay();
		// For example, a 720-pixel-wide display gives 240-pixel items with three columns.
		mItemWidth = mDisplay.getWidth() / mColumnCount; // init item width
		
		initComponents();
		
		// Built after initComponents so the scroll view it draws into already exists; listItems is
		// still null at this point.
		mTreasureAdapter = new TreasureAdapter(this, mWaterFallScrollView, mItemWidth, listItems,mIsDetailOrUse);
		mTreasureAdapter.loadTreasureItems(true, mCurrentPage,
				mPageCount,mIsRefresh,mLoadingProgress,mLoadingMore,mGroupId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWaterFallScrollView != null) {
			// Asks the scroll view to recycle everything it holds before the activity is gone.
			mWaterFallScrollView.recycleAll();
		}
	}

	/********************************************
	 * init & find view
	 ********************************************/
	private void initComponents() {
		findViews();
	}

	private void findViews() {
		
		mShowPermissionLayoutView = findViewById(R.id.no_add_picture_layout);
		mShowTextView = (TextView)findViewById(R.id.no_add_picture_tv);
		// The banner is shown in both branches; only its text and click handling differ.
		mShowPermissionLayoutView.setVisibility(View.VISIBLE);
		// Levels below 2 get the no-permission text, and a tap on the banner opens an explanation
		// web page. Higher levels get the other text and no click handler.
		if (MainActivity.user_permission_number < 2 ) {
			mShowPermissionLayoutView.setVisibility(View.VISIBLE);
			mShowTextView.setText(getString(R.string.no_addtreasure_permission));
			mShowPermissionLayoutView.setOnClickListener(this);
	    }
		

		else {
			mShowPermissionLayoutView.setVisibility(View.VISIBLE);
			mShowTextView.setText(getString(R.string.addtreasure_permission));
			
			
		}
		mWaterFallScrollView = (WaterFallScrollView) findViewById(R.id.waterfall_scroll);
		// initScrollView needs mItemWidth, which onCreate sets before calling initComponents.
		initScrollView();
	}

	/********************************************
	 * init waterfall scrollview, set width and set listener
	 * 
	 ********************************************/
	private void initScrollView() {
		mWaterFallScrollView.init(this, mItemWidth);
		// set up a listener
		mWaterFallScrollView
				.setOnScrollListener(new WaterFallScrollView.OnScrollListener() {

					// scroll to the top
					@Override
					public void onTop() {

					}

					@Override
					public void onScroll() {

					}

					// scroll to the bottom
					@Override
					public void onBottom() {

					}

				});
		// The scroll listener callbacks above are empty, so more items load only when this view is
		// tapped, not when the list reaches the bottom.
		mLoadingMore = findViewById(R.id.layout);
		mLoadingProgress = findViewById(R.id.loading_progress);
		mLoadingMore.setOnClickListener(this);

	}

	/**
	 * Clears the shown items and reloads from page 1 with mIsRefresh set, so the adapter is told
	 * this load replaces rather than appends.
	 */
	public void refresh(){
		if (mTreasureAdapter != null) {
			mWaterFallScrollView.clearView();
			mCurrentPage =1;
			mIsRefresh =true;
			mTreasureAdapter.loadTreasureItems(true, mCurrentPage,
					mPageCount,mIsRefresh,mLoadingProgress,mLoadingMore,mGroupId);
		} else {
			mTreasureAdapter.loadTreasureItems(true, mCurrentPage,
					mPageCount,mIsRefresh,mLoadingProgress,mLoadingMore,mGroupId);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout:
			if (mTreasureAdapter != null) {
				// The total comes from the adapter; without an adapter it keeps its last value,
				// starting at 0.
				total = mTreasureAdapter.getTotal();
			}
			mIsRefresh =false;
			// With 9 or fewer items there is only one page, so nothing more is requested.
			if (total > mPageCount) {
				int nextPage = mCurrentPage + 1;
				mCurrentPage = nextPage;
				// Ceiling division: a total of 20 with 9 per page gives 2 + 1 = 3 pages.
				int totalPage = total / mPageCount + (total % mPageCount > 0 ? 1 : 0);
				if (nextPage <= totalPage) {
					// The progress view is shown before the request, and the same view is handed
					// to the adapter.
					mLoadingProgress.setVisibility(View.VISIBLE);
					mTreasureAdapter.loadTreasureItems(false, nextPage,
							mPageCount,mIsRefresh,mLoadingProgress,mLoadingMore,mGroupId);
				}
			}
			break;
		case R.id.no_add_picture_layout:
			Utils.goWebActivity(this, ExplainWebViewActivity.class, "http://app.example/mobile/level", "");
			break;
		
		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 5 triggers a reload from page 1; any other result leaves the list as it
		// is.
		if(resultCode == 5){
			refresh();
		}
	}
	
}
