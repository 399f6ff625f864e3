/*
 * Caches the current user's data in a singleton and serves it to callers as Handler messages.
 * Every getter first calls checkUser with the uid from Utils, so a change of user empties all
 * caches before anything is read. It then either sends the cached object at once or starts a
 * DataRequestor request, whose Reply stores the result and forwards it. The remove methods edit
 * the cached lists in place and send no request.
 */
package com.telvovex.data.entity;

import android.content.Context;
import android.os.Handler;

import com.telvovex.common.Utils;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.response.FriendsResponseData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

import java.util.Iterator;
import java.util.Set;

/**
 * The logged-in user: profile, bindings, friends, friend requests and friends' questions. Each
 * getter answers its Handler with msg.obj = the cached data, or fetches it when there is none or a
 * refresh is asked for (msg.obj null on failure). The caches are dropped when the user changes.
 */
public class LoginUserInfo {
	private static LoginUserInfo instance;
	/**
	 * Static flag that is set and read only through its two accessors; checkUser does not touch
	 * it.
	 */
	private static boolean userInfoChanged;

	public boolean isUpdateCommpelte = true;
	/**
	 * Public and replaced as a whole on each fetch or change of user, so a caller that keeps the
	 * old reference sees stale data.
	 */
	public FriendsResponseData mMyFriends = new FriendsResponseData();
	public FriendsResponseData mFriendRequestsResponseData = new FriendsResponseData();
	private QuestionsResponseData mFriendsQuestions = new QuestionsResponseData();
	private UserInfoData mUserInfoData;
	private LoginUserBindingInfo mLoginUserBindingInfo;
	private String mUid;

	public static synchronized LoginUserInfo getInstance() {
		if (instance == null) {
			instance = new LoginUserInfo();
		}
		return instance;
	}

	public static void setUserInfoChanged(boolean changed) {
		userInfoChanged = changed;
	}

	public static boolean isUserInfoChanged() {
		return userInfoChanged;
	}

	/**
	 * Compares in a null-safe way; any change, including to or from null, drops every cache. For
	 * example, the first call with "42" while mUid is null sets mUid to "42" and starts the caches
	 * empty.
	 */
	private void checkUser(String uid) {
		if (uid == null ? mUid != null : !uid.equals(mUid)) {
			mUid = uid;
			mUserInfoData = null;
			mLoginUserBindingInfo = null;
			// The binding cache lives in the LoginUserBindingInfo singleton, so it has to be
			// cleared there too, or the next user would see the previous user's bindings.
			LoginUserBindingInfo.getInstance().setUserBindingInfoResonseData(null);
			mMyFriends = new FriendsResponseData();
			mFriendRequestsResponseData = new FriendsResponseData();
			mFriendsQuestions = new QuestionsResponseData();
		}
	}

	private static void send(Handler handler, Object obj) {
		if (handler != null) {
			// Always uses what 0 with the payload in obj; a null handler means nobody is told.
			handler.sendMessage(handler.obtainMessage(0, obj));
		}
	}

	/** Answers the handler with the fetched data, kept first, or with null on an error. */
	private static class Reply extends AsyncDataCallback {
		private final Handler handler;

		Reply(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Hook that subclasses override to store the data in a cache before the handler is told,
		 * so a handler that reads the cache sees the new value.
		 */
		void keep(Object data) {
		}

		@Override
		public void execute(Object data) {
			// A null result is not stored, so the cache keeps its previous value while the handler
			// gets null.
			if (data != null) {
				keep(data);
			}
			send(handler, data);
		}

		@Override
		public void error(String message) {
			send(handler, null);
		}
	}

	public void setUserInfoData(UserInfoData userInfoData) {
		if (userInfoData != null) {
			// The uid is turned into a String so that it compares equal to the String uid from
			// Utils. checkUser must run before the assignment, or it would null the value just
			// set.
			checkUser(String.valueOf(userInfoData.uid));
		}
		mUserInfoData = userInfoData;
	}

	public void getCurrentUserData(Context context, final Handler handler, boolean... refresh) {
		checkUser(Utils.getUserUID(context));
		// Only the first refresh argument counts; leaving it out means the cache is used whenever
		// it holds data.
		if (mUserInfoData != null && !(refresh.length > 0 && refresh[0])) {
			send(handler, mUserInfoData);
			return;
		}
		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_USER_GET, null, new Reply(handler) {
			void keep(Object data) {
				mUserInfoData = (UserInfoData) data;
			}
		});
	}

	public LoginUserBindingInfo getLoginUserBindingInfo() {
		return mLoginUserBindingInfo;
	}

	public void setLoingUserBindingInfo(LoginUserBindingInfo loginUserBindingInfo) {
		mLoginUserBindingInfo = loginUserBindingInfo;
	}

	/**
	 * The cached bindings are whatever the LoginUserBindingInfo singleton holds;
	 * mLoginUserBindingInfo only ends up pointing at that singleton.
	 */
	public void getLocalBindingData(Context context, final Handler handler, boolean... refresh) {
		checkUser(Utils.getUserUID(context));
		final LoginUserBindingInfo bindingInfo = LoginUserBindingInfo.getInstance();
		if (bindingInfo.getBindingInfoResonseData() != null && !(refresh.length > 0 && refresh[0])) {
			mLoginUserBindingInfo = bindingInfo;
			send(handler, bindingInfo);
			return;
		}
		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_USER_BINDINGINFO, null, new Reply(handler) {
			@Override
			public void execute(Object data) {
				if (data != null) {
					// This also sets the response's change flag to true, so isChange reports the
					// fresh data.
					bindingInfo.setUserBindingInfoResonseData((UserBindingInfoResonseData) data);
					mLoginUserBindingInfo = bindingInfo;
				}
				send(handler, data == null ? null : bindingInfo);
			}
		});
	}

	public void requestFriends(Context context, final Handler handler, boolean refresh) {
		checkUser(Utils.getUserUID(context));
		// An empty list counts as no cache, so a user with no friends triggers a fetch on every
		// call.
		if (!refresh && !mMyFriends.friends.isEmpty()) {
			send(handler, mMyFriends);
			return;
		}
		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_FRIENDS_GET, null, new Reply(handler) {
			void keep(Object data) {
				mMyFriends = (FriendsResponseData) data;
			}
		});
	}

	public void getFriendRequests(Context context, final Handler handler, boolean refresh) {
		checkUser(Utils.getUserUID(context));
		if (!refresh && !mFriendRequestsResponseData.friends.isEmpty()) {
			send(handler, mFriendRequestsResponseData);
			return;
		}
		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_FRIEND_REQUEST, null, new Reply(handler) {
			void keep(Object data) {
				mFriendRequestsResponseData = (FriendsResponseData) data;
			}
		});
	}

	public int getFriendsCount() {
		return mMyFriends.friends.size();
	}

	public int getFriendRequestsCount() {
		return mFriendRequestsResponseData.friends.size();
	}

	/**
	 * Removes from the local cache only; equality follows UserInfoData's equals.
	 */
	public void removeFriend(UserInfoData friend) {
		mMyFriends.friends.remove(friend);
	}

	public void removeFriends(Set<UserInfoData> friends) {
		mMyFriends.friends.removeAll(friends);
	}

	public void removeSelectedFriendRequests() {
		// Removes through the iterator so the list can shrink while it is being walked.
		for (Iterator<UserInfoData> it = mFriendRequestsResponseData.friends.iterator(); it.hasNext();) {
			if (it.next().isFriendsItemChecked) {
				it.remove();
			}
		}
	}

	public void requestFriendsQuestion(Context context, final Handler handler, boolean refresh) {
		checkUser(Utils.getUserUID(context));
		if (!refresh && !mFriendsQuestions.questions.isEmpty()) {
			send(handler, mFriendsQuestions);
			return;
		}
		// Always asks for the first page of ten questions; a refresh replaces the whole cache with
		// that page.
		DataRequestor.getInstance(context).getJsonObject(DataRequestor.REQUEST_GET_QUESTION_FRIEND, "page=1&count=10", new Reply(handler) {
			void keep(Object data) {
				mFriendsQuestions = (QuestionsResponseData) data;
			}
		});
	}

	public void removeFriendQuestions(Set<QuestionInfoData> questions) {
		mFriendsQuestions.questions.removeAll(questions);
	}

	public void removeFriendQuestion(QuestionInfoData question) {
		mFriendsQuestions.questions.remove(question);
	}
}
