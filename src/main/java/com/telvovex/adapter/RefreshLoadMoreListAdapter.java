/*
 * Base adapter for lists that page through server data, keeping the rows in one list and the
 * current page in pageNumber. Subclasses implement refresh and loadMore and pass each page with
 * the server's total count to loadDataAndUpdateLoadMore; page 1 replaces the rows, later pages
 * append, and the total decides whether the load-more footer is shown. Pages hold 10 records
 * unless getPageSize is overridden.
 */
package com.telvovex.adapter;

import android.widget.BaseAdapter;

import com.telvovex.view.RefreshLoadMoreListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 刷新和加载更多列表适配器的基类。
 * 
 */
public abstract class RefreshLoadMoreListAdapter<T> extends BaseAdapter {

	protected List<T> data = new ArrayList<T>();
	/**
	 * Starts at 1; loadMoreFailed steps it back, never below 1.
	 */
	public int pageNumber = 1;

	public abstract void refresh();

	public abstract void loadMore();


	@Override
	public int getCount() {
		return getDataSize();
	}

	public int getDataSize() {
		return (data != null && !data.isEmpty()) ? data.size() : 0;
	}

	public boolean isEmpty() {
		return (data == null || data.isEmpty());
	}

	public T getLastItem() {
		return data != null && data.size() > 0 ? data.get(data.size() - 1)
				: null;
	}

	@Override
	public T getItem(int position) {
		// Positions past the end give null instead of throwing; a negative position still reaches
		// List.get.
		return (data != null && data.size() > position) ? data.get(position)
				: null;
	}

	/**
	 * 设置数据引用
	 * 
	 * @param l
	 */
	public void setDataReference(List<T> l) {
		// Keeps the caller's list itself, so later changes made by either side are shared.
		data = l;
	}

	/**
	 * 设置数据
	 * 
	 * @param newData
	 */
	public void setData(Collection<T> newData) {
		if (newData != null) {
			if (data == null) {
				data = new ArrayList<T>();
			}
			data.clear();
			data.addAll(newData);
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param e
	 */
	public void addData(Collection<T> e) {

		if (data == null) {
			data = new ArrayList<T>();
		}
		data.addAll(e);
		notifyDataSetChanged();

	}

	/**
	 * 获得数据
	 */
	public List<T> getData() {
		return data;
	}

	public void replaceItemData(T t) {
		// Finds the item through T.equals; if none matches, the list is unchanged but the view is
		// still notified.
		int index = getData().indexOf(t);
		if(index!=-1){
			getData().remove(index);
			getData().add(index, t);
		}
		notifyDataSetChanged();
	}

	/**
	 * 新增数据
	 * 
	 * @param t
	 */
	public void addItemData(T t) {
		getData().add(t);
		notifyDataSetChanged();
	}

	/**
	 * 新增数据
	 * 
	 * @param t
	 */
	public void addItemData(int position, T t) {
		getData().add(position, t);
		notifyDataSetChanged();
	}
	
	public void clear(){
		if(null!=data){
			// Locks on the list object and does not call notifyDataSetChanged.
			synchronized (data) {
				data.clear();
			}
		}
	}
	
	public void remove(Collection<T> collection){
		if (!isEmpty()) {
			getData().removeAll(collection);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 加载数据并更新加载更多的状态
	 */
	public void loadDataAndUpdateLoadMore(Collection<T> newData, int totalCount) {
		// Page 1 means a first load or a refresh, so rows are replaced rather than appended.
		if (getPageNumber() > 1) {
			addData(newData);
		} else {
			setData(newData);
		}

		onLoadComplete(hasMore(totalCount));
	}

	/**
	 * 描述：分页查询每批查询显示个数.
	 * 
	 * @return int
	 */
	public int getPageSize(){
		return 10;
	}
	
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * 描述：总页数（总记录数除以每批查询的个数）
	 * 
	 * @param totalCount
	 *            总记录数
	 * @return 总页数
	 */
	public int getTotalPage(int totalCount) {
		// Ceiling division: 25 records at 10 per page give 2 full pages plus 1, so 3; 20 records
		// give exactly 2.
		return (totalCount % getPageSize()) > 0 ? totalCount
				/ getPageSize() + 1 : totalCount
				/ getPageSize();
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * A failed load more gives its page back, so the next one asks for the same page again.
	 */
	public void loadMoreFailed() {
		if (pageNumber > 1) {
			pageNumber--;
		}
	}

	/**
	 * 描述：验证服务器中是否还有更多的数据.
	 * 
	 * @param totalCount
	 *            总记录数
	 * @return boolean
	 */
	public boolean hasMore(int totalCount) {
		// Example: with 25 records, pages 1 and 2 report more and page 3 does not.
		return getPageNumber() < getTotalPage(totalCount);
	}

	/**
	 * 描述：获取适配器显示的ListView.
	 * @return ListView
	 */
	public RefreshLoadMoreListView getAdapterListView(){
		// With this default, onLoadComplete does nothing unless a subclass returns its list view.
		return null;		
	}
	
	/**
	 * 描述：数据加载完成后更新加载更多的显示状态.
	 * @param hasMore 是否还有更多数据
	 */
	public void onLoadComplete(boolean hasMore) {
		RefreshLoadMoreListView rllv = getAdapterListView();
		if (rllv != null) {
			if (hasMore) {
				rllv.showLoadMore();
			} else {
				rllv.hideLoadMore();
			}
			// 尚未设置适配器时设置。
			if (rllv.getAdapter() == null) {
				rllv.setAdapter(this);
			}
		}
	}

}
