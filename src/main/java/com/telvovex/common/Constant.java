package com.telvovex.common;

import java.util.Arrays;
import java.util.HashSet;

public class Constant {
	public static final int ENTER_KEYCODE = 66;
	/**
	 * Custom attribute namespace in Android's apk/res form, tied to the package
	 * com.telvovex.vask.activity; layouts that use the app's own attributes must declare exactly
	 * this string.
	 */
	public static final String XMLNS = "http://schemas.android.com/apk/res/com.telvovex.vask.activity";

	/**
	 * Expressed in minutes, so 120 means cached data counts as expired after two hours.
	 */
	public static final int EXPIRATION_IN_MINUTES = 120; // 默认缓存过期时间

	public static final String EXTRA_DATA = "EXTRA_DATA";
	public static final String INTENTDATA = "DATA";

	public static final String BMP_INTENT_DATA = "BMP_DATA";
	
	public static final int DEFAULT_POOL_SIZE = 3;

	public static final int INITIAL_CAPACITY = 50;

	public static final String BROADCAST_INTENAL_ACTION = "com.telvovex.broadcastReceiver.Internal";

	public static final String IS_RUN_NOTIFICATION_KEY = "IS_RUN_NOTIFICATION_KEY";

	/**
	 * The four login and OAuth flags use the distinct values 2 to 5, so a new flag compared
	 * against the same value must avoid them.
	 */
	public static final int SINA_WEIBO_LOGIN_FLAG = 2;

	public static final int TENCENT_WEIBO_LOGIN_FLAG = 3;

	public static final int OAUTHLOGIN_BACK = 4;

	public static final int OAUTH_BIND = 5;

	public static final String OAUTH_REQUEST_URL_KEY = "reqeust_url";

	public static final String OAUTH_REQUEST_CALLBACK_URL_KEY = "callback_url";

	public static final String HTTPHEADER_AUTHORIZATION_KEY = "Authorization";

	public static final String BIND_SECRET = "secret";

	public static final String REGISTER_ICON = "icon";

	public static final String HOT_QUESTION = "HOT_QUESTION";

	public static final String FRIEND_QUESTION = "FRIEND_QUESTION";

	public static final String SET_TOP = "SET_TOP";

	/** 头像图像压缩质量 */
	public static final int JPG_COMPRESS_QUALITY = 40;
	/**
	 * BitmapFactory sample size: 2 decodes at half width and half height, a quarter of the pixels,
	 * while ORIGINAL_SAMPLE_SIZE of 1 keeps full resolution.
	 */
	public static final int DEFAULT_SAMPLE_SIZE = 2; // 原始bitmap的缩放比例
	public static final int ORIGINAL_SAMPLE_SIZE = 1; // 原始bitmap的缩放比例
	public static final int TARGET_PORTRAIT_SIZE = 100;
	/** 最大并发线程 */
	public static final int MAX_CONCUREENT_THREADS = 2;

	/**
	 * ImageUtils.compress scales a bitmap so that one of its sides becomes exactly this many
	 * pixels.
	 */
	public static final int TARGET_IMAGE_SIZE = 1280;

	public static final int FITTING_ROOM_NUMBER = 3;

	public static final String HTTP_PREFIX = "http://";
	public static final String LOGIN_FLAG_KEY = "LOGIN_FLAG_KEY";
	public static final String LOGIN_ID = "Login_Id";
	/** 新浪分享错误代码 */
	public static final int SINA_SHARE_ERROR_CODE = -201;

	public static final String TYPE_TEL = "A";
	// 用户权限
	public static final int USER_PERMISSION_PICTURE = 1; // 需要第一个比特位为1，代表用户可以添加相片
	/**
	 * Permission values are bit flags: PICTURE is bit 0 (value 1) and TREASURE is bit 1 (value 2).
	 * A permission value of 3 therefore grants both, and each is tested with a bitwise AND.
	 */
	public static final int USER_PERMISSION_TREASURE = 2;

	public static final String ACCESS_TOKE_KEY = "access_token";
	public static final String ACCESS_TOKE_SECRET_KEY = "access_token_secret";
	public static final String ACCESS_UID_KEY = "access_uid";
	public static final String ACCESS_USER_PERMISSION = "access_user_permission";

	public static final String VERIFIED_USER_PERMISSION = "verified_user_permission";
	public static final String LOCAL_CATEGORIES_KEY = "LOCAL_CATEGORIES_KEY";
	/** 编码 */
	public static final String DEFAULT_CHARSET = "utf-8";

	/** HTTP Headers */
	public static final String HEADER_ACCEPT_ENCODING_TYPE = "Accept-Encoding";
	public static final String RESPONSE_CONTENT_LENGHT = "Response_Lenght";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
	public static final String HEADER_USER_AGENT = "User-Agent";
	public static final String HEADER_VALUE_GZIP = "gzip";
	public static final String UPLOADTOTALSIZE_FILEKEY = "UPLOADTOTALSIZE_FILEKEY";
	public static final String DOWNLOADTOTALSIZE_FILEKEY = "DOWNLOADTOTALSIZE_FILEKEY";

	public static final int TREND_INFORMATION_NUMBER = 2;

	/**
	 * 问题类型分类id
	 */
	public static final String QUESTION_TYPE_CID = "QUESTION_TYPE_CID";

	public static final String QUESTION_ID = "QUESTION_ID";

	public static final String VASK_PREFIX = "vask://";
	public static final String VASK_APP_CAT = VASK_PREFIX + "apps/cat/";
	public static final String VASK_USER_EXPERT = VASK_PREFIX + "user/expert";
	public static final String VASK_USER_TOPSTAR = VASK_PREFIX
			+ "user/top_star";
	public static final String VASK_USER_TOP_COMMENTS = VASK_PREFIX
			+ "user/top_commenter";
	public static final String VASK_QEUSTION_NEW = VASK_PREFIX
			+ "question/new";
	public static final String VASK_QEUSTION_ADD = VASK_PREFIX
			+ "question/add";
	public static final String VASK_QEUSTION_HOT = VASK_PREFIX
			+ "question/hot";
	/**
	 * DETAIL and CATE end with a slash, so they serve as prefixes for a trailing segment, unlike
	 * the other vask links, which are complete as written.
	 */
	public static final String VASK_QEUSTION_DETAIL = VASK_PREFIX
			+ "question/details/";
	public static final String VASK_QEUSTION_CATE = VASK_PREFIX
			+ "question/cat/";
	
	/**
	 * Holds lowercase copies of the three keys ("secret", "login_id", "icon"). contains() only
	 * matches if the caller lowercases the key it checks as well; "Login_Id" as written would
	 * miss. The three source fields are compile-time constants, so they already hold their values
	 * when this initializer runs.
	 */
	public static final HashSet<String> EXCLUDE_KEY_STRING_SET = new HashSet<String>(
			Arrays.asList(
					Constant.BIND_SECRET.toLowerCase(),
					Constant.LOGIN_ID.toLowerCase(),
					Constant.REGISTER_ICON.toLowerCase()));
	
	public static final String SHOW_VOTE_ACTION = "SHOW_VOTE_ACTION";
	
	public static final int ONACTIVITY_RESULTCODE_FINSHFLAG = 1;
	
	public static final String UMENG_CHANNEL = "UMENG_CHANNEL";
}
