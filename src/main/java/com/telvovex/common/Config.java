/*
 * Holds the app's fixed settings: debug and mock switches, plus the address of every server
 * endpoint the client calls. Nearly all endpoint constants are BASE_URL with a relative path
 * appended, so they share one host. The few exceptions are absolute addresses written out in full.
 * Each value is a compile-time constant, so Java copies it into every class that reads it, and a
 * change here only takes effect once those classes are recompiled. DEBUG_MODE is the one field
 * that can change while the app runs.
 */
package com.telvovex.common;

public class Config {
	public static final String TERM_WEB_ADDRESS = "http://www.portal.example/static/ra.htm ";
	/**
	 * A final false flag, so any branch guarded by it is settled when the code is compiled;
	 * MOCKUP_DATA_MODE below works the same way, and turning either on needs a rebuild.
	 */
	public static final boolean SIMULATOR_DEBUG_MODE = false;

	/**
	 * Unlike the final flags, this one is read at run time and any code may switch it, so its
	 * value depends on what ran before.
	 */
	public static boolean DEBUG_MODE = false;

	/**
	 * These two and EVENT_URL are absolute addresses on their own hosts, not paths under BASE_URL,
	 * so changing BASE_URL does not move them.
	 */
	public static final String URL_LEVEL = "http://service.example/mobile/level"; // 经验
	public static final String URL_SCORE = "http://service.example/mobile/score"; // 分数

	public static final String EVENT_URL = "http://portal.example/mobile/list"; // 热门活动页面
	public static final boolean MOCKUP_DATA_MODE = false;

	/**
	 * Ends with a slash, and every relative path appended below starts without one, so each join
	 * yields exactly one separator; keep both halves that way when adding an endpoint.
	 */
	public static final String BASE_URL = "https://api.service.example/";
	/**
	 * A full address on its own subdomain rather than a path under BASE_URL, so it must be edited
	 * separately when the host changes.
	 */
	public static final String NOTIFICATION_URL = "https://pn.api.service.example/notification/subscribe";
	/**
	 * TEST_BASE_URL and ONLINE_TEST_BASE_URL are not used by any constant in this class; every
	 * built endpoint uses BASE_URL, so pointing the app at a test server means changing BASE_URL
	 * itself.
	 */
	public static final String TEST_BASE_URL = "https://api.company.example/app/";
	public static final String ONLINE_TEST_BASE_URL = "https://test.api.service.example/";
	public static final String NET_REQUEST_USER_REGISTER = BASE_URL
			+ "user/register";
	public static final String NET_REQUEST_USER_LOGIN = BASE_URL + "user/login";
	public static final String NET_REQUEST_QUESTION_ADD = BASE_URL
			+ "question/add";
	public static final String NET_REQUEST_QUESTION_DELETE = BASE_URL
			+ "question/delete";
	public static final String NET_REQUEST_QUESTION_SHARE = BASE_URL
			+ "question/share";
	public static final String NET_REQUEST_GET_PROVINCES = BASE_URL
			+ "geo/areas";
	public static final String NET_REQUEST_GET_PUBLIC_QUESTIONINFO = BASE_URL
			+ "question/public";
	public static final String NET_REQUEST_ANSWER_DELETE = BASE_URL
			+ "answer/delete";
	public static final String NET_REQUEST_ANSWER_BLOCK = BASE_URL
			+ "answer/block";
	public static final String NET_REQUEST_ANSWER_CLOSE_REPLY = BASE_URL
			+ "answer/close_reply";
	public static final String NET_REQUEST_ANSWER_SHARE = BASE_URL
			+ "answer/share";
	public static final String NET_REQUEST_ANSWER_ADD = BASE_URL + "answer/add";
	public static final String NET_REQUEST_ANSWER_GET = BASE_URL + "answer/get";
	public static final String NET_REQUEST_REPLY_ADD = BASE_URL + "reply/add";
	public static final String NET_REQUEST_REPLY_GET = BASE_URL + "reply/get";
	public static final String NET_REQUEST_GET_QUESTION_CATEGORYS = BASE_URL
			+ "category/get";
	/**
	 * Same path as NET_REQUEST_CATEGORY_FILTER_SET further down, so the two names reach one
	 * endpoint.
	 */
	public static final String NET_REQUEST_GET_QUESTION_CATEGORYS_SET = BASE_URL
			+ "filter/set";
	public static final String NET_REQUEST_GET_QUESTIONINFO = BASE_URL
			+ "question/get";
	public static final String NET_REQUEST_GET_MY_QUESTIONS = BASE_URL
			+ "question/asked";
	public static final String NET_REQUEST_GET_EVENT_QUESTIONS = BASE_URL
			+ "question/event";
	public static final String NET_REQUEST_GET_MY_QUESTION_COMMENTED = BASE_URL
			+ "question/commented";
	public static final String NET_REQUEST_GET_MYQUESTION_ANSWER = BASE_URL
			+ "question/answers";
	public static final String NET_REQUEST_VOTE_ADD = BASE_URL + "vote/add";
	public static final String NET_REQUEST_VOTE_REMOVE = BASE_URL
			+ "vote/remove";
	public static final String NET_REQUEST_ANSWER_MARK_HELPFUL = BASE_URL
			+ "answer/mark_helpful";
	public static final String NET_REQUEST_ANSWER_UNMARK_HELPFUL = BASE_URL
			+ "answer/unmark_helpful";
	public static final String NET_REQUEST_ANSWER_MARKERS_GET = BASE_URL
			+ "answer/helpful";
	public static final String NET_REQUEST_OAUTH_CALLBACK = BASE_URL
			+ "oauth/callback";
	public static final String NET_REQUEST_OAUTH_LOGIN = BASE_URL
			+ "oauth/login";
	// user binding
	public static final String NET_REQUEST_OAUTH_BINDING = BASE_URL
			+ "oauth/bind";
	public static final String NET_REQUEST_USER_BINDING = BASE_URL
			+ "oauth/bind";
	public static final String NET_REQUEST_USER_UNBINDING = BASE_URL
			+ "user/unbind";
	// user Setting
	public static final String NET_REQUEST_USER_UPDATE = BASE_URL
			+ "user/update";
	public static final String NET_REQUEST_USER_VERIFIED = BASE_URL
			+ "user/verified";
	public static final String NET_REQUEST_USER_SEARCH = BASE_URL
			+ "user/search";
	// 根据ID获取用户信息
	public static final String NET_REQUEST_GET_USERINFO = BASE_URL
			+ "user/get";

	public static final String NET_REQUEST_FRIENDS_ADD = BASE_URL
			+ "friend/add";
	public static final String NET_REQUEST_FRIENDS_DELETE = BASE_URL
			+ "friend/remove";
	public static final String NET_REQUEST_FRIENDS_GET = BASE_URL
			+ "friend/get";
	public static final String NET_REQUEST_FRIENDS_ACCEPT = BASE_URL
			+ "friend/accept";
	public static final String NET_REQUEST_FRIENDS_REJECT = BASE_URL
			+ "friend/reject";
	public static final String NET_REQUEST_FRIENDS_REQUEST = BASE_URL
			+ "friend/request/get";
	public static final String NET_REQUEST_QUESTION_FRIEND = BASE_URL
			+ "question/friend";
	public static final String NET_REQUEST_QUESTION_FRIEND_REMOVE = BASE_URL
			+ "question/friend/remove";
	public static final String NET_REQUEST_QUESTION_FRIEND_COUNT = BASE_URL
			+ "question/friend/count";
	
	public static final String NET_REQUEST_FRIEND_REQUEST_COUNT = BASE_URL
			+ "friend/request/count";
	public static final String NET_REQUEST_FRIEND_STATUS = BASE_URL
			+ "friend/status";

	public static final String NET_REQUEST_USER_BINDINGS = BASE_URL
			+ "user/bindings";

	public static final String NET_REQUEST_TREASURE_PICTURE = BASE_URL
			+ "item/get"; // 获取用户的相片宝箱
	public static final String NET_REQUEST_TREASURE_ADD = BASE_URL + "item/add"; // 添加相片到宝箱
	public static final String NET_REQUEST_TREASURE_DELETE = BASE_URL
			+ "item/delete"; // 删除宝箱里的单个相片
	public static final String NET_REQUEST_TREASURE_COLLECT = BASE_URL
			+ "item/collect"; // 收藏好友的相片到自己的宝箱
	public static final String NET_REQUEST_TREASURE_UPDATE = BASE_URL
			+ "item/update"; // 修改宝箱里相片的信息

	/**
	 * Absolute address of an external image search service, independent of BASE_URL.
	 */
	public static final String NET_REQUEST_SEARCH_GOOGLE_IMAGE = "http://api.bing.net/json.aspx";

	public static final String NET_REQUEST_BANNERS_GET = BASE_URL
			+ "event/banner";
	public static final String NET_REQUEST_CATEGORY_FILTER_GET = BASE_URL
			+ "filter/get";
	public static final String NET_REQUEST_CATEGORY_FILTER_SET = BASE_URL
			+ "filter/set";

	// 达人推荐
	public static final String NET_REQUEST_FASHION_DAREN = BASE_URL
			+ "top/weekly";

	// 时尚应用
	public static final String NET_REQUEST_FASHION_APPS = BASE_URL
			+ "event/apps";

	// 座上宾/专家讲座
	public static final String NET_REQUEST_EXPERT_LECTURE = BASE_URL
			+ "question/activity";

	/**
	 * Same path as NET_REQUEST_EXPERT_LECTURE just above, so both names reach one endpoint.
	 */
	public static final String NET_REQUEST_ACTIVITY_QUESTIONS = BASE_URL
			+ "question/activity";
	public static final String NET_REQUEST_QUESTION_NEW = BASE_URL
			+ "question/new";
	public static final String NET_REQUEST_QUESTION_HOT = BASE_URL
			+ "question/hot";
	public static final String NET_REQUEST_QUESTION_REPORT = BASE_URL
			+ "question/mark";

	// 新浪微博关注
	public static final String NET_REQUEST_FOLLOW_SINAWEIBO = BASE_URL
			+ "sina/follow";
	public static final String NET_REQUEST_UNFOLLOW_SINAWEIBO = BASE_URL
			+ "sina/unfollow";
	// 腾讯微博关注
	public static final String NET_REQUEST_FOLLOW_TENCENTWEIBO = BASE_URL
			+ "tencent/follow";
	public static final String NET_REQUEST_UNFOLLOW_TENCENTWEIBO = BASE_URL
			+ "tencent/unfollow";

	// 上传反馈信息
	public static final String NET_REQUEST_USER_FEEDBACK = BASE_URL
			+ "misc/add_feedback";

	public static final String NET_REQUEST_CATEGORY_SUGGEST = BASE_URL
			+ "question/category/suggest";
	public static final String NET_REQUEST_GET_QUESTION_CATEGORY_RANK = BASE_URL
			+ "topboard/category";

	public static final String NET_REQUEST_MARKERS_GET = BASE_URL
			+ "marker/get";

	public static final String NET_REQUEST_GET_UPGRADE_INFO = BASE_URL
			+ "misc/get_upgrade_info";

	public static final String NET_REQUEST_GET_NEW_QUESTIONS_PUBLIC = BASE_URL
			+ "question/public/new";
	public static final String NET_REQUEST_QUESTION_TAGS = BASE_URL
			+ "tag/get";
	
	//认证专区相关接口
	public static final String NET_REQUEST_VERIFIED_QUESTION = BASE_URL
			+ "question/queued";
	/**
	 * No endpoint string here carries a query string or trailing slash, so ids and other request
	 * values must be supplied by whatever sends the request.
	 */
	public static final String NET_REQUEST_VERIFIED_NEW_QUESTION_COUNT = BASE_URL
			+ "question/queued/new_count";
}
