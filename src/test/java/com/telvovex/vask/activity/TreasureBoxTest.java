/*
 * Drives the treasure box screens under Robolectric with native graphics, so real bitmaps can be
 * made and compressed. The tests add a picture from a gallery result, edit and delete it from its
 * detail screen, page through the grid, check the level-one refusals and a web image that fails to
 * load, and answer a question with a box picture that another account then collects. Activities
 * are built by hand from the intents the app starts, and their results are handed back with
 * receiveResult, because Robolectric neither runs launched activities nor returns their results on
 * its own. detailIntent is shared state, so openDetail must run before that detail's result is
 * passed back.
 */
package com.telvovex.vask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.common.ImagePickerHelper;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.WebImageViewEnhanceView;

/** Job 28: the treasure box, adding a picture, a picture's detail, and using a box picture in an answer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TreasureBoxTest extends AppTestBase {

	/**
	 * Set by each openDetail call and read when that detail's result is handed back. receiveResult
	 * needs the same intent the grid started, and each new detail overwrites it.
	 */
	private static Intent detailIntent;

	/** The pictures shown in a grid tab. */
	private static Callable<Boolean> shows(final Activity grid, final int count) {
		// Counts pictures across all columns of the waterfall. Each child of the container is
		// taken to be a column and each column's children to be pictures, so columns holding 5 and
		// 4 give 9.
		return new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup columns = (ViewGroup) grid.findViewById(R.id.waterfall_container);
				int n = 0;
				for (int i = 0; i < columns.getChildCount(); i++) {
					n += ((ViewGroup) columns.getChildAt(i)).getChildCount();
				}
				return n == count;
			}
		};
	}

	/** The box as the Me tab opens it. */
	private static TreasureBoxsTabActivity openBox() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mMeTab.performClick();
		main.getCurrentActivity().findViewById(R.id.my_treasure_box).performClick();
		// The box is built from the intent the Me screen's treasure-box row started, since that
		// click alone does not create it.
		return Robolectric.buildActivity(TreasureBoxsTabActivity.class, next()).setup().get();
	}

	/** Taps a shown picture and opens the detail screen it starts, once its image is shown. */
	private static MyPictureDetailActivity openDetail(View picture) throws Exception {
		picture.performClick();
		detailIntent = next();
		final MyPictureDetailActivity detail = Robolectric.buildActivity(MyPictureDetailActivity.class, detailIntent).setup().get();
		// The image loads after the screen opens; returning only once it has a drawable keeps
		// callers from reading a half-filled screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.item_imageView)).getDrawable() != null;
			}
		});
		return detail;
	}

	private static View firstPicture(Activity grid) {
		// Takes the first child of the first column, so at least one picture must be shown.
		return ((ViewGroup) ((ViewGroup) grid.findViewById(R.id.waterfall_container)).getChildAt(0)).getChildAt(0);
	}

	/** The question screen as a question list opens it, once the question and its answers are shown. */
	private static QuestionCommentsActivity openQuestion(long qid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionCommentsActivity.class).putExtra("QUESTION_ID", qid);
		QuestionCommentsActivity question = Robolectric.buildActivity(QuestionCommentsActivity.class, intent).setup().get();
		// The latest dialog just after setup is taken as the loading dialog. Once it is hidden,
		// the question and its answers are expected on screen.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		return question;
	}

	private static byte[] png() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A blank 60 by 90 bitmap. PNG is lossless, so the quality of 100 has no effect.
		Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	@Test
	public void addEditAndDeleteAPicture() throws Exception {
		signUpAndLogIn("box");
		final TreasureBoxsTabActivity box = openBox();
		final Activity pictures = box.getCurrentActivity();
		// A new account starts with no pictures, and on this tab the level prompt stays hidden.
		waitFor(shows(pictures, 0));
		assertEquals(View.GONE, pictures.findViewById(R.id.no_add_picture_layout).getVisibility());

		// add a picture from the gallery
		box.findViewById(R.id.add_treasure_layout).performClick();
		popup(R.id.picture_select_popupLocal);
		Intent gallery = next();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The PNG is written to the app's cache directory so that a file Uri can be returned as
		// the gallery's pick.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dress.png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(png());
		out.close();
		// Handing the pick back to the box makes it start the add screen, whose intent is taken
		// next.
		shadowOf((Activity) box).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent addIntent = next();
		MyPictureAddActivity add = Robolectric.buildActivity(MyPictureAddActivity.class, addIntent).setup().get();
		add.findViewById(R.id.item_collect_view).performClick();
		((EditText) add.findViewById(R.id.item_comment_text)).setText("Blue dress");
		// The collect view is clicked once before and once after the comment is typed; only after
		// the second click does the page finish with its toast.
		add.findViewById(R.id.item_collect_view).performClick();
		waitFinish(add);
		assertEquals("Added", ShadowToast.getTextOfLatestToast());
		// The add screen was started by the box, so its result goes to the box, which then shows
		// one picture.
		shadowOf((Activity) box).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		waitFor(shows(pictures, 1));

		// its detail: edit the comment [57], then delete it [58]
		MyPictureDetailActivity detail = openDetail(firstPicture(pictures));
		assertEquals("Blue dress", ((TextView) detail.findViewById(R.id.item_comment_text)).getText().toString());
		detail.findViewById(R.id.item_collect_view).performClick();
		((EditText) detail.findViewById(R.id.item_comment_text)).setText("Red dress");
		detail.findViewById(R.id.item_collect_view).performClick();
		waitFinish(detail);
		assertEquals("Updated", ShadowToast.getTextOfLatestToast());
		// The detail was started by the grid tab, not the box, so its result goes to the grid
		// activity with the intent saved by openDetail.
		shadowOf(pictures).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
		// Lets the grid reload so that the first picture opened next shows the edited comment.
		settle(300);
		detail = openDetail(firstPicture(pictures));
		assertEquals("Red dress", ((TextView) detail.findViewById(R.id.item_comment_text)).getText().toString());
		detail.findViewById(R.id.item_delete_view).performClick();
		// Deleting asks for confirmation; the page finishes only after OK is pressed.
		clickOk();
		waitFinish(detail);
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		shadowOf(pictures).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
		waitFor(shows(pictures, 0));
	}

	@Test
	public void loadMoreUntilTheLastPage() throws Exception {
		signUpAndLogIn("pages");
		for (int i = 0; i < 10; i++) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("comment", "look " + i);
			params.put("photo", png());
			// The ten pictures are added through the requestor, with no screens involved.
			request(DataRequestor.REQUEST_GET_TREASURE_ADD, params);
		}
		final Activity pictures = openBox().getCurrentActivity();
		// Ten pictures with nine on the first page: the more row is visible, one click loads the
		// tenth, and with nothing left the row is hidden.
		waitFor(shows(pictures, 9));
		View more = pictures.findViewById(R.id.layout);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(shows(pictures, 10));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void levelOneRefusalsAndAFailedSearchImage() throws Exception {
		signUpAndLogIn("level");
		final TreasureBoxsTabActivity box = openBox();
		box.findViewById(R.id.my_treasure_tab).performClick();
		Activity treasure = box.getCurrentActivity();
		// A new level-one account sees the treasure tab without the add button and with a level
		// prompt that opens the explanation page.
		assertEquals(View.GONE, box.findViewById(R.id.add_treasure_layout).getVisibility());
		assertEquals("Reach level 2 to collect pictures", ((TextView) treasure.findViewById(R.id.no_add_picture_tv)).getText().toString());
		treasure.findViewById(R.id.no_add_picture_layout).performClick();
		assertEquals(ExplainWebViewActivity.class.getName(), next().getComponent().getClassName());

		// a picture from the web search that cannot be loaded
		box.findViewById(R.id.my_picture_tab).performClick();
		box.findViewById(R.id.add_treasure_layout).performClick();
		popup(R.id.picture_select_popupSearchFromNet);
		Intent search = next();
		// The search result carries the image URL in the DATA extra; this URL cannot be loaded, so
		// the add screen's loading dialog must close without an image.
		shadowOf((Activity) box).receiveResult(search, ImagePickerHelper.SEARCH_IMAGE_RESULTCODE, new Intent().putExtra("DATA", "http://images.example/img/gone.jpg"));
		Robolectric.buildActivity(MyPictureAddActivity.class, next()).setup();
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading image...", shadowOf((ProgressDialog) loading).getMessage());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
	}

	@Test
	public void useATreasureInAnAnswerThenCollectIt() throws Exception {
		String asker = signUpAndLogIn("asker");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("text", "Which shoes go with jeans?");
		params.put("cid", "3");
		// The asker's question is created through the requestor, and its qid is what the question
		// screen is opened with.
		long qid = ((QuestionInfoData) request(DataRequestor.REQUEST_GET_QUESTION_ADD, params)).qid;

		// Leo answers with a picture from his treasure box
		logIn("leo@example.com", "secret12");
		final QuestionCommentsActivity question = openQuestion(qid);
		question.findViewById(R.id.conversation_item_view).performClick();
		popup(R.id.picture_select_popupTreasureBox);
		Intent use = next();
		final TreasureBoxsTabActivity box = Robolectric.buildActivity(TreasureBoxsTabActivity.class, use).setup().get();
		// A box opened to pick a picture hides the add button.
		assertEquals(View.GONE, box.findViewById(R.id.add_treasure_layout).getVisibility());
		box.findViewById(R.id.my_treasure_tab).performClick();
		final Activity treasure = box.getCurrentActivity();
		waitFor(shows(treasure, 1));
		// Waits until the picture's bitmap has loaded, so that the tap below acts on a shown
		// image.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((WebImageViewEnhanceView) firstPicture(treasure)).getBitmap() != null;
			}
		});
		firstPicture(treasure).performClick();
		popup(R.id.picture_search_popupUse);
		// Using the picture finishes the treasure tab's activity, which the following lines pass
		// on to the box and then to the question.
		assertTrue(treasure.isFinishing());
		// a device hands a child's finish to its tab activity; Robolectric's finish() stops at the child
		box.finishFromChild(treasure);
		// The box was started from the question with the use intent, so its result goes back with
		// that same intent.
		shadowOf(question).receiveResult(use, shadowOf((Activity) box).getResultCode(), null);
		// The picked picture fills the reply box with its comment.
		assertEquals("White sneakers", ((TextView) question.findViewById(R.id.conversation_replyEdit)).getText().toString());
		question.findViewById(R.id.conversation_send).performClick();
		// The sent answer shows its price only after the reply arrives, so the wait lasts until
		// the price view exists with that text.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View price = question.findViewById(R.id.answer_item_price_view);
				return price != null && "¥399".equals(((TextView) price).getText().toString());
			}
		});

		// the asker (level 1) may not collect a treasure [59]; Mia may
		logIn(asker, "secret1");
		// The answer's image opens the same detail screen that the box uses; a level-one account
		// gets a toast and the screen stays open.
		MyPictureDetailActivity detail = openDetail(openQuestion(qid).findViewById(R.id.answer_item_image));
		detail.findViewById(R.id.item_collect_view).performClick();
		assertEquals("Reach level 2 to collect pictures", ShadowToast.getTextOfLatestToast());
		logIn("mia@example.com", "secret11");
		detail = openDetail(openQuestion(qid).findViewById(R.id.answer_item_image));
		assertEquals("Collect", ((TextView) detail.findViewById(R.id.item_collect_view)).getText().toString());
		// Same two-click pattern as adding: the first click opens the comment, the second saves it
		// and finishes with "Collected".
		detail.findViewById(R.id.item_collect_view).performClick();
		detail.findViewById(R.id.item_collect_view).performClick();
		waitFinish(detail);
		assertEquals("Collected", ShadowToast.getTextOfLatestToast());
		TreasureBoxsTabActivity miasBox = openBox();
		miasBox.findViewById(R.id.my_treasure_tab).performClick();
		waitFor(shows(miasBox.getCurrentActivity(), 3));
	}
}
