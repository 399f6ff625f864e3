/*
 * Robolectric tests that drive the question detail screen, the conversation of an answer and the
 * image viewer with real clicks, drags and activity results, using account, question and request
 * helpers inherited from AppTestBase. The static helpers lay the window out at 480 x 1600 on every
 * lookup and search views by their text, so each step waits for text to appear instead of reading
 * adapters. Navigation is followed by reading the started intent with next() and building that
 * activity with Robolectric. Each test creates and logs in its own accounts first, so the login in
 * force when a request or tap runs decides who acts.
 */
package com.telvovex.vask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.data.ExtraInfoData;
import com.telvovex.data.response.AnswersResponseData;
import com.telvovex.data.response.OAuthLoginResponseData;

/** Jobs 16, 17, 29: question detail with answers, the conversation of an answer, the image viewer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionDetailTest extends AppTestBase {

	/** Lays the window out (480 x 1600) and returns the view showing exactly this text, or null. */
	static View find(Activity activity, String text) {
		// Measuring and laying out on every call gives rows and footers added since the last call
		// their places; without a layout pass a ListView creates no child rows, so there would be
		// nothing to search.
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
		return find(decor, text);
	}

	/** Waits until a view shows exactly this text in the 480 x 1600 window and returns it. */
	static View waitView(final Activity activity, final String text) throws Exception {
		// The callable only reports a boolean, so the view is looked up once more after the wait
		// ends.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(activity, text) != null;
			}
		});
		return find(activity, text);
	}

	/** Scrolls the list as a finger does, to the end (-1) or the start (0), until the text shows. */
	static View scrolledTo(final Activity activity, final ListView list, final int position, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The check runs before the scroll, so a true result means the text showed at the
				// list's current position. Any position of 0 or more scrolls toward the start.
				boolean shown = find(activity, text) != null;
				list.scrollListBy(position < 0 ? 1000 : -1000);
				return shown;
			}
		});
		return find(activity, text);
	}

	/** Opens the question from the newest list of the hot tab, as a user taps its row. */
	static QuestionCommentsActivity openFromHotTab(String text) throws Exception {
		// Each call sets up a fresh MainActivity, so no tab state carries over from an earlier
		// lookup.
		return openFromHotTab(Robolectric.buildActivity(MainActivity.class).setup().get(), text);
	}

	static QuestionCommentsActivity openFromHotTab(MainActivity main, String text) throws Exception {
		main.mHotTab.performClick();
		View row = waitView(main, text);
		// Climbs from the text view to its enclosing row, the view whose click opens the question.
		while (row.getId() != R.id.parentLayout) {
			row = (View) row.getParent();
		}
		// Drains the intent started most recently, so the next() after the click returns the one
		// the row started.
		next();
		row.performClick();
		Intent intent = next();
		assertEquals(QuestionCommentsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(QuestionCommentsActivity.class, intent).setup().get();
	}

	/** The list row (GestureDetectorFrameLayout) that shows this text. */
	static View waitRow(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowOf(find(activity, text)) != null;
			}
		});
		return rowOf(find(activity, text));
	}

	/** The list row holding the view, or null when the view is in no list (such as the reply box). */
	static View rowOf(View view) {
		// Stops at the child of a ListView; when a parent is not a View, such as the window's
		// root, the result is null.
		while (view != null && !(view.getParent() instanceof ListView)) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return view;
	}

	/** A finger down at one point, moved to another and lifted. */
	static void drag(View view, int fromX, int fromY, int toX, int toY) {
		// All three events share the down time t and are 50 ms apart, so the gesture detector sees
		// one short swipe from the first point to the second.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** The device's gallery: a photo in a file. */
	static File photo(File file) throws Exception {
		// Writes a 200 x 150 PNG at full quality so the picker result points at a real, decodable
		// image file.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Fifty answers make the list page, so a footer that loads more is needed to reach the oldest
	 * answer.
	 */
	@Test
	public void answerLoadMoreStarAndDeleteInQuestionDetail() throws Exception {
		String askerEmail = signUpAndLogIn("qasker");
		long qid = askWithPicture("Which coat for the rain?");
		signUpAndLogIn("qanswerer");
		for (int i = 0; i < 50; i++) {
			answer(qid, "Old answer " + i);
		}
		QuestionCommentsActivity detail = openFromHotTab("Which coat for the rain?");
		waitView(detail, "Old answer 49");
		ListView list = (ListView) detail.findViewById(R.id.answer_list);
		// The header with the question sits at the list's start, and the picture area tapped next
		// is in it.
		scrolledTo(detail, list, 0, "Which coat for the rain?");
		detail.findViewById(R.id.conversation_item_view).performClick();
		popup(R.id.picture_select_popupLocal);
		File coat = photo(new File(Environment.getExternalStorageDirectory(), "coat.png"));
		// Delivers the gallery's result to the intent the popup started, with the new file as the
		// picked URI.
		shadowOf(detail).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(coat)));
		((EditText) detail.findViewById(R.id.conversation_replyEdit)).setText("The yellow one");
		detail.findViewById(R.id.conversation_send).performClick();
		waitToast("Sent");
		waitView(detail, "The yellow one");
		// a load more lost to the network is asked for again, the same page
		scrolledTo(detail, list, -1, "加载更多");
		// The first tap on the footer runs without network and fails; the second must load the
		// same page, or "Old answer 0" would never show.
		tapOffline(detail, "加载更多");
		tap(detail, "加载更多");
		scrolledTo(detail, list, -1, "Old answer 0");
		scrolledTo(detail, list, 0, "Which coat for the rain?");
		// Still logged in as the answerer, starring the just-sent answer is refused.
		waitRow(detail, "The yellow one").findViewById(R.id.add_remove_star_layout).performClick();
		waitToast("Cannot star your own answer");

		// The asker may star, and a starred answer cannot be deleted until the star is removed.
		logIn(askerEmail, "secret1");
		detail = openFromHotTab("Which coat for the rain?");
		View row = waitRow(detail, "The yellow one");
		// The name opens the answerer's profile and the picture opens the picture detail; each
		// click is checked only by the intent it starts.
		row.findViewById(R.id.question_details_answer_item_answerName).performClick();
		assertEquals(MainMeActivity.class.getName(), next().getComponent().getClassName());
		row.findViewById(R.id.answer_item_image).performClick();
		assertEquals(MyPictureDetailActivity.class.getName(), next().getComponent().getClassName());
		row.findViewById(R.id.add_remove_star_layout).performClick();
		waitToast("Star added");
		assertEquals("1", ((TextView) row.findViewById(R.id.user_starTotal_view)).getText().toString());
		// A 280 px drag to the right on the row reveals the delete layout; settle lets its
		// animation finish before the visibility check.
		drag(row, 20, 20, 300, 22);
		settle(500);
		assertEquals(View.VISIBLE, row.findViewById(R.id.question_details_answer_item_deleteLayout).getVisibility());
		row.findViewById(R.id.question_details_answer_item_deleteView).performClick();
		waitToast("Cannot delete a starred answer");
		row.findViewById(R.id.add_remove_star_layout).performClick();
		waitToast("Star removed");
		assertEquals("0", ((TextView) row.findViewById(R.id.user_starTotal_view)).getText().toString());
		// After the star is removed the row is swiped open again, since the earlier delete attempt
		// leaves it closed.
		drag(row, 20, 20, 300, 22);
		settle(500);
		row.findViewById(R.id.question_details_answer_item_deleteView).performClick();
		waitToast("Deleted");
		// Starring the answer that was just deleted is refused.
		row.findViewById(R.id.add_remove_star_layout).performClick();
		waitToast("Cannot star a deleted answer");
	}

	/**
	 * Builds the conversation over requests first, so the screen opens on a question the asker has
	 * already posted.
	 */
	@Test
	public void conversationRepliesWithPictureAndClose() throws Exception {
		String askerEmail = signUpAndLogIn("casker");
		long qid = askWithPicture("Boots or sneakers?");
		String answererEmail = signUpAndLogIn("canswerer");
		answer(qid, "Boots, surely");
		// Reads the id of the only answer from a one-item first page of the question's answers.
		long aid = ((AnswersResponseData) request(13, "qid=" + qid + "&count=1&page=1")).answers.get(0).aid;
		logIn(askerEmail, "secret1");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("aid", String.valueOf(aid));
		params.put("text", "Why boots?");
		// Posted while logged in as the asker, so the answerer sees it as the other side's
		// message.
		request(28, params);
		logIn(answererEmail, "secret1");
		QuestionCommentsActivity detail = openFromHotTab("Boots or sneakers?");
		// The row's move view opens the conversation, checked by the class of the started intent.
		waitRow(detail, "Boots, surely").findViewById(R.id.question_details_answer_item_moveView).performClick();
		Intent intent = next();
		assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
		waitView(conversation, "Why boots?");

		conversation.findViewById(R.id.conversation_item_view).performClick();
		popup(R.id.picture_select_popupLocal);
		Intent pick = next();
		// The local choice asks for any content, so the test can answer with a plain file URI.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = photo(new File(Environment.getExternalStorageDirectory(), "boots.png"));
		shadowOf(conversation).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		((EditText) conversation.findViewById(R.id.conversation_replyEdit)).setText("They keep feet dry");
		conversation.findViewById(R.id.conversation_send).performClick();
		waitToast("Sent");
		// The reply's picture layout is visible because a picture was attached, and the earlier
		// message stays shown.
		assertEquals(View.VISIBLE, waitRow(conversation, "They keep feet dry").findViewById(R.id.item_layout).getVisibility());
		assertTrue(find(conversation, "Why boots?") != null);

		// Closing needs the confirm dialog's OK; afterwards the input area is gone and the closed
		// prompt shows in its place.
		conversation.findViewById(R.id.conversation_closeQuestionButton).performClick();
		clickOk();
		waitToast("Chat closed");
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.conversation_closeBottomPrompt).getVisibility());
		assertEquals(View.GONE, conversation.findViewById(R.id.close_input_conversation).getVisibility());
	}

	/** A notice of a deleted answer, then of a deleted question: closing is refused, a reply is not sent. */
	@Test
	public void conversationFromANoticeWhoseLoadsFailed() throws Exception {
		String askerEmail = signUpAndLogIn("nasker");
		ExtraInfoData extra = new ExtraInfoData();
		extra.qid = ask("Red or blue scarf?", null).qid;
		register("nanswerer");
		extra.aid = answer(extra.qid, "Blue").aid;
		// Made while logged in as the answerer, before the asker logs back in.
		request(24, "aid=" + extra.aid);
		logIn(askerEmail, "secret1");
		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("EXTRA_DATA", extra)).setup().get();
		waitToast("This answer has been deleted");
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.conversation_closeQuestionButton).getVisibility());
		conversation.findViewById(R.id.conversation_closeQuestionButton).performClick();
		// Closing is refused with the text of the app's own string resource.
		waitToast(conversation.getString(R.string.close_conversation_persimmion));

		request(21, "qid=" + extra.qid);
		conversation = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("EXTRA_DATA", extra)).setup().get();
		// Waits for the loading dialog to close after the failed loads.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		type(conversation, R.id.conversation_replyEdit, "Red");
		conversation.findViewById(R.id.conversation_send).performClick();
		// The text stays in the box, which shows the reply was not sent.
		assertEquals("Red", text(conversation, R.id.conversation_replyEdit));
	}

	/**
	 * The numbers assume the screen size the test runs at; the comment below gives it as 320 x
	 * 470.
	 */
	@Test
	public void imageViewerZoomsPansAndSaves() throws Exception {
		signUpAndLogIn("iasker");
		askWithPicture("Is this scarf too bright?");
		signUpAndLogIn("iviewer");
		QuestionCommentsActivity detail = openFromHotTab("Is this scarf too bright?");
		waitView(detail, "Is this scarf too bright?");
		detail.findViewById(R.id.questionPicture_view).performClick();
		Intent intent = next();
		assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
		final ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		final View zoomIn = viewer.findViewById(R.id.imageprocess_magnifyBtn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return zoomIn.getVisibility() == View.VISIBLE;
			}
		});
		final View image = viewer.findViewById(R.id.imageViewer_imageView);
		zoomIn.performClick();
		// After one zoom-in step the image is 400 wide and 525 high.
		assertEquals(400, image.getLayoutParams().width);
		assertEquals(525, image.getLayoutParams().height);
		View zoomOut = viewer.findViewById(R.id.imageprocess_smallBtn);
		// Twenty steps are more than enough to reach the lower limit, where the zoom-out button
		// turns disabled.
		for (int i = 0; i < 20; i++) {
			zoomOut.performClick();
		}
		// the longer side stops at half the smaller screen side (320 x 470 here)
		assertEquals(160, image.getLayoutParams().height);
		assertFalse(zoomOut.isEnabled());
		for (int i = 0; i < 20; i++) {
			zoomIn.performClick();
		}
		// The upper limit is a height of 1920, where zoom-in turns disabled.
		assertEquals(1920, image.getLayoutParams().height);
		assertFalse(zoomIn.isEnabled());
		// Waits for the layout after zooming, so the recorded left and top are the ones the drag
		// starts from.
		settle(300);
		int left = image.getLeft();
		int top = image.getTop();
		// Dragging from (100,100) to (60,70) moves the image by the same offsets, 40 left and 30
		// up.
		drag(image, 100, 100, 60, 70);
		assertEquals(left - 40, image.getLeft());
		assertEquals(top - 30, image.getTop());
		// dragged far down and right, the picture larger than the screen stops at the edges
		drag(image, 100, 100, 1100, 1100);
		assertEquals(0, image.getLeft());
		assertEquals(0, image.getTop());
		// Saving needs mounted external storage, which the shadow environment does not report
		// unless set.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		viewer.findViewById(R.id.imageViewer_saveimage_icon).performClick();
		waitToast("Picture saved");
		// A touch that does not move acts as a tap and finishes the viewer.
		drag(image, 100, 100, 100, 100);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void failedLoadsCloseTheDialogAndFreeTheFooter() throws Exception {
		String askerEmail = signUpAndLogIn("fasker");
		long qid = askWithPicture("Gold or silver buttons?");
		signUpAndLogIn("fanswerer");
		// Fifty-one answers make the list page, so the footer is shown.
		for (int i = 0; i < 51; i++) {
			answer(qid, "Answer " + i);
		}
		logIn(askerEmail, "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		QuestionCommentsActivity detail = openFromHotTab(main, "Gold or silver buttons?");
		ListView list = (ListView) detail.findViewById(R.id.answer_list);
		// The footer is the parent of the view showing the footer text.
		View footer = (View) scrolledTo(detail, list, -1, "加载更多").getParent();
		// Made while logged in as the asker, so the footer click that follows fails.
		request(21, "qid=" + qid);
		footer.performClick();
		waitToast("This question has been deleted");
		// After the failed load the footer shows its text again and takes clicks, so another load
		// can be asked for.
		assertEquals("加载更多", ((TextView) footer.findViewById(R.id.loading_text)).getText().toString());
		assertTrue(footer.isClickable());

		// Opening the question again fails to load, and the loading dialog must not be left
		// showing.
		openFromHotTab(main, "Gold or silver buttons?");
		waitToast("This question has been deleted");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDeletedSearchPictureIsNotSentAndAQuestionShareSharesTheQuestion() throws Exception {
		signUpAndLogIn("sasker");
		askWithPicture("Hat or no hat?");
		signUpAndLogIn("ssharer");
		// a bound Sina account, bound through the app's own requests
		OAuthLoginResponseData authorize = (OAuthLoginResponseData) request(16, "third_party=0");
		// Keeps the authorize URL's query from "code=" on, so appending it after "?" gives the
		// callback URL the query the server expects.
		String code = authorize.getAuthorize_url().substring(authorize.getAuthorize_url().indexOf("code="));
		request(4, "callback_url=" + Uri.encode(authorize.getCallback_url() + "?" + code));
		QuestionCommentsActivity detail = openFromHotTab("Hat or no hat?");
		waitView(detail, "Hat or no hat?");

		detail.findViewById(R.id.conversation_item_view).performClick();
		popup(R.id.picture_select_popupSearchFromNet);
		Intent pick = next();
		final ImageSearchActivity search = Robolectric.buildActivity(ImageSearchActivity.class, pick).setup().get();
		((EditText) search.findViewById(R.id.google_image_search_inputEdit)).setText("scarf");
		search.findViewById(R.id.google_image_searchOk).performClick();
		final GridView grid = (GridView) search.findViewById(R.id.people_grid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() > 0;
			}
		});
		// Taps the first result; the popup that follows chooses to use it, and the search screen
		// finishes with its result.
		grid.performItemClick(null, 0, 0);
		popup(R.id.picture_search_popupUse);
		waitFinish(search);
		// Hands the finished search screen's result code and intent to the detail screen under the
		// intent that started the search.
		shadowOf(detail).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Tapping the picture area again, now holding a picture, offers to delete it; OK removes
		// it before the reply is sent.
		detail.findViewById(R.id.conversation_item_view).performClick();
		detail.findViewById(R.id.delete_image_layout).performClick();
		clickOk();
		waitToast("Deleted");
		((EditText) detail.findViewById(R.id.conversation_replyEdit)).setText("No hat");
		detail.findViewById(R.id.conversation_send).performClick();
		waitToast("Sent");
		View row = waitRow(detail, "No hat");
		// With the picture deleted, the sent answer's picture layout is gone.
		assertEquals(View.GONE, row.findViewById(R.id.item_layout).getVisibility());

		// The answer's share and then the question's share each go to the Sina account bound
		// above.
		row.findViewById(R.id.answer_share_view).performClick();
		popup(R.id.vote_share_sina_friend);
		waitToast("Shared to Sina Weibo");
		ListView list = (ListView) detail.findViewById(R.id.answer_list);
		scrolledTo(detail, list, 0, "Hat or no hat?");
		detail.findViewById(R.id.share_view).performClick();
		popup(R.id.vote_share_sina_friend);
		waitToast("Shared to Sina Weibo");
		detail.findViewById(R.id.myQuestionsDetails_refreshBtn).performClick();
		// the server's counts: the question and the answer were shared once each
		final TextView shares = (TextView) detail.findViewById(R.id.shareTotal_text);
		// The detail screen is copied to a final local so the anonymous callable can read it.
		final QuestionCommentsActivity shown = detail;
		// Refreshing reloads the counts, and both the question's and the answer's share totals
		// must read 1.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View answer = rowOf(find(shown, "No hat"));
				return "1".equals(shares.getText().toString()) && answer != null
						&& "1".equals(((TextView) answer.findViewById(R.id.answer_share_total_text)).getText().toString());
			}
		});
	}
}
