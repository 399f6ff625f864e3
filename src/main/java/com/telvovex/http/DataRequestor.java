/*
 * Turns numeric request codes into HTTPS calls to a JSON API and delivers the parsed results to an
 * AsyncDataCallback. getPostResponse sends form or multipart POST bodies through sendPostRequest,
 * and getJsonObject sends GET query strings through readJsonResponse. Both paths hand the raw body
 * to readJsonToBaseData, which unwraps a code/message/data envelope before a per-endpoint callback
 * turns the data string into a typed object with Gson. A lazily built singleton configures the
 * shared BetterHttp client once with a User-Agent derived from the device and app version. The
 * static HTTP_STAUTS_CODE holds the envelope code of whichever request finished last.
 */
package com.telvovex.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.github.droidfu.http.BetterHttp;
import com.google.gson.Gson;
import com.telvovex.common.Constant;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.BaseData;
import com.telvovex.data.BingData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.QuestionTagsData;
import com.telvovex.data.TreasureItemData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.AnswersResponseData;
import com.telvovex.data.response.AppResponseData;
import com.telvovex.data.response.BannersResponseData;
import com.telvovex.data.response.CategoriesResponseData;
import com.telvovex.data.response.ClientUpgradeInfoResponseData;
import com.telvovex.data.response.FriendRelationResponseData;
import com.telvovex.data.response.FriendsResponseData;
import com.telvovex.data.response.LoginRegisterResponseData;
import com.telvovex.data.response.MarkerReasonResponseData;
import com.telvovex.data.response.MarkersResponseData;
import com.telvovex.data.response.OAuthLoginCallbackResponseData;
import com.telvovex.data.response.OAuthLoginResponseData;
import com.telvovex.data.response.ProvincesResponseData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.data.response.RepliesResponseData;
import com.telvovex.data.response.TreasureResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.data.response.UsersResponseData;
import com.telvovex.data.response.VerifiedResponseData;
import com.telvovex.data.response.VoteResponseData;
import com.telvovex.http.HttpConnection.NetworkFuture;
import com.telvovex.vask.activity.R;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Process-wide singleton obtained through getInstance; the constructor configures global
 * BetterHttp state, so creating it is what sets up the shared User-Agent, cache, timeout and
 * Authorization header for every later request.
 */
public class DataRequestor {

	/**
	 * Message.what values that HttpConnection posts to the per-request Handlers; the handlers here
	 * react to DID_START, DID_SUCCEED and DID_ERROR and ignore any other value.
	 */
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	public static final int DID_IMAGE_SUCCEED = 3;

	/**
	 * Method selectors passed to readJsonResponse; POST traffic goes through sendPostRequest
	 * instead, so GET is the only value passed in this class.
	 */
	public static final int NONE = -1;
	public static final int GET = 0;
	public static final int POST = 1;

	/**
	 * Request codes choose the endpoint and the response type in the two dispatch switches; a code
	 * that the called method's switch has no case for leaves the future null and sends nothing.
	 * QUESTION_SHARE, ANSWER_SHARE and QUESTION_VOTE_REMOVE appear in both switches with different
	 * parsing, so the same code behaves differently depending on which method receives it.
	 */
	public static final int REQUEST_GET_USER_LOGIN = 1;
	public static final int REQUEST_GET_USER_REGISTER = 2;
	public static final int REQUEST_GET_OAUTH_LOGIN = 3;
	public static final int REQUEST_GET_OAUTH_LOGIN_CALLBACK = 4;
	public static final int REQUEST_GET_USER_BINDINGINFO = 5;
	public static final int REQUEST_GET_USER_GET = 6;
	public static final int REQUEST_GET_QUESTION_CATEGORIES = 7;
	public static final int REQUEST_GET_QUESTION_ADD = 8;
	public static final int REQUEST_GET_GOOGLE_IMAGE_SEARCH = 9;
	public static final int REQUEST_GET_QUESTION_ANSWER_ADD = 10;
	public static final int REQUEST_GET_MY_QUESTIONS = 11;
	public static final int REQUEST_GET_MY_COMMENTED = 12;
	public static final int REQUEST_GET_QUESTION_ANSWERS = 13;
	public static final int REQUEST_UPDATE_USER_INFO = 14;
	public static final int REQUEST_QUESTION_SHARE = 15;
	public static final int REQUEST_GET_OAUTH_BINGDING = 16;
	public static final int REQUEST_GET_OAUTH_UNBINGDING = 17;
	public static final int REQUEST_GET_ANSWER_ADD_STAR = 18;
	public static final int REQUEST_GET_PROVINCEINFO = 19;
	public static final int REQUEST_GET_QUESTION_GET = 20;
	public static final int REQUEST_GET_QUESTION_DELETE = 21;
	public static final int REQUEST_GET_QUESTION_REPORT = 22;
	public static final int REQUEST_GET_FRIENDS_GET = 23;
	public static final int REQUEST_GET_ANSWER_DELETE = 24;
	public static final int REQUEST_GET_FRIEND_ADD = 25;
	public static final int REQUEST_GET_REPLY_GET = 26;
	public static final int REQUEST_GET_ANSWER_CLOSE_REPLY = 27;
	public static final int REQUEST_GET_REPLY_ADD = 28;
	public static final int REQUEST_GET_FRIEND_REQUEST = 29;
	public static final int REQUEST_GET_FRIENDS_DELETE = 30;
	public static final int REQUEST_GET_FRIEND_REJECT = 31;
	public static final int REQUEST_GET_FRIENDS_ACCEPT = 32;
	public static final int REQUEST_GET_QUESTION_FRIEND = 33;
	public static final int REQUEST_GET_FRIEND_STATUS = 34;
	public static final int REQUEST_GET_FRIEND_QUESTION_DELETE = 35;
	public static final int REQUEST_GET_ASK_FRIEND = 36;
	public static final int REQUEST_GET_QUESTION_FRIEND_COUNT = 37;
	public static final int REQUEST_GET_USER_SEARCH = 38;
	public static final int REQUEST_GET_UPGRADE_INFO = 39;
	public static final int REQUEST_GET_FRIEND_REQUEST_COUNT = 40;
	public static final int REQUEST_GET_ANSWER_GET = 41;
	public static final int REQUEST_GET_ANSWER_BLOCK = 42;
	public static final int REQUEST_GET_CATEGORIES_SET = 43;
	public static final int REQUEST_GET_ANSWER_MARKERS_GET = 44;
	public static final int REQUEST_GET_EVENT_QUESTIONS_GET = 45;
	public static final int REQUEST_GET_MARKERS = 46;
	public static final int REQUEST_CATEGORY_SUGGEST = 47;
	public static final int REQUEST_GET_QUESTION_HOT = 48;
	public static final int REQUEST_GET_QUESTION_NEW = 49;
	public static final int REQUEST_GET_BANNERS = 50;
	public static final int REQUEST_GET_EXPERT_LECTURE = 51;
	public static final int REQUEST_GET_USER_VERIFIED = 52;
	public static final int REQUEST_GET_FASHION_DAREN = 53;
	public static final int REQUEST_GET_FASHION_APPS = 54;
	public static final int REQUEST_GET_TREASURE_ITEM = 55;
	public static final int REQUEST_GET_TREASURE_ADD = 56;
	public static final int REQUEST_GET_TREASURE_UPDATE = 57;
	public static final int REQUEST_GET_TREASURE_DELETE = 58;
	public static final int REQUEST_GET_TREASURE_COLLECT = 59;
	public static final int REQUEST_GET_ANSWER_REMOVE_STAR = 60;
	public static final int REQUEST_GET_QUESTION_VOTE_ADD = 61;
	public static final int REQUEST_ANSWER_SHARE = 62;
	public static final int REQUEST_GET_QUESTION_VOTE_REMOVE = 63;
	public static final int REQUEST_GET_VERIFIED_QUESTION = 64;
	public static final int REQUEST_GET_VERIFIED_NEW_COMMENT_COUNT = 65;
	public static final int REQUEST_GET_QUESTION_TAGS = 66;
	public static final int REQUEST_GET_ACTIVITY_QUESTIONS = 67;
	/**
	 * Neither dispatch method has a case for this code, so passing it to either one returns null
	 * without a request.
	 */
	public static final int REQUEST_NOTIFICATION_PULL = 101;

	/**
	 * Handled only by getJsonObject, which returns a QuestionsResponseData for it.
	 */
	public static final int REQUEST_GET_PUBLIC_QUESTIONINFO = 100;

	
	/**
	 * Envelope code of the most recently completed request, shared by all requests; the handlers
	 * write it before any callback runs, and DID_ERROR stores 1 there on network failure. The
	 * upgrade-info and friend-request-count callbacks read it to tell a code-0 reply that has no
	 * data from other null results.
	 */
	public static int HTTP_STAUTS_CODE = -1;

	private static final String TAG = "telvovex";

	/**
	 * Created on first getInstance call and never replaced, so the constructor and its header
	 * setup run once per process.
	 */
	private static DataRequestor sInstance;

	private final AssetManager mAssets;

	private final Context mContext;

	/**
	 * User-Agent text built by the constructor; static because setupBetterHttp reads it when
	 * installing default headers.
	 */
	private static String httpHeader = "";

	private final Gson mGson;

	/**
	 * Builds the User-Agent from a hashed device id, the app version, a channel meta-data value,
	 * OS release, language and device model, then calls setupBetterHttp. The field assignments
	 * come first because setupBetterHttp and the handlers rely on mContext.
	 */
	private DataRequestor(Context context) {

		mGson = new Gson();

		mContext = context;
		mAssets = context.getAssets();

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The device id plus a fixed suffix is hashed by encrypt so the header carries only the
		// 22-character digest; if getDeviceId returns null, string concatenation produces the word
		// null followed by the suffix, so encrypt still receives a non-blank string.
		String deviceid = tm.getDeviceId() + "ZJH110926";

		String base64id = encrypt(deviceid);

		// The resulting shape is name/version/channel(Android/release/language;model/hash), with
		// no separator between the channel and the opening parenthesis.
		StringBuffer header = new StringBuffer();
		header.append("VAsk");

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			header.append("/").append(pi.versionName);
			// append(Object) writes the word null when the meta-data lookup yields null, so a
			// missing channel entry still produces a well-formed header segment.
			Object channel = Utils.getMetaDataByName(context,
					"UMENG_CHANNEL");
			header.append("/").append(channel);
		} catch (PackageManager.NameNotFoundException e) {
			header.append("/1.0.0");
			Log.e(TAG, "error loading version name");
		}

		header.append("(Android/").append(Build.VERSION.RELEASE).append("/")
				.append(System.getProperty("user.language")).append(";")
				.append(Build.MODEL).append("/").append(base64id).append(")");

		// Must be stored before setupBetterHttp runs, because that method copies httpHeader into
		// the User-Agent default header.
		httpHeader = header.toString();
		setupBetterHttp(mContext);

	}
	
	/**
	 * Removes trailing '=' characters after trimming whitespace; null or empty input gives an
	 * empty string. Example: "QUJD==" scans from the end, stops at 'D' with index 3, and returns
	 * substring(0, 4) = "QUJD". A string made only of '=' leaves index at -1 and yields
	 * substring(0, 0), an empty string.
	 */
	private static String trimRightEquals(String encryptStr){
		
		if(encryptStr == null || "".equals(encryptStr)){
			return "";
		}
		
		String str = encryptStr.trim();
		int pot = str.length() - 1;
		int index = -1;
		for(int i = pot; i >= 0; i-- ){
			
		   if(str.charAt(i) != '='){
		      index = i;
		      break;
		   }
		}
		return str.substring(0, index + 1);
	}

	/**
	 * Hashes the input with MD5 and returns the Base64 text without its padding. The digest is 16
	 * bytes, which Base64 encodes as 24 characters ending in "=="; trimRightEquals cuts these, so
	 * the result is always 22 characters. Null or blank input, and a missing MD5 provider, both
	 * leave base64Str null, which trimRightEquals turns into an empty string. getBytes uses the
	 * platform default charset, so non-ASCII input hashes according to that charset.
	 */
	public static String encrypt(String str) {

		String base64Str = null;

		if(str == null || str.trim().length() == 0){
			return trimRightEquals(base64Str);
		}
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] hash = md.digest();
			byte[] base64 = Base64.encodeBase64(hash);
			base64Str = new String(base64);

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		
		base64Str = trimRightEquals(base64Str);

		return base64Str;
	}

	/**
	 * Configures the process-wide BetterHttp client in a fixed order: traffic stats hook, client
	 * creation, response cache, timeout, default headers and finally the Authorization header.
	 * Synchronized so two callers cannot interleave these steps on the shared client; calling it
	 * again rebuilds the client and re-applies every setting.
	 */
	public synchronized void setupBetterHttp(Context context) {
		
		QAskTrafficStatsUtils.setupQAskTrafficStats(context); 
		// setting up a generic default background thread HttpClient first
		BetterHttp.setupHttpClient();

		// enabling HTTP response caching
		BetterHttp.enableResponseCache(context, Constant.INITIAL_CAPACITY, Constant.EXPIRATION_IN_MINUTES, Constant.MAX_CONCUREENT_THREADS, 1);

		// setting the "call received" timeout to 100 seconds
		BetterHttp.setSocketTimeout(100000);

		// Default header overrides HttpClient default header
		BetterHttp.setDefaultHeader("Accept-Encoding", "gzip");

		// use custom user agent string
		BetterHttp.setDefaultHeader("User-Agent", httpHeader);

		
		// Runs last so the Authorization header is added to the default headers of the client that
		// was just created.
		addHttpAuthorizationHeader(context);

	}
	
	/**
	 * Installs the stored authorization value as a default header only when the user is logged in
	 * and the value is non-empty; otherwise it leaves any existing header in place, so logging out
	 * needs removeHttpAuthorizationHeader to clear it.
	 */
	public static void addHttpAuthorizationHeader(Context context ){
		
		if (!TextUtils.isEmpty(Utils.getUserAuthorization(context)) && Utils.hasLoggedIn(context)) {
			BetterHttp.setDefaultHeader("Authorization",
					Utils.getUserAuthorization(context));
		}
		
	}
	
	/**
	 * Edits BetterHttp's shared default header map directly, so every request made afterwards goes
	 * out without credentials until addHttpAuthorizationHeader runs again.
	 */
	public static void removeHttpAuthorizationHeader(){
		BetterHttp.getDefaultHeaders().remove("Authorization");
	}

	/**
	 * Lazy creation keeps the application context rather than the caller's context; c must be
	 * non-null on the first call, because the constructor calls getAssets and getSystemService on
	 * the context it receives. The null check is not synchronized, so first calls should come from
	 * one thread.
	 */
	public static DataRequestor getInstance(Context c) {
		if (sInstance == null) {
			sInstance = new DataRequestor(c != null ? c
					.getApplicationContext() : null);
		}
		return sInstance;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Only produces text for the debug log line at the start of each dispatch method.
	 */
	private String requestCodeToString(int requestCode) {
		switch (requestCode) {
		default:
			return "Unknown code";
		}

	}

	/**
	 * Dispatches a POST request code: params maps form field names to values, and the optional
	 * cached flag defaults to false when omitted. Each case wraps callback in an AsyncDataResponse
	 * that parses the envelope's data string into the endpoint's type. The returned future is null
	 * for codes without a case here, or when building the request fails.
	 */
	public NetworkFuture getPostResponse(int requestCode,
			final Map<String, Object> params, final AsyncDataCallback callback,
			Boolean... cached) {
		Log.d(TAG, requestCodeToString(requestCode));
		String url = "";

		NetworkFuture f = null;

		boolean isCached = false;
		if (cached.length > 0)
			isCached = cached[0];

		switch (requestCode) {

		// Form-encoded POST (isMultipart false), so every value in params is sent as its
		// toString() text.
		case REQUEST_GET_USER_LOGIN:
			Log.d(TAG, "User login");
			url = "https://api.vask.me/user/login";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						LoginRegisterResponseData loginRegisterResponseData = mGson.fromJson(
								response, LoginRegisterResponseData.class);
						callback.execute(loginRegisterResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, false, isCached);
			break;

		case REQUEST_GET_USER_REGISTER:
			Log.d(TAG, "User register");
			url = "https://api.vask.me/user/register";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						LoginRegisterResponseData loginRegisterResponseData = mGson.fromJson(
								response, LoginRegisterResponseData.class);
						callback.execute(loginRegisterResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, false, isCached);
			break;

		// Multipart POST so params may carry byte[] image parts as well as String fields. After
		// the callback, the user-info-changed flag is raised so a later parameterless user/get
		// refresh can clear it.
		case REQUEST_GET_QUESTION_ADD:
			url = "https://api.vask.me/question/add";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						QuestionInfoData questionInfoData = mGson.fromJson(
								response, QuestionInfoData.class);
						callback.execute(questionInfoData);
						LoginUserInfo.setUserInfoChanged(true);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, true, isCached);
			break;
		// The answer-add reply is parsed as VoteResponseData, the same type the vote endpoints
		// use.
		case REQUEST_GET_QUESTION_ANSWER_ADD:
			url = "https://api.vask.me/answer/add";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						VoteResponseData voteResponseData = mGson.fromJson(
								response, VoteResponseData.class);
						callback.execute(voteResponseData);
						LoginUserInfo.setUserInfoChanged(true);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, true, isCached);
			break;
		// Multipart, so any value that is neither String nor byte[] is dropped from the request
		// body rather than sent.
		case REQUEST_UPDATE_USER_INFO:
			url = "https://api.vask.me/user/update";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						UserInfoData userInfoData = mGson.fromJson(
								response, UserInfoData.class);
						callback.execute(userInfoData);
						LoginUserInfo.setUserInfoChanged(true);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, true, isCached);
			break;

		// POST variant of question sharing; getJsonObject has a separate GET case for the same
		// code that returns the raw data string instead of a QuestionInfoData.
		case REQUEST_QUESTION_SHARE:
			url = "https://api.vask.me/question/share";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						QuestionInfoData questionInfoData = mGson.fromJson(
								response, QuestionInfoData.class);
						callback.execute(questionInfoData);
						LoginUserInfo.setUserInfoChanged(true);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, false, isCached);
			break;

		// Passes the data string straight through without a null check, so callers may receive
		// null when the envelope has no data field.
		case REQUEST_GET_FRIEND_ADD:
			url = "https://api.vask.me/friend/add";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, false, isCached);
			break;

		// Runs on every successful reply, including a null data string, and raises the
		// user-info-changed flag after delivering the raw text.
		case REQUEST_GET_REPLY_ADD:
			url = "https://api.vask.me/reply/add";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
					LoginUserInfo.setUserInfoChanged(true);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, true, isCached);
			break;

		// Multipart so an item image can be sent as a byte[] part; the reply is parsed as a single
		// TreasureItemData.
		case REQUEST_GET_TREASURE_ADD:
			url = "https://api.vask.me/item/add";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						TreasureItemData itemData = mGson.fromJson(response,
								TreasureItemData.class);
						callback.execute(itemData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, true, isCached);
			break;
		// Unlike the add case, updates are sent form-encoded, so a byte[] value would be sent as
		// its array toString() rather than its contents.
		case REQUEST_GET_TREASURE_UPDATE:
			url = "https://api.vask.me/item/update";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						TreasureItemData itemData = mGson.fromJson(response,
								TreasureItemData.class);
						callback.execute(itemData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, false, isCached);
			break;
		case REQUEST_GET_TREASURE_COLLECT:
			url = "https://api.vask.me/item/collect";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						TreasureItemData itemData = mGson.fromJson(response,
								TreasureItemData.class);
						callback.execute(itemData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, false, isCached);
			break;
		// Adding and removing votes both use multipart bodies and both raise the user-info-changed
		// flag after delivering the result.
		case REQUEST_GET_QUESTION_VOTE_ADD:
			url = "https://api.vask.me/vote/add";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						VoteResponseData voteResponseData = mGson.fromJson(
								response, VoteResponseData.class);
						callback.execute(voteResponseData);
						LoginUserInfo.setUserInfoChanged(true);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, true, isCached);
			break;
		case REQUEST_GET_QUESTION_VOTE_REMOVE:
			url = "https://api.vask.me/vote/remove";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						VoteResponseData voteResponseData = mGson.fromJson(
								response, VoteResponseData.class);
						callback.execute(voteResponseData);
						LoginUserInfo.setUserInfoChanged(true);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, true, isCached);
			break;

		// POST variant of answer sharing; the reply is parsed as QuestionInfoData, whereas the GET
		// case in getJsonObject returns the raw string.
		case REQUEST_ANSWER_SHARE:
			url = "https://api.vask.me/answer/share";
			f = sendPostRequest(url, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						QuestionInfoData questionInfoData = mGson.fromJson(
								response, QuestionInfoData.class);
						callback.execute(questionInfoData);
						LoginUserInfo.setUserInfoChanged(true);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, false, isCached);
			break;

		}

		return f;
	}

	/**
	 * Dispatches a GET request code; params is a query string that readJsonResponse appends after
	 * '?', so callers must build and URL-encode it themselves, and null means no parameters. Each
	 * case parses the envelope's data into a typed object before invoking callback.
	 */
	public NetworkFuture getJsonObject(int requestCode, String params,
			final AsyncDataCallback callback, Boolean... cached) {

		String url = "";

		NetworkFuture f = null;

		Log.d(TAG, requestCodeToString(requestCode));

		boolean isCached = false;
		if (cached.length > 0)
			isCached = cached[0];

		switch (requestCode) {

		// The login, callback and bind cases share OAuthLoginResponseData or its callback variant;
		// a null data string produces no callback call at all.
		case REQUEST_GET_OAUTH_LOGIN:
			url = "https://api.vask.me/oauth/login";
			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						OAuthLoginResponseData oAuthLoginResponseData = mGson
								.fromJson(response,
										OAuthLoginResponseData.class);
						callback.execute(oAuthLoginResponseData);
					}

				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_OAUTH_LOGIN_CALLBACK:
			url = "https://api.vask.me/oauth/callback";
			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						OAuthLoginCallbackResponseData oAuthLoginCallbackResponseData = mGson
								.fromJson(response,
										OAuthLoginCallbackResponseData.class);
						callback.execute(oAuthLoginCallbackResponseData);
					}

				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		// Unlike most cases, a null data string is forwarded as execute(null) so the caller always
		// receives exactly one notification.
		case REQUEST_GET_USER_BINDINGINFO:
			url = "https://api.vask.me/user/bindings";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						UserBindingInfoResonseData bindingInfoResponseData = mGson
								.fromJson(response,
										UserBindingInfoResonseData.class);
						callback.execute(bindingInfoResponseData);
					} else {
						callback.execute(null);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_OAUTH_BINGDING:
			url = "https://api.vask.me/oauth/bind";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						OAuthLoginResponseData oAuthLoginResponseData = mGson
								.fromJson(response,
										OAuthLoginResponseData.class);
						callback.execute(oAuthLoginResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		// Returns the raw data string only when it is non-null; otherwise the caller gets neither
		// execute nor error.
		case REQUEST_GET_OAUTH_UNBINGDING:
			url = "https://api.vask.me/user/unbind";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						callback.execute(response);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// The same endpoint serves the logged-in user and other users; only a request without a
		// query string clears the user-info-changed flag, pairing with the mutation callbacks that
		// set it to true.
		case REQUEST_GET_USER_GET:
			url = "https://api.vask.me/user/get";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						UserInfoData userInfoData = mGson.fromJson(
								response, UserInfoData.class);
						callback.execute(userInfoData);

						// Requests without parameters fetch the logged-in user
						if (params == null) {
							LoginUserInfo.setUserInfoChanged(false);
						}

					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_QUESTION_CATEGORIES:
			url = "https://api.vask.me/category/get";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						CategoriesResponseData categoriesResponseData = mGson
								.fromJson(response,
										CategoriesResponseData.class);
						callback.execute(categoriesResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// The external image search reply is not wrapped in the code/message/data envelope, so
		// readJsonToBaseData treats the whole body as data with code 0 whenever the top-level
		// object has no "code" key.
		case REQUEST_GET_GOOGLE_IMAGE_SEARCH:
			url = "https://api.bing.net/json.aspx";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						BingData googleImageResponse = mGson.fromJson(response,
								BingData.class);
						callback.execute(googleImageResponse);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_MY_QUESTIONS:
			url = "https://api.vask.me/question/asked";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						QuestionsResponseData questionsResponseData = mGson
								.fromJson(response, QuestionsResponseData.class);
						callback.execute(questionsResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_MY_COMMENTED:
			url = "https://api.vask.me/question/commented";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						QuestionsResponseData questionsResponseData = mGson
								.fromJson(response, QuestionsResponseData.class);
						callback.execute(questionsResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// The response is logged under a literal tag before the null check, so a null data string
		// reaches Log.d.
		case REQUEST_GET_QUESTION_ANSWERS:
			url = "https://api.vask.me/question/answers";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					Log.d("TAG", response);
					if (response != null) {
						AnswersResponseData answersResponseData = mGson
								.fromJson(response, AnswersResponseData.class);
						callback.execute(answersResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// GET variant of sharing that hands back the unparsed data string; the POST variant in
		// getPostResponse parses a QuestionInfoData instead.
		case REQUEST_QUESTION_SHARE:
			url = "https://api.vask.me/question/share";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						callback.execute(response);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		// Parses without a null check and always raises the user-info-changed flag after
		// delivering the result.
		case REQUEST_GET_ANSWER_ADD_STAR:
			url = "https://api.vask.me/answer/mark_helpful";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					AnswerInfoData answerInfoData = mGson.fromJson(
							response, AnswerInfoData.class);
					callback.execute(answerInfoData);
					LoginUserInfo.setUserInfoChanged(true);

				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_PROVINCEINFO:
			url = "https://api.vask.me/geo/areas";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						ProvincesResponseData provincesResponseData = mGson
								.fromJson(response,
										ProvincesResponseData.class);
						callback.execute(provincesResponseData);

					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_QUESTION_GET:
			url = "https://api.vask.me/question/get";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						QuestionInfoData questionInfoData = mGson.fromJson(
								response, QuestionInfoData.class);
						callback.execute(questionInfoData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_QUESTION_DELETE:
			url = "https://api.vask.me/question/delete";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// Reporting, deleting, closing replies, friend acceptance and similar actions below
		// deliver the raw data string, null included, because callers only need to know the call
		// succeeded.
		case REQUEST_GET_QUESTION_REPORT:
			url = "https://api.vask.me/question/mark";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_FRIENDS_GET:
			url = "https://api.vask.me/friend/get";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						FriendsResponseData friendsResponseData = mGson
								.fromJson(response, FriendsResponseData.class);
						callback.execute(friendsResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_ANSWER_DELETE:
			url = "https://api.vask.me/answer/delete";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_REPLY_GET:
			url = "https://api.vask.me/reply/get";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						RepliesResponseData repliesResponseData = mGson
								.fromJson(response, RepliesResponseData.class);
						callback.execute(repliesResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_ANSWER_CLOSE_REPLY:
			url = "https://api.vask.me/answer/close_reply";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// Both the friend list and the pending request list parse into FriendsResponseData.
		case REQUEST_GET_FRIEND_REQUEST:
			url = "https://api.vask.me/friend/request/get";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						FriendsResponseData friendsResponseData = mGson
								.fromJson(response, FriendsResponseData.class);
						callback.execute(friendsResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_FRIENDS_DELETE:
			url = "https://api.vask.me/friend/remove";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_FRIEND_REJECT:
			url = "https://api.vask.me/friend/reject";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_FRIENDS_ACCEPT:
			url = "https://api.vask.me/friend/accept";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_QUESTION_FRIEND:
			url = "https://api.vask.me/question/friend";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {

						QuestionsResponseData questionsResponseData = mGson
								.fromJson(response, QuestionsResponseData.class);
						callback.execute(questionsResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_FRIEND_STATUS:
			url = "https://api.vask.me/friend/status";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {

						FriendRelationResponseData friendRelationResponseData = mGson
								.fromJson(response,
										FriendRelationResponseData.class);
						callback.execute(friendRelationResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_FRIEND_QUESTION_DELETE:
			url = "https://api.vask.me/question/friend/remove";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// A count endpoint that still parses into QuestionsResponseData, so the count must be read
		// from fields of that type.
		case REQUEST_GET_QUESTION_FRIEND_COUNT:
			url = "https://api.vask.me/question/friend/count";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						QuestionsResponseData questionsResponseData = mGson
								.fromJson(response,
										QuestionsResponseData.class);
						callback.execute(questionsResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// A null data string is delivered as execute(null), so the search screen is always
		// notified.
		case REQUEST_GET_USER_SEARCH:
			url = "https://api.vask.me/user/search";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						UsersResponseData usersResponseData = mGson.fromJson(
								response, UsersResponseData.class);
						callback.execute(usersResponseData);

					} else
						callback.execute(null);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// A null data string is passed on as an empty ClientUpgradeInfoResponseData only when the
		// last envelope code was 0. Example: a reply of {"code":0} sets HTTP_STAUTS_CODE to 0 and
		// data to null, so the caller gets an empty object. A network failure sets the code to 1
		// and reports through error instead.
		case REQUEST_GET_UPGRADE_INFO:
			url = "https://api.vask.me/misc/get_upgrade_info";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						ClientUpgradeInfoResponseData clientUpgradeInfoResponseData = mGson
								.fromJson(response,
										ClientUpgradeInfoResponseData.class);
						callback.execute(clientUpgradeInfoResponseData);
					}else if(HTTP_STAUTS_CODE == 0){
						callback.execute(new ClientUpgradeInfoResponseData());
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// Uses the same code-0 rule as the upgrade-info case, delivering an empty
		// FriendsResponseData when the server answers code 0 with no data.
		case REQUEST_GET_FRIEND_REQUEST_COUNT:
			url = "https://api.vask.me/friend/request/count";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						FriendsResponseData frinedRequetCountResponseData = mGson
								.fromJson(response, FriendsResponseData.class);
						callback.execute(frinedRequetCountResponseData);
					}else if(HTTP_STAUTS_CODE == 0){
						callback.execute(new FriendsResponseData());
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_ANSWER_GET:
			url = "https://api.vask.me/answer/get";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						AnswerInfoData answerInfoData = mGson.fromJson(
								response, AnswerInfoData.class);
						callback.execute(answerInfoData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_ANSWER_BLOCK:
			url = "https://api.vask.me/answer/block";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// Category filter settings are sent as GET query parameters and the raw data string is
		// returned.
		case REQUEST_GET_CATEGORIES_SET:
			url = "https://api.vask.me/filter/set";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(response);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_ANSWER_MARKERS_GET:
			url = "https://api.vask.me/answer/helpful";

			readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {

					if (response != null) {

						MarkersResponseData markersResponseData = mGson
								.fromJson(response, MarkersResponseData.class);
						callback.execute(markersResponseData);
					} else
						callback.execute(null);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_EVENT_QUESTIONS_GET:
			url = "https://api.vask.me/question/event";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					Log.d("test", "REQUEST_GET_EVENT_QUESTIONS_GET===========");
					if (response != null) {

						QuestionsResponseData questionResponseData = mGson
								.fromJson(response, QuestionsResponseData.class);
						callback.execute(questionResponseData);
					} else
						callback.execute(null);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_MARKERS:
			url = "https://api.vask.me/marker/get";

			readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {

					if (response != null) {
						MarkerReasonResponseData markerReasons = mGson
								.fromJson(response,
										MarkerReasonResponseData.class);
						callback.execute(markerReasons);
					} else
						callback.execute(null);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// The success callback always receives null; the response body is not parsed for this
		// code.
		case REQUEST_CATEGORY_SUGGEST:
			url = "https://api.vask.me/question/category/suggest";

			readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					callback.execute(null);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_QUESTION_HOT:
			url = "https://api.vask.me/question/hot";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						QuestionsResponseData questionsResponseData = mGson
								.fromJson(response, QuestionsResponseData.class);
						callback.execute(questionsResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_QUESTION_NEW:
			url = "https://api.vask.me/question/new";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						QuestionsResponseData questionsResponseData = mGson
								.fromJson(response, QuestionsResponseData.class);
						callback.execute(questionsResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_BANNERS:
			url = "https://api.vask.me/event/banner";

			readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					BannersResponseData bannersResponseData = mGson.fromJson(
							response, BannersResponseData.class);
					callback.execute(bannersResponseData);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// Uses the same endpoint and parsing as REQUEST_GET_ACTIVITY_QUESTIONS, so the two codes
		// are interchangeable here.
		case REQUEST_GET_EXPERT_LECTURE:
			url = "https://api.vask.me/question/activity";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					QuestionsResponseData questionsResponseData = mGson
							.fromJson(response, QuestionsResponseData.class);
					callback.execute(questionsResponseData);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_USER_VERIFIED:
			url = "https://api.vask.me/user/verified";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					VerifiedResponseData verifiedResponseData = mGson.fromJson(
							response, VerifiedResponseData.class);
					callback.execute(verifiedResponseData);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		// The weekly top list is parsed with the same VerifiedResponseData type as the
		// verified-user list.
		case REQUEST_GET_FASHION_DAREN:
			url = "https://api.vask.me/top/weekly";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					VerifiedResponseData fashionDarenResponseData = mGson
							.fromJson(response, VerifiedResponseData.class);
					callback.execute(fashionDarenResponseData);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_FASHION_APPS:
			url = "https://api.vask.me/event/apps";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					AppResponseData appResponseData = mGson.fromJson(response,
							AppResponseData.class);
					callback.execute(appResponseData);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_TREASURE_ITEM:
			url = "https://api.vask.me/item/get";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					TreasureResponseData treasureResponseData = mGson.fromJson(
							response, TreasureResponseData.class);
					callback.execute(treasureResponseData);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_TREASURE_DELETE:
			url = "https://api.vask.me/item/delete";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						TreasureItemData itemData = mGson.fromJson(response,
								TreasureItemData.class);
						callback.execute(itemData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_ANSWER_REMOVE_STAR:
			url = "https://api.vask.me/answer/unmark_helpful";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					AnswerInfoData answerInfoData = mGson.fromJson(
							response, AnswerInfoData.class);
					callback.execute(answerInfoData);
					LoginUserInfo.setUserInfoChanged(true);

				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_ANSWER_SHARE:
			url = "https://api.vask.me/answer/share";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						callback.execute(response);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// GET variant of vote removal; it parses without a null check and always raises the
		// user-info-changed flag, unlike the POST variant, which checks for null first.
		case REQUEST_GET_QUESTION_VOTE_REMOVE:
			url = "https://api.vask.me/vote/remove";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					VoteResponseData voteResponseData = mGson.fromJson(
							response, VoteResponseData.class);
					callback.execute(voteResponseData);
					LoginUserInfo.setUserInfoChanged(true);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_VERIFIED_QUESTION:
			url = "https://api.vask.me/question/queued";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					QuestionsResponseData questionsResponseData = mGson
							.fromJson(response, QuestionsResponseData.class);
					callback.execute(questionsResponseData);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// Parses the count reply into QuestionsResponseData only when data is present; otherwise
		// no callback is made.
		case REQUEST_GET_VERIFIED_NEW_COMMENT_COUNT:
			url = "https://api.vask.me/question/queued/new_count";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						QuestionsResponseData questionsResponseData = mGson
								.fromJson(response,
										QuestionsResponseData.class);
						callback.execute(questionsResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;
		case REQUEST_GET_QUESTION_TAGS:
			url = "https://api.vask.me/tag/get";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					QuestionTagsData questionTagsData = mGson.fromJson(
							response, QuestionTagsData.class);
					callback.execute(questionTagsData);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		case REQUEST_GET_ACTIVITY_QUESTIONS:
			url = "https://api.vask.me/question/activity";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					QuestionsResponseData questionsResponseData = mGson
							.fromJson(response, QuestionsResponseData.class);
					callback.execute(questionsResponseData);
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		// Public question lists parse like the other question feeds, but nothing is delivered when
		// data is null.
		case REQUEST_GET_PUBLIC_QUESTIONINFO:
			url = "https://api.vask.me/question/public";

			f = readJsonResponse(url, GET, params, new AsyncDataResponse() {
				@Override
				public void execute(final String response) {
					if (response != null) {
						QuestionsResponseData questionResponseData = mGson
								.fromJson(response, QuestionsResponseData.class);
						callback.execute(questionResponseData);
					}
				}

				@Override
				public void error(String errorMsg) {
					callback.error(errorMsg);
				}
			}, isCached);

			break;

		}
		return f;

	}

	/**
	 * Sends a GET request and routes HttpConnection's messages to responseCallback. The
	 * no-argument Handler binds to the calling thread's Looper, so this must run on a Looper
	 * thread, normally the main thread, and callbacks run there. On success the body is unwrapped
	 * by readJsonToBaseData. A null envelope or a negative code goes to error, and otherwise the
	 * data string goes to execute. DID_ERROR reports a localized network error message.
	 */
	private NetworkFuture readJsonResponse(String url, int method,
			String params, final AsyncDataResponse responseCallback,
			boolean cached) {

		Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {

				switch (msg.what) {
				case DID_START:
					Log.d(TAG, "DID_START...");
					break;
				case DID_SUCCEED:
					Log.d(TAG, "DID_SUCCEED...");
					final String response = (String) msg.obj;

					// HTTP_STAUTS_CODE is written before any callback so callbacks that read it,
					// such as upgrade info, see this response's code.
					BaseData bd = readJsonToBaseData(response);
					if(bd != null){
						HTTP_STAUTS_CODE = bd.code;
					}
				

					// A null envelope means the body could not be read as a JSON object. Negative
					// codes are server-side failures, reported with the server's message when one
					// is present.
					if (bd == null)
						responseCallback.error("服务器错误");
					else if (bd.code < 0) {
						Log.d(TAG, "Return error " + bd.code + " " + 
								bd.message);
						if (bd.message != null) 
							responseCallback.error(bd.message);
						else
							responseCallback.error("服务器返回未知错误");
					} else {
						// May be null when the envelope has no "data" key; each endpoint callback
						// decides whether that yields execute(null), an empty object or no call.
						final String json = bd.data;
						// An exception thrown by the endpoint callback, such as a Gson parse
						// failure, is only logged, so in that case the caller receives neither
						// execute nor error.
						try {
							responseCallback.execute(json);
						} catch (Exception e) {
						
							Log.e(TAG, "Server response error", e);
						}
					}
					break;
				case DID_ERROR:
					Log.d(TAG, "DID_ERROR...");
					// Storing 1 here keeps the code-0 fallbacks in the upgrade and request-count
					// callbacks from firing after a network failure.
					HTTP_STAUTS_CODE = DID_ERROR;
					responseCallback.error(mContext
							.getString(R.string.datarequestor_network_error));
					break;
				}
			}
		};

		// Requests are always sent as GET
		url += "?";

		// Example: a base URL with params "uid=5" is requested as that URL plus "?uid=5"; with
		// null params the URL ends in a bare '?'. The cached flag is handed to HttpConnection.get.
		Log.d(TAG, "GET " + url + (params == null ? "" : params));
		return new HttpConnection(handler).get(url
				+ (params == null ? "" : params), cached);
	}

	/**
	 * Builds a POST body from params and sends it; the Handler unwraps replies exactly as in
	 * readJsonResponse. params must be non-null because both branches iterate its entries. Any
	 * exception while building or sending is turned into a DID_ERROR message, so the caller hears
	 * about it through error, and the returned future is null in that case.
	 */
	private NetworkFuture sendPostRequest(String url,
			Map<String, Object> params, final AsyncDataResponse responseCallback, boolean isMultipart, boolean cached) {
		// Created on the calling thread's Looper, so success and error callbacks run on the thread
		// that started the request.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case DID_START:
					Log.d(TAG, "DID_START...");
					break;
				case DID_SUCCEED:
					Log.d(TAG, "DID_SUCCEED...");
					final String response = (String) msg.obj;
					Log.d(TAG, "Response: " + response);

					BaseData bd = readJsonToBaseData(response);
					
					// Written before the callbacks for the same reason as in readJsonResponse:
					// callbacks may read the shared code.
					if(bd != null){
						HTTP_STAUTS_CODE = bd.code;
					}

					if (bd == null)
						responseCallback.error("服务器错误");
					else if (bd.code < 0) {
						Log.d(TAG, "Return error " + bd.code + " " + 
								bd.message);
						if (bd.message != null) 
							responseCallback.error(bd.message);
						else
							responseCallback.error("服务器返回未知错误");
					} else {
						final String json = bd.data;
						try {
							responseCallback.execute(json);
						} catch (Exception e) {
						
							Log.e(TAG, "Server response error", e);
						}
					}
					break;
				case DID_ERROR:
					Log.d(TAG, "DID_ERROR...");
					HTTP_STAUTS_CODE = DID_ERROR;
					responseCallback.error(mContext
							.getString(R.string.datarequestor_network_error));
					break;
				}
			}
		};

		NetworkFuture f = null;
		
		HttpEntity reqEntity;
		try {
			if(!isMultipart){
				
				// Form branch: each value is sent as its toString() text in UTF-8; a null value
				// throws inside the try and ends as a DID_ERROR message.
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				for(Map.Entry<String, Object> entry : params.entrySet()){
					
					NameValuePair nvp = new BasicNameValuePair(entry.getKey(),entry.getValue().toString());
					postParameters.add(nvp);
				}
				
				reqEntity = new UrlEncodedFormEntity(postParameters, "utf-8");
				
			}else{
				
				// Multipart branch: byte[] values become parts typed image/jpeg with the filename
				// "file", String values become text parts in the platform default charset, and
				// values of any other type are skipped.
				reqEntity = new MultipartEntity();
				for(Map.Entry<String, Object> entry : params.entrySet()){
					
					Object value = entry.getValue();
					if(value instanceof byte[]){//二进制数据
					
						((MultipartEntity)reqEntity).addPart(entry.getKey(), new ByteArrayBody((byte[])value, "image/jpeg", "file"));
					}else if(value instanceof String){//字符串
					
						((MultipartEntity)reqEntity).addPart(entry.getKey(), new StringBody(value.toString(),Charset.defaultCharset()));
					}
				}
			}

			Log.d(TAG, "POST " + url);
			// HttpConnection reports progress and results to handler; its future lets the caller
			// hold on to the request in progress.
			f = new HttpConnection(handler).post(url, reqEntity);
		} catch (Exception e) {

			// The error is queued rather than delivered directly, so the caller's error callback
			// runs asynchronously on the Looper even though the failure happened inside this call.
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		}
		

		return f;
	}

	/**
	 * Unwraps the server envelope. With a "code" key the result carries that code, the optional
	 * message and the "data" value as a string; getString turns a nested object into its JSON
	 * text. Example: {"code":0,"data":{"id":1}} gives code 0 and data {"id":1}. Without a "code"
	 * key the whole body becomes data with code 0. A body that is not a JSON object throws inside
	 * the try, which is logged, and the method returns null.
	 */
	private BaseData readJsonToBaseData(String jsonString) {
		Log.d("Test", jsonString);
		BaseData bd = null;
		try {
			JSONObject jsonObj = (JSONObject) new JSONTokener(jsonString)
					.nextValue();

			if (jsonObj.has("code"))
				bd = new BaseData(jsonObj.getInt("code"),
						(jsonObj.has("message") ? jsonObj.getString("message")
								: null), "", (jsonObj.has("data") ? jsonObj
								.getString("data") : null));
			else
				bd = new BaseData(0, "", "", jsonString);

		} catch (Exception e) {
			Log.e(TAG, "Problem reading BaseData", e);
			e.printStackTrace();
		}
		return bd;
	}

}
