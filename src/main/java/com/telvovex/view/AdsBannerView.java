/*
 * Shows a swipeable banner of ad images with one dot per page, advancing automatically every five
 * seconds and opening a page's link on tap. It starts with three built-in drawables, asks
 * DataRequestor for the server's banners and loads each image through ImageLoader. Only once every
 * image has arrived does it swap mAdsData for the network set and rebuild the adapter and dots.
 * The auto-advance runnable, onPageSelected and the attach callbacks share mHandler, and each page
 * change schedules the next slide. Page views are recycled through mCacheViews between destroyItem
 * and instantiateItem.
 */
package com.telvovex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.imageloader.PureImageLoaderHandler;
import com.telvovex.common.ImageUtils;
import com.telvovex.data.BannerInfoData;
import com.telvovex.data.response.BannersResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.vask.activity.MainActivity;
import com.telvovex.vask.activity.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class AdsBannerView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final String TAG= "AdsBannerView";
	/**
	 * Delay in milliseconds between automatic slides, and the full wait restored after every page
	 * change.
	 */
	private final long SLIDE_PERIOD = 5000;

    /**
     * Context
     */
    private Context mContext;

    /**
     * MainActivity
     */
    private MainActivity mMainActivity;

    /**
     * 当前选中的导航点
     */
    private View mCurrentSpot;
    
    /**
     * 滑动页面的导航点
     */
    private LinearLayout mSpotsLayout;
    
    /**
     * 滑动页面
     */
    private ViewPager mViewPager;

	/** default ads bitmap: resId, url. */
	private AdsData[] mAdsData = new AdsData[] {
			new AdsData(R.drawable.banner03_1_2x, "vask://question/new"),
			new AdsData(R.drawable.banner04_1_2x, "vask://question/add"),
			new AdsData(R.drawable.banner05_1_2x, "vask://user/top_star")
	};

	/** ads got from server: image data, url. */
	private AdsData[] mAdsNetworkData = null;

    private Handler mHandler = new Handler();
    /**
     * Every item view ever created, whether it is on screen or cached.
     */
    private final Set<WebImageViewEnhanceView> mViewPagerViewCollection = new HashSet<WebImageViewEnhanceView>();
    /**
     * Views released by destroyItem; instantiateItem takes from the front of this list before
     * creating new ones.
     */
    private final LinkedList<WebImageViewEnhanceView> mCacheViews = new LinkedList<WebImageViewEnhanceView>();


    public AdsBannerView(Context context) {
        super(context);
        initViews(context);
    }

    public AdsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init external photo loading library
        com.github.droidfu.imageloader.ImageLoader.initialize(context);

        initViews(context);
    }

    private void initViews(Context context) {
    	this.mContext = context;
    	// Requires the context to be an Activity whose parent is a MainActivity; banner clicks are
    	// routed through that parent.
    	this.mMainActivity = (MainActivity) ((Activity) context).getParent();

    	View adsView = View.inflate(mContext, R.layout.ads_banner_view, null);
    	mSpotsLayout = (LinearLayout) adsView.findViewById(R.id.help_spotLayout);
        // The dots are built from mAdsData before the adapter is set, so the dot count matches the
        // page count.
        initSpots();
        
		mViewPager = (ViewPager) adsView.findViewById(R.id.help_viewpager);
        mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new ViewPagerAdapter());

		addView(adsView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		// The handler is created here on the UI thread, so the banner data is processed there
		// whatever thread the request callback runs on.
		getBannersInfo(new Handler() {
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					BannersResponseData bannersResponseData = (BannersResponseData) msg.obj;
					// An empty list or a null obj, as sent by error(), leaves the built-in banners
					// in place.
					if (bannersResponseData.banners.size() > 0) {
						mAdsNetworkData = new AdsData[bannersResponseData.banners.size()];
						int i = 0;
						for (BannerInfoData banner : bannersResponseData.banners) {
							Log.d(TAG, "BannerImage="+banner.images.middle);
							Log.d(TAG, "BannerUrl="+banner.url);
							mAdsNetworkData[i] = new AdsData(banner.url);
							// Each loader carries the index its image belongs to; i++ happens
							// after use, so the first banner gets 0.
							AdsImageLoaderHandler handler = new AdsImageLoaderHandler(banner.images.middle, i++);
							ImageLoader.start(banner.images.middle, handler);
						}
						return;
					}
				}
			}
		});
		
		// Schedules the first slide; later slides are scheduled by onPageSelected.
		mHandler.postDelayed(mUpdateTimeTask, SLIDE_PERIOD);
    }
    
    private class ViewPagerAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
	        // The count follows whichever array mAdsData currently holds, which is why
	        // updateBanners installs a new adapter after swapping arrays.
	        return mAdsData.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view ==((View)object);
		}

		/**
		 * 载入图片进去，优先复用缓存的view
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			WebImageViewEnhanceView pagerItemView = null;
            if (!mCacheViews.isEmpty()) {
                pagerItemView = mCacheViews.removeFirst();
            } else {
                pagerItemView = new WebImageViewEnhanceView(mContext);
                pagerItemView.setOnClickListener(mBannerClickListener);
                pagerItemView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                mViewPagerViewCollection.add(pagerItemView);
            }
			
			Bitmap bitmap;
			// Network entries hold raw image bytes, while built-in entries have bitmap null and a
			// resId. The image is decoded again each time a page is instantiated.
			if (mAdsData[position].bitmap != null) {
				bitmap = BitmapFactory.decodeByteArray(mAdsData[position].bitmap, 0, mAdsData[position].bitmap.length);
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(), mAdsData[position].resId);
			}
			pagerItemView.setLocalImageDrawable(bitmap);
			((ViewPager) view).addView(pagerItemView, 0);
			
			return pagerItemView;
		}

		/**
		 * 销毁时回收view以便循环利用
		 */
		@Override
		public void destroyItem(View container, int position, Object view) {
			if (view != null && view instanceof View) {
				WebImageViewEnhanceView viewPagerItemView = (WebImageViewEnhanceView) view;
				// The bitmap is recycled before the view is cached, and a reused view gets a
				// freshly decoded image in instantiateItem.
				ImageUtils.recycleImageViewBitmap(viewPagerItemView.getImageView());
				mCacheViews.add(viewPagerItemView);
				((ViewPager) container).removeView(viewPagerItemView);
			}
		}

		@Override
		public void finishUpdate(View view) {}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override
		public void startUpdate(View view) {}
		@Override
		public Parcelable saveState() {
			return null;
		}
    }

    /**
     * Advances one page and wraps from the last page back to the first: with three pages it goes
     * 0, 1, 2, 0. It does not repost itself. setCurrentItem triggers onPageSelected, which
     * schedules the next run. With fewer than two pages nothing changes, so the cycle stops.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            PagerAdapter adapter = mViewPager.getAdapter();
            int count = adapter.getCount();
            if (count > 1) {
                int position = mViewPager.getCurrentItem();
                if (position == count - 1) {
                    mViewPager.setCurrentItem(0, true);
                } else {
                    mViewPager.setCurrentItem(position + 1, true);
                }
            }
        }
    };

    private class AdsImageLoaderHandler extends PureImageLoaderHandler {

    	private int position;

        public AdsImageLoaderHandler(String withImageUrl, int pos) {
            super(withImageUrl);
            this.position = pos;
        }

		@Override
		public Bitmap handleImageLoaded(byte[] data, Message msg) {
	    	// Bytes are stored by index, so images may arrive in any order.
	    	mAdsNetworkData[this.position].bitmap = data;
	    	// Whichever image arrives last triggers the swap to network banners.
	    	if (allAdsNetworkImagesLoaded() == true) {
    			Log.d(TAG, "all ad images are loaded. Refresh banners!");
	    		updateBanners();
	    	}
			return null;
		}
    }

    /**
     * A banner entry is either a built-in drawable (resId set, bitmap null) or a network image
     * whose bytes arrive later; url is opened on tap.
     */
    private class AdsData {
    	public int resId;
    	public String url;
    	public byte[] bitmap;
    	
    	public AdsData(int resId, String url) {
    		this.resId = resId;
    		this.url = url;
    		this.bitmap = null;
    	}
    	
    	public AdsData(String url) {
    		this.resId = 0;
    		this.url = url;
    		this.bitmap = null;			
    	}
    }
    
    public void onPageScrollStateChanged(int arg0) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
		// The previous dot turns black and the new page's dot turns white. The timer is then reset
		// so that a manual swipe also gets the full five seconds.
		mCurrentSpot.setBackgroundResource(R.drawable.help_black_spot_2x);
		mCurrentSpot = mSpotsLayout.getChildAt(position);
		mCurrentSpot.setBackgroundResource(R.drawable.help_white_spot_2x);
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, SLIDE_PERIOD);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replaces any pending slide so that only one is ever scheduled once the view is shown.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, SLIDE_PERIOD);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the cycle so no slide runs while the view is off screen.
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onDetachedFromWindow();
    }
    
    /**
     * 初始化小夹点数量，默认有几张图，就初始化几个点点
     */
    private void initSpots(){
    	// Old dots are removed so that a rebuild after updateBanners matches the new page count.
    	// At least one entry is needed, because the first child becomes the current dot.
    	mSpotsLayout.removeAllViews();
        for(int i = 0; i < mAdsData.length; i++){
        	ImageView spotView = new ImageView(mContext);
        	spotView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        	spotView.setBackgroundResource(R.drawable.help_black_spot_2x);
        	
        	mSpotsLayout.addView(spotView);
        }
        mCurrentSpot = mSpotsLayout.getChildAt(0);
        mCurrentSpot.setBackgroundResource(R.drawable.help_white_spot_2x);
    }
    
	/**
	 * Get The flag whether all ad network images are loaded or not.
	 * 
	 * @return true if every network ad image has been loaded
	 */
	public boolean allAdsNetworkImagesLoaded() {

		// Stays false while no network data exists, so the built-in banners are never replaced
		// before the server answers.
		boolean retval = false;
		try {
			if (mAdsNetworkData != null) {
				for (AdsData adsData : mAdsNetworkData) {
					if (adsData.bitmap == null) {
						// If any one of the network ad images isn't loaded completely return false.
						return false;
					}
				}
				retval = true;
			}
		} catch (Exception ex) {
		}
	
		return retval;
	}

	/**
	 * update all ad network images.
	 */
	private void updateBanners() {
		// Drops views cached under the old adapter before the arrays are swapped.
		this.mCacheViews.clear();
		// From here on, page count, images and click targets all come from the network banners.
		mAdsData = mAdsNetworkData;
		mViewPager.setAdapter(new ViewPagerAdapter());
		initSpots();
	}
	
	private void getBannersInfo(Handler handler) {
		Log.d(TAG, "Request banners info...");
		AsyncDataCallback callback =  new AsyncDataCallback() {
			
			@Override
			public void execute(Object object) {
				// A null result sends no message at all, so the built-in banners remain.
				if (object != null) {
					BannersResponseData data = (BannersResponseData) object;
					if (handler != null) {
						Message msg = Message.obtain();
						msg.obj = data;
						handler.sendMessage(msg);
					}
					
				}
				
			}

			@Override
			public void error(String code) {
				if (handler != null) {
					Message msg = Message.obtain();
					msg.obj = null;
					handler.sendMessage(msg);
				}
			}
		};
		// Requests the banner list with no parameters; the callback above relays the result to the
		// handler.
		DataRequestor.getInstance(mContext).getJsonObject(DataRequestor.REQUEST_GET_BANNERS, null,  callback);

	}
	
    private View.OnClickListener mBannerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the url of the page currently shown; the range check guards against a position
            // outside the current array.
            int current = mViewPager.getCurrentItem();
            if (current >= 0 && current < mAdsData.length) {
                mMainActivity.jumpToDestinationPage(mAdsData[current].url);
            }
        }
    };

    
}
