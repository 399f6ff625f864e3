/*
 * Holds waterfall items and builds one image view per item, sized to a fixed column width, while
 * the scroll view does the placement. Pages arrive through addPageItems, which updates the list
 * and then asks the scroll view to add that page to its columns.
 */
package com.telvovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.telvovex.vask.activity.R;
import com.telvovex.view.WaterFallScrollView;
import com.telvovex.view.WaterFallScrollView.WaterFallItem;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.List;

public class WaterFallAdapter extends BaseAdapter {
	protected Context mContext;
	protected int mItemWidth;
	protected List<WaterFallItem> mListItems=new ArrayList<WaterFallItem>();
	protected WaterFallScrollView mWaterFallScrollView;
	public WaterFallAdapter() {
		super();
	}
	public WaterFallAdapter(Context context,WaterFallScrollView waterFallScrollView,int itemWidht,List<? extends WaterFallItem> listItemDatas){
		this.mContext=context;
		this.mItemWidth=itemWidht;
		this.mWaterFallScrollView=waterFallScrollView;
		if(listItemDatas!=null){
			mListItems.addAll(listItemDatas);
		}
	}
	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call; convertView is not reused.
		WebImageViewEnhanceView view=(WebImageViewEnhanceView) LayoutInflater
				.from(mContext).inflate(R.layout.waterfall_item, null);
		WaterFallItem waterFallItem=mListItems.get(position);
		view.loadImage(waterFallItem.getImageUrl(),new long[]{});
		// Height follows the image's aspect ratio: itemWidth 240 and a 480 by 600 image give scale
		// 0.5 and a 240 by 300 view.
		double scale=(double)mItemWidth/waterFallItem.getWidth();
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(mItemWidth, (int)(waterFallItem.getHeight()*scale));
		view.setLayoutParams(lp);
		return view;
	}
	protected void addItems(List<? extends WaterFallItem> items,boolean reload){
		// reload clears the list first, so a refresh replaces items instead of appending them.
		if(reload){
			mListItems.clear();
		}
		mListItems.addAll(items);
	}
	
	/**
	 * 
	 * @param page  当前请求数据第几页
	 * @param pageSize 每页有多少个
	 * @param total 请求到数据一共多少条
	 * @param pageItems  加载的瀑布流数据
	 * @param reload 是否是刷新状态
	 */
	public void addPageItems(final int page,final int pageSize,final int total,List<? extends WaterFallItem> pageItems,boolean reload){
		addItems(pageItems,reload);
		// Pages are numbered from 1 here, while the scroll view is given a zero-based index.
		mWaterFallScrollView.addItemToContainer(page-1, pageSize, this,total);
	}
	
}
