/*
 * Lays out adapter items in three vertical columns inside a scroll view, appending each new item
 * to the currently shortest column, and frees or reloads item images depending on whether they
 * overlap the visible area. init must run first, after the layout holding the first child and the
 * waterfall_container is inflated; it builds the column layouts that addItemToContainer then fills
 * page by page. Every scroll change and scroll-range query triggers recycle, which walks the map
 * of loaded image views, resetting those off screen and reloading those back in view. clearView
 * empties everything and rebuilds the columns for a fresh load.
 */
package com.telvovex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telvovex.adapter.WaterFallAdapter;
import com.telvovex.common.BitmapCache;
import com.telvovex.vask.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WaterFallScrollView extends ScrollView {

    public WaterFallScrollView(Context context) {
        super(context);
    }

    public WaterFallScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnScrollListener onScrollListener;

    /**
     * One vertical LinearLayout per column, indexed by the column numbers 0 to 2 chosen in
     * addItemToContainer.
     */
    private ArrayList<LinearLayout> mWaterfallItems = null;
    private LinearLayout mWaterfallContainer;
    private int mColumnCount = 3;
    /**
     * Number of items added since the last clear; it is also the highest key in webImageHashMap,
     * because keys start at 1.
     */
    private int mLoadedCount = 0;
    
    /**
     * First child captured by init; until init runs it is null and no listener callback fires.
     */
    private View view;
    
    /**
     * Image views keyed 1 to mLoadedCount in insertion order, walked by recycle and recycleAll.
     */
    private HashMap<Integer, WebImageViewEnhanceView> webImageHashMap = null;
    
    private Context mContext = null;
    private int mItemWidth = 0;
    
    /**
     * Running heights of the three columns in pixels, scaled to mItemWidth, used to pick the
     * shortest column.
     */
    private double columnHeight1 = 0;
    private double columnHeight2 = 0;
    private double columnHeight3 = 0;
    
    /** 
     * 回调接口 
     * */  
    public interface OnScrollListener {  
        /** 
         * 监听ScrollView是否到底部
         * */  
        public void onBottom();  
        public void onTop();
        public void onScroll();
    }
    
    /**
     * Items returned by the adapter's getItem must implement this; their width and height give the
     * aspect ratio used to estimate column heights.
     */
    public interface WaterFallItem {

        public int getHeight();

        public int getWidth();

        public String getImageUrl();
    }      
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        recycle();
        if (view != null) { 
            // Bottom is reached once the content height fits within the scrolled viewport, e.g.
            // content 2000, viewport 800 and scrollY 1200 give 2000 <= 2000; bottom is checked
            // before top, so content shorter than the viewport reports onBottom even at scrollY 0.
            if (view.getMeasuredHeight() <= getScrollY() + getHeight()) {  
                // 滚动到了底部  
                if (onScrollListener != null) {  
                    onScrollListener.onBottom();  
                }  
            } else if (getScrollY() == 0){  
                if (onScrollListener != null) {  
                    onScrollListener.onTop();  
                }  
            } else {
                if (onScrollListener != null) {  
                    onScrollListener.onScroll();  
                }
            }  
        }  
    }
    
    @Override  
    public int computeVerticalScrollRange() {
        // Recycling also runs when the scroll range is requested, not only when the scroll
        // position changes.
        recycle();
        return super.computeVerticalScrollRange();
    }
    
    @Override  
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }
    
    
    public void init(Context context, int itemWidth) {
        view = getChildAt(0);
        mContext = context;
        mItemWidth = itemWidth;
        webImageHashMap = new HashMap<Integer, WebImageViewEnhanceView>();
        // The container is looked up inside this view's hierarchy, so it must exist before init is
        // called; initView then adds the columns to it.
        mWaterfallContainer = (LinearLayout) (this.findViewById(R.id.waterfall_container));
        initView();
    }
    
    private void initView() {

        mWaterfallItems = new ArrayList<LinearLayout>();
        // Each column is mItemWidth wide with 5-pixel padding and wraps its content height.
        for (int i = 0; i < mColumnCount; i++) {

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout itemLayout = new LinearLayout(mContext);
            itemLayout.setPadding(5, 5, 5, 5);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setLayoutParams(lp);

            mWaterfallItems.add(itemLayout);
            mWaterfallContainer.addView(itemLayout);
        }
    }
    
    public void clearView() {
        columnHeight1 = 0;
        columnHeight2 = 0;
        columnHeight3 = 0;
        mLoadedCount = 0;
        if (webImageHashMap != null) {
            webImageHashMap.clear();
        }
        // Old columns are removed and fresh empty ones created by initView, so addItemToContainer
        // can start again from page 0 with zero heights.
        mWaterfallContainer.removeAllViews();
        mWaterfallContainer.requestLayout();
        requestLayout();
        recycleAll();
        initView();
    }
    
    public void addItemToContainer(int pageindex, int pagecount, WaterFallAdapter waterFallFlowAdapter, int total) {
        
        // Indexes cover one page clipped to total, e.g. pageindex 2, pagecount 10 and total 25
        // give indexes 20 to 24.
        for (int i = pageindex * pagecount; i < (pageindex+1) * pagecount && i < total; i++) {
            mLoadedCount++;
            int column = 0;
            // Picks the shortest column, with ties going to the lower index; e.g. heights 300,
            // 200, 250 take the first branch, 200 is not above 250, so column 1.
            if (columnHeight1 > columnHeight2) {
                if (columnHeight2 > columnHeight3) {
                    column = 2;
                } else {
                    column = 1;
                }
            } else if (columnHeight1 <= columnHeight2) {
                if (columnHeight1 > columnHeight3) {
                    column = 2;
                } else {
                    column = 0;
                }
            }
            WaterFallItem item = (WaterFallItem)waterFallFlowAdapter.getItem(i);
            // Height is scaled to the column width, e.g. mItemWidth 150 and a 300x600 item give
            // scale 0.5 and add 300 to the column.
            double scale = (double)mItemWidth/item.getWidth();
            if (column == 0) {
                columnHeight1 += item.getHeight() * scale;
            }
            else if (column == 1) {
                columnHeight2 += item.getHeight() * scale;
            }
            else if (column == 2) {
                columnHeight3 += item.getHeight() * scale;
            }
            // The adapter must return a WebImageViewEnhanceView for each index; it is built
            // without a recycled view or parent.
            WebImageViewEnhanceView view = (WebImageViewEnhanceView)waterFallFlowAdapter.getView(i, null, null);
            mWaterfallItems.get(column).addView(view);
            // The key is the already incremented count, so keys run from 1 and match the loops in
            // recycle and recycleAll.
            webImageHashMap.put(mLoadedCount, view);
            requestLayout();
        }
    }
    
    
    /** 
     * 设置滚动接口 
     * @param onScrollListener 
     */  
    public void setOnScrollListener(OnScrollListener onScrollListener) {  
        this.onScrollListener = onScrollListener;  
    }
    
    /**
     * for recycle bitmap
     */
    public void recycle() {
        
        int i = 0;
        Rect hitRect = new Rect();
        // Visible area in content coordinates, compared against each view's hit rect.
        Rect scrollViewRect = new Rect(getScrollX(), getScrollY(), getScrollX()+getWidth(), getScrollY()+getHeight());
        for (i =1; i<=mLoadedCount; i++) {
            WebImageViewEnhanceView v = webImageHashMap.get(i);
            if (v != null) {
                v.getHitRect(hitRect);
                // Views overlapping the viewport reload only if their bitmap was released; all
                // others are reset to free their image.
                if (Rect.intersects(scrollViewRect, hitRect)) {
                    if (v.getBitmap() == null) {
                        v.reload();
                    }
                } else {
                    v.resetImageView();
                }
            }
        }
    }
    
    public void recycleAll() {
        if (webImageHashMap == null) return;
        // Views showing this shared cached bitmap are left untouched; any other loaded bitmap is
        // reset.
        Bitmap mItemBitmap = BitmapCache.getBitmap("USE_TREASURE_IMAGE");
        int i = 0;
        for (i =1; i<=mLoadedCount; i++) {
            WebImageViewEnhanceView v = webImageHashMap.get(i);
            if (v != null) {
                if (v.getBitmap() != null && v.getBitmap() != mItemBitmap) {
                    v.resetImageView();
                }
            }
        }
    }
}
