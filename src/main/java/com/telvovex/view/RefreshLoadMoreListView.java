/*
 * Adds a tappable footer row to a ListView for paging. Tapping it, or calling loadMore, puts the
 * footer in a busy state and asks the registered listener for more data. Afterwards the caller
 * restores the footer with showLoadMore, hideLoadMore or onLoadMoreError.
 */
package com.telvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvovex.vask.activity.R;

public class RefreshLoadMoreListView extends ListView {
	
	private View mLoadMoreView;
	private TextView mLoadMoreViewText;
	private ProgressBar mLoadMoreViewProgress;
	
	/**
	 * Tracks whether the footer is attached, so repeated showLoadMore calls add it at most once.
	 */
	private boolean isAddFooterView = false;
	
	public RefreshLoadMoreListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
	
	public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
    }

	public RefreshLoadMoreListView(Context context) {
		super(context);
		init(context);
    }
	
	/**
	 * All three constructors route here, so each instance inflates its own footer once, with no
	 * parent, ready to attach later.
	 */
	private void init(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		mLoadMoreView = inflater.inflate(R.layout.loading, null );
		
		mLoadMoreViewText = (TextView) mLoadMoreView.findViewById(R.id.loading_text);
		mLoadMoreViewProgress = (ProgressBar) mLoadMoreView.findViewById(R.id.loading_progress);
		
		mLoadMoreView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	loadMore();
            }
        });
	}
	
	private OnLoadMoreListener mOnLoadMoreListener;
	public interface OnLoadMoreListener{
		public void loadMore();
	}
	
	public interface OnRefreshListener{
		public void onRefresh();
	}
	
	/**
	 * Without a listener this does nothing and the footer stays idle. The busy state is set before
	 * the callback, so a callback that resets the footer synchronously is not overwritten.
	 */
	public void loadMore(){
		if (mOnLoadMoreListener != null) {
			prepareForLoadMore();
			mOnLoadMoreListener.loadMore();
        }
	}
	
	public void showLoadMore(){
		resetBottom();
		if( !isAddFooterView ){
			addFooterView(mLoadMoreView);
			isAddFooterView = true;
		}
	}
	
	public void hideLoadMore(){
		removeFooterView(mLoadMoreView);
		isAddFooterView = false;
		resetBottom();
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
		mOnLoadMoreListener = onLoadMoreListener;
	}
	
	public void prepareForLoadMore(){
		// An unclickable footer blocks repeated taps while a load runs; resetBottom makes it
		// clickable again.
		mLoadMoreView.setClickable(false);
		mLoadMoreViewText.setText("正在加载");
		mLoadMoreViewProgress.setVisibility(View.VISIBLE);
	}
	
	public void resetBottom(){
		mLoadMoreView.setClickable(true);
		mLoadMoreViewText.setText("加载更多");
		mLoadMoreViewProgress.setVisibility(View.GONE);
	}

	public void onLoadMoreError() {
		resetBottom();
	}
	
}
