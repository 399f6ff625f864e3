/*
 * Searches web images by keyword, shows the thumbnails in a grid and returns one full picture to
 * the caller. The search button sends the trimmed, URL-encoded keyword through DataRequestor, and
 * its callback replaces mResults and refreshes the adapter, which reads that list on every call.
 * Tapping a cell remembers its MediaUrl and opens a popup. The popup's Use button downloads that
 * picture, while Cancel only closes the popup.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.telvovex.common.BitmapCache;
import com.telvovex.common.ImagePickerHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;
import com.telvovex.data.BingData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.PopupWindowExpand;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Web image search: the picked picture comes back as result 1 with DATA = its URL, and its bitmap
 * in BitmapCache "SEARCH_IMAGE".
 */
public class ImageSearchActivity extends Activity implements View.OnClickListener {
	private EditText mKeywordEdit;
	/**
	 * Starts empty so the grid has no cells before the first search; each search replaces the list
	 * rather than adding to it.
	 */
	private List<BingData.Result> mResults = new ArrayList<BingData.Result>();
	private PopupWindowExpand mPopupWindow;
	private View mPopupView;
	/**
	 * Written by a grid tap and read by the popup's Use button; the popup opens only from that
	 * tap.
	 */
	private String mSelectedUrl;

	private final BaseAdapter mAdapter = new BaseAdapter() {
		public int getCount() {
			return mResults.size();
		}

		public Object getItem(int position) {
			return mResults.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled cell is given; a reused cell just loads the new
			// thumbnail URL.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.people_grid_item, parent, false);
			}
			((WebImageViewEnhanceView) convertView.findViewById(R.id.people_grid_item_view))
					.loadImage(mResults.get(position).Thumbnail.Url);
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_search_keyword);
		mKeywordEdit = (EditText) findViewById(R.id.google_image_search_inputEdit);
		findViewById(R.id.google_image_searchOk).setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.people_grid);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedUrl = mResults.get(position).MediaUrl;
				mPopupWindow.show(mPopupView);
			}
		});
		// The popup is built once and reused; the grid listener reads it only on a tap, after
		// onCreate has finished.
		mPopupWindow = new PopupWindowExpand(this);
		mPopupView = getLayoutInflater().inflate(R.layout.image_pictrue_search_popupview, null);
		mPopupView.findViewById(R.id.picture_search_popupUse).setOnClickListener(this);
		mPopupView.findViewById(R.id.picture_search_popupCancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.google_image_searchOk:
			search(mKeywordEdit.getText().toString().trim());
			break;
		case R.id.picture_search_popupUse:
			mPopupWindow.closePopupWindow();
			usePicture(mSelectedUrl);
			break;
		case R.id.picture_search_popupCancel:
			mPopupWindow.closePopupWindow();
			break;
		}
	}

	private void search(String keyword) {
		// The keyword was trimmed by onClick, so input of only spaces also stops here with a toast
		// and sends nothing.
		if (keyword.length() == 0) {
			Utils.showToastInfo(this, R.string.input_keyword);
			return;
		}
		Utils.hideSoftInput(this);
		final Dialog dialog = Utils.ShowDialog(this, R.string.searching);
		// Example: the keyword red car goes out as Query=red%20car, asking for up to 30 images.
		DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_GOOGLE_IMAGE_SEARCH,
				"Sources=Image&Version=2.0&Image.Count=30&Query=" + Uri.encode(keyword), new AsyncDataCallback() {
					public void execute(Object data) {
						dialog.dismiss();
						// A search with no result carries no Results.
						List<BingData.Result> results = ((BingData) data).SearchResponse.Image.Results;
						// Falling back to an empty list keeps getCount off null and clears the
						// previous results from the grid.
						mResults = results != null ? results : new ArrayList<BingData.Result>();
						mAdapter.notifyDataSetChanged();
					}

					public void error(String message) {
						dialog.dismiss();
						Utils.showToastInfo(ImageSearchActivity.this, message);
					}
				});
	}

	/** Downloads the full picture, then returns it. */
	private void usePicture(final String url) {
		final Dialog dialog = Utils.ShowDialog(this, R.string.loading_image);
		PictureAcquire.getImageFromNet(url, new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				// A null bitmap means the download failed; the activity stays open so another
				// picture can be chosen.
				if (msg.obj == null) {
					Utils.showToastInfo(ImageSearchActivity.this, R.string.get_imaeg_failed);
					return;
				}
				BitmapCache.putBmp("SEARCH_IMAGE", (Bitmap) msg.obj);
				// setResult comes before finish so the caller receives the code and URL.
				setResult(ImagePickerHelper.SEARCH_IMAGE_RESULTCODE, new Intent().putExtra("DATA", url));
				finish();
			}
		});
	}
}
