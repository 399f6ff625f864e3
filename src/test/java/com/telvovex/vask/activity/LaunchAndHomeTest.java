/*
 * Checks the app's first screens with Robolectric: the help pages on first launch, the tab host
 * and which tabs need a login, the exit prompt, the home tab's buttons, banners and menu rows, the
 * links handled by jumpToDestinationPage, and the explain web page. Screens that get started are
 * checked through next(), which yields the next intent the app asked to start. assertNext compares
 * that intent's target class and one extra. The home menu helpers scan only laid-out rows by their
 * title text, and shownList reads which list the hot screen is requesting.
 */
package com.telvovex.vask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;
import com.telvovex.common.Constant;
import com.telvovex.view.QuestionListView;

/** Jobs 1-4: launch and tabs, the home tab, the app's links, the explain page. */
public class LaunchAndHomeTest extends AppTestBase {

	/**
	 * Consumes the next started intent; with a null extra only the target class is checked. Extras
	 * are compared with equals, so boxed types must match: 2 and 2L are not equal.
	 */
	private static void assertNext(Class<?> cls, String extra, Object value) {
		Intent intent = next();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		if (extra != null) {
			assertEquals(value, intent.getExtras().get(extra));
		}
	}

	private static int shownList(Activity hot) {
		// The hot screen puts its QuestionListView as the first child of its container;
		// mRequestGetType tells which list that view requests.
		return ((QuestionListView) ((ViewGroup) hot.findViewById(R.id.container)).getChildAt(0)).mRequestGetType;
	}

	@Test
	public void launchShowsTabsHelpAndAsksToExit() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first launch starts the help pages.
		Intent help = next();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		HelpActivity helpPage = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		ViewPager pages = (ViewPager) helpPage.findViewById(R.id.help_viewpager);
		// Pages 1 to 4 keep the help screen open, and moving to page 5 finishes it.
		for (int i = 1; i < 5; i++) {
			pages.setCurrentItem(i);
			assertFalse(helpPage.isFinishing());
		}
		pages.setCurrentItem(5);
		assertTrue(helpPage.isFinishing());

		assertEquals("Home", ((TextView) main.findViewById(R.id.main_hometab_text)).getText().toString());
		assertTrue(main.getCurrentActivity() instanceof MainHomeActivity);
		main.mHotTab.performClick();
		assertTrue(main.getCurrentActivity() instanceof MainHotActivity);
		main.mAskTab.performClick();
		assertTrue(main.getCurrentActivity() instanceof MainAskActivity);
		main.mResultTab.performClick();
		// While logged out, the results and Me tabs start the login screen and leave the ask tab
		// current.
		assertNext(UserLoginActivity.class, null, null);
		main.mMeTab.performClick();
		assertNext(UserLoginActivity.class, null, null);
		assertTrue(main.getCurrentActivity() instanceof MainAskActivity);

		signUpAndLogIn("launch");
		main.mResultTab.performClick();
		assertTrue(main.getCurrentActivity() instanceof MainResultsActivity);
		main.mMeTab.performClick();
		assertTrue(main.getCurrentActivity() instanceof MainMeActivity);
		main.mHomeTab.performClick();

		// the same version again: no help page
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(null, next());

		// Back on the main screen asks whether to exit; the negative button dismisses the dialog,
		// settle lets the dismissal run, and the app stays open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the app?", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(50);
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
	}

	/** The home menu row showing this title. */
	private static View row(ListView list, String title) {
		// Returns null instead of failing when no laid-out row has the title, so waitFor can poll
		// for a row that is not shown yet.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.item_title);
			if (text != null && text.getText().toString().equals(title)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static void open(ListView list, String title) {
		// The click goes to the row's home_parent_view, which is the part that reacts.
		row(list, title).findViewById(R.id.home_parent_view).performClick();
	}

	/**
	 * The h1000dp qualifier gives a tall screen, so more home rows are laid out as list children,
	 * which row() needs.
	 */
	@Test
	@Config(qualifiers = "h1000dp")
	public void homeShowsButtonsBannersAndRows() throws Exception {
		ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = launched.get();
		// Discards the help page intent from the first launch.
		next();
		MainHomeActivity home = (MainHomeActivity) main.getCurrentActivity();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_login).getVisibility());
		home.findViewById(R.id.home_register).performClick();
		assertNext(UserRegisterActivity.class, null, null);

		// the server's banners replace the built-in ones once their pictures (480x160) are loaded
		final ViewPager banners = (ViewPager) home.findViewById(R.id.help_viewpager);
		// Waits until the first page holds a bitmap 480 pixels wide, which marks the server's
		// banners as loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				WebImageView shown = (WebImageView) banners.getChildAt(0);
				return shown != null && shown.getBitmap() != null && shown.getBitmap().getWidth() == 480;
			}
		});
		// With item 1 selected, a click on the pager's first child opens the lectures list with
		// type 2; five idle seconds then move the banner on to item 2.
		banners.setCurrentItem(1);
		banners.getChildAt(0).performClick();
		assertNext(LectureActivity.class, MainActivity.LECTURE_VERIFIEDS_TYPE, 2);
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(2, banners.getCurrentItem());

		ListView list = (ListView) home.findViewById(R.id.main_list);
		// While logged out, the verified questions row exists but its clickable part is hidden.
		assertEquals(View.GONE, row(list, "Verified questions").findViewById(R.id.home_parent_view).getVisibility());
		open(list, "Lectures");
		assertNext(LectureActivity.class, null, null);
		open(list, "Try-on");
		// Try-on and Trends map to cid 3 and cid 2; Hot questions switches the tab inside main
		// instead of starting a screen.
		assertNext(CategoryNewQuestionActivity.class, "QUESTION_TYPE_CID", 3);
		open(list, "Trends");
		assertNext(CategoryNewQuestionActivity.class, "QUESTION_TYPE_CID", 2);
		open(list, "Top users");
		assertNext(DarenActivity.class, null, null);
		open(list, "Apps");
		assertNext(AppActivity.class, null, null);
		open(list, "Hot questions");
		assertTrue(main.getCurrentActivity() instanceof MainHotActivity);

		// someone asks in public; a verified user then sees no buttons, and the verified row with a badge of 1
		signUpAndLogIn("asker");
		Map<String, Object> question = new HashMap<String, Object>();
		question.put("cid", "2");
		question.put("text", "Red or blue?");
		// request posts the question as the asker with cid 2; the verified account that logs in
		// next sees it counted in the badge.
		request(8, question);
		logIn("mia@example.com", "secret11");
		main.mHomeTab.performClick();
		// For the verified account the home tab hides the login button.
		assertEquals(View.GONE, home.findViewById(R.id.home_login).getVisibility());
		final ListView rows = list;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View verified = row(rows, "Verified questions");
				return verified != null && verified.findViewById(R.id.verified_commentCount).getVisibility() == View.VISIBLE;
			}
		});
		TextView badge = (TextView) row(list, "Verified questions").findViewById(R.id.verified_commentCount);
		assertEquals("1", badge.getText().toString());
		open(list, "Verified questions");
		assertNext(VerifiedQuestionActivity.class, null, null);

		// closed, the banner slides no more
		launched.pause().stop().destroy();
		int item = banners.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(item, banners.getCurrentItem());
	}

	@Test
	public void linksOpenTheirScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next();
		// A plain link on the app's site opens in the explain page; the same link ending in '#'
		// opens in a browser with the '#' removed.
		main.jumpToDestinationPage("http://app.example/news");
		assertNext(ExplainWebViewActivity.class, "WEB_URL", "http://app.example/news");
		main.jumpToDestinationPage("http://app.example/news#");
		Intent browser = next();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app.example/news", browser.getDataString());

		// The add, new and hot question links switch tabs inside main. shownList tells the new
		// list (49) from the hot list (48), and Home is clicked between them so each link switches
		// the tab again.
		main.jumpToDestinationPage(Constant.VASK_QEUSTION_ADD);
		assertTrue(main.getCurrentActivity() instanceof MainAskActivity);
		main.jumpToDestinationPage(Constant.VASK_QEUSTION_NEW);
		assertEquals(49, shownList(main.getCurrentActivity()));
		main.mHomeTab.performClick();
		main.jumpToDestinationPage(Constant.VASK_QEUSTION_HOT);
		assertEquals(48, shownList(main.getCurrentActivity()));
		main.mHomeTab.performClick();

		// Category 1 opens lectures, while categories 2 and 3 open question lists with cid 3 and
		// cid 2, the same as the home rows.
		main.jumpToDestinationPage(Constant.VASK_QEUSTION_CATE + "1");
		assertNext(LectureActivity.class, MainActivity.LECTURE_VERIFIEDS_TYPE, 1);
		main.jumpToDestinationPage(Constant.VASK_QEUSTION_CATE + "2");
		assertNext(CategoryNewQuestionActivity.class, "QUESTION_TYPE_CID", 3);
		main.jumpToDestinationPage(Constant.VASK_QEUSTION_CATE + "3");
		assertNext(CategoryNewQuestionActivity.class, "QUESTION_TYPE_CID", 2);
		// The top-star and top-comments links open DarenActivity with types 1 and 2; the expert
		// link opens lectures with type 2, as the banner did.
		main.jumpToDestinationPage(Constant.VASK_USER_TOPSTAR);
		assertNext(DarenActivity.class, MainActivity.DA_REN_TYPE, 1);
		main.jumpToDestinationPage(Constant.VASK_USER_TOP_COMMENTS);
		assertNext(DarenActivity.class, MainActivity.DA_REN_TYPE, 2);
		main.jumpToDestinationPage(Constant.VASK_USER_EXPERT);
		assertNext(LectureActivity.class, MainActivity.LECTURE_VERIFIEDS_TYPE, 2);
		main.jumpToDestinationPage(Constant.VASK_APP_CAT + "1");
		assertNext(AppActivity.class, MainActivity.FASHION_PHONE_APP_TYPE, 1);
		main.jumpToDestinationPage(Constant.VASK_APP_CAT + "2");
		assertNext(AppActivity.class, MainActivity.FASHION_PHONE_APP_TYPE, 2);
		// a question: logged out the lectures, logged in the question itself
		main.jumpToDestinationPage(Constant.VASK_QEUSTION_DETAIL + "7");
		assertNext(LectureActivity.class, MainActivity.LECTURE_VERIFIEDS_TYPE, 1);
		signUpAndLogIn("links");
		main.jumpToDestinationPage(Constant.VASK_QEUSTION_DETAIL + "7");
		// Logged in, the link opens the question with its id as a long and SET_TOP set.
		Intent question = next();
		assertEquals(QuestionCommentsActivity.class.getName(), question.getComponent().getClassName());
		assertEquals(7L, question.getLongExtra("QUESTION_ID", 0));
		assertTrue(question.getBooleanExtra("SET_TOP", false));
	}

	@Test
	public void explainPageShowsCaptionAndStepsBack() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next();
		signUpAndLogIn("explain");
		main.mMeTab.performClick();
		final View credits = main.getCurrentActivity().findViewById(R.id.main_me_creditsLayout);
		// The credits row is clicked only once it is clickable, after the Me page has loaded.
		waitClickable(credits);
		credits.performClick();
		Intent explain = next();
		assertEquals(ExplainWebViewActivity.class.getName(), explain.getComponent().getClassName());
		ExplainWebViewActivity page = Robolectric.buildActivity(ExplainWebViewActivity.class, explain).setup().get();
		assertEquals("Credits", ((TextView) page.findViewById(R.id.explain_tv)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.event_webview);
		// The credits page sets its own caption and loads the score page of the app's site.
		assertEquals("http://app.example/mobile/score", shadowOf(web).getLastLoadedUrl());

		// the host's WebView shows the page and follows a link in it; Back steps back, Back again closes
		shadowOf(web).pushEntryToHistory("http://app.example/mobile/score");
		shadowOf(web).pushEntryToHistory("http://app.example/mobile/level");
		// With two history entries the first Back goes back one page; with nothing left to go back
		// to, the second Back finishes the screen.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://app.example/mobile/score", web.getOriginalUrl());
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
