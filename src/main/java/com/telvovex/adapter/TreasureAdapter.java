/*
 * Shows treasure items in a waterfall grid. A tap either hands the picked image back or opens the
 * item's detail screen. The constructor builds one shared popup with use and cancel buttons. In
 * use mode, getView's click handler stores the tapped view, item id and comment in fields and
 * shows that popup, so the use button acts on the last item tapped. loadTreasureItems fetches one
 * page, records the total, toggles the load-more view and passes the page to the base adapter for
 * layout.
 */
package com.telvovex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.telvovex.common.BitmapCache;
import com.telvovex.common.Utils;
import com.telvovex.data.TreasureItemData;
import com.telvovex.data.response.TreasureResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.vask.activity.MyPictureDetailActivity;
import com.telvovex.vask.activity.R;
import com.telvovex.view.PopupWindowExpand;
import com.telvovex.view.WaterFallScrollView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.List;

public class TreasureAdapter extends WaterFallAdapter {
	private boolean  mDetailOrUse=false;
	private WebImageViewEnhanceView selectedItemView;
	private String usedItemComment=null;
	private Intent intent=null;
	private Dialog mWaterFallDialog=null;
	private int total=0;
	private PopupWindowExpand mPopupWindowExpand;
	private View mPictureSelectPopupWindowView;
	private View cancelView;
	private String mItemId=null;
	private View useView;

	
	public int getTotal() {
		return total;
	}
	/**
	 * 
	 * @param context
	 *         上下文
	 * @param waterFallScrollView
	 *        对应的(上下文所在的)视图
	 * @param itemWidth
	 *        每个加载到的图片宽度
	 * @param listItemDatas
	 *        初始的图片数据
	 * @param detailOrUse
	 *        true 时点击图片弹出使用选项，false 时打开图片详情
	 */
	public TreasureAdapter(Context context,final WaterFallScrollView waterFallScrollView,int itemWidth,List<TreasureItemData> listItemDatas,final boolean detailOrUse){
		super(context,waterFallScrollView,itemWidth,listItemDatas);
		this.mDetailOrUse=detailOrUse;
    	mPopupWindowExpand=new PopupWindowExpand(context);
    	mPictureSelectPopupWindowView=LayoutInflater.from(context).inflate(R.layout.image_pictrue_search_popupview,null);
    	useView=mPictureSelectPopupWindowView.findViewById(R.id.picture_search_popupUse);
    	cancelView=mPictureSelectPopupWindowView.findViewById(R.id.picture_search_popupCancel);
    	useView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				if(selectedItemView!=null){
					// Removes an earlier pick's image before storing the new one, so the key holds
					// nothing when the tapped view has no bitmap.
					BitmapCache.popBmp("USE_TREASURE_IMAGE");
					Bitmap bitmap=selectedItemView.getBitmap();
					if(bitmap!=null){
						// The picked image, its comment and its id are left in the static cache
						// under fixed keys before the hosting activity finishes.
						BitmapCache.putBmp("USE_TREASURE_IMAGE", bitmap);
						BitmapCache.putItemComment("SEARCH_ITEM_COMMENT",usedItemComment);
						BitmapCache.putItemComment("SEARCH_ITEM_ID",mItemId);
						((Activity)mContext).finish();
					}else{
						Utils.showToastInfo(mContext, R.string.no_picture);
						// Clearing the selection means further presses of use do nothing until
						// another item is tapped.
						selectedItemView=null;
					}
				}
				mPopupWindowExpand.closePopupWindow();
			}
		});
    	
    	cancelView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindowExpand.closePopupWindow();
			}
		});
	}
	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=super.getView(position, convertView, parent);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// position is captured when the row is built, and the item is looked up from the
				// current list at click time.
				final TreasureItemData treasureItemData=((TreasureItemData)mListItems.get(position));
				if(mDetailOrUse){
					// The cast holds because the base adapter inflates a WebImageViewEnhanceView
					// as each row's root.
					selectedItemView=(WebImageViewEnhanceView) v;
					mItemId=String.valueOf(treasureItemData.iid);
					usedItemComment=treasureItemData.comment;
					mPopupWindowExpand.show(mPictureSelectPopupWindowView);
				}else{
					if(treasureItemData.banned==1){
						Utils.showToastInfo(mContext, R.string.item_banned);
					}else{
						intent=new Intent(mContext, MyPictureDetailActivity.class);
						// The item travels as an extra under "DATA", and request code 5 identifies
						// this result in the activity's onActivityResult.
						intent.putExtra("DATA", treasureItemData);
						((Activity)mContext).startActivityForResult(intent, 5);
					}
				}
			}
		});
		return view;
	}
	
	public void loadTreasureItems(final boolean isShowProgress,final int page,final int pageSize,final boolean isRefresh,final View mLoadingProgress,final View mLoadingMore,int groupId) {
		if(isShowProgress){
			// Kept in a field so the callback can cancel it; a second call with isShowProgress
			// replaces the reference.
			mWaterFallDialog=Utils.ShowDialog(mContext,R.string.loading_picture);
		}
		String parmater="group_id="+groupId+"&page="+page+"&count="+pageSize;
		DataRequestor.getInstance(mContext).getJsonObject(DataRequestor.REQUEST_GET_TREASURE_ITEM,parmater, new AsyncDataCallback() {			
			@Override
			public void execute(Object data) {
				mLoadingProgress.setVisibility(View.GONE);
				if(isShowProgress){
					mWaterFallDialog.cancel();
				}
				if(data!=null){
					TreasureResponseData treasureResponseData=(TreasureResponseData)data;
					total=treasureResponseData.total;
					// Ceiling division: total 45 and pageSize 20 give 2 + 1 = 3 pages, so page 3
					// hides the load-more view while pages 1 and 2 show it. pageSize must be
					// nonzero.
					int pageCount=total/pageSize+(total%pageSize>0?1:0);
					if(page>=pageCount){
						mLoadingMore.setVisibility(View.GONE);
					}else{
						mLoadingMore.setVisibility(View.VISIBLE);
					}
					List<TreasureItemData> items=treasureResponseData.items;
					// With isRefresh true the base adapter replaces its items instead of
					// appending.
					addPageItems(page, pageSize, total, items,isRefresh);
				}
			}
			@Override
			public void error(String msg) {
				mLoadingProgress.setVisibility(View.GONE);
				if(isShowProgress){
					mWaterFallDialog.cancel();
				}
				Utils.showToastInfo(mContext, msg);
			}
		});
	}

	

}
