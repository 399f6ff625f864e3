/*
 * Lists the user's starred answer markers in a refresh and load-more list, fetched page by page
 * from the server. The first page is requested with a loading dialog, and later pages or refreshes
 * are requested without one. Server data reaches the list through requestMarkers and setDatas.
 * Each row's photo, reply area and whole row carry their data in view tags, which a single click
 * listener reads to open the user's profile, the question's comments or the conversation. A
 * notification receiver is registered only between onStart and onStop.
 */
package com.telvovex.vask.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.ExtraInfoData;
import com.telvovex.data.MarkerInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.response.MarkersResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.List;

public class MyStarAnswersActivity extends ListActivity {
	private MarkersListAdapter mMarkersListAdapter;
	private NotificationReceiver notificationReceiver;
	/**
	 * Every view holder created by getView, kept so onDestroy can reset each row's image view.
	 */
	private List<ViewHolder> viewHolderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_answers_view);
		initComponents();
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationServiceHelper.getInstance().registerNotificationReceiver(
				notificationReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(
				notificationReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the image of every row holder ever created, not just the rows on screen.
		for (ViewHolder viewHolder : viewHolderList) {
			if (viewHolder.photo != null) {
				viewHolder.photo.resetImageView();
			}
		}
	}

	private void initComponents() {
		// The adapter must exist before requestMarkers runs, because the request reads its page
		// size.
		mMarkersListAdapter = new MarkersListAdapter();
		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(
				this);
		viewHolderList = new ArrayList<ViewHolder>();
		requestMarkers(
				1,
				Utils.ShowDialog(this, R.string.star_answers_loading));
		((RefreshLoadMoreListView) getListView())
				.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener() {
					@Override
					public void loadMore() {
						mMarkersListAdapter.loadMore();
					}
				});
	}

	public void requestMarkers(int pageNumber, final Dialog dialog) {
		// Builds a query such as page=2&count=N, with N taken from the adapter's page size.
		DataRequestor.getInstance(this).getJsonObject(
				DataRequestor.REQUEST_GET_ANSWER_MARKERS_GET,
				"page=" + pageNumber + "&count="
						+ mMarkersListAdapter.getPageSize(),
				new AsyncDataCallback() {
					@Override
					public void execute(Object data) {
						// Null data is ignored, but the dialog is still cancelled.
						if (data != null) {
							MarkersResponseData markersResponseData = (MarkersResponseData) data;
							mMarkersListAdapter.setDatas(markersResponseData);
						}
						if (dialog != null) {
							dialog.cancel();
						}
					}

					@Override
					public void error(String errorMessage) {
						if (dialog != null) {
							dialog.cancel();
						}
						// Tells the list its load-more attempt failed before the error toast is
						// shown.
						mMarkersListAdapter.getAdapterListView().onLoadMoreError();
						Utils.showToastInfo(MyStarAnswersActivity.this,
								errorMessage);
					}
				});
	}

	private class MarkersListAdapter extends
			RefreshLoadMoreListAdapter<MarkerInfoData> {
		public MarkersListAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MarkerInfoData bean = getItem(position);
			ViewHolder viewHolder;
			// Reuses a recycled row only if it carries a holder tag; otherwise a row is inflated
			// and its holder is recorded for cleanup on destroy.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(MyStarAnswersActivity.this)
						.inflate(R.layout.star_answer_item, null);

				viewHolder = new ViewHolder();
				viewHolder.photo = (WebImageViewEnhanceView) convertView
						.findViewById(R.id.starAnswer_item_personPhoto);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.starAnswer_item_userName);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.starAnswer_item_time);
				viewHolder.category = (TextView) convertView
						.findViewById(R.id.starAnswer_item_questionCategory);
				viewHolder.replyIcon = convertView
						.findViewById(R.id.star_answer_itemReplyLayout);
				viewHolder.parentLayout = convertView
						.findViewById(R.id.star_answerItem_parentLayout);
				convertView.setTag(viewHolder);
				viewHolderList.add(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.category.setText(bean.category_name);

			viewHolder.name.setText(bean.user.name);
			viewHolder.time.setText(bean.getTimeDescribe());
			// Users without images get a portrait chosen by gender; otherwise the middle-size
			// image is loaded.
			if (bean.user.images == null) {
				viewHolder.photo.loadPortraitImage(bean.user.gender, null);
			} else {
				viewHolder.photo.loadImage(bean.user.images.middle);
			}
			viewHolder.photo.setOnClickListener(viewClickListener);
			// Tags carry the data the shared click listener needs: the photo holds the user, and
			// the reply area and row hold the marker.
			viewHolder.photo.setTag(bean.user);

			viewHolder.replyIcon.setOnClickListener(viewClickListener);
			viewHolder.replyIcon.setTag(bean);

			viewHolder.parentLayout.setTag(bean);
			viewHolder.parentLayout.setOnClickListener(viewClickListener);

			return convertView;
		}

		@Override
		public void loadMore() {
			// Advances the inherited page counter before requesting, so the page after the last
			// loaded one is fetched.
			pageNumber++;
			requestMarkers(pageNumber, null);
		}

		@Override
		public void refresh() {
			setPageNumber(1);
			requestMarkers(pageNumber, null);
		}

		@Override
		public RefreshLoadMoreListView getAdapterListView() {
			return (RefreshLoadMoreListView) getListView();
		}

		public void setDatas(MarkersResponseData data) {
			// An empty or missing marker list only shows a "no result" toast and leaves the list
			// unchanged.
			if (data == null || data.markers == null || data.markers.isEmpty()) {
				Utils.showToastInfo(MyStarAnswersActivity.this,
						getString(R.string.star_answers_noresult));
				return;
			}
			// Appends the markers and passes the server total so the list can decide whether more
			// pages exist.
			loadDataAndUpdateLoadMore(data.markers, data.total);
		}
	}

	private static class ViewHolder {
		public WebImageViewEnhanceView photo;
		public TextView name;
		public TextView time;
		public TextView category;
		public View replyIcon;
		public View parentLayout;
	}

	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.starAnswer_item_personPhoto:
				// Opens the tapped user's profile, passing the user from the photo's tag under
				// "DATA".
				Intent mainMeIntent = new Intent(MyStarAnswersActivity.this,
						MainMeActivity.class);
				mainMeIntent.putExtra("DATA",
						(UserInfoData) view.getTag());
				startActivity(mainMeIntent);
				break;
			case R.id.star_answerItem_parentLayout: {
				MarkerInfoData markerInfoData = (MarkerInfoData) view.getTag();
				// The row tap opens the question's comments with only the question id set.
				ExtraInfoData extraInfoData = new ExtraInfoData();
				extraInfoData.qid = markerInfoData.qid;
				Intent intent = new Intent(MyStarAnswersActivity.this,
						QuestionCommentsActivity.class);
				Bundle extras = new Bundle();
				extras.putParcelable("EXTRA_DATA", extraInfoData);
				intent.putExtras(extras);
				startActivity(intent);
			}
				break;
			case R.id.star_answer_itemReplyLayout: {
				MarkerInfoData markerInfoData = (MarkerInfoData) view.getTag();
				ExtraInfoData extraInfoData = new ExtraInfoData();
				// The reply tap also sets the answer id, so the conversation for that specific
				// answer opens.
				extraInfoData.qid = markerInfoData.qid;
				extraInfoData.aid = markerInfoData.aid;
				Intent intent = new Intent(MyStarAnswersActivity.this,
						ConversationActivity.class);
				Bundle extras = new Bundle();
				extras.putParcelable("EXTRA_DATA", extraInfoData);
				intent.putExtras(extras);
				startActivity(intent);
			}
				break;
			}
		}
	};
}
