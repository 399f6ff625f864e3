/*
 * Lets the user pick one picture, or two pictures placed side by side, from the camera, the
 * gallery or a web image search; they can then rotate or remove each picture and compose the
 * result into a PNG file. The pictures, their matrices, rotation totals and the selected slot live
 * in static fields, so they survive this activity finishing and are restored by initData on the
 * next launch unless the launching intent asks to clean them. choice_add_picture_type_id is the
 * routing key: each source button sets it before starting a picker, and onActivityResult, the
 * download handler, rotation and removal all read it to decide which slot they act on. Confirming
 * saves the view matrices, draws the pictures onto a fixed-size canvas in an AsyncTask, writes the
 * file and returns its path to the caller.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.imageloader.ImageLoaderHandler;
import com.mobclick.android.MobclickAgent;
import com.telvovex.common.ImagePickerHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;
import com.telvovex.view.CropImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 提问 ：添加图片界面，对图片进行裁减，并保存结果图片
 */
public class AskImageCropActivity extends Activity implements View.OnClickListener {
	
	public static final String TAG = "AskImageCropActivity";

	/**
	 * Values held in choice_add_picture_type_id: SINGLE selects single mode, while FIRST and
	 * SECOND both mean merged mode. FIRST writes the same mBitmap that single mode shows.
	 */
	public final static int CHOICE_PICTURE_SINGLE = 0;
	public final static int CHOICE_PICTURE_FIRST = 1;
	public final static int CHOICE_PICTURE_SECOND = 2;
	//处理图片预览和裁减的Matrix
	static Matrix mMatrix = new Matrix();
	/**
	 * Per-slot transforms that saveData copies from the views and that the composers draw with;
	 * the single view and the first merged slot share a bitmap but each keeps its own matrix.
	 */
	static Matrix mFirstMatrix = new Matrix();
	static Matrix mSecondMatrix = new Matrix();
	//选择的Bitmap
	static Bitmap mBitmap = null;
	/**
	 * Picture for the right-hand merged slot only; no single-mode view shows it.
	 */
	static Bitmap mSecondBitmap = null;
	//选择添加的图片类型 0，单图 1，合图中的第一张 2，合图中的第二张
	static int choice_add_picture_type_id = 0;
	//当前旋转角度
	static int mDegree = 0;
	/**
	 * Rotation totals grow by ±90 for each tap in rotateButton and are never wrapped, so four
	 * right turns give 360; initData passes them back to setBitmap on restore.
	 */
	static int mFirstDegree = 0;
	static int mSecondDegree = 0;
	/**
	 * Set on confirm to 0 for a single picture and 1 for a merged one.
	 */
	static int vote_type = 0;
	
	//启动查找图片界面的Intent
	private Intent intent = null;
	//保存从网络查找来的图片的Url地址
	private String questionImageUrl = null;
	//加载图片时对话框
	private Dialog loadingPictureDialog = null;
	
	//退出按钮
	private View backButton;
	//完成按钮
	private View confirmButton;
	
	//单图模式按钮
	private View singleModeButton;
	/**
	 * These two indicator views are always toggled opposite each other, together with singleFrame
	 * and doubleFrame.
	 */
	private View showChoiceSingleModel;
	//合图模式按钮
	private View doubleModeButton;
	private View showChoiceMergerModel;
	//单图和合图
	private View singleFrame;
	private View doubleFrame;
	//左旋转、右旋转、删除按钮
	private View turnLeftButton;
	private View turnRightButton;
	private View turnDeleteButton;
	//单图模式相关按钮
	private View singleCameraButton;
	private View singleLocalButton;
	private View singleSearchButton;
	private View singleButtonPanel;
	private View singleImageBgColor;
	private CropImageView singleImageView;
	//合图模式第一个图相关按钮
	private View firstCameraButton;
	private View firstLocalButton;
	private View firstSearchButton;
	private View firstButtonPanel;
	//合图模式第二个图相关按钮
	private View secondCameraButton;
	private View secondLocalButton;
	private View secondSearchButton;
	private View secondButtonPanel;
	private View firstImageBgColor;
	private View secondImageBgColor;
	private CropImageView firstImageView;
	private CropImageView secondImageView;
	
	//处理加载网络图片Handler
	private DefaultImageLoaderHandler handler;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initComponents, because every findViewById there resolves
		// against this layout.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.picture_select_merger_view);
		Utils.hideSoftInput(this);
		//未捕获的异常，发给友盟错误统计平台
		MobclickAgent.onError(this);
		
		// Order matters: initData and initListener both dereference the views that findViews fills
		// in.
		initComponents();
	}
	
	private void initComponents(){
		findViews();
		initData();
		initListener();
	}
	
	/**
	 * 初始化界面上组件
	 */
	private void findViews() {
		
		//单图合图模式显示
		showChoiceSingleModel = findViewById(R.id.show_single_image);
		showChoiceMergerModel = findViewById(R.id.show_merger_image);
		
		//单图合图模式切换按钮
		singleModeButton = findViewById(R.id.ask_add_select_single_picture);
		doubleModeButton = findViewById(R.id.ask_add_select_two_picture);
		
		//单图或合图边框
		singleFrame = findViewById(R.id.ask_add_select_crop_picture);
		doubleFrame = findViewById(R.id.ask_add_select_crop_merger_picture);
		
		//左旋转、右旋转、删除按钮
		turnLeftButton = findViewById(R.id.picture_turn_left);
		turnRightButton = findViewById(R.id.picture_turn_right);
		turnDeleteButton = findViewById(R.id.picture_delete);
		
		singleCameraButton = findViewById(R.id.picture_select_singleCamera);
		singleLocalButton = findViewById(R.id.picture_select_singleLocal);
		singleSearchButton = findViewById(R.id.picture_select_singleSearchFromNet);
		singleImageView = (CropImageView)findViewById(R.id.show_select_single_picture);
		singleButtonPanel = findViewById(R.id.choice_picture_singleBtn);
		singleImageBgColor = findViewById(R.id.show_select_picture_single);
		
		firstCameraButton = findViewById(R.id.picture_select_merger_firstCamera);
		firstLocalButton = findViewById(R.id.picture_select_merger_firstLocal);
		firstSearchButton = findViewById(R.id.picture_select_merger_firstSearchFromNet);
		
		secondCameraButton = findViewById(R.id.picture_select_merger_secondCamera);
		secondLocalButton = findViewById(R.id.picture_select_merger_secondLocal);
		secondSearchButton = findViewById(R.id.picture_select_merger_secondSearchFromNet);
		
		firstImageView = (CropImageView)findViewById(R.id.show_select_picture_merger_first);
		secondImageView = (CropImageView)findViewById(R.id.show_select_picture_merger_second);
		firstButtonPanel = findViewById(R.id.add_picture_merger_first_btn);
		secondButtonPanel = findViewById(R.id.add_picture_merger_second_btn);
		
		firstImageBgColor = findViewById(R.id.add_picture_merger_first);
		secondImageBgColor = findViewById(R.id.add_picture_merger_second);
		
		backButton = findViewById(R.id.choice_picture_backBtn);
		confirmButton = findViewById(R.id.ask_add_picture_confrimBtn);
	}
	
	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		
		singleModeButton.setOnClickListener(this);
		doubleModeButton.setOnClickListener(this);
		
		turnLeftButton.setOnClickListener(this);
		turnRightButton.setOnClickListener(this);
		turnDeleteButton.setOnClickListener(this);
		
		singleCameraButton.setOnClickListener(this);
		singleLocalButton.setOnClickListener(this);
		singleSearchButton.setOnClickListener(this);
		singleImageBgColor.setOnClickListener(this);
		singleImageView.setOnClickListener(this);
		
		firstCameraButton.setOnClickListener(this);
		firstLocalButton.setOnClickListener(this);
		firstSearchButton.setOnClickListener(this);
		
		secondCameraButton.setOnClickListener(this);
		secondLocalButton.setOnClickListener(this);
		secondSearchButton.setOnClickListener(this);
		
		firstButtonPanel.setOnClickListener(this);
		secondButtonPanel.setOnClickListener(this);
		
		firstImageView.setOnClickListener(this);
		secondImageView.setOnClickListener(this);
		
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 * 
	 */
	public void initData() {
		
		Intent intent = getIntent();
		if(intent != null){
			// The launching intent must carry extras. needClean true recycles both static pictures
			// so a new question starts empty; false keeps the previous pictures and their crop
			// state.
			boolean needClean = intent.getExtras().getBoolean("needClean");
			if(needClean){
				if(mBitmap != null && ! mBitmap.isRecycled()){
					mBitmap.recycle();
					mBitmap = null;
				}
				if(mSecondBitmap != null && ! mSecondBitmap.isRecycled()){
					mSecondBitmap.recycle();
					mSecondBitmap = null;
				}
			}
		}
		//处理显示单图模式图片
		if(mBitmap != null){
			// A surviving picture is redrawn with its saved matrix and rotation total, whereas the
			// picker paths pass null and 0.
			showSingleBitmap();
			showFirstBitmap();
			singleImageView.setBitmap(mBitmap, mMatrix, mDegree, false, false);
			firstImageView.setBitmap(mBitmap, mFirstMatrix, mFirstDegree, false, false);
		}
		//处理显示合图模式第二张图片
		if(mSecondBitmap != null){
			showSecondBitmap();
			secondImageView.setBitmap(mSecondBitmap, mSecondMatrix, mSecondDegree, false, false);
		}
		//处理点单图或合图之后，对应模式图片的显示
		if(choice_add_picture_type_id == CHOICE_PICTURE_SINGLE){
			doubleFrame.setVisibility(View.GONE);
			singleFrame.setVisibility(View.VISIBLE);
			showChoiceSingleModel.setVisibility(View.VISIBLE);
			showChoiceMergerModel.setVisibility(View.GONE);
		}else if(choice_add_picture_type_id == CHOICE_PICTURE_FIRST 
				|| choice_add_picture_type_id == CHOICE_PICTURE_SECOND){
			doubleFrame.setVisibility(View.VISIBLE);
			singleFrame.setVisibility(View.GONE);
			showChoiceSingleModel.setVisibility(View.GONE);
			showChoiceMergerModel.setVisibility(View.VISIBLE);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		//设置选择的照片的选取方式(单图、合图），关闭和开启边框对应的方式
		switch (v.getId()) {
		//退出当前界面，回退到创建提问界面
		case R.id.choice_picture_backBtn:{
			// saveData runs before finish so the current crop matrices are still there on the next
			// launch.
			saveData();
			finish();
			break;
		}
		//单图或合图的提交，调用合成图片
		case R.id.ask_add_picture_confrimBtn:{
			
			// Single mode needs only mBitmap. Merged mode needs both pictures: if exactly one is
			// missing the toast says a picture is lacking, and if both are missing it says there
			// is no picture.
			if(choice_add_picture_type_id == CHOICE_PICTURE_SINGLE){
				if(mBitmap != null){
					MobclickAgent.onEvent(this,"Ask","photoone");
					vote_type = 0;
					saveData();
					onCropImage();
				}else{
					Utils.showToastInfo(this, R.string.prompt_no_image);
				}
			}else if(choice_add_picture_type_id == CHOICE_PICTURE_FIRST 
					|| choice_add_picture_type_id == CHOICE_PICTURE_SECOND){
				if(mBitmap != null && mSecondBitmap != null){
					MobclickAgent.onEvent(this,"Ask","phototwo");
					vote_type = 1;
					saveData();
					// saveData has to come first, because onMergerCropImage draws with
					// mFirstMatrix and mSecondMatrix rather than reading the views.
					onMergerCropImage();
				}else if((mBitmap != null && mSecondBitmap == null) || 
						(mBitmap == null && mSecondBitmap != null)){
					Utils.showToastInfo(this, R.string.prompt_lack_image);
				}else{
					Utils.showToastInfo(this, R.string.prompt_no_image);
				}
			}
			break;
		}
		//单图合图模式切换
		case R.id.ask_add_select_single_picture: {
			choice_add_picture_type_id = CHOICE_PICTURE_SINGLE;
			singleFrame.setVisibility(View.VISIBLE);
			doubleFrame.setVisibility(View.GONE);
			showChoiceSingleModel.setVisibility(View.VISIBLE);
			showChoiceMergerModel.setVisibility(View.GONE);
			break;
		}
		case R.id.ask_add_select_two_picture: {
			// Entering merged mode always selects the first slot.
			choice_add_picture_type_id = CHOICE_PICTURE_FIRST;
			singleFrame.setVisibility(View.GONE);
			doubleFrame.setVisibility(View.VISIBLE);
			showChoiceSingleModel.setVisibility(View.GONE);
			showChoiceMergerModel.setVisibility(View.VISIBLE);
			break;
		}
		//单图时拍照、从本地选择、从网上查找功能
		case R.id.show_select_single_picture:
			// Tapping the single preview only reselects the slot; it does not open a picker.
			choice_add_picture_type_id = CHOICE_PICTURE_SINGLE;
			break;
		case R.id.picture_select_singleCamera: {

			choice_add_picture_type_id = CHOICE_PICTURE_SINGLE;
			PictureAcquire.getImageFromCamera(AskImageCropActivity.this);

			break;
		}
		case R.id.picture_select_singleLocal: {

			choice_add_picture_type_id = CHOICE_PICTURE_SINGLE;
			PictureAcquire.getImageFromLocal(AskImageCropActivity.this);

			break;
		}
		case R.id.picture_select_singleSearchFromNet: {

			choice_add_picture_type_id = CHOICE_PICTURE_SINGLE;
			intent = new Intent(this, ImageSearchActivity.class);
			startActivityForResult(intent, ImagePickerHelper.SEARCH_IMAGE_RESULTCODE);

			break;
		}

		//合图时预览图单击时选择图边框显示
		case R.id.show_select_picture_merger_first:
			choice_add_picture_type_id = CHOICE_PICTURE_FIRST;
			// Moves the selection border to the tapped half, so later rotate and delete taps act
			// on that picture.
			secondImageBgColor.setBackgroundDrawable(null);
			firstImageBgColor.setBackgroundResource(R.drawable.layout_border_select);
			break;
		case R.id.show_select_picture_merger_second:
			choice_add_picture_type_id = CHOICE_PICTURE_SECOND;
			firstImageBgColor.setBackgroundDrawable(null);
			secondImageBgColor.setBackgroundResource(R.drawable.layout_border_select);
			break;
			
		//处理合图第一张图的查找、拍照、选择本地图片
		case R.id.picture_select_merger_firstCamera:
			choice_add_picture_type_id = CHOICE_PICTURE_FIRST;
			PictureAcquire.getImageFromCamera(AskImageCropActivity.this);
			
			break;
			
		case R.id.picture_select_merger_firstLocal:
			choice_add_picture_type_id = CHOICE_PICTURE_FIRST;
			PictureAcquire.getImageFromLocal(AskImageCropActivity.this);
			
			break;
	
		case R.id.picture_select_merger_firstSearchFromNet:
			choice_add_picture_type_id = CHOICE_PICTURE_FIRST;
			intent = new Intent(this, ImageSearchActivity.class);
			startActivityForResult(intent, ImagePickerHelper.SEARCH_IMAGE_RESULTCODE);
			
			break;
		//处理合图第二张图的查找、拍照、选择本地图片
		case R.id.picture_select_merger_secondCamera:
			choice_add_picture_type_id = CHOICE_PICTURE_SECOND;
			PictureAcquire.getImageFromCamera(AskImageCropActivity.this);
			
			break;
			
		case R.id.picture_select_merger_secondLocal:
			choice_add_picture_type_id = CHOICE_PICTURE_SECOND;
			PictureAcquire.getImageFromLocal(AskImageCropActivity.this);
			break;
			
		case R.id.picture_select_merger_secondSearchFromNet:
			choice_add_picture_type_id = CHOICE_PICTURE_SECOND;
			intent = new Intent(this, ImageSearchActivity.class);
			startActivityForResult(intent, ImagePickerHelper.SEARCH_IMAGE_RESULTCODE);
			
			break;
			
		//图片的旋转和删除处理
		case R.id.picture_turn_left:
		// Both rotation buttons share rotateButton, which tells them apart by view id.
		case R.id.picture_turn_right:{
			rotateButton(v);
			break;
		}
		case R.id.picture_delete:{
			// Removes the picture of the currently selected slot.
			removeBitmap();
			break;
		}
		}
	}
		
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled the same way as the back button: the matrices are saved, then the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			saveData();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * 从图库选图、拍照和网络查找图片的回调
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A search result arrives as its own result code rather than RESULT_OK, so it is checked
		// in the else branch whatever the request code.
		if (resultCode == RESULT_OK) {
			/* 从相册中选择图片 */
			if (requestCode == PictureAcquire.SELECT_PICTURE) {
				try {
					// An exception while loading a gallery picture is only printed; the slot keeps
					// its previous picture.
					getLocalImage(data);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else if (requestCode == PictureAcquire.TAKE_PICTURE) {
				getCameraImage();
			} 
		} else if(resultCode == ImagePickerHelper.SEARCH_IMAGE_RESULTCODE){
			networdSearchImage(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//加载需要加载的图片
	public void loadImage(ImageView showImageView,Dialog dialog,long... delay) {
		
		// The previous handler is dropped, and a new one is made only when a URL is present, so an
		// empty URL starts no download.
		if(handler != null){
			handler = null;
		}
		if(!TextUtils.isEmpty(questionImageUrl)){
			handler = new DefaultImageLoaderHandler(showImageView);
			// The delay varargs are passed to ImageLoader.start unchanged.
			ImageLoader.start(questionImageUrl, handler, delay);
		}
	}
	
	private class DefaultImageLoaderHandler extends ImageLoaderHandler{
		
		/**
		 * The URL is taken from questionImageUrl at construction time, i.e. when loadImage runs.
		 */
		public DefaultImageLoaderHandler(ImageView showImageView){
			super(showImageView, questionImageUrl);
		}
		
		/**
		 * The slot is chosen from choice_add_picture_type_id when the download finishes, not when
		 * it started, so tapping another slot in the meantime sends the picture there. The local
		 * loadedBitmap only holds the return value; the shared field is reached through the class name.
		 */
		@Override
		public Bitmap handleImageLoaded(byte[] imageData, Message msg) {
			
			Bitmap loadedBitmap = null;
					
			if(choice_add_picture_type_id == CHOICE_PICTURE_SINGLE){
				
				AskImageCropActivity.mBitmap = super.handleImageLoaded(imageData, msg);
				if(AskImageCropActivity.mBitmap != null && ! AskImageCropActivity.mBitmap.isRecycled()){
					// The loading dialog is dismissed here when a usable bitmap came back, otherwise in
					// handleImageLoadFailed.
					loadingPictureDialog.dismiss();
					showChoiceSingleBitmap();
				}
				loadedBitmap = AskImageCropActivity.mBitmap;
			}else if(choice_add_picture_type_id == CHOICE_PICTURE_FIRST) {
				// The first merged slot writes mBitmap as well, so this also replaces the
				// single-mode picture; showChoiceSingleBitmap refreshes both views.
				AskImageCropActivity.mBitmap = super.handleImageLoaded(imageData, msg);
				if(AskImageCropActivity.mBitmap != null && ! AskImageCropActivity.mBitmap.isRecycled()){
					loadingPictureDialog.dismiss();
					showChoiceSingleBitmap();
				}
				loadedBitmap = AskImageCropActivity.mBitmap;
			}else if(choice_add_picture_type_id == CHOICE_PICTURE_SECOND){

				// A picture that is null or already recycled is still returned to the loader, but
				// the dialog stays open and no view is updated.
				mSecondBitmap = super.handleImageLoaded(imageData, msg);
				if(mSecondBitmap != null && ! mSecondBitmap.isRecycled()){
					loadingPictureDialog.dismiss();
					showChoiceMergerSecondBitmap();
				}
				loadedBitmap = AskImageCropActivity.mSecondBitmap;
			}
			return loadedBitmap;
		}
		
		@Override
		protected void handleImageLoadFailed(Message msg) {
			Log.d("image", "Error image "+ questionImageUrl);
			// Failure clears the slot that is selected when the failure arrives, again not the one
			// that started the download.
			switch(choice_add_picture_type_id){
			case CHOICE_PICTURE_SINGLE:
				mBitmap = null;
				break;
			case CHOICE_PICTURE_FIRST:
				mBitmap = null;
				break;
			case CHOICE_PICTURE_SECOND:
				mSecondBitmap = null;
				break;
			}
			loadingPictureDialog.dismiss();
			super.handleImageLoadFailed(msg);
			
		}
	}
	
	/**
	 * 处理从图库中返回的图片操作
	 * @param data
	 */
	public void getLocalImage(Intent data)  {
		
		// Any URL left from an earlier web search is dropped when a gallery picture arrives.
		questionImageUrl = null;
		if(data != null){
			String tmpImageName = null;
			// The data string is preferred and the action string is the fallback; if both are
			// null, nothing is loaded.
			if(data.getDataString() != null){
				tmpImageName = data.getDataString();
			}else if(data.getAction() != null){
				tmpImageName = data.getAction();
			}
			
			if(tmpImageName != null){
								
				// As with downloads, the slot is chosen by the current id, and SINGLE and FIRST
				// both fill mBitmap.
				switch(choice_add_picture_type_id){
				case CHOICE_PICTURE_SINGLE:
					mBitmap = PictureAcquire.loadLocalBitmap(AskImageCropActivity.this, true, tmpImageName);
					//若能从URL地址获得图片，则显示图片
					//并通过选中图片对应的背景色来显示选中的图片
					//隐藏相应的按钮，只显示图片，在图片上显示按钮
					showChoiceSingleBitmap();
					break;
				case CHOICE_PICTURE_FIRST:
					mBitmap = PictureAcquire.loadLocalBitmap(AskImageCropActivity.this, true, tmpImageName);
					showChoiceSingleBitmap();
					break;
				case CHOICE_PICTURE_SECOND:
					mSecondBitmap = PictureAcquire.loadLocalBitmap(AskImageCropActivity.this, true, tmpImageName);
					showChoiceMergerSecondBitmap();
					break;
				}
			}
		}
		
	}
	
	/**
	 * 处理从相机返回的图片操作
	 * 
	 */
	private void getCameraImage(){
		
		// Camera results follow the same slot routing as gallery results; the shared file is read
		// through PictureAcquire.loadCameraFile.
		questionImageUrl = null;
		
		switch(choice_add_picture_type_id){
		case CHOICE_PICTURE_SINGLE:
			//若能从URL地址获得图片，则显示图片
			//并通过选中图片对应的背景色来显示选中的图片
			//隐藏相应的按钮，只显示图片，在图片上显示按钮
			mBitmap = PictureAcquire.loadCameraFile(AskImageCropActivity.this, true);
			showChoiceSingleBitmap();
			break;
		case CHOICE_PICTURE_FIRST:
			mBitmap = PictureAcquire.loadCameraFile(AskImageCropActivity.this, true);
			showChoiceSingleBitmap();
			break;
		case CHOICE_PICTURE_SECOND:
			mSecondBitmap = PictureAcquire.loadCameraFile(AskImageCropActivity.this, true);
			showChoiceMergerSecondBitmap();
			break;
		}
	}
	
	private void networdSearchImage(Intent data){
		
		//从网络查找的图片URL地址
		questionImageUrl = data.getStringExtra("DATA");
		// With a missing or empty DATA extra no dialog is shown and no download starts.
		if (! TextUtils.isEmpty(questionImageUrl)) {
			//显示加载图片进度对话框
			loadingPictureDialog =Utils.ShowDialog(this,
					this.getResources().getString(R.string.loading_image));
			
			// Only the target view is chosen here; the loaded bitmap is stored by the handler
			// according to the slot selected when the load finishes.
			switch(choice_add_picture_type_id){
			case CHOICE_PICTURE_SINGLE:
				loadImage(singleImageView,loadingPictureDialog);
				break;
			case CHOICE_PICTURE_FIRST:
				loadImage(firstImageView,loadingPictureDialog);
				break;
			case CHOICE_PICTURE_SECOND:
				loadImage(secondImageView,loadingPictureDialog);
				break;
			}
		}
	}
	
	/**
	 * 
	 * 单图合成
	 */
	private void onCropImage() {
		
		if(mBitmap != null){
			final Dialog dialog = Utils.ShowDialog(this, getString(R.string.ask_cropImage_commiting));
		    
		     //异步处理大图，防止用户界面卡
		    new AsyncTask() {
	
			@Override
			protected Object doInBackground(Object... params) {
			        //创建一个空的图片容器用于存合成后的图片，固定为880*1032
				Bitmap aBitmap = Bitmap.createBitmap(880, 1032, Bitmap.Config.ARGB_8888);
				//将容器装入画布中，接下来把图片画到容器中
				Canvas canvas = new Canvas(aBitmap);
				
				// Maps view pixels onto the canvas: a 440×516 view gives 2.0 on both axes. A view
				// with a different aspect ratio gets different x and y factors, which stretches
				// the picture.
				float scaleWid = (float) 880 / (float) singleImageView.getWidth();
				float scaleHeight = (float) 1032 / (float) singleImageView.getHeight();
					
				//去锯齿
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				//将Bitmap按变换矩阵绘制到画布上
				if (mMatrix != null) {
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					// The scale is set before drawing, so mMatrix, which is in view coordinates,
					// is applied first and then enlarged to canvas size.
					canvas.scale(scaleWid, scaleHeight);
					canvas.drawBitmap(mBitmap, mMatrix, paint);
				}
				//合成后缩放图（440*516）
				Bitmap finalBitmap = Bitmap.createScaledBitmap(aBitmap, 440, 516, true);
				aBitmap.recycle();
	
				//保存到SD中
				String tmpImg = "Merger.png";
			
				try {
					// Both composers write to the same fixed path, so each confirm overwrites the
					// previous file. If writing fails, the error is only logged and the path is
					// still returned.
					OutputStream os = new FileOutputStream("/sdcard/"+ tmpImg);
					finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				} catch (IOException e) {
					Log.e("combineImages", "problem combining images", e);
				}
				Intent curIntent = new Intent();
				curIntent.putExtra("finalImage", "/sdcard/" + tmpImg);
				
				dialog.dismiss();
				
				// The caller receives ImageCropActivity's result code and reads the file path from
				// the finalImage extra.
				setResult(ImageCropActivity.IMAGE_ZOOM_RESULTCODE, curIntent);
				finish();
				
				return null;
			}
		}.execute();
	   }
	}
	
	/**
	 * 
	 * 合图合成
	 */
	public void onMergerCropImage() {
		
		//显示对话框
		final Dialog dialog = Utils.ShowDialog(this, getString(R.string.ask_cropImage_commiting));
		//使用异步加载图片，提高用户体验，防止用户界面卡
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				//创建一个空的图片容器用于存合成后的图片
				Bitmap aBitmap = Bitmap.createBitmap(880, 880, Bitmap.Config.ARGB_8888);
				//将容器装入画布中，接下来分别把2张图片画到容器中
				Canvas canvas = new Canvas(aBitmap);
				
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				// A single uniform scale taken from the second view's height serves both halves;
				// for example, a height of 440 gives 2.0.
				float scale = (float) 880 / (float) secondImageView.getHeight();
				//画第一张图
				
				canvas.save();
				// Clipping to the left half keeps any part of the first picture that extends past
				// its frame out of the right half.
				canvas.clipRect(0, 0, 440, 880);
				canvas.scale(scale, scale);
				canvas.drawBitmap(mBitmap, mFirstMatrix, null);
				// restore drops this clip and scale so the second picture starts from the
				// unscaled, unclipped canvas.
				canvas.restore();
				
				//画第二张图
				
				canvas.save();
				// After moving the origin to x=440, the same clip rectangle covers the right half.
				canvas.translate((float) 880 / 2, 0);
				canvas.clipRect(0, 0, 440, 880);
				canvas.scale(scale, scale);
				canvas.drawBitmap(mSecondBitmap, mSecondMatrix, null);
				canvas.restore();
				
				//绘制合成图中间的分割线
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(4);
				// The 4-pixel white divider is drawn after both pictures, in unscaled canvas
				// coordinates at x=440, so it covers the seam.
				canvas.drawLines(new float[] { 440, 0, 440, 880 }, paint);
				
				// The 880×880 composite is halved to 440×440 before it is saved.
				Bitmap finalBitmap = Bitmap.createScaledBitmap(aBitmap, 440,
						440, true);
				aBitmap.recycle();
	
				//保存到SD中
				String tmpImg = "Merger.png";
				try {
					OutputStream os = new FileOutputStream("/sdcard/" + tmpImg);
					finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				} catch (IOException e) {
					Log.d("combineImages", "problem combining images", e);
				}
				
				Intent curIntent = new Intent();
				curIntent.putExtra("finalImage", "/sdcard/" + tmpImg);
				
				dialog.dismiss();
				
				setResult(ImageCropActivity.IMAGE_ZOOM_RESULTCODE, curIntent);
				finish();
				
				return null;
			}
		}.execute();
	}
	
	//隐藏选图按钮，显示已选的图片
	private void showSingleBitmap() {
		singleButtonPanel.setVisibility(View.GONE);
		singleImageView.setBackgroundDrawable(null);
		singleImageView.setVisibility(View.VISIBLE);
	}
	
	private void showFirstBitmap() {
		// The merged button panels are made INVISIBLE rather than GONE, so they keep their space
		// in the layout, unlike the single panel.
		firstButtonPanel.setVisibility(View.INVISIBLE);
		firstImageView.setBackgroundDrawable(null);
		firstImageView.setVisibility(View.VISIBLE);
	}
	
	private void showSecondBitmap() {
		secondButtonPanel.setVisibility(View.INVISIBLE);
		secondImageView.setBackgroundDrawable(null);
		secondImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 
	 * 删除选择的图片
	 * 
	 */
	private void removeBitmap(int typeId) {
		// SINGLE and FIRST share one case because both views display mBitmap; removing either
		// clears both views and recycles the shared picture. The caller must have checked that the
		// picture is non-null.
		switch (typeId) {
		case CHOICE_PICTURE_SINGLE:
		case CHOICE_PICTURE_FIRST:
			singleButtonPanel.setVisibility(View.VISIBLE);
			firstButtonPanel.setVisibility(View.VISIBLE);
			singleImageView.setBackgroundDrawable(null);
			firstImageView.setBackgroundDrawable(null);
			singleImageView.setImageBitmap(null);
			firstImageView.setImageBitmap(null);
			mBitmap.recycle();
			mBitmap = null;

			break;
		case CHOICE_PICTURE_SECOND:
			secondButtonPanel.setVisibility(View.VISIBLE);
			secondImageView.setBackgroundDrawable(null);
			secondImageView.setImageBitmap(null);
			mSecondBitmap.recycle();
			mSecondBitmap = null;

			break;
		}
	}
	
	/**
	 * Checks for null before delegating, so tapping delete on an empty slot does nothing.
	 */
	private void removeBitmap() {
		switch(choice_add_picture_type_id){
		case CHOICE_PICTURE_SINGLE:
			if(mBitmap != null){
				removeBitmap(CHOICE_PICTURE_SINGLE);
			}
			break;
		case CHOICE_PICTURE_FIRST:
			if(mBitmap != null){
				removeBitmap(CHOICE_PICTURE_FIRST);
			}
			break;
		case CHOICE_PICTURE_SECOND:
			if(mSecondBitmap != null){
				removeBitmap(CHOICE_PICTURE_SECOND);
			}
			break;
		}
	}
	
	
	/**
	 * 旋转图片操作
	 * 
	 * @param view 左旋转或右旋转按钮
	 */
	private void rotateButton(View view) {
		// Left turns by -90 and right by +90. Only the selected slot turns: two right taps in
		// single mode make mDegree 180 and leave mFirstDegree unchanged.
		int degree = 0;
	
		if (view.getId()== R.id.picture_turn_left) {
			degree = -90;
		} else {
			degree = 90;
		}
		
		switch(choice_add_picture_type_id){
		case CHOICE_PICTURE_SINGLE:
			if(mBitmap != null){
				singleImageView.rotate(degree);
				mDegree += degree;
			}
			break;
		case CHOICE_PICTURE_FIRST:
			if(mBitmap != null){
				firstImageView.rotate(degree);
				mFirstDegree += degree;
			}
			break;
		case CHOICE_PICTURE_SECOND:
			if(mSecondBitmap != null){
				secondImageView.rotate(degree);
				mSecondDegree += degree;
				}
			break;
		}
	}
	
	//保存数据变量：Matrix
	private void saveData(){
		
		// Whatever each view's getMatrix returns becomes the transform used both for restoring the
		// views and for composing.
		mMatrix = singleImageView.getMatrix();
		mFirstMatrix = firstImageView.getMatrix();
		mSecondMatrix = secondImageView.getMatrix();
		
	}
		
		/**
		 * 选择图片和查找图片的预览处理
		 */
	private void showChoiceSingleBitmap(){
		// A newly picked picture resets the crop by passing a null matrix and 0 degrees. Both
		// left-hand views get it, their frames are highlighted, and the second frame's border is
		// cleared.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			//将结果显示在左边图片上
			singleImageView.setBitmap(mBitmap, null, 0, true, true);
			firstImageView.setBitmap(mBitmap, null, 0, true, true);
			singleImageBgColor.setBackgroundResource(R.drawable.layout_border_select);
			secondImageBgColor.setBackgroundDrawable(null);
			firstImageBgColor.setBackgroundResource(R.drawable.layout_border_select);
			
			showSingleBitmap();
			showFirstBitmap();
		}
	}
	
	private void showChoiceMergerSecondBitmap(){
		// The second picture updates only the right-hand view, and the selection border moves to
		// that half.
		if (mSecondBitmap != null && !mSecondBitmap.isRecycled()) {
			//处理结果显示在右边图片上
			secondImageView.setBitmap(mSecondBitmap, null, 0, true, true);
			firstImageBgColor.setBackgroundDrawable(null);
			secondImageBgColor.setBackgroundResource(R.drawable.layout_border_select);
			
			showSecondBitmap();
		}
	}

}
