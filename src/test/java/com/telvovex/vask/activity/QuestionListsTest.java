/*
 * Robolectric tests of the hot tab lists, voting, sharing to a bound account and the results tab,
 * run inside MainActivity, whose tabs are child activities, so getCurrentActivity returns the
 * tab's activity for its buttons. The static helpers simulate a pull-down gesture and the OAuth
 * web page's answer, and wait for the share popup's dialog. Accounts, questions and answers are
 * set up over requests before the screens open, and each step waits for text or a toast rather
 * than reading data.
 */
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.common.Utils;
import com.telvovex.data.QuestionInfoData;

/** Jobs 8, 9, 10, 15: the hot tab's lists, voting, sharing to bound accounts, the results tab. */
public class QuestionListsTest extends AppTestBase {

	/** Pulls the list down and lets go. */
	static void pull(View pullView) {
		// Down at y 10, a short move to 60, then a long move to 900 and up at the same place, 50
		// ms apart, all at x 100.
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 60, 900, 900 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	static MainActivity mainAtTab(int tab) {
		// Clicks the tab's view by id on the home activity, so the matching child activity becomes
		// current.
		MainActivity main = home();
		main.findViewById(tab).performClick();
		return main;
	}

	@Test
	public void hotTabListsFriendsBadgeRefreshAndDeleteMode() throws Exception {
		String viewerEmail = signUpAndLogIn("hotviewer");
		// The uid of the viewer, read while the viewer is logged in, goes with the friend question
		// asked next.
		String viewer = uid();
		register("hotasker");
		ask("Friend pick: red or blue?", viewer);
		logIn(viewerEmail, "secret1");
		// Ten newer questions push the friend question off the first page, as the assert below
		// checks.
		for (int i = 0; i < 10; i++) {
			ask("Filler pick " + i, null);
		}
		MainActivity main = mainAtTab(R.id.main_hotTab);
		MainHotActivity hot = (MainHotActivity) main.getCurrentActivity();
		waitShown(main, "Filler pick 9");
		assertEquals("1", ((TextView) hot.findViewById(R.id.friend_questionCount)).getText().toString());
		assertFalse(shown(main).contains("Friend pick: red or blue?"));
		// A load-more lost to the network is tried once, then asked for again, and it must bring
		// the older question in.
		tapOffline(main, "加载更多");
		tap(main, "加载更多");
		waitShown(main, "Friend pick: red or blue?");

		// The refresh button and the pull each must pick up a question asked after the list was
		// shown.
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
		// Delete mode shows a delete view on each row; OK on the dialog confirms.
		hot.findViewById(R.id.main_hot_deleteLayout).performClick();
		row(main, "Friend pick: red or blue?").findViewById(R.id.delete_view).performClick();
		clickOk();
		waitToast("Deleted");
		assertFalse(shown(main).contains("Friend pick: red or blue?"));
		// After the deletion the hot list view still takes clicks, so delete mode does not leave
		// the tabs locked.
		assertTrue(hot.findViewById(R.id.hotQuestion_view).isEnabled());

		// logged out, the friends tab opens the login screen and refresh stays on the shown list
		ask("Guest pick: tea or coffee?", null);
		// Logged out, the friends tab starts the login screen and the shown list stays in place
		// for refresh.
		hot.findViewById(R.id.newQuestion_view).performClick();
		Utils.logOut(hot);
		hot.findViewById(R.id.friendQuestion_view).performClick();
		next(UserLoginActivity.class);
		hot.findViewById(R.id.main_hot_refreshBtn).performClick();
		waitShown(main, "Guest pick: tea or coffee?");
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
		// the row drawn again (scrolled back into view) keeps the count
		ListView list = (ListView) row.getParent();
		// Building the row again with no view to reuse proves the vote count is kept in the list's
		// data, not only in the old view.
		assertEquals("1", text(list.getAdapter().getView(list.getPositionForView(row), null, list), R.id.leftTotal_text));
		row.findViewById(R.id.left_view).performClick();
		waitToast("Vote removed");
		assertEquals("0", text(row, R.id.leftTotal_text));
		row(main, "Own pick: hat or cap?").findViewById(R.id.left_view).performClick();
		// The refusal is read from the latest toast with no wait, so it shows without a request.
		assertEquals("You cannot vote on your own question", ShadowToast.getTextOfLatestToast());
	}

	/** The OAuth page: the user allows, and the page reaches the callback URL; returns the screen's result. */
	static Intent authorize() throws Exception {
		Intent intent = next(WebViewOAthActivity.class);
		Activity page = Robolectric.buildActivity(WebViewOAthActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webviewoauth);
		// The page's intent carries the request URL under the key "reqeust_url" as spelled; its
		// code is passed to the callback.
		String code = Uri.parse(intent.getStringExtra("reqeust_url")).getQueryParameter("code");
		// Loading the callback URL through the page's own client lets it finish and set its
		// result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, intent.getStringExtra("callback_url") + "?code=" + code);
		return shadowOf(page).getResultIntent();
	}

	/**
	 * Picks the Sina entry and waits for the alert dialog it brings up.
	 */
	static void sinaInPopup() throws Exception {
		popup(R.id.vote_share_sina_friend);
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
		// OK on the first dialog opens the OAuth page; its result is handed to the tab as the
		// framework would.
		clickOk();
		hot.onActivityResult(5, 0, authorize());
		waitToast("Shared to Sina Weibo");
		assertEquals("1", text(row, R.id.shareTotal_text));

		// After this request the next share reports that the binding has expired and offers to
		// bind again.
		request(17, "third_party=0");
		row.findViewById(R.id.share_view).performClick();
		sinaInPopup();
		waitToast("The account binding has expired, please bind it again");
		assertEquals("Binding expired. Bind again?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		clickOk();
		next(WebViewOAthActivity.class);
	}

	@Test
	public void resultsTabMyQuestionsAndAnswersRefreshAndDelete() throws Exception {
		register("resultsasker");
		QuestionInfoData other = ask("Results pick: coat or cape?", null);
		// The lecture question is answered by this user, so it shows among their answers.
		QuestionInfoData inLecture = askInLecture(lecture().qid, "Lecture pick: jade or mint?");
		signUpAndLogIn("resultsuser");
		answer(inLecture.qid, "Mint");
		ask("My pick: scarf or tie?", null);
		// The posted comment makes the other user's question show among this user's answers.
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
		// the list shows a lecture question with the lecturer's answer, none yet: nothing of it to send
		results.findViewById(R.id.main_result_deleteLayout).performClick();
		row(main, "Lecture pick: jade or mint?").findViewById(R.id.delete_view).performClick();
		clickOk();
		waitToast("Deleted");

		// a reload asked for by another screen, as the ask tab does after a question, comes with the tab
		ask("Third pick: gold or grey?", null);
		// The static flag, set before the tab is shown, makes the results screen reload its
		// questions.
		MainResultsActivity.autoUpdateMyQuestionsFlag = true;
		results.findViewById(R.id.main_result_myQuestionsTab).performClick();
		waitShown(main, "Third pick: gold or grey?");
	}

	@Test
	public void failedDeleteLeavesDeleteModeLikeTheHeader() throws Exception {
		signUpAndLogIn("faileddelete");
		QuestionInfoData mine = ask("Gone pick: wool or silk?", null);
		MainActivity main = mainAtTab(R.id.main_resultTab);
		MainResultsActivity results = (MainResultsActivity) main.getCurrentActivity();
		waitShown(main, "Gone pick: wool or silk?");
		// The question is removed over a request before the delete is tried, so the delete fails.
		request(21, "qid=" + mine.qid);
		results.findViewById(R.id.main_result_deleteLayout).performClick();
		row(main, "Gone pick: wool or silk?").findViewById(R.id.delete_view).performClick();
		clickOk();
		waitToast("This question is not yours");
		// After the failure each row's delete view is gone and the answers tab takes clicks again,
		// as leaving delete mode from the header does.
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
		Intent lectureIntent = next(LectureQuestionListActivity.class);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", "1");
		params.put("text", "Expert pick: teal or navy?");
		params.put("event_id", String.valueOf(((QuestionInfoData) lectureIntent.getSerializableExtra("DATA")).qid));
		QuestionInfoData asked = (QuestionInfoData) request(8, params);
		// Another fixed account answers the lecture question, then the user logs back in to share
		// it.
		logIn("mia@example.com", "secret11");
		answer(asked.qid, "Navy, with white");
		logIn(email, "secret1");
		// Built from the intent the lecture list started, so it loads the same lecture's
		// questions.
		LectureQuestionListActivity lecture = Robolectric.buildActivity(LectureQuestionListActivity.class, lectureIntent).setup().get();
		waitShown(lecture, "Navy, with white");
		row(lecture, "Navy, with white").findViewById(R.id.expert_share_view).performClick();
		sinaInPopup();
		clickOk();
		lecture.onActivityResult(5, 0, authorize());
		waitToast("Shared to Sina Weibo");
	}
}
