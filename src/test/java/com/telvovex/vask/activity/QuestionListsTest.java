package com.telvovex.vask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.response.AnswersResponseData;
import com.telvovex.data.response.LoginRegisterResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

/** Jobs 8, 9, 10, 15: the hot tab's lists, voting, sharing to bound accounts, the results tab. */
public class QuestionListsTest extends AppTestBase {

	/** Sends a request through DataRequestor as the screens do (POST when params is a map) and returns its answer. */
	static Object request(int code, Object params) throws Exception {
		final Object[] result = new Object[1];
		AsyncDataCallback callback = new AsyncDataCallback() {
			public void execute(Object data) {
				result[0] = data;
			}

			public void error(String message) {
				result[0] = message;
			}
		};
		DataRequestor requestor = DataRequestor.getInstance(RuntimeEnvironment.getApplication());
		if (params instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) params;
			requestor.getPostResponse(code, map, callback);
		} else {
			requestor.getJsonObject(code, (String) params, callback);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		return result[0];
	}

	/** The logged-in user asks a public question [8] as the ask tab does; friendUid may be null. */
	static QuestionInfoData ask(String text, String friendUid) throws Exception {
		return ask(2, text, friendUid);
	}

	static QuestionInfoData ask(int cid, String text, String friendUid) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", String.valueOf(cid));
		params.put("text", text);
		if (friendUid != null) {
			params.put("friend_uids", friendUid);
		}
		return (QuestionInfoData) request(8, params);
	}

	/** Registers an account [2] and keeps its session, as the register screen does; returns the account's name. */
	static String register(String name) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", name + System.nanoTime() + "@example.com");
		params.put("password", "secret1");
		LoginRegisterResponseData data = (LoginRegisterResponseData) request(2, params);
		Utils.saveAccessToken(RuntimeEnvironment.getApplication(), data.access_token, data.access_token_secret, data.user.uid);
		return data.user.name;
	}

	static String uid() {
		return Utils.getUserUID(RuntimeEnvironment.getApplication());
	}

	/** The texts the user sees in the activity's window, after a layout pass. */
	static String shown(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 4000);
		StringBuilder sb = new StringBuilder();
		texts(decor, sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	static void waitShown(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(activity).contains(text);
			}
		});
	}

	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The list row that shows the text. */
	static View row(Activity activity, String text) {
		shown(activity);
		View view = find(activity.getWindow().getDecorView(), text);
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Pulls the list down and lets go. */
	static void pull(View pullView) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 60, 900, 900 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	static MainActivity mainAtTab(int tab) {
		MainActivity main = home();
		main.findViewById(tab).performClick();
		return main;
	}

	/** Taps what shows the text (a home row, a list row, the load-more footer). */
	static void tap(Activity activity, String text) {
		shown(activity);
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	static <T extends Activity> T open(Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	static AnswerInfoData answer(long qid, String comment) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("qid", String.valueOf(qid));
		params.put("comment", comment);
		request(10, params);
		return ((AnswersResponseData) request(13, "qid=" + qid + "&count=50&page=1")).answers.get(0);
	}

	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void waitClickable(final View view) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.hasOnClickListeners();
			}
		});
	}

	@Test
	public void hotTabListsFriendsBadgeRefreshAndDeleteMode() throws Exception {
		String viewerEmail = signUpAndLogIn("hotviewer");
		String viewer = uid();
		register("hotasker");
		ask("Friend pick: red or blue?", viewer);
		logIn(viewerEmail, "secret1");
		for (int i = 0; i < 10; i++) {
			ask("Filler pick " + i, null);
		}
		MainActivity main = mainAtTab(R.id.main_hotTab);
		MainHotActivity hot = (MainHotActivity) main.getCurrentActivity();
		waitShown(main, "Filler pick 9");
		assertEquals("1", ((TextView) hot.findViewById(R.id.friend_questionCount)).getText().toString());
		assertFalse(shown(main).contains("Friend pick: red or blue?"));
		tap(main, "加载更多");
		waitShown(main, "Friend pick: red or blue?");

		ask("Refresh pick", null);
		hot.findViewById(R.id.main_hot_refreshBtn).performClick();
		waitShown(main, "Refresh pick");
		ask("Pull pick", null);
		pull(hot.findViewById(R.id.pullDownView));
		waitShown(main, "Pull pick");

		hot.findViewById(R.id.hotQuestion_view).performClick();
		waitShown(main, "Pull pick");

		hot.findViewById(R.id.friendQuestion_view).performClick();
		waitShown(main, "Friend pick: red or blue?");
		assertFalse(shown(main).contains("Filler pick"));
		hot.findViewById(R.id.main_hot_deleteLayout).performClick();
		row(main, "Friend pick: red or blue?").findViewById(R.id.delete_view).performClick();
		clickOk();
		waitToast("Deleted");
		assertFalse(shown(main).contains("Friend pick: red or blue?"));
		assertTrue(hot.findViewById(R.id.hotQuestion_view).isEnabled());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void voteAndTakeBackButNotOnOwnQuestion() throws Exception {
		register("voteasker");
		ask("Vote pick: boots or flats?", null);
		signUpAndLogIn("voter");
		ask("Own pick: hat or cap?", null);
		MainActivity main = mainAtTab(R.id.main_hotTab);
		waitShown(main, "Vote pick: boots or flats?");
		View row = row(main, "Vote pick: boots or flats?");
		row.findViewById(R.id.left_view).performClick();
		waitToast("Voted");
		assertEquals("1", text(row, R.id.leftTotal_text));
		row.findViewById(R.id.left_view).performClick();
		waitToast("Vote removed");
		assertEquals("0", text(row, R.id.leftTotal_text));
		row(main, "Own pick: hat or cap?").findViewById(R.id.left_view).performClick();
		assertEquals("You cannot vote on your own question", ShadowToast.getTextOfLatestToast());
	}

	/** The OAuth page: the user allows, and the page reaches the callback URL; returns the screen's result. */
	static Intent authorize() throws Exception {
		Intent intent = started(WebViewOAthActivity.class);
		Activity page = Robolectric.buildActivity(WebViewOAthActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webviewoauth);
		String code = Uri.parse(intent.getStringExtra("reqeust_url")).getQueryParameter("code");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, intent.getStringExtra("callback_url") + "?code=" + code);
		return shadowOf(page).getResultIntent();
	}

	/** Waits for the app to start the screen and returns its intent. */
	static Intent started(final Class<?> screen) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next;
				while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					found[0] = next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()) ? next : null;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	static void sinaInPopup() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.vote_share_sina_friend).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
	}

	@Test
	public void shareBindsFirstAndOffersToBindAgainWhenExpired() throws Exception {
		register("shareasker");
		ask("Share pick: silver or gold?", null);
		signUpAndLogIn("sharer");
		MainActivity main = mainAtTab(R.id.main_hotTab);
		MainHotActivity hot = (MainHotActivity) main.getCurrentActivity();
		waitShown(main, "Share pick: silver or gold?");
		View row = row(main, "Share pick: silver or gold?");
		row.findViewById(R.id.share_view).performClick();
		sinaInPopup();
		clickOk();
		hot.onActivityResult(5, 0, authorize());
		waitToast("Shared to Sina Weibo");
		assertEquals("1", text(row, R.id.shareTotal_text));

		request(17, "third_party=0");
		row.findViewById(R.id.share_view).performClick();
		sinaInPopup();
		waitToast("The account binding has expired, please bind it again");
		assertEquals("Binding expired. Bind again?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		clickOk();
		started(WebViewOAthActivity.class);
	}

	@Test
	public void resultsTabMyQuestionsAndAnswersRefreshAndDelete() throws Exception {
		register("resultsasker");
		QuestionInfoData other = ask("Results pick: coat or cape?", null);
		signUpAndLogIn("resultsuser");
		ask("My pick: scarf or tie?", null);
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("qid", String.valueOf(other.qid));
		answer.put("comment", "The coat");
		request(10, answer);
		MainActivity main = mainAtTab(R.id.main_resultTab);
		MainResultsActivity results = (MainResultsActivity) main.getCurrentActivity();
		waitShown(main, "My pick: scarf or tie?");
		ask("Second pick: red or pink?", null);
		results.findViewById(R.id.main_result_refreshBtn).performClick();
		waitShown(main, "Second pick: red or pink?");
		results.findViewById(R.id.main_result_deleteLayout).performClick();
		row(main, "My pick: scarf or tie?").findViewById(R.id.delete_view).performClick();
		clickOk();
		waitToast("Deleted");
		assertFalse(shown(main).contains("My pick: scarf or tie?"));

		results.findViewById(R.id.main_result_myAnswersTab).performClick();
		waitShown(main, "Results pick: coat or cape?");
		results.findViewById(R.id.main_result_deleteLayout).performClick();
		row(main, "Results pick: coat or cape?").findViewById(R.id.delete_view).performClick();
		clickOk();
		waitToast("Deleted");
		assertFalse(shown(main).contains("Results pick: coat or cape?"));
	}

	@Test
	public void failedDeleteLeavesDeleteModeLikeTheHeader() throws Exception {
		signUpAndLogIn("faileddelete");
		QuestionInfoData mine = ask("Gone pick: wool or silk?", null);
		MainActivity main = mainAtTab(R.id.main_resultTab);
		MainResultsActivity results = (MainResultsActivity) main.getCurrentActivity();
		waitShown(main, "Gone pick: wool or silk?");
		request(21, "qid=" + mine.qid);
		results.findViewById(R.id.main_result_deleteLayout).performClick();
		row(main, "Gone pick: wool or silk?").findViewById(R.id.delete_view).performClick();
		clickOk();
		waitToast("This question is not yours");
		assertEquals(View.GONE, row(main, "Gone pick: wool or silk?").findViewById(R.id.delete_view).getVisibility());
		assertTrue(results.findViewById(R.id.main_result_myAnswersTab).isEnabled());
	}

	@Test
	public void shareALecturersAnswerToABoundAccount() throws Exception {
		String email = signUpAndLogIn("answersharer");
		tap(home(), "Lectures");
		LectureActivity lectures = open(LectureActivity.class);
		waitShown(lectures, "Spring colours");
		tap(lectures, "Spring colours");
		Intent lectureIntent = started(LectureQuestionListActivity.class);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", "1");
		params.put("text", "Expert pick: teal or navy?");
		params.put("event_id", String.valueOf(((QuestionInfoData) lectureIntent.getSerializableExtra("DATA")).qid));
		QuestionInfoData asked = (QuestionInfoData) request(8, params);
		logIn("mia@example.com", "secret11");
		answer(asked.qid, "Navy, with white");
		logIn(email, "secret1");
		LectureQuestionListActivity lecture = Robolectric.buildActivity(LectureQuestionListActivity.class, lectureIntent).setup().get();
		waitShown(lecture, "Navy, with white");
		row(lecture, "Navy, with white").findViewById(R.id.expert_share_view).performClick();
		sinaInPopup();
		clickOk();
		lecture.onActivityResult(5, 0, authorize());
		waitToast("Shared to Sina Weibo");
	}
}
