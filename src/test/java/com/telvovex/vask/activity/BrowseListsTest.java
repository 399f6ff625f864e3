/*
 * Checks the browsing lists by creating users, questions and answers first through the base
 * class's helpers, then opening each screen and waiting for the expected text. Registering or
 * logging in switches the current user, so who makes the data and who looks at it depends on call
 * order. Screens are reached by tapping on home() and taken with open(), or built directly with an
 * intent. waitShown polls for text, while shown reads what is on screen at that moment.
 */
package com.telvovex.vask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;

/** Jobs 18-23: category lists, verified questions, a user's questions, lectures and experts, top users and apps, starred answers. */
public class BrowseListsTest extends AppTestBase {

	@Test
	public void categoryListShowsItsCategoryAndSwitches() throws Exception {
		register("catasker");
		// Questions go into categories 3 and 2. Each category's list must show its own question
		// and not the other's.
		ask(3, "Try-on pick: heels or boots?", null);
		ask(2, "Trend pick: neon or pastel?", null);
		tap(home(), "Try-on");
		CategoryNewQuestionActivity category = open(CategoryNewQuestionActivity.class);
		waitShown(category, "Try-on pick: heels or boots?");
		assertFalse(shown(category).contains("Trend pick"));
		category.findViewById(R.id.vote_question_type).performClick();
		// The type selector switches the list in place, and the title changes to the new category.
		tap(category, "Trends");
		waitShown(category, "Trend pick: neon or pastel?");
		assertFalse(shown(category).contains("Try-on pick"));
		assertEquals("Trends", ((TextView) category.findViewById(R.id.vote_title)).getText().toString());
	}

	@Test
	public void verifiedUserSeesQueuedQuestions() throws Exception {
		register("queuedasker");
		ask("Queued pick: linen or cotton?", null);
		// The question is asked by a newly registered user. The list of queued questions is then
		// read after logging in as another account.
		logIn("mia@example.com", "secret11");
		tap(home(), "Verified questions");
		waitShown(open(VerifiedQuestionActivity.class), "Queued pick: linen or cotton?");
	}

	@Test
	public void userQuestionListFromTheAskersProfile() throws Exception {
		String viewerEmail = signUpAndLogIn("uqviewer");
		String viewer = uid();
		String asker = register("uqasker");
		// One question is sent directly to the viewer, the other is public. The asker's question
		// list must show both.
		ask("Direct pick: bow or belt?", viewer);
		ask("Public pick: bag or clutch?", null);
		logIn(viewerEmail, "secret1");
		MainActivity main = home();
		main.mHotTab.performClick();
		main.getCurrentActivity().findViewById(R.id.friendQuestion_view).performClick();
		waitShown(main, "Direct pick: bow or belt?");
		row(main, "Direct pick: bow or belt?").findViewById(R.id.userInfo_view).performClick();
		MainMeActivity profile = open(MainMeActivity.class);
		waitShown(profile, asker);
		// The ask-count layout can only be clicked once the profile has loaded, hence the wait.
		waitClickable(profile.findViewById(R.id.main_me_totalAskCountLayout));
		profile.findViewById(R.id.main_me_totalAskCountLayout).performClick();
		UserQuestionListActivity questions = open(UserQuestionListActivity.class);
		waitShown(questions, "Public pick: bag or clutch?");
		assertTrue(shown(questions).contains("Direct pick: bow or belt?"));
	}

	@Test
	public void lecturesExpertsAndAskingInsideALecture() throws Exception {
		signUpAndLogIn("lecturegoer");
		tap(home(), "Lectures");
		LectureActivity lectures = open(LectureActivity.class);
		waitShown(lectures, "Spring colours");
		lectures.findViewById(R.id.main_result_myAnswersTab).performClick();
		waitShown(lectures, "Ann Liu");
		assertFalse(shown(lectures).contains("Spring colours"));
		lectures.findViewById(R.id.main_result_myQuestionsTab).performClick();
		tap(lectures, "Spring colours");
		LectureQuestionListActivity lecture = open(LectureQuestionListActivity.class);
		lecture.findViewById(R.id.conversation_send).performClick();
		// An empty send only shows a toast. After a real send, the question shows in both the list
		// and the untreated tab.
		assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
		((EditText) lecture.findViewById(R.id.conversation_replyEdit)).setText("Lecture pick: coral or peach?");
		lecture.findViewById(R.id.conversation_send).performClick();
		waitToast("Question sent");
		waitShown(lecture, "Lecture pick: coral or peach?");
		lecture.findViewById(R.id.expert_untreatedTab).performClick();
		waitShown(lecture, "Lecture pick: coral or peach?");
		// This setup uses no intent, so it runs without the DATA extra.
		Robolectric.buildActivity(LectureQuestionListActivity.class).setup();

		// opened on the experts, as a banner's link does: the lecture tab shows the lectures
		LectureActivity experts = Robolectric.buildActivity(LectureActivity.class,
				new Intent().putExtra(MainActivity.LECTURE_VERIFIEDS_TYPE, LectureActivity.VERIFIEDS_TYPE)).setup().get();
		// Opened on the experts, the screen shows experts first. The lecture tab still lists the
		// lectures.
		waitShown(experts, "Ann Liu");
		experts.findViewById(R.id.main_result_myQuestionsTab).performClick();
		waitShown(experts, "Spring colours");
	}

	@Test
	public void lectureLoadMoreAfterAFailureBringsTheNextPage() throws Exception {
		register("lecturepager");
		QuestionInfoData lecture = lecture();
		// 21 questions, enough for a load-more row to appear under the first page.
		for (int i = 0; i < 21; i++) {
			askInLecture(lecture.qid, "Paged pick " + i);
		}
		LectureQuestionListActivity list = Robolectric.buildActivity(LectureQuestionListActivity.class,
				new Intent().putExtra("DATA", lecture)).setup().get();
		waitShown(list, "加载更多");
		// A load tapped while offline fails. The next tap must still bring the page that failed.
		tapOffline(list, "加载更多");
		tap(list, "加载更多");
		waitShown(list, "Paged pick 0|");
	}

	@Test
	public void topUsersAndApps() throws Exception {
		register("topasker");
		QuestionInfoData question = ask("Top pick: denim or leather?", null);
		String answerer = register("topanswerer");
		AnswerInfoData answer = answer(question.qid, "Leather");
		// The same user answers twice. Only the first answer gets request 18 from another user.
		answer(question.qid, "Or denim");
		register("topfan");
		request(18, "aid=" + answer.aid);
		MainActivity main = home();
		tap(main, "Top users");
		DarenActivity top = open(DarenActivity.class);
		waitShown(top, answerer);
		tap(top, answerer);
		// Tapping a top user starts the profile with that user as its DATA.
		assertEquals(answerer, ((UserInfoData) next(MainMeActivity.class).getSerializableExtra("DATA")).name);
		top.findViewById(R.id.main_result_myAnswersTab).performClick();
		waitShown(top, answerer);

		tap(main, "Apps");
		AppActivity apps = open(AppActivity.class);
		waitShown(apps, "Closet Planner");
		tap(apps, "Plan outfits from the clothes you own");
		Intent browser = next();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Tapping an app's description opens its link in a browser view intent. The second tab
		// shows a different app.
		assertEquals("http://apps.example/closet", browser.getDataString());
		apps.findViewById(R.id.main_result_myAnswersTab).performClick();
		waitShown(apps, "Photo Booth");
		assertFalse(shown(apps).contains("Closet Planner"));
	}

	@Test
	public void topUsersLoadMoreBringsTheNextPage() throws Exception {
		register("pageasker");
		QuestionInfoData question = ask("Page pick: cap or beret?", null);
		// 11 answerers, all registered from the same prefix, fill more than the first page of top
		// users.
		for (int i = 0; i < 11; i++) {
			register("pager");
			answer(question.qid, "Mine " + i);
		}
		tap(home(), "Top users");
		DarenActivity top = open(DarenActivity.class);
		waitShown(top, "加载更多");
		final ListView list = (ListView) top.findViewById(R.id.listview1);
		final int before = list.getAdapter().getCount();
		// the page that failed to load comes with the next load-more
		tapOffline(top, "加载更多");
		tap(top, "加载更多");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > before;
			}
		});
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Null items, such as a footer row, are skipped. Any repeated name means a page was
			// added twice.
			assertTrue(item == null || names.add(((UserInfoData) item).name));
		}
	}

	@Test
	public void myStarredAnswers() throws Exception {
		register("starasker");
		QuestionInfoData question = ask("Star pick: gold or rose?", null);
		String email = signUpAndLogIn("starred");
		AnswerInfoData answer = answer(question.qid, "Rose");
		String fan = register("starfan");
		// The answer is written by the user logged back in below and starred through request 18 by
		// another user. Their starred list must show that user and the category.
		request(18, "aid=" + answer.aid);
		logIn(email, "secret1");
		MainActivity main = home();
		main.findViewById(R.id.main_meTab).performClick();
		View stars = main.getCurrentActivity().findViewById(R.id.main_me_starAnswerLayout);
		waitClickable(stars);
		stars.performClick();
		MyStarAnswersActivity starred = open(MyStarAnswersActivity.class);
		waitShown(starred, fan);
		assertTrue(shown(starred).contains("Trends"));
	}
}
