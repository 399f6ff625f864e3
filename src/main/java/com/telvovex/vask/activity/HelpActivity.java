/*
 * Shows help images in a swipeable ViewPager with a row of indicator spots, and closes itself when
 * the last page is selected. The adapter decodes each page's bitmap from a resource when the page
 * is created, and recycles it when the page is removed, keeping removed ImageViews in a queue for
 * reuse. Every ImageView ever created is also kept in a set, so onDestroy can recycle bitmaps
 * still on screen. A common notification receiver is registered between onStart and onStop.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class HelpActivity extends Activity implements ViewPager.OnPageChangeListener {

	// The last page only closes the help screen when it is reached
	private final int[] help_images = new int[] { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3, R.drawable.help_4, R.drawable.help_5, R.drawable.help_5, };

	private ViewPager mViewPager;

	private LinearLayout spotsLayout;

	/**
	 * The spot currently shown white; it starts as the first child of the spot layout and is
	 * turned black again before the next spot is marked.
	 */
	private View preSpotView;

	private NotificationReceiver mNotificationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);
		MobclickAgent.onError(this);
		initComponents();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册Notification的BroadcastReceiver
		NotificationServiceHelper.getInstance().registerNotificationReceiver(mNotificationReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 清除Notification的BroadcastReceiver
		NotificationServiceHelper.getInstance().removeNotificationReceiver(mNotificationReceiver);
	}

	@Override
	protected void onDestroy() {
		// Walks the full set rather than the pool, because pages still attached never went through
		// destroyItem and still hold bitmaps.
		for (ImageView eachImageView : mViewPagerViewCollection) {
			ImageUtils.recycleImageViewBitmap(eachImageView);
		}
		mViewPagerViewCollection.clear();
		mCacheViews.clear();
		super.onDestroy();
	}

	private void initComponents() {
		mNotificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);
		findViews();
	}

	private void findViews() {
		spotsLayout = (LinearLayout) findViewById(R.id.help_spotLayout);
		preSpotView = spotsLayout.getChildAt(0);
		mViewPager = (ViewPager) findViewById(R.id.help_viewpager);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new ViewPagerAdapter());
	}

	/**
	 * Holds each ImageView the adapter creates, whether pooled or attached; only newly built views
	 * are added, so each appears once.
	 */
	private final Set<ImageView> mViewPagerViewCollection = new HashSet<ImageView>();

	/**
	 * Pool of detached views; instantiateItem takes the oldest first.
	 */
	private final LinkedList<ImageView> mCacheViews = new LinkedList<ImageView>();

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return help_images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View collection, int position, Object itemView) {
			if (itemView != null && itemView instanceof View) {
				ImageView viewPagerItemView = (ImageView) itemView;
				// The bitmap is recycled before pooling, so a pooled view keeps no live bitmap;
				// instantiateItem gives it a fresh one.
				ImageUtils.recycleImageViewBitmap(viewPagerItemView);
				mCacheViews.add(viewPagerItemView);
				((ViewPager) collection).removeView(viewPagerItemView);
			}
		}

		@Override
		public Object instantiateItem(View view, int position) {
			ImageView itemView;
			// Only newly built views get layout params and join the set, since pooled views
			// already went through both.
			if (!mCacheViews.isEmpty()) {
				itemView = mCacheViews.removeFirst();
			} else {
				itemView = new ImageView(HelpActivity.this);
				itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				mViewPagerViewCollection.add(itemView);
			}
			// Decoded again on every creation with no cache; swiping back to the first page
			// decodes help_1 again.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), help_images[position]);
			itemView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			((ViewPager) view).addView(itemView, 0);
			return itemView;
		}

		@Override
		public Parcelable saveState() {
			// No state is saved; pages are rebuilt from their positions.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// With six entries, position 5 finishes the activity, and positions 0 to 4 move the white
		// spot.
		if (position >= help_images.length - 1) {
			finish();
		} else {
			if (preSpotView != null) {
				preSpotView.setBackgroundResource(R.drawable.help_black_spot_2x);
			}
			// Guards against having fewer spots than pages; on such a page the previous spot is
			// already black and no spot is highlighted.
			if (position <= spotsLayout.getChildCount() - 1) {
				preSpotView = spotsLayout.getChildAt(position);
				preSpotView.setBackgroundResource(R.drawable.help_white_spot_2x);
			}
		}
	}

}
