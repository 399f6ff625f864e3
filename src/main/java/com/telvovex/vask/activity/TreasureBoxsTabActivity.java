/*
 * Hosts two tabs, each an embedded activity: the user's pictures (MyPicturesActivity) and
 * treasures (MyTreasureActivity). Both are told through USE_TREASURE_STRING whether the box was
 * opened to use a treasure. Two text views act as tab buttons, and switchTab restyles them, shows
 * or hides the add button by permission level and changes the current tab. The add button starts
 * the image picker only on the pictures tab. A gallery image, camera photo or searched image URL
 * is then handed to MyPictureAddActivity, and when that returns its add result code the current
 * tab's activity is refreshed.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.telvovex.common.ImagePickerHelper;
import com.telvovex.common.ImageZoomHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;

public class TreasureBoxsTabActivity extends TabActivity implements
		View.OnClickListener {

	/**
	 * These positions follow the order in which initTabHost adds the tabs.
	 */
	private final int MY_PICTURES_TAB_INDEX = 0;
	private final int MY_TREASURE_TAB_INDEX = 1;

	private TabHost mTabHost;

	private View mBackView, mAddTreasureView;
	private TextView mMyPicturesTab, mMyTreasureTab;
	/**
	 * Set from the "myTreasure" extra; when true, the treasure tab is shown at start.
	 */
	private boolean myTreasuresBoolean = false;

	private ImagePickerHelper imagePickerHelper;
	private Intent intent = null;

	public static final String USE_TREASURE_STRING = "USE_TREASURE_STRING";
	public static final int MY_PICTURE_DETIAL_RESULT = 6;// MyPicture Detial
	public static final int USE_TREASURE_RESULT_CODE = 23;
	/**
	 * Use mode. It is read before initComponents because findViews already checks it to hide the
	 * add button.
	 */
	private boolean mIsUse = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treasure_tab_view);
		imagePickerHelper = new ImagePickerHelper(this, null);
		mIsUse = getIntent().getBooleanExtra(USE_TREASURE_STRING, false);
		initComponents();
		// Read after initComponents, since switchTab needs the tab host and the tab views.
		myTreasuresBoolean = getIntent().getBooleanExtra("myTreasure", false);
		if (myTreasuresBoolean) {
			switchTab(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/********************************************
	 * init tab host
	 ********************************************/
	private void initTabHost() {
		// create the picture tab
		Intent myPicturesIntent = new Intent(this, MyPicturesActivity.class);
		myPicturesIntent.putExtra(USE_TREASURE_STRING, mIsUse);

		// create the treasure tab
		Intent myTreasureIntent = new Intent(this, MyTreasureActivity.class);
		myTreasureIntent.putExtra(USE_TREASURE_STRING, mIsUse);

		// add into tab host
		mTabHost = getTabHost();
		// The local activity manager lets the tab contents run as activities inside this one.
		mTabHost.setup(this.getLocalActivityManager());
		// The indicators are left empty because the custom text views serve as the tab buttons.
		TabHost.TabSpec myPicturesSpec = mTabHost.newTabSpec("pictures")
				.setIndicator("", null).setContent(myPicturesIntent);

		TabHost.TabSpec treasureSpec = mTabHost.newTabSpec("treasure")
				.setIndicator("", null).setContent(myTreasureIntent);

		mTabHost.addTab(myPicturesSpec);
		mTabHost.addTab(treasureSpec);
		mTabHost.setCurrentTab(MY_PICTURES_TAB_INDEX);
		
		// Runs after setCurrentTab, so the flag goes to the pictures activity, which is the
		// current one at this point.
		isDetailOrUse(mIsUse);
	}

	/********************************************
	 * init & find view
	 ********************************************/

	private void initComponents() {
		findViews();
		setListener();
		initTabHost();
	}

	private void findViews() {
		mMyPicturesTab = (TextView) findViewById(R.id.my_picture_tab);
		mMyTreasureTab = (TextView) findViewById(R.id.my_treasure_tab);
		mBackView = findViewById(R.id.my_treasure_back_layout);
		mAddTreasureView = findViewById(R.id.add_treasure_layout);
		
		// The pictures tab is shown first, so its level of 1 applies at start.
		isShowAddButton(1);
	}
	
     /**
      * In use mode the add button is always hidden. Otherwise it shows only when the user's
      * permission number reaches the given level: 1 for the pictures tab, 2 for the treasure tab.
      */
     private void isShowAddButton(int permissionNumber){
		
		if (mIsUse) {
			mAddTreasureView.setVisibility(View.GONE);
		}else {
			if (MainActivity.user_permission_number < permissionNumber)
				mAddTreasureView.setVisibility(View.GONE);
			else {
				mAddTreasureView.setVisibility(View.VISIBLE);
			}
		}
	 }

	private void setListener() {
		mMyPicturesTab.setOnClickListener(this);
		mMyTreasureTab.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		mAddTreasureView.setOnClickListener(this);
	}

	/********************************************
	 * change tab
	 ********************************************/
	public void switchTab(boolean isMyPictures) {
		if (isMyPictures) {
			mMyPicturesTab.setTextColor(getResources().getColor(
					R.color.name_color));
			mMyTreasureTab.setTextColor(getResources().getColor(
					R.color.color_white));
			mMyPicturesTab.setBackgroundResource(R.drawable.bg_tab_on_l_2x);
			mMyTreasureTab.setBackgroundDrawable(null);
			isShowAddButton(1);
			mTabHost.setCurrentTab(MY_PICTURES_TAB_INDEX);
		} else {
			mMyPicturesTab.setTextColor(getResources().getColor(
					R.color.color_white));
			mMyTreasureTab.setTextColor(getResources().getColor(
					R.color.name_color));
			mMyPicturesTab.setBackgroundDrawable(null);
			mMyTreasureTab.setBackgroundResource(R.drawable.bg_tab_on_r_2x);
			
			isShowAddButton(2);
			mTabHost.setCurrentTab(MY_TREASURE_TAB_INDEX);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_treasure_back_layout:
			finish();
			break;
		case R.id.my_picture_tab:
			switchTab(true);
			break;
		case R.id.my_treasure_tab:
			switchTab(false);
			break;
		case R.id.add_treasure_layout:
			// Adding works only from the pictures tab; on the treasure tab a prompt is shown
			// instead.
			if (getCurrentActivity().getClass() == MyPicturesActivity.class) {
				imagePickerHelper.showPickMethod(findViewById(R.id.treasure_parent));
			} else {
				Utils.showToastInfo(this, R.string.add_treasure_prompt);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PictureAcquire.SELECT_PICTURE) {
				if (data == null)
					return;
				String tmpImageName = null;
				// The picked image is named by the result's data URI, or by its action string when
				// there is no URI.
				if (data.getDataString() != null) {
					tmpImageName = data.getDataString();
				} else {
					if (data.getAction() != null) {
						tmpImageName = data.getAction();
					}
				}
				if (tmpImageName != null) {
					Bitmap bitmap = PictureAcquire.loadLocalBitmap(this, true,
							tmpImageName);
					// A missing or recycled bitmap ends here without opening the add screen.
					if ((bitmap == null) || bitmap.isRecycled())
						return;
					jumpToDetial(bitmap, null);
				}

			} else if (requestCode == PictureAcquire.TAKE_PICTURE) {
				Bitmap bitmap = PictureAcquire.loadCameraFile(this, true);
				if ((bitmap == null) || bitmap.isRecycled()) {
					return;
				}
				jumpToDetial(bitmap, null);
			}
		} else if (resultCode == ImagePickerHelper.SEARCH_IMAGE_RESULTCODE) {
			// An image chosen by search arrives as a URL in the "DATA" extra and goes on without a
			// bitmap.
			String questionImageUrl = data
					.getStringExtra("DATA");
			if (!TextUtils.isEmpty(questionImageUrl)) {
				jumpToDetial(null, questionImageUrl);
			}
		}
		// Checked after the branches above and for any request code, so a return from the add
		// screen reloads the current tab.
		if(resultCode == MyPictureAddActivity.MY_PICTURE_ADD_RECODE){
			refresh();
		}
	}

	/**
	 * Intent to PictureDetial
	 * 
	 * @param bitmap
	 * @param urlPath
	 */
	private void jumpToDetial(Bitmap bitmap, String urlPath) {
		intent = new Intent(this, MyPictureAddActivity.class);
		// The bitmap goes through the ImageZoomHelper singleton rather than the intent. For a
		// searched image it is null and the URL is set instead.
		ImageZoomHelper.getInstance().setResizeBmp(bitmap);
		intent.putExtra("IMAGE_URL", urlPath);
		startActivityForResult(intent, MY_PICTURE_DETIAL_RESULT);
	}
	
	
	private void refresh() {
		// Forwards to whichever embedded activity is current; anything other than the pictures
		// activity is handled as the treasure activity.
		Activity activity = getCurrentActivity();
		if (activity instanceof MyPicturesActivity) {
			
			MyPicturesActivity myPictureActivity = (MyPicturesActivity)activity;
			myPictureActivity.refresh();
		}else {
			MyTreasureActivity myTreasureAcitvity = (MyTreasureActivity)activity;
			myTreasureAcitvity.refresh();
		}
	}
	
	/**
	 * Writes the flag onto the current tab's activity, choosing between pictures and treasures the
	 * same way refresh does.
	 */
	private void isDetailOrUse(boolean du) {

		Activity activity = getCurrentActivity();
		if (activity instanceof MyPicturesActivity) {
			MyPicturesActivity myPictureActivity = (MyPicturesActivity) activity;
			myPictureActivity.mIsDetailOrUse = du;
		} else {
			MyTreasureActivity myTreasureAcitvity = (MyTreasureActivity) activity;
			myTreasureAcitvity.mIsDetailOrUse = du;
		}
	}

}
