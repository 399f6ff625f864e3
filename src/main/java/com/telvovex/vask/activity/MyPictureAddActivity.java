/*
 * Shows one picture so it can be saved locally or added, with a comment, to the user's collection.
 * The image comes from ImageZoomHelper's resized bitmap; if that is null and an IMAGE_URL extra
 * exists, it is loaded over the network behind a loading dialog. The collect button works in two
 * steps: the first tap reveals the comment box, and later taps post the comment and image bytes. A
 * successful post sets MY_PICTURE_ADD_RECODE as the result and finishes.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.imageloader.ImageLoaderHandler;
import com.mobclick.android.MobclickAgent;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.ImageZoomHelper;
import com.telvovex.common.Utils;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的相机图片添加页面
 * 
 */
public class MyPictureAddActivity extends Activity implements View.OnClickListener {
	/**
	 * Result code returned to the caller after a successful add.
	 */
	public static final int MY_PICTURE_ADD_RECODE = 5;
	/**
	 * Shared by the save button, the upload parameters and the loader handler, which replaces it
	 * when a network image arrives.
	 */
	private Bitmap mBitmap = null;
	private ImageView mItemImageView;
	private EditText mCommentText;
	private View mDeleteView;
	private TextView mCollectView;
	private View mSaveView;
	private View mCommentView;
	/**
	 * False until the first collect tap reveals the comment box; after that, collect taps submit.
	 */
	private boolean defauleEdit = false;
	/** 图片的url */
	private String questionImageUrl = null;
	private DefaultImageLoaderHandler handler;
	private Dialog loadingPictureDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_picture_detial_view);
		MobclickAgent.onError(this);
		initComponentes();
	}

	private void initComponentes() {
		// A bitmap from the zoom helper takes priority; findViews starts a network load only when
		// this is null.
		mBitmap = ImageZoomHelper.getInstance().getResizeBmp();
		questionImageUrl = getIntent().getStringExtra("IMAGE_URL");
		findViews();
		setListener();
	}

	private void findViews() {
		mItemImageView = (ImageView) findViewById(R.id.item_imageView);
		mCommentText = (EditText) findViewById(R.id.item_comment_text);
		mDeleteView = findViewById(R.id.item_delete_view);
		mCollectView = (TextView) findViewById(R.id.item_collect_view);
		mSaveView = findViewById(R.id.item_save_view);
		mCommentView = findViewById(R.id.item_comment_layout);
		if (mBitmap != null) {
			mItemImageView.setImageBitmap(mBitmap);
		} else if (questionImageUrl != null) {
			networdSearchImage();
		}
	}

	private void setListener() {
		mCommentText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Collect is enabled only for a comment with non-blank text; for example "  "
				// trims to length 0 and keeps it disabled and gray.
				if (mCommentText.getText().toString().trim().length() > 0) {
					mCollectView.setEnabled(true);
					mCollectView.setTextColor(getResources().getColor(
							R.color.color_white));
				} else {
					mCollectView.setEnabled(false);
					mCollectView.setTextColor(getResources().getColor(
							R.color.color_gray));
				}
			}
		});
		mCollectView.setOnClickListener(this);
		mSaveView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_save_view:
			Utils.saveImageToSdcard(mBitmap, this);
			break;
		case R.id.item_collect_view:
			if (defauleEdit) {
				addPictures();
			} else {
				// First tap: the button is disabled until the text watcher sees a non-blank
				// comment, and its label and icon change to the collect form.
				mCollectView.setEnabled(false);
				defauleEdit = true;
				mCollectView.setText(getString(R.string.collect));
				mCollectView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.icon_125_2x, 0, 0);
				mCommentView.setVisibility(View.VISIBLE);
				mCommentText.requestFocus(View.FOCUS_UP);
				Utils.showSoftInput(this, mCommentText);
			}
			break;
		case R.id.item_delete_view:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 添加到我的相机页面
	 */
	private void addPictures() {
		final Dialog dialog = Utils.ShowDialog(this,
				getString(R.string.commiting));
		DataRequestor.getInstance(MyPictureAddActivity.this)
				.getPostResponse(DataRequestor.REQUEST_GET_TREASURE_ADD,
						buildAddPicturesParameter(), new AsyncDataCallback() {

							@Override
							public void execute(Object result) {
								if (result != null) {
									dialog.cancel();
									Utils.showToastInfo(
											MyPictureAddActivity.this,
											R.string.add_success);
									setResult(MY_PICTURE_ADD_RECODE);
									finish();
								}
							}

							@Override
							public void error(String message) {
								dialog.dismiss();
								Utils.showToastInfo(MyPictureAddActivity.this,
										message);

							}
						});
	}

	/** 添加到我的照相Album界面 的参数 */
	private Map<String, Object> buildAddPicturesParameter() {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		// The comment is sent as typed, without trimming, and att_type is fixed to "1".
		parameterMap.put("comment",
				String.valueOf(mCommentText.getText().toString()));
		parameterMap.put("att_type", "1");
		// The photo entry is left out when there is no bitmap or when the conversion returns null.
		if (mBitmap != null) {
			byte[] attachByte = ImageUtils.bitmapToBytes(mBitmap, 80);
			if (attachByte != null) {
				parameterMap.put("photo", attachByte);
			}
		}
		return parameterMap;
	}

	/**
	 * 网络搜图
	 */
	private void networdSearchImage() {
		// A null or empty URL shows no dialog and starts no load.
		if (!TextUtils.isEmpty(questionImageUrl)) {
			loadingPictureDialog = Utils.ShowDialog(MyPictureAddActivity.this,
					getResources().getString(R.string.loading_image));
			loadImage(loadingPictureDialog);
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param delay
	 *            (async load image with {delay} time)
	 */
	public void loadImage(Dialog loadingPictureDialog, long... delay) {
		// The previous handler reference is dropped, and a new handler bound to the image view and
		// current URL is created; any delay values are passed through to ImageLoader.start.
		if (handler != null) {
			handler = null;
		}
		if (!TextUtils.isEmpty(questionImageUrl)) {
			handler = new DefaultImageLoaderHandler(mItemImageView);
			ImageLoader.start(questionImageUrl, handler, delay);
		}
	}

	/** 加载大图 图像加载状态监听器 */
	private class DefaultImageLoaderHandler extends ImageLoaderHandler {
		public DefaultImageLoaderHandler(ImageView showImageView) {
			// The base handler receives the target image view and the URL at construction time.
			super(showImageView, questionImageUrl);
		}

		@Override
		public Bitmap handleImageLoaded(byte[] imageData, Message msg) {
			// mBitmap keeps the loaded image, so save and upload use it. A usable, unrecycled bitmap
			// closes the loading dialog here; a failed load closes it in handleImageLoadFailed.
			mBitmap = super.handleImageLoaded(imageData, msg);
			if (mBitmap != null && !mBitmap.isRecycled()) {
				loadingPictureDialog.dismiss();
			}
			return mBitmap;
		}

		@Override
		protected void handleImageLoadFailed(Message msg) {
			// A failed load clears mBitmap, so save and upload have no image until another load
			// succeeds.
			mBitmap = null;
			loadingPictureDialog.dismiss();
			super.handleImageLoadFailed(msg);
		}
	}
}
