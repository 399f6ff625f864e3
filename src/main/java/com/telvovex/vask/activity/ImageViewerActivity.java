/*
 * Shows one bitmap full-screen, taken either from a URL in the "DATA" extra or from BitmapCache
 * under SOURCE_FLAG when the "BMP_DATA" extra is true. Drags move the ImageView inside the screen
 * width and the content layout's height through moveImage. Pinches and the two zoom buttons resize
 * it through zoom, which keeps the aspect ratio. A tap that barely moves closes the page.
 * scaledWidth, scaledHeight and bmpAspectRatio are set when a bitmap loads and updated on each
 * zoom; the notification receiver is registered in onStart and removed in onStop.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvovex.common.BitmapCache;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.FileCacheHelper;
import com.telvovex.common.ImageRect;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;

/**
 * 图片大图查看
 *
 */
public class ImageViewerActivity extends Activity implements View.OnTouchListener{
	/**
	 * Filled from Utils.getScreenSize in init; the width is the horizontal bound in moveImage, and
	 * half the smaller side is the size floor in zoom.
	 */
	private int screenWidth,screenHeight;
	protected ImageView imageView;//显示单个Bitmap
	protected View mContentLayout,mZoomOutView,mZoomInView;
	protected View mSaveView;
	public Bitmap sourceBitmap;//存放当前计算出来的最佳尺寸的单个Bitmap
	/**
	 * Both stay 0 until a bitmap loads, and zoom does nothing while either is 0.
	 */
	protected float scaledWidth = 0,scaledHeight = 0;//单个图片按照原始尺寸比例进行缩放后的尺寸
	/**
	 * Width divided by height of the loaded bitmap, so a 1000x500 image gives 2.0; it stays 1 if
	 * the height is 0.
	 */
	protected double bmpAspectRatio = 1;//图片的长宽比，若为0则表示按默认缩放。否则按缩放后的长宽比显示
	protected ImageRect resizeBmp;
	public static final String SOURCE_FLAG = "source_flag";
	public static int BITMAP_SOURCE_MAINVOTEACTIVITY = 1,BITMAP_SOURCE_EVENTVOTEACTIVITY = 2;//两个用户调用查看大图的页面
	public static int IMAGE_ZOOM_RESULTCODE = 5;
	public static int uploadImageWidth = 480,uploadImageHeight = 480;//限定最终上传的图片大小
	public static int maxScaledWidth = 1920,maxScaledHeight = 1920;//放大后最大的宽度，高度
	/**
	 * For example, a 1000-wide image zoomed in becomes 1250, and zooming out then gives 1000
	 * again.
	 */
	protected static final double zoomInScale = 1.25,zoomOutScale = 0.80;//图片点击放大和缩小时候缩放比例。这两个比例必须成倒数关系否则不能还原先前大小
	private NotificationReceiver notificationReceiver;
	/**
	 * Set true only when a network load succeeds, so finish never recycles a bitmap taken from
	 * BitmapCache.
	 */
	private boolean isRecycle;//是否能够回收sourceBitmap

	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		init();
		super.onCreate(savedInstanceState);
	}

	protected void init(){
		setContentView(R.layout.imageviewer_view);
		int[] size = Utils.getScreenSize(this);
		screenWidth = size[0];
		screenHeight = size[1];

		notificationReceiver = new NotificationServiceHelper.CommonNotificationReceiver(this);
		findViews();
		setListener();

		// A non-empty URL takes precedence; the cache is only read when there is no URL.
		String imageUrl = getIntent().getStringExtra("DATA");
		if(!TextUtils.isEmpty(imageUrl)){
			loadImage(imageUrl);
		}else{
			try{
				boolean data = getIntent().getBooleanExtra("BMP_DATA", false);
				if(data){
					// Any exception here is swallowed, leaving sourceBitmap null, so onTouch
					// ignores every touch.
					Bitmap bmp = BitmapCache.popBmp(SOURCE_FLAG);
					if(bmp!=null){
						sourceBitmap = bmp;
						imageView.setImageBitmap(sourceBitmap);
						scaledWidth = sourceBitmap.getWidth();
						scaledHeight = sourceBitmap.getHeight();
						if(scaledHeight!=0)
							bmpAspectRatio = scaledWidth/scaledHeight;
					}
				}
			}catch(Exception e){}
		}
	}


	@Override    
	protected void onStart() {
		//注册广播接收器
		super.onStart();
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver); 
	} 

	@Override    
	protected void onStop() {
		//删除广播接收器
		super.onStop();
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver); 
	} 


	@Override
	public void finish(){
		//释放bitmap内存
		this.imageView.setBackgroundDrawable(null);
		this.imageView.setImageBitmap(null);
		BitmapCache.popBmp(SOURCE_FLAG);
		if(isRecycle && sourceBitmap!=null){
			BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(sourceBitmap);
			sourceBitmap = null;
		}
		super.finish();
	}

	private void loadImage(String imageUrl){
		final Dialog pd = Utils.ShowDialog(this, "正在加载图片...");
		mZoomInView.setVisibility(View.GONE);
		mZoomOutView.setVisibility(View.GONE);
		mSaveView.setVisibility(View.GONE);
		// The Handler is built on the UI thread during onCreate, so handleMessage can update
		// views; msg.obj is the bitmap, or null on failure, which leaves the buttons hidden.
		PictureAcquire.getImageFromNet(imageUrl, new Handler(){
			public void handleMessage(Message msg){
				pd.cancel();
				if(msg.obj!=null){
					sourceBitmap = (Bitmap) msg.obj;
					imageView.setImageBitmap(sourceBitmap);
					scaledWidth = sourceBitmap.getWidth();
					scaledHeight = sourceBitmap.getHeight();
					if(scaledHeight!=0)
						bmpAspectRatio = scaledWidth/scaledHeight;
					mZoomInView.setVisibility(View.VISIBLE);
					mZoomOutView.setVisibility(View.VISIBLE);
					mSaveView.setVisibility(View.VISIBLE);
					isRecycle = true;
				}else
					Utils.showToastInfo(ImageViewerActivity.this, getResources().getString(R.string.get_imaeg_failed));
			}
		});
	}

	private void findViews(){
		imageView = (ImageView) findViewById(R.id.imageViewer_imageView);
		mSaveView = findViewById(R.id.imageViewer_saveimage_icon);
		mZoomOutView = findViewById(R.id.imageprocess_smallBtn);
		mZoomInView = findViewById(R.id.imageprocess_magnifyBtn);
		mZoomOutView.setOnClickListener(viewClickListener);
		mZoomInView.setOnClickListener(viewClickListener);
		mSaveView.setOnClickListener(viewClickListener);
		mContentLayout = findViewById(R.id.layout1);
	}

	private void setListener() {
		imageView.setOnTouchListener(this);
	}


	/** 
	 * 多点触控 
	 */  
	static final int NONE = 0;  
	static final int DRAG = 1;  
	static final int ZOOM = 2;  
	/**
	 * Gesture state: DRAG from the first finger down, ZOOM once a second finger is far enough
	 * away, NONE after any finger lifts.
	 */
	int mode = NONE;  

	PointF start = new PointF();  
	PointF mid = new PointF();  
	float oldDist;  
	private static final String TAG = "Touch";  

	/**
	 * Raw screen position of the last DRAG event; raw coordinates are used because the view itself
	 * moves, so view-relative ones would shift under the finger.
	 */
	protected int lastX;  
	protected int lastY;  

	int dx = 0;  
	int dy = 0;  
	int left = 0;
	int top = 0;
	int right = 0;
	int bottom = 0;
	int downX = 0;
	int downY = 0;
	boolean isFinish = true;

	/** 
	 * 缩放图片，移动图片记录 
	 */  
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouchEvent(event);
		if(sourceBitmap==null)
			return true;
		// Re-shows the zoom buttons on any touch once a bitmap exists.
		mZoomOutView.setVisibility(View.VISIBLE);
		mZoomInView.setVisibility(View.VISIBLE);
		dx = (int) event.getRawX() - lastX;  
		dy = (int) event.getRawY() - lastY;  

		// These candidate bounds are computed for every action but applied only by moveImage on
		// ACTION_MOVE in DRAG mode.
		left = v.getLeft() + dx;  
		top = v.getTop() + dy;  
		right = v.getRight() + dx;  
		bottom = v.getBottom() + dy;  
		
		// ACTION_MASK strips the pointer index, so a second finger going down or up matches the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {  
		// 手指压下屏幕  
		case MotionEvent.ACTION_DOWN:  
			start.set(event.getX(), event.getY());  
			Log.d(TAG, "mode=DRAG" );  
			mode = DRAG;  
			isFinish = true;
			lastX = (int) event.getRawX();  
			lastY = (int) event.getRawY();  
			downX = (int) event.getRawX();  
			downY = (int) event.getRawY();
			break;  
			// 非主要点按下  
		case MotionEvent.ACTION_POINTER_DOWN:  
			oldDist = spacing(event);  
			Log.d(TAG, "oldDist=" + oldDist);  
			// Requires more than 10 px between fingers, so a very small oldDist cannot produce a
			// huge scale ratio later.
			if (oldDist > 10f) {  
				midPoint(mid, event);  
				mode = ZOOM;  
				Log.d(TAG, "mode=ZOOM" );  
			}  
			break;  

		case MotionEvent.ACTION_UP:  
		case MotionEvent.ACTION_POINTER_UP:  
			mode = NONE;
			// isFinish stays false after a pinch until the next finger down, so lifting a finger
			// after zooming does not close the page.
			if(isFinish){
				// lastX and lastY only advance on DRAG moves, so this measures how far the finger
				// travelled since going down.
				int xNum = Math.abs(lastX-downX);
				int yNum = Math.abs(lastY-downY);
				// 几乎没有移动时视为点击，关闭页面
				if(xNum<5&&yNum<5){
					ImageViewerActivity.this.finish();
				}
			}
			Log.d(TAG, "mode=NONE" );  
			break;  
			// 滑动  
		case MotionEvent.ACTION_MOVE:  
			if (mode == DRAG) {  
				isFinish = true;
				moveImage(v);
				lastX = (int) event.getRawX();  
				lastY = (int) event.getRawY();  
			} else if (mode == ZOOM) { 
				isFinish = false;
				float newDist = spacing(event);  
				Log.d(TAG, "newDist=" + newDist);  
				if (newDist > 10f) {  
					// The ratio is incremental: with oldDist 200 and newDist 220 the scale is 1.1,
					// and oldDist becomes 220 for the next move.
					float scale = newDist / oldDist;  
					oldDist = newDist;  
					zoom(scale);
				}  
			}  
			break;  
		}
		return true;
	}  

	protected float spacing(MotionEvent event) {  
		// Uses pointers 0 and 1, so it needs at least two pointers in the event.
		float x = event.getX(0) - event.getX(1);  
		float y = event.getY(0) - event.getY(1);  
		return FloatMath.sqrt(x * x + y * y);  
	}  

	/**
	 * Writes the average of pointers 0 and 1 into the given point.
	 */
	protected void midPoint(PointF point, MotionEvent event) {  
		float x = event.getX(0) + event.getX(1);  
		float y = event.getY(0) + event.getY(1);  
		point.set(x / 2, y / 2);  
	}  


	protected void zoom(double scale){
		// On a 720x1280 screen this is 360.
		int minBmpIconSize = Math.min(screenWidth/2, screenHeight/2);
		if(scaledWidth!=0&&scaledHeight!=0){

			//将缩放后的尺寸限制在允许的范围内
			if(scaledWidth>scaledHeight){
				// Only the longer side is clamped, to between half the smaller screen side (or its
				// own size, if smaller) and 1920; the other side follows from bmpAspectRatio. For
				// example, on a 720x1280 screen the floor is 360, and a 1000x500 image zoomed by
				// 1.25 becomes 1250x625.
				scaledWidth = Math.min(maxScaledWidth, Math.max(Math.min(minBmpIconSize, scaledWidth), (float)(scaledWidth*scale)));
				scaledHeight = (float) (scaledWidth/(bmpAspectRatio==0?1:bmpAspectRatio));
			}else{
				// Portrait and square images clamp the height instead, and the width follows from
				// the ratio.
				scaledHeight = Math.min(maxScaledHeight, Math.max(Math.min(minBmpIconSize, scaledHeight), (float)(scaledHeight*scale)));
				scaledWidth = (float) (scaledHeight*bmpAspectRatio);
			}

			//按缩放后的尺寸设置ImageView大小
			resizeBmp = new ImageRect((int)scaledWidth, (int)scaledHeight);
			// The new size takes effect on the next layout pass.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(resizeBmp.getWidth(),resizeBmp.getHeight()));

			//滑动到最大（或最小）比例时禁用缩放按钮
			if(scaledWidth<=minBmpIconSize||scaledHeight<=minBmpIconSize)
				mZoomOutView.setEnabled(false);
			else
				mZoomOutView.setEnabled(true);
			if(scaledWidth>=maxScaledWidth||scaledHeight>=maxScaledHeight)
				mZoomInView.setEnabled(false);
			else
				mZoomInView.setEnabled(true);
		}
	}

	protected void moveImage(View v){

		// The content layout's height is the lower bound for dragging.
		int contentBottom = mContentLayout.getHeight();
		Log.d("Test", "content bottom="+contentBottom+", height="+screenHeight);
		//边界检，不能滑出屏幕范围和父layout之外
		if(left<0){
			if(right<screenWidth){
				int xNum = v.getWidth()-screenWidth;
				if(xNum<=0){
					left=0;
					right = left+v.getWidth();
				}else{
					right=screenWidth;
					left = screenWidth-v.getWidth();
				}
			}
		}else{
			if(right>screenWidth){
				int xNum = v.getWidth()-screenWidth;
				if(xNum<=0){
					right = screenWidth;
					left = screenWidth-v.getWidth();
				}else{
					left=0;
					right = left+v.getWidth();
				}
			}
		}

		// Vertical bounds follow the same rule, using contentBottom instead of the screen height.
		if (top < 0) {
			if (v.getHeight() <= contentBottom + 0) {
				top = 0;
				bottom = top + v.getHeight();
			} else if (bottom < contentBottom)
			{
				bottom = contentBottom;
				top = bottom - v.getHeight();
			}
		} else {
			if (bottom > contentBottom) {
				if (v.getHeight() - contentBottom <= 0) {
					bottom = contentBottom;
					top = contentBottom - v.getHeight();
				} else {
					top = 0;
					bottom = top + v.getHeight();
				}
			}
		}

		// Positions the view directly without changing its layout params.
		v.layout(left, top, right, bottom);
	}


	/**
	 * A single listener serves the zoom out, zoom in and save buttons, choosing by view id.
	 */
	protected View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.imageprocess_smallBtn:
				zoom(zoomOutScale);
				break;
			case R.id.imageprocess_magnifyBtn:
				zoom(zoomInScale);
				break;
			case R.id.imageViewer_saveimage_icon:
				// Saving is skipped when no bitmap has loaded.
				if(sourceBitmap!=null)
					FileCacheHelper.saveBmpToSd(sourceBitmap, ImageViewerActivity.this);
				break;

			}

		}
	};


}
