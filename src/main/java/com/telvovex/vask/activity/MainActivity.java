package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.Constant;
import com.telvovex.common.NotificationReceiver;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.NotificationInfoData;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.http.QAskTrafficStatsUtils;
import com.telvovex.vask.activity.service.NotificationService;

/**
 * Tab host activity; the static mainActivity field is set to the latest created instance, and
 * HOT_TYPE is left in a static field for the next switch to the hot tab.
 */
public class MainActivity extends TabActivity {

	/** 用户不是王者就是平民 */
	public static int user_permission_number = 0;
	private TextView mHomeText;
	private TextView mAskText;
	private TextView mHotText;
	private TextView mResultText;
	private TextView mMeText;
	private Intent intent = null;
	/**
	 * Public so tab switches can be started from outside the bar; each is also passed to
	 * switchMainTabInternal, which dispatches on its view id.
	 */
	public View mHomeTab ;
	public View mResultTab ;
	public View mHotTab ;
	public View mAskTab ;
	public View mMeTab ;
	private View mBottomOptionsView;
	private TextView mMeNotificationIcon;
	private TextView mVoteNotificationIcon;
	private View mMeNotificationLayout;
	private View mVoteNotificationLayout;
	private View mDeleteLayout;
	private View mDeleteBtn;
	/**
	 * Assigned in onCreate to the most recently created instance and never cleared here.
	 */
	public static MainActivity mainActivity;
	public static final String FASHION_PHONE_APP_TYPE = "FASHION_PHONE_APP_TYPE";
	public static final String DA_REN_TYPE = "DA_REN_TYPE";
	public static final String LECTURE_VERIFIEDS_TYPE = "LECTURE_VERIFIEDS_TYPE";

	/**
	 * Created in initComponents, so it exists before onStart registers it with
	 * NotificationServiceHelper.
	 */
	private NotificationReceiver notificationReceiver;
	/**
	 * TAB切换宿主.
	 */
	private TabHost mTabHost = null;
	/**
	 * These indexes must follow the order of the addTab calls in initTabHost: home 0, hot 1, ask
	 * 2, results 3, me 4.
	 */
	public static final int ASK_TAB_INDEX = 2;
	public static final int HOT_TAB_INDEX = 1;
	public static final int ME_TAB_INDEX = 4;
	public static final int HOME_TAB_INDEX = 0;
	public static final int RESULT_TAB_INDEX = 3;

	public static final int TYPE_MAIN = 0;
	public static final int TYPE_HOT = 1;
	/**
	 * Static mode flag set just before a switch to the hot tab: TYPE_MAIN for friend questions,
	 * TYPE_HOT for the new-question link, and 2 for the hot-question link; initComponents resets
	 * it to TYPE_HOT.
	 */
	public static int HOT_TYPE = TYPE_HOT;

	public static final String HELP_STATUS = "HELP_STATUS";
	public static final String MAIN_HELP_VERSION = "MAIN_HELP_STATUS";
	public static final String ANSWER_HELP_VERSION = "ANSWER_HELP_STATUS";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// 版本信息
		showHelpByPreferences(MAIN_HELP_STATUS);
		saveHelpVersionByPreferences(MAIN_HELP_STATUS);

		// 用户权限信息
		getUserPermissionNumber();

		// 初始化组件
		initComponents();
		
		// 显示好友请求数
		updateMeNotificationCount(LoginUserInfo.getInstance().getFriendRequestsCount());

		MobclickAgent.update(this);
		MobclickAgent.onError(this);
		
		mainActivity = this;
		// Calling onNewIntent with the launch intent handles a start from a notification the same
		// way as a notification delivered to a running instance.
		onNewIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Cancels the notification posted with id R.string.app_name whenever the intent
			// carries any extras.
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.app_name);
			
			Parcelable[] notificationArray = bundle.getParcelableArray("NotificationInfoData");
			if (notificationArray != null && notificationArray.length != 0) {
				// Only the last element of the array is acted on; with three entries, index 2 is
				// used and the rest are ignored.
				Parcelable notificationInfoData = notificationArray[notificationArray.length - 1];
				if (notificationInfoData != null && notificationInfoData instanceof NotificationInfoData) {
					NotificationInfoData nid = (NotificationInfoData) notificationInfoData;
					switch (nid.getNotificationType()) {
					case MYQUESTION_NEW_COMMENT:
					case NEW_QUESTION:
						if (nid.extra != null) {
							// The tab is switched first, so getCurrentActivity returns that tab's
							// child activity. Logged out, the login screen opens instead and the
							// tab stays, so the child is checked before the cast.
							switchMainTab(mResultTab);
							if (getCurrentActivity() instanceof MainResultsActivity) {
								((MainResultsActivity) getCurrentActivity()).startQuestionCommentsActivity(nid.extra, false);
							}
						}
						break;
					case MYQUESTIN_NEW_REPLY:
						if (nid.extra != null) {
							switchMainTab(mResultTab);
							if (getCurrentActivity() instanceof MainResultsActivity) {
								((MainResultsActivity) getCurrentActivity()).startQuestionCommentsActivity(nid.extra, true);
							}
						}
						break;
					// Unlike the other cases, no tab is switched; the verified question screen
					// opens over the current tab.
					case QUEUED_QUESTION:
						if (nid.extra != null) {
							Intent tmpIntent = new Intent(MainActivity.this, VerifiedQuestionActivity.class);
							tmpIntent.putExtra("open_verified_new_comment_notification", true);
							tmpIntent.putExtra("EXTRA_DATA", nid.extra);
							startActivity(tmpIntent);
						}
						break;
					case ASKER_REPLY_ME:
						if (nid.extra != null) {
							switchMainTab(mResultTab);
							if (getCurrentActivity() instanceof MainResultsActivity) {
								((MainResultsActivity) getCurrentActivity()).startConversationActivity(nid.extra);
							}
						}
						break;
					// The me tab is opened first for its star answers panel; when an extra is
					// present the switch to the results tab follows, so that tab ends up in front.
					case MARK_HELPFUL:
						switchMainTab(mMeTab);
						MainMeActivity meactivity = getCurrentActivity() instanceof MainMeActivity ? (MainMeActivity) getCurrentActivity() : null;
						if (meactivity != null) {
							meactivity.openStarAnswersActivity();
						}
						if (nid.extra != null) {
							switchMainTab(mResultTab);
							if (getCurrentActivity() instanceof MainResultsActivity) {
								((MainResultsActivity) getCurrentActivity()).startQuestionCommentsActivity(nid.extra, false);
							}
						}
						break;
					case FRIEND_REQUEST:
						switchMainTab(mMeTab);
						if (getCurrentActivity() instanceof MainMeActivity) {
							((MainMeActivity) getCurrentActivity()).openMyFriendsPanel();
						}
						break;
					case FRIEND_QUESTION:
						// HOT_TYPE is set before the switch so the hot tab can read the new mode
						// when it is shown.
						HOT_TYPE = TYPE_MAIN;
						switchMainTab(mHotTab);
						((MainHotActivity) getCurrentActivity()).openMyFriendQuestionPanel();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		// notificationReceiver already exists here because onCreate, which builds it, runs before
		// the first onStart.
		super.onStart();
		NotificationServiceHelper.getInstance().registerNotificationReceiver(notificationReceiver);
		NotificationServiceHelper.getInstance().registerBroadcastReveiver(this);
		
		checkNotificationService();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Traffic stats are written out on every stop, not only when the app exits.
		QAskTrafficStatsUtils.getInstance().saveToFile(this);

		// Paired with the registration in onStart, so notifications reach this screen only while
		// it is started.
		NotificationServiceHelper.getInstance().removeNotificationReceiver(notificationReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the error bitmap that initComponents handed to BitmapFactoryHelper.
		BitmapFactoryHelper.getInstance().recycleErrorBitmap();
		NotificationServiceHelper.getInstance().unregisterBroadcastReceiver(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isconsumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back opens a confirm dialog instead of closing the screen; returning true keeps the
			// default back handling from finishing the activity.
			Utils.getDefaultDialog(this, getResources().getString(R.string.exit_app_message),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The notification service is started before the process ends, after
							// which finish and System.exit close the app.
							startService(new Intent(MainActivity.this, NotificationService.class));
							finish();// 销毁程序
							try {
								System.exit(0);// 结束程序进程
							} catch (Throwable e) {
							}
						}
					});

			isconsumed = true;
			break;
		default:
			isconsumed = super.onKeyDown(keyCode, event);
			break;
		}
		return isconsumed;
	}

	private void checkNotificationService() {
		if (NotificationService.isStarted() == false) {
			// Started through the application context, so the start is not tied to this activity.
			getApplicationContext().startService(new Intent(getApplicationContext(), NotificationService.class));
		}
	}

	private void initComponents() {
		// initTabHost has to run before setViewListener, because setViewListener calls
		// switchMainTab, which calls setCurrentTab on mTabHost.
		initTabHost();
		findViews();
		setViewListener();

		notificationReceiver = new MainNotificationReceiver(this);
		Bitmap errorBitmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_error_image_2x);
		BitmapFactoryHelper.getInstance().setErrorBitmap(errorBitmp);

		QAskTrafficStatsUtils.getInstance().setup();
		HOT_TYPE = TYPE_HOT;
	}

	/**
	 * Toggles between the bottom tab bar and the delete bar, which are never shown together;
	 * returns true when the delete bar was just made visible.
	 */
	public boolean switchVisiableDeleteView() {
		boolean isDeleteVisiable = false;
		if (mDeleteLayout.getVisibility() == View.GONE) {
			mBottomOptionsView.setVisibility(View.GONE);
			mDeleteLayout.setVisibility(View.VISIBLE);
			isDeleteVisiable = true;
		} else {
			mBottomOptionsView.setVisibility(View.VISIBLE);
			mDeleteLayout.setVisibility(View.GONE);
		}
		return isDeleteVisiable;
	}

	private void findViews() {
		mHomeTab = this.findViewById(R.id.main_homeTab);
		mAskTab = this.findViewById(R.id.main_askTab);
		mHotTab = this.findViewById(R.id.main_hotTab);
		mResultTab = this.findViewById(R.id.main_resultTab);
		mMeTab = this.findViewById(R.id.main_meTab);
		mHomeText = (TextView) this.findViewById(R.id.main_hometab_text);
		mAskText = (TextView) this.findViewById(R.id.main_asktab_text);
		mHotText = (TextView) this.findViewById(R.id.main_hottab_text);
		mResultText = (TextView) this.findViewById(R.id.main_resulttab_text);
		mMeText = (TextView) this.findViewById(R.id.main_metab_text);
		mBottomOptionsView = findViewById(R.id.main_options);
		mMeNotificationIcon = (TextView) findViewById(R.id.main_btn_meNotificationIcon);
		mMeNotificationLayout = findViewById(R.id.main_meNotificationLayout);
		mVoteNotificationIcon = (TextView) findViewById(R.id.main_btn_hotNotificationIcon);
		mVoteNotificationLayout = findViewById(R.id.main_btn_hotNotificationLayout);
		mDeleteLayout = findViewById(R.id.main_deleteLayout);
		mDeleteBtn = findViewById(R.id.main_deletebtn);
	}

	private void setViewListener() {
		mHomeTab.setOnClickListener(_tabViewListener);
		mAskTab.setOnClickListener(_tabViewListener);
		mHotTab.setOnClickListener(_tabViewListener);
		mResultTab.setOnClickListener(_tabViewListener);
		mMeTab.setOnClickListener(_tabViewListener);
		// The delete button shares the tab listener, which tells it apart by id.
		mDeleteBtn.setOnClickListener(_tabViewListener);

		// 初始化默认显示主页面
		switchMainTab(mHomeTab);
	}

	// 初始化切换页
	private void initTabHost() {
		// 获取TAB对象
		mTabHost = getTabHost();
		// setup with the local activity manager is needed because each tab's content is an
		// activity intent rather than a view.
		mTabHost.setup(getLocalActivityManager());// 如果有子Tab页，必须要调用
		mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator("", null)
				.setContent(new Intent(this, MainHomeActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("hot").setIndicator("", null)
				.setContent(new Intent(this, MainHotActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("ask").setIndicator("", null)
				.setContent(new Intent(this, MainAskActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("results").setIndicator("", null)
				.setContent(new Intent(this, MainResultsActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("me").setIndicator("", null)
				.setContent(new Intent(this, MainMeActivity.class)));

	}

	public View getBottomOptionsView() {
		return mBottomOptionsView;
	}

	// Tab页的监听器
	private final View.OnClickListener _tabViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The delete button is matched first; any other clicked view is taken to be a tab and
			// passed on to switchMainTab.
			if (v.getId() == R.id.main_deletebtn) {
				Activity activity = MainActivity.this.getCurrentActivity();
				if (activity != null && activity instanceof MainResultsActivity) {
					// 暂时不处理
				} else if (activity != null && activity instanceof MainHotActivity) {
					MainHotActivity hotActivity = (MainHotActivity) activity;
				}
			} else {
				MainActivity.this.switchMainTab(v);
			}
		}
	};

	public void switchMainTab(View v) {
		// Sub-tab 0 is always passed from here.
		int subTab = 0;
		switchMainTabInternal(v, subTab);
	}

	public void switchMainTabInternal(View v, int subTab) {
		// A view whose id matches none of the five tabs falls through and leaves everything
		// unchanged.
		switch (v.getId()) {
		case R.id.main_homeTab:
			showTab(v);
			mTabHost.setCurrentTab(MainActivity.HOME_TAB_INDEX);
			mHomeTab.setBackgroundResource(R.drawable.icon_tab01_press_2x);
			mHomeText.setTextColor(Color.WHITE);
			preTabText = mHomeText;

			break;
		case R.id.main_hotTab:
			showTab(v);
			mTabHost.setCurrentTab(MainActivity.HOT_TAB_INDEX);
			mHotTab.setBackgroundResource(R.drawable.icon_tab02_press_2x);
			mHotText.setTextColor(Color.WHITE);
			preTabText = mHotText;

			break;
		case R.id.main_askTab:
			showTab(v);
			mTabHost.setCurrentTab(MainActivity.ASK_TAB_INDEX);
			mAskTab.setBackgroundResource(R.drawable.icon_tab03_press_2x);

			// Checked after setCurrentTab, so getCurrentActivity returns the ask tab's child;
			// previousPage is called on each switch to this tab.
			if (this.getCurrentActivity() instanceof MainAskActivity) {
				MainAskActivity activity = (MainAskActivity) this.getCurrentActivity();
				activity.previousPage();
			}

			mAskText.setTextColor(Color.WHITE);
			preTabText = mAskText;

			break;
		case R.id.main_resultTab:
			// With no stored user id the login screen opens and the break skips showTab, so the
			// current tab and its highlight stay unchanged.
			if (Utils.getUserUID(this) == null) {
				intent = new Intent(this, UserLoginActivity.class);
				this.startActivity(intent);
				break;
			}

			showTab(v);
			mTabHost.setCurrentTab(MainActivity.RESULT_TAB_INDEX);
			mResultTab.setBackgroundResource(R.drawable.icon_tab04_press_2x);
			mResultText.setTextColor(Color.WHITE);
			preTabText = mResultText;

			break;
		case R.id.main_meTab:
			if (Utils.getUserUID(this) == null) {

				intent = new Intent(this, UserLoginActivity.class);
				this.startActivity(intent);
				break;
			}

			showTab(v);
			mTabHost.setCurrentTab(MainActivity.ME_TAB_INDEX);
			mMeTab.setBackgroundResource(R.drawable.icon_tab05_press_2x);
			mMeText.setTextColor(Color.WHITE);
			preTabText = mMeText;
			
			// Each switch to the me tab refetches the friend request count.
			friendRequestUpdate();

			break;
		}
	}

	private View preTab;
	private TextView preTabText;

	/**
	 * Undoes the highlight of the previous tab, both its background and its text color, and
	 * records v as the new previous tab; the caller then sets v's pressed artwork and preTabText.
	 */
	private void showTab(View v) {

		if (preTab != null) {
			if (preTab.getId() == R.id.main_homeTab)
				mHomeTab.setBackgroundResource(R.drawable.icon_tab01_2x);
			else if (preTab.getId() == R.id.main_hotTab)
				mHotTab.setBackgroundResource(R.drawable.icon_tab02_2x);
			else if (preTab.getId() == R.id.main_askTab)
				mAskTab.setBackgroundResource(R.drawable.icon_tab03_2x);
			else if (preTab.getId() == R.id.main_resultTab)
				mResultTab.setBackgroundResource(R.drawable.icon_tab04_2x);
			else if (preTab.getId() == R.id.main_meTab)
				mMeTab.setBackgroundResource(R.drawable.icon_tab05_2x);
		}

		if (preTabText != null) {
			preTabText.setTextColor(Color.parseColor("#cccccc"));
		}

		// preTab is updated here, but preTabText only in switchMainTabInternal, after the new text
		// has been colored white.
		preTab = v;
	}

	public void jumpToDestinationPage(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http://")) {
				MobclickAgent.onEvent(this, "Home", url == null ? "" : url);
				try {
					if (url.endsWith("#")) {
						Utils.goWebPage(this, url.substring(0, url.length() - 1));
					} else {
						// 在内置浏览器打开
						Utils.goWebActivity(this, ExplainWebViewActivity.class, url, "");
					}
				} catch (Exception e) {
				}
			} else if (url.startsWith("vask://")) {
				// Each recognized prefix maps to a tab id, a sub-type and an id; an unrecognized
				// vask link leaves main_tab at 0, which jumpToSpecifiedView ignores.
				int main_tab = 0;
				int vask_type = 0;
				int cate_id = 0;
				if (url.startsWith("vask://question/add")) {
					main_tab = R.id.main_askTab;
					// 热问
				} else if (url.startsWith("vask://question/new")) {
					vask_type = 0;
					main_tab = R.id.main_hotTab;
				} else if (url.startsWith("vask://question/hot")) {
					vask_type = 1;
					main_tab = R.id.main_hotTab;
					// 首页：最新问答，明星达人，王者讲堂，APP推荐。
				} else if (url.startsWith("vask://question/cat/")) {
					// 你说我听（3）,尝穿试戴（2）
					main_tab = R.id.main_homeTab;
					vask_type = 0;
					// The id after the prefix is parsed. ".../cat/3" gives 3, and ".../cat/12"
					// gives 12.
					try {
						cate_id = Integer.parseInt(url.substring(20));
					} catch (Exception e) {
						return;
					}
				} else if (url.startsWith("vask://user/top_star")) {
					main_tab = R.id.main_homeTab;
					vask_type = 1;
				} else if (url.startsWith("vask://user/top_commenter")) {
					main_tab = R.id.main_homeTab;
					vask_type = 1;
					cate_id = 1;
				} else if (url.startsWith("vask://user/expert")) {
					main_tab = R.id.main_homeTab;
					vask_type = 2;
				} else if (url.startsWith("vask://apps/cat/")) {
					// apps?cat1时尚类，cat2手机类
					main_tab = R.id.main_homeTab;
					vask_type = 3;
					try {
						cate_id = Integer.parseInt(url.substring(16));
					} catch (Exception e) {
						return;
					}
				} else if (url.startsWith("vask://question/details/")) {
					main_tab = R.id.main_homeTab;
					vask_type = 4;
					try {
						String[] split = url.split("\\/");
						cate_id = Integer.parseInt(split[split.length - 1]);
					} catch (Exception e) {
					}
				}
				jumpToSpecifiedView(main_tab, vask_type, cate_id);
			}
		}
	}

	/*
	 * 跳转到指定页面
	 */
	private void jumpToSpecifiedView(int main_tab, int vask_type, int cate_id) {
		// Tabs other than home, hot and ask, including 0, do nothing; within each tab, sub-type
		// and id values with no case also fall through without navigating.
		switch (main_tab) {
		case R.id.main_homeTab:
			switch (vask_type) {
			// 首页：分类
			case 0:
				if (cate_id == 1) {
					intent = new Intent(this, LectureActivity.class);
					intent.putExtra(LECTURE_VERIFIEDS_TYPE, LectureActivity.LECTURES_TYPE);
					startActivity(intent);
				} else if (cate_id == 2) {
					MobclickAgent.onEvent(this, "Home", "tryon");
					intent = new Intent(this, CategoryNewQuestionActivity.class);
					intent.putExtra("QUESTION_TYPE_CID", Constant.FITTING_ROOM_NUMBER);
					startActivity(intent);
				} else if (cate_id == 3) {
					MobclickAgent.onEvent(this, "Home", "trend");
					intent = new Intent(this, CategoryNewQuestionActivity.class);
					intent.putExtra("QUESTION_TYPE_CID", Constant.TREND_INFORMATION_NUMBER);
					startActivity(intent);
				}
				break;
			// 明星达人
			case 1:
				if (cate_id == 0) {
					// The analytics event is logged only when no network is available; the screen
					// opens either way.
					if (!Utils.isNetWorkAvailable(this))
						MobclickAgent.onEvent(this, "Home", "defaulttopstar");
					intent = new Intent(this, DarenActivity.class);
					intent.putExtra(DA_REN_TYPE, DarenActivity.ADVISOR_TYPE);
					startActivity(intent);
				} else if (cate_id == 1) {
					intent = new Intent(this, DarenActivity.class);
					intent.putExtra(DA_REN_TYPE, DarenActivity.COMMENTER_TYPE);
					startActivity(intent);
				}
				break;
			// 王者讲堂
			case 2:
				if (cate_id == 0) {
					intent = new Intent(this, LectureActivity.class);
					intent.putExtra(LECTURE_VERIFIEDS_TYPE, LectureActivity.VERIFIEDS_TYPE);
					startActivity(intent);
				}
				break;
			// APP 推荐
			case 3:
				if (cate_id == 1) {
					intent = new Intent(this, AppActivity.class);
					intent.putExtra(FASHION_PHONE_APP_TYPE, AppActivity.FASHION_APP_TYPE);
					startActivity(intent);
				} else if (cate_id == 2) {
					intent = new Intent(this, AppActivity.class);
					intent.putExtra(FASHION_PHONE_APP_TYPE, AppActivity.PHONE_APP_TYPE);
					startActivity(intent);
				}
				break;
			// 问题详情
			case 4:
				// Without a stored user id the lectures screen opens in place of the question;
				// otherwise the question id is passed widened to long.
				if (Utils.getUserUID(this) == null) {
					intent = new Intent(this, LectureActivity.class);
					intent.putExtra(LECTURE_VERIFIEDS_TYPE, LectureActivity.LECTURES_TYPE);
					startActivity(intent);
				} else {
					intent = new Intent(this, QuestionCommentsActivity.class);
					intent.putExtra("QUESTION_ID", (long)cate_id);
					intent.putExtra("SET_TOP", true);
					startActivity(intent);
				}
				break;
			}
			break;
		case R.id.main_hotTab:
			switch (vask_type) {
			case 0:
				if (!Utils.isNetWorkAvailable(this))
					MobclickAgent.onEvent(this, "Home", "defaultnew");
				// The new-question link sets TYPE_HOT, while the hot-question link in the next
				// case sets 2, a value with no named constant here.
				HOT_TYPE = TYPE_HOT;
				switchMainTab(mHotTab);
				break;
			case 1:
				HOT_TYPE = 2;
				switchMainTab(mHotTab);
				break;
			}
			break;
		case R.id.main_askTab:
			if (!Utils.isNetWorkAvailable(this))
				MobclickAgent.onEvent(this, "Home", "defaultadd");
			switchMainTab(mAskTab);
			break;
		}
	}

	public void updateVoteNotificationCount(int count) {
		// A count above zero shows the badge with that number; zero or a negative count hides it.
		if (count > 0) {
			mVoteNotificationLayout.setVisibility(View.VISIBLE);
			mVoteNotificationIcon.setText(String.valueOf(count));
		} else {
			mVoteNotificationLayout.setVisibility(View.GONE);
		}
	}

	public void updateMeNotificationCount(int count) {
		if (count > 0) {
			mMeNotificationLayout.setVisibility(View.VISIBLE);
			mMeNotificationIcon.setText(String.valueOf(count));
		} else {
			mMeNotificationLayout.setVisibility(View.GONE);
		}
	}

	private void friendRequestUpdate() {
		// The request completes later through this Handler, created on the calling thread; when
		// the reply arrives, an open me tab gets the new count and otherwise only the bottom badge
		// is updated.
		LoginUserInfo.getInstance().getFriendRequests(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getCurrentActivity() instanceof MainMeActivity) {
					((MainMeActivity) getCurrentActivity()).updateFriendsRequestCount(LoginUserInfo.getInstance()
							.getFriendRequestsCount());
				} else {
					updateMeNotificationCount(LoginUserInfo.getInstance().getFriendRequestsCount());
				}
			}
		}, true);
	}

	/**
	 * Receives notifications while the activity is started and refreshes the matching screen in
	 * place; the results-tab callbacks act only when that tab's child is the one in front and the
	 * notification carries an extra.
	 */
	private class MainNotificationReceiver extends NotificationServiceHelper.CommonNotificationReceiver {
		public MainNotificationReceiver(Context context) {
			super(context);
		}

		@Override
		public void friendRequest(NotificationInfoData nid) {
			// Same refresh as on each switch to the me tab.
			friendRequestUpdate();
		}

		@Override
		public void verifiedQuestion(NotificationInfoData nid) {
		}

		@Override
		public void friendQuestion(NotificationInfoData nid) {
		}

		@Override
		public void answerReply(NotificationInfoData nid) {
			if (nid.extra != null && getCurrentActivity() instanceof MainResultsActivity) {
				((MainResultsActivity) getCurrentActivity()).requstAnswerInfo(nid.extra);
			}
		}
		
		@Override
		public void questionReply(NotificationInfoData nid){
			if (nid.extra != null && getCurrentActivity() instanceof MainResultsActivity) {
				((MainResultsActivity) getCurrentActivity()).requestQuestionInfoByQid(nid.extra.qid);
			}
		}

		@Override
		public void questionNewComment(NotificationInfoData nid) {
			if (nid.extra != null && getCurrentActivity() instanceof MainResultsActivity) {
				((MainResultsActivity) getCurrentActivity()).requestQuestionInfoByQid(nid.extra.qid);
			}
		}
	}

	/**
	 * 保存当前版本号
	 * 
	 * @param type
	 */
	private void saveHelpVersionByPreferences(int type) {
		// Writes the trimmed version name under the key for the given help type; if the package
		// lookup fails, nothing is stored.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.trim();
			SharedPreferences preferences = getSharedPreferences(HELP_STATUS, MODE_PRIVATE);
			switch (type) {
			case MAIN_HELP_STATUS:
				// commit writes synchronously, so the version is on disk before onCreate goes on.
				preferences.edit().putString(MAIN_HELP_VERSION, versionName).commit();
				break;
			case ANSWER_HELP_STATUS:
				preferences.edit().putString(ANSWER_HELP_VERSION, versionName).commit();
				break;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在每个版本更新时都去提示一次帮助页
	 */
	private static final int MAIN_HELP_STATUS = 0;
	/**
	 * The codes select which stored version key showHelpByPreferences and
	 * saveHelpVersionByPreferences use.
	 */
	private static final int ANSWER_HELP_STATUS = 1;

	private void showHelpByPreferences(int type) {
		SharedPreferences preferences = getSharedPreferences(HELP_STATUS, MODE_PRIVATE);
		// Used if the package lookup fails; it then almost surely differs from the stored value,
		// so the help screen opens.
		String versionName = "unknow";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.trim();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		switch (type) {
		case MAIN_HELP_STATUS:
			String nversionName = preferences.getString(MAIN_HELP_VERSION, "").trim();
			// On a first install the stored value is the empty default, so help opens; stored
			// "1.2" against an installed "1.3" also opens it.
			if(!nversionName.equals(versionName)){
				Intent i = new Intent(MainActivity.this, HelpActivity.class);
				startActivity(i);
			}
			break;
		case ANSWER_HELP_STATUS:
			String rversionName = preferences.getString(ANSWER_HELP_VERSION, "");
			if(rversionName.equals(versionName)){
				
			}
			break;
		}
	}
	
	/**
	 * 用户不是王者就是平民
	 */
	private void getUserPermissionNumber(){
		try {
			// A missing or non-numeric value makes parseInt throw, and the catch falls back to 0.
			user_permission_number = Integer.parseInt(Utils.getUserPermissionNumber(MainActivity.this));
		} catch (Exception e) {
			user_permission_number = 0;
		}
	}
}
