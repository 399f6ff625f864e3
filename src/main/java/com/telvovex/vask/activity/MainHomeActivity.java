/*
 * Home tab hosted in a parent activity: a list of seven entries under an ad banner header, with
 * login and register buttons shown only while no user id is stored. goActivity maps an entry index
 * (0–6) to a screen, an analytics event, or a tab switch on the parent MainActivity. showLoginBtn
 * re-sets the adapter and updates the buttons on create, on resume and after login or register
 * returns. A notification receiver is registered in onStart and removed in onStop, and a
 * verified-question notification rebinds the list.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.MainPageAdapter;
import com.telvovex.common.CategoriesHelper;
import com.telvovex.common.Constant;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.NotificationInfoData;
import com.telvovex.view.BetterScrollListView;

/**
 * 首页
 */
public class MainHomeActivity extends Activity implements View.OnClickListener {
    private Intent intent = null;

    /** image数组 */
    private int[] imageIds = new int[] { R.drawable.icon_136_2x, R.drawable.icon_106_2x, R.drawable.icon_102_2x, R.drawable.icon_103_2x, R.drawable.icon_104_2x, R.drawable.icon_105_2x, R.drawable.icon_108_2x };

    /** 文字数组 */
    private String[] itemTitle = null;
    private String[] itemIntro = null;
    
    private BetterScrollListView mainList;
    
    private View adView;
    /**适配器**/
    private MainPageAdapter adapter = null;
    /** 登录按钮 */
    private Button login;
    /** 注册按钮 */
    private Button register;
    
    /** 注册、登录页面返回标识 */
    public static final int DEGRITER_LOGIN_REGITER_REQUEST = 12;
    
    /**
     * Created in findViews; it only receives events between onStart and onStop.
     */
    private NotificationReceiver notificationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_home);
        // Loaded before initComponents because setListener builds the adapter from these arrays.
        itemTitle = getResources().getStringArray(R.array.home_array_title);
        itemIntro = getResources().getStringArray(R.array.home_array_content);
        initComponents();
		CategoriesHelper.getInstance().saveDefaultCategories(this);
        MobclickAgent.onError(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        showLoginBtn();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is forwarded to the hosting activity, which assumes this screen always runs
            // inside a parent.
            return getParent().onKeyDown(keyCode, event);
        } 
        return super.onKeyDown(keyCode, event);
    }
    
    private void initComponents() {
        findViews();
        setListener();
        showLoginBtn();
    }
    
    private void findViews() {
        login = (Button) findViewById(R.id.home_login);
        register = (Button) findViewById(R.id.home_register);
        mainList = (BetterScrollListView) findViewById(R.id.main_list);
        notificationReceiver = new  VerifiedCountNotificationReceiver(this);
    }
    
    private void setListener() {
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        mainList.setVerticalScrollBarEnabled(false);
        mainList.setScrollContainer(false);
        mainList.setKeepScreenOn(false);
        mainList.setFadingEdgeLength(0);
        
        // The banner header is added here, before showLoginBtn first calls setAdapter; older
        // Android versions reject addHeaderView after an adapter is set.
        adView = View.inflate(this, R.layout.add_ads_banner_view, null);
        adapter = new MainPageAdapter(this, this, imageIds, itemTitle, itemIntro);
        mainList.addHeaderView(adView);
    }
    
    /**
     * Index 0 opens verified questions only when redirectToLoginPage returns false. Index 2
     * switches the parent's tab instead of starting a screen. Indexes 3 and 4 open the same
     * category screen with different cid values.
     */
    public void goActivity(int index) {
		switch (index) {
		case 0: {
			MobclickAgent.onEvent(this, "Home", "verified");
			if (!Utils.redirectToLoginPage(MainHomeActivity.this))
				Utils.goToActivity(MainHomeActivity.this, VerifiedQuestionActivity.class);
		}
			break;
		case 1:
			MobclickAgent.onEvent(MainHomeActivity.this, "Home", "class");
            Utils.goToActivity(MainHomeActivity.this, LectureActivity.class);
			break;
		case 2: {
			MobclickAgent.onEvent(MainHomeActivity.this, "Home", "hot");
		    MainActivity mainActivity = (MainActivity) getParent();
		    if (mainActivity != null) {
		    	mainActivity.switchMainTab(mainActivity.mHotTab);
		    }
		}
			break;
		case 3: {
			MobclickAgent.onEvent(MainHomeActivity.this, "Home", "tryon");
			intent = new Intent(this, CategoryNewQuestionActivity.class);
			intent.putExtra("QUESTION_TYPE_CID", Constant.FITTING_ROOM_NUMBER);
			startActivity(intent);
		}
			break;
		case 4: {
			MobclickAgent.onEvent(MainHomeActivity.this, "Home", "trend");
            intent = new Intent(this, CategoryNewQuestionActivity.class);
            intent.putExtra("QUESTION_TYPE_CID", Constant.TREND_INFORMATION_NUMBER);
            startActivity(intent);
		}
			break;
		case 5:
			MobclickAgent.onEvent(MainHomeActivity.this, "Home", "talent");
            Utils.goToActivity(MainHomeActivity.this, DarenActivity.class);
			break;
		case 6:
			MobclickAgent.onEvent(MainHomeActivity.this, "Home", "app");
			Utils.goToActivity(MainHomeActivity.this, AppActivity.class);
			break;
		default:
			break;
		}
	}
    
    /**
     * Login and register share one request code, so onActivityResult handles both returns the same
     * way.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.home_login: {
            MobclickAgent.onEvent(MainHomeActivity.this, "Home", "login");
            intent = new Intent(this, UserLoginActivity.class);
            startActivityForResult(intent, DEGRITER_LOGIN_REGITER_REQUEST);
        }
            break;
        case R.id.home_register: {
            MobclickAgent.onEvent(MainHomeActivity.this, "Home", "register");
            intent = new Intent(this, UserRegisterActivity.class);
            startActivityForResult(intent, DEGRITER_LOGIN_REGITER_REQUEST);
        }
            break;
        default: break;
        }
    }
    
    /**
     * 判断用户是否已经登录，如果已经登录则不显示登录注册按钮
     */
    private void showLoginBtn() {
		// Setting the adapter on every call makes the list redraw its rows, not only the button
		// states.
		mainList.setAdapter(adapter);
        if (Utils.getUserUID(this) != null) {
            findViewById(R.id.home_register).setVisibility(View.GONE);
            findViewById(R.id.home_login).setVisibility(View.GONE);
        } else {
            findViewById(R.id.home_register).setVisibility(View.VISIBLE);
            findViewById(R.id.home_login).setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The buttons are rechecked after a login or register return, and also on any result
        // carrying the finish code.
        if (requestCode == DEGRITER_LOGIN_REGITER_REQUEST) {
            // 登录注册之后设置登录注册按钮隐藏
            showLoginBtn();
        }
        if (resultCode == Constant.ONACTIVITY_RESULTCODE_FINSHFLAG) {
            showLoginBtn();
        }
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
    }
    
    /**
     * 通知小红点推送
     */
	private class VerifiedCountNotificationReceiver extends NotificationServiceHelper.CommonNotificationReceiver {
		public VerifiedCountNotificationReceiver(Context context) {
			super(context);
		}

		/**
		 * Re-setting the adapter forces the rows to redraw with the new notification state. The
		 * adapter is built here only if setListener has not already built it.
		 */
		@Override
		public void verifiedQuestion(NotificationInfoData notificationInfoData) {
			if (adapter != null) {
				mainList.setAdapter(adapter);
			} else {
				adapter = new MainPageAdapter(MainHomeActivity.this, MainHomeActivity.this, imageIds, itemTitle, itemIntro);
				mainList.setAdapter(adapter);
			}
		}
	}
}
