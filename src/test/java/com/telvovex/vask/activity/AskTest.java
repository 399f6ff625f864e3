/*
 * Drives the ask form, the picture-composition screen, web image search and sharing with phone
 * contacts through Robolectric activities. Each test builds its screens itself, and results pass
 * between screens by hand. The intent a click started comes from next() and becomes the next
 * activity. That activity's result code and intent go back to the caller through receiveResult.
 * What other users and outside accounts do goes straight to the server through api(), signed with
 * the logged-in user's token from auth(). Before each test the device gets one address-book
 * contact and an SMS binder, which ContactManager and SmsManager read.
 */
package com.telvovex.vask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.internal.telephony.ISms;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvovex.adapter.ContactManager;
import com.telvovex.common.BitmapCache;
import com.telvovex.common.Utils;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.ThirdPartyFlag;

/** Jobs 11-14: ask a question, compose its picture, web image search, share a question with phone contacts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AskTest extends AppTestBase {

	@BeforeClass
	public static void deviceStorage() {
		// AskImageCropActivity writes the literal /sdcard/Merger.png: the device's storage folder is the run's part.
		new File("/sdcard").mkdirs();
	}

	/** The device's address book (one contact) and SMS service; ContactManager keeps what it read first for the run. */
	@Before
	public void deviceContactsAndSms() {
		RoboCursor contacts = new RoboCursor();
		// The column names come from ContactManager's own projection, so the six values of the row
		// below sit in the columns it reads.
		contacts.setColumnNames(Arrays.asList(ContactManager.CONTACTS_SUMMARY_PROJECTION));
		// The phone number is stored with spaces, and both SMS tests expect 13800138000 as the
		// destination, so the spaces are removed somewhere on the way to the message.
		contacts.setResults(new Object[][] { { 7L, 7L, "Zoe Sun", "138 0013 8000", null, "zoe" } });
		// Any query the app makes against the Data content URI gets this one-row cursor.
		shadowOf(app().getContentResolver()).setCursor(ContactsContract.Data.CONTENT_URI, contacts);
		// Registers the binder under the name "isms", as a proxy whose ISms calls are delegated to
		// an SmsService instance.
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
		// Forgets the last multipart send, so that sentSms() only returns a message sent during
		// this test.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	/** The device's media store: Intent hands the camera a scanned file URI (an app below target 30). */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Every call gets the same answer, whatever the method and extras: the path argument
		 * turned into a file URI under EXTRA_STREAM.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			// Returning true reports the provider as loaded, so Robolectric can register it under
			// an authority.
			return true;
		}

		/**
		 * The table operations return null or zero, so nothing can be queried, typed, inserted,
		 * deleted or updated through this provider.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Robolectric has no SMS service, which SmsManager.divideMessage asks for the subscription. */
	public static class SmsService {
		public IBinder asBinder() {
			// Each call gives a new local Binder, so looking up the service yields a non-null
			// binder.
			return new Binder();
		}
	}

	// Job 12: picture, category, text with a smiley, not public to a friend and a phone contact, send; SMS; sync.
	@Test
	public void askQuestionFromAskTab() throws Exception {
		signUpAndLogIn("asker");
		friendOfMe();
		bind(ThirdPartyFlag.SINA_WEIBO);
		bind(ThirdPartyFlag.QQ);

		// Built only after the sign-up, the friend and both bindings exist, so the ask form reads
		// them when it first loads.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		main.mAskTab.performClick();
		// The cast relies on the ask tab's click making MainAskActivity the current child
		// activity.
		final MainAskActivity ask = (MainAskActivity) main.getCurrentActivity();
		syncSina(ask);
		pickPicture(ask);
		pickCategory(ask);
		EditText content = (EditText) ask.findViewById(R.id.ask_questionContent);
		content.setText("Which scarf? ");
		// Moving the cursor to the end puts the smiley after "Which scarf? " rather than at
		// position 0.
		content.setSelection(content.length());
		ask.findViewById(R.id.ask_expressionButton).performClick();
		((GridView) ask.findViewById(R.id.expressionGridview)).performItemClick(null, 0, 0);
		Editable text = content.getText();
		// Exactly one ImageSpan shows that the first grid item went in as an image, not as plain
		// text.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

		ask.findViewById(R.id.main_notAskPublicLayout).performClick();
		ask.findViewById(R.id.ask_friendTab).performClick();
		final ListView friends = (ListView) ask.findViewById(R.id.ask_askfriendsListView);
		// Polls until the friend adapter exists and holds two rows. Row 1, not row 0, is the one
		// picked below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return friends.getAdapter() != null && friends.getAdapter().getCount() == 2;
			}
		});
		// getView with a null convert view builds a fresh row bound to the same adapter item, so
		// clicking its parent view selects that item.
		friends.getAdapter().getView(1, null, friends).findViewById(R.id.friend_item_parentView).performClick();
		ask.findViewById(R.id.ask_contactLayoutTab).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// contactAdapter is read as a field. Its single row matches the single cursor row
				// set up in deviceContactsAndSms.
				return ask.contactAdapter != null && ask.contactAdapter.getCount() == 1;
			}
		});
		View row = ask.contactAdapter.getView(0, null, (ListView) ask.findViewById(R.id.ask_askcontactsListView));
		assertEquals("Zoe Sun", ((TextView) row.findViewById(R.id.contact_item_userName)).getText().toString());
		row.findViewById(R.id.contact_item_parentView).performClick();
		ask.findViewById(R.id.ask_selectPersonComplete).performClick();
		// Completing the pick opens a confirmation dialog. The selected count only reads "1" after
		// its OK button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.ask_contact_select_ok).performClick();
		assertEquals("1", ((TextView) ask.findViewById(R.id.ask_isFriendSelectedCount)).getText().toString());

		ask.findViewById(R.id.ask_startAsk).performClick();
		// Blocks until a multipart SMS has been recorded, so the toast check after it sees the
		// finished send.
		ShadowSmsManager.TextMultipartParams sms = sentSms();
		assertEquals(ask.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
		assertEquals("13800138000", sms.getDestinationAddress());
		String message = TextUtils.join("", sms.getParts());
		// (?s) lets .* span line breaks. The message must hold the question text, at least one
		// character for the smiley, then a share link with a numeric qid and an m parameter.
		assertTrue(message, message.matches("(?s).*Which scarf\\? .+ http://\\S+/share\\?qid=\\d+&m=\\S+"));
		// Child 1 of the flipper is the page shown after a successful send.
		assertEquals(1, ((ViewFlipper) ask.findViewById(R.id.flipper)).getDisplayedChild());
		// newQuestionQid is read by reflection. Through the API, the question's share_count must
		// have reached 1 after the SMS share.
		long qid = ReflectionHelpers.getField(ask, "newQuestionQid");
		assertEquals(1, api("/question/get", "qid=" + qid, auth()).get("share_count").getAsInt());

		ask.findViewById(R.id.ask_success_tencentSynchroIconLy).performClick();
		// The expected toast is the sync-success format with QQ's display name filled in.
		// waitToast covers the sync finishing asynchronously.
		waitToast(String.format(ask.getString(R.string.synchronization_success), ask.getString(R.string.tencent_QQ)));
		// closed, the form takes its letter overlays (the letter panel's and the contact list's) off the window manager
		screen.pause().stop().destroy();
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews()) {
			assertFalse(window instanceof TextView);
		}
	}

	// Job 12: the form refuses a missing picture, text, category and audience, in that order, and cuts text to 100 words;
	// the server refuses a sync to an account unbound since the screen read the bindings.
	@Test
	public void askRefusesIncompleteQuestions() throws Exception {
		signUpAndLogIn("refused");
		bind(ThirdPartyFlag.SINA_WEIBO);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mAskTab.performClick();
		MainAskActivity ask = (MainAskActivity) main.getCurrentActivity();
		View send = ask.findViewById(R.id.ask_startAsk);
		// Each send with something missing shows one refusal toast. Filling the fields in order
		// (picture, text, category, audience) moves the refusal to the next one.
		send.performClick();
		assertEquals(ask.getString(R.string.ask_pleaseSelectImage), ShadowToast.getTextOfLatestToast());
		pickPicture(ask);
		send.performClick();
		assertEquals(ask.getString(R.string.ask_pleaseEnterSpeechContent), ShadowToast.getTextOfLatestToast());
		EditText text = (EditText) ask.findViewById(R.id.ask_questionContent);
		// 150 narrow letters count as 75 words, so only 25 of the 40 wide characters fit in the
		// 100-word limit: 150 + 25 = 175 characters kept.
		text.setText(new String(new char[150]).replace('\0', 'a') + new String(new char[40]).replace('\0', '\u7ea2'));
		assertEquals(150 + 25, text.getText().length()); // 100 words: two narrow letters or one wide character each
		// Short text replaces the cut text, so the next send fails on the category instead.
		text.setText("Red or blue?");
		send.performClick();
		assertEquals(ask.getString(R.string.ask_pleaseSelctCategory), ShadowToast.getTextOfLatestToast());
		pickCategory(ask);
		// With the audience not public and nobody picked, the send is refused for lack of a
		// target.
		ask.findViewById(R.id.main_notAskPublicLayout).performClick();
		send.performClick();
		assertEquals(ask.getString(R.string.ask_pleaseSelctAskTarget), ShadowToast.getTextOfLatestToast());

		// The Sina box is ticked while the account is still bound. The unbind call then changes
		// only the server, so the form still believes the binding holds.
		syncSina(ask);
		api("/user/unbind", "third_party=0", auth());
		ask.findViewById(R.id.main_askAllPersonLy).performClick();
		send.performClick();
		// The refusal arrives from the server asynchronously, hence waitToast rather than reading
		// the latest toast.
		waitToast("The account binding has expired, please bind it again");
	}

	// Job 12: "ask this friend" from a friend's profile; the screen closes once the question is sent.
	@Test
	public void askThisFriendFromProfile() throws Exception {
		signUpAndLogIn("askfriend");
		JsonObject friend = friendOfMe();
		Intent profile = new Intent().putExtra("DATA", new Gson().fromJson(friend.get("user"), UserInfoData.class));
		final MainMeActivity me = Robolectric.buildActivity(MainMeActivity.class, profile).setup().get();
		// The menu is clicked again on every poll until the profile has started some activity,
		// because a click made before the profile is ready may start nothing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				me.findViewById(R.id.otherPerson_menu).performClick();
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		final MainAskActivity ask = Robolectric.buildActivity(MainAskActivity.class, next()).setup().get();
		// The ask form opened from the profile names the friend in its header, matching the name
		// from the register response.
		assertTrue(((TextView) ask.findViewById(R.id.ask_ask_someonePerson)).getText().toString().contains(friend.getAsJsonObject("user").get("name").getAsString()));
		pickPicture(ask);
		pickCategory(ask);
		((EditText) ask.findViewById(R.id.ask_questionContent)).setText("Does this suit me?");
		ask.findViewById(R.id.ask_startAsk).performClick();
		// Sending from the profile's form finishes the activity. The success toast is checked only
		// after that.
		waitFinish(ask);
		assertEquals(ask.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
	}

	// Job 13: two pictures side by side, from the camera and the web search (a failed download closes its loading
	// dialog); rotate, delete, confirm the merged image.
	@Test
	public void composeTwoUpPicture() throws Exception {
		// The provider has to exist before the crop screen is built, so that the camera capture
		// can get a file URI from the media store.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		final AskImageCropActivity crop = Robolectric.buildActivity(AskImageCropActivity.class, new Intent().putExtra("needClean", true)).setup().get();
		View confirm = crop.findViewById(R.id.ask_add_picture_confrimBtn);
		crop.findViewById(R.id.ask_add_select_two_picture).performClick();
		crop.findViewById(R.id.picture_select_merger_firstCamera).performClick();
		cameraShot(crop);
		// The first slot's add button hides once it holds a picture. Rotating and deleting empties
		// the slot and shows the button again.
		assertEquals(View.INVISIBLE, crop.findViewById(R.id.add_picture_merger_first_btn).getVisibility());
		crop.findViewById(R.id.picture_turn_right).performClick();
		crop.findViewById(R.id.picture_delete).performClick();
		assertEquals(View.VISIBLE, crop.findViewById(R.id.add_picture_merger_first_btn).getVisibility());
		confirm.performClick();
		// Confirming an empty composition gives prompt_no_image. With only one slot filled it
		// gives prompt_lack_image.
		assertEquals(crop.getString(R.string.prompt_no_image), ShadowToast.getTextOfLatestToast());
		crop.findViewById(R.id.picture_select_merger_firstCamera).performClick();
		cameraShot(crop);
		confirm.performClick();
		assertEquals(crop.getString(R.string.prompt_lack_image), ShadowToast.getTextOfLatestToast());

		crop.findViewById(R.id.picture_select_merger_secondSearchFromNet).performClick();
		Intent search = next();
		assertEquals(ImageSearchActivity.class.getName(), search.getComponent().getClassName());
		// Result code 1 with an image URL that cannot be fetched. The loading dialog must close
		// anyway before the working URL is sent.
		shadowOf(crop).receiveResult(search, 1, new Intent().putExtra("DATA", "http://api.vask.me/img/gone"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		shadowOf(crop).receiveResult(search, 1, new Intent().putExtra("DATA", "http://api.vask.me/img/p5"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The second add button hides only after the downloaded picture has landed in the
				// slot, so the poll waits for the download.
				return crop.findViewById(R.id.add_picture_merger_second_btn).getVisibility() == View.INVISIBLE;
			}
		});
		confirm.performClick();
		waitFinish(crop);
		// The merged picture goes back with ImageCropActivity's zoom result code and the fixed
		// path. Two 300x400 inputs come out as one 440x440 image.
		assertEquals(ImageCropActivity.IMAGE_ZOOM_RESULTCODE, shadowOf(crop).getResultCode());
		String merged = shadowOf(crop).getResultIntent().getStringExtra("finalImage");
		assertEquals("/sdcard/Merger.png", merged);
		Bitmap image = BitmapFactory.decodeFile(merged);
		assertEquals(440, image.getWidth());
		assertEquals(440, image.getHeight());
	}

	// Job 14: words in, a grid of the server's pictures, a pick comes back as result 1 with its URL and bitmap.
	@Test
	public void searchPictureOnTheWeb() throws Exception {
		final ImageSearchActivity search = Robolectric.buildActivity(ImageSearchActivity.class).setup().get();
		search.findViewById(R.id.google_image_searchOk).performClick();
		// A search with an empty keyword only shows a toast, with no request made.
		assertEquals(search.getString(R.string.input_keyword), ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.google_image_search_inputEdit)).setText("silk scarf");
		search.findViewById(R.id.google_image_searchOk).performClick();
		final GridView grid = (GridView) search.findViewById(R.id.people_grid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		// The grid's wait ends at the first item. The server's answer for this keyword then has to
		// be exactly one picture.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		popup(R.id.picture_search_popupUse);
		waitFinish(search);
		// Result code 1 carries the picked URL. BitmapCache holds its bitmap under SEARCH_IMAGE,
		// 320 pixels wide.
		assertEquals(1, shadowOf(search).getResultCode());
		assertTrue(shadowOf(search).getResultIntent().getStringExtra("DATA").endsWith("/img/p5"));
		assertEquals(320, BitmapCache.popBmp("SEARCH_IMAGE").getWidth());
	}

	// Job 11: a question's share popup opens the contacts; nothing picked is refused; the picked contact gets the SMS.
	@Test
	public void shareQuestionWithPhoneContacts() throws Exception {
		signUpAndLogIn("sharer");
		// The question is created over the API with cid 2, URL-encoded text and photo p2. Only its
		// qid is kept.
		long qid = api("/question/add", "cid=2&text=Blue+or+green%3F&photo=p2", auth()).get("qid").getAsLong();
		final QuestionCommentsActivity question = Robolectric.buildActivity(QuestionCommentsActivity.class,
				new Intent().putExtra("QUESTION_ID", qid)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// share_view exists only once the question has loaded, so polling for it waits for
				// the load.
				return question.findViewById(R.id.share_view) != null;
			}
		});
		question.findViewById(R.id.share_view).performClick();
		popup(R.id.vote_share_contact_friend);
		ActivityController<ContactActivity> screen = Robolectric.buildActivity(ContactActivity.class, next()).setup();
		ContactActivity contacts = screen.get();
		// the first touch on the top letter shows it over the list
		contacts.findViewById(R.id.vote_contact_list_letter).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 1, 0));
		View letter = null;
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(contacts.getWindowManager())).getViews()) {
			// Keeps the last window that is a TextView containing "A". It stays null, and the
			// assertion fails, if none appears.
			letter = view instanceof TextView && find(view, "A") != null ? view : letter;
		}
		assertNotNull(letter);
		contacts.findViewById(R.id.vote_contact_rightBtnLayout).performClick();
		// Confirming with no contact picked only gives the choice_contact toast.
		assertEquals(contacts.getString(R.string.choice_contact), ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) contacts.findViewById(R.id.vote_contactsListView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.contact_item_parentView).performClick();
		contacts.findViewById(R.id.vote_contact_rightBtnLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ask_contact_select_ok).performClick();
		// the screen closes at once: the share's progress dialog goes with it
		Dialog progress = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		assertFalse(progress.isShowing());
		ShadowSmsManager.TextMultipartParams sms = sentSms();
		assertEquals(contacts.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
		assertEquals("13800138000", sms.getDestinationAddress());
		String message = TextUtils.join("", sms.getParts());
		// Without (?s) the dot matches no line break, so the message must be one line. The literal
		// qid ties the link to this question.
		assertTrue(message, message.matches(".*Blue or green\\? http://\\S+/share\\?qid=" + qid + "&m=\\S+"));
	}

	/** Opens the crop screen from the ask form, takes a gallery picture in single mode and brings the merged image back. */
	private static void pickPicture(Activity ask) throws Exception {
		ask.findViewById(R.id.main_ask_picSelectLy).performClick();
		// The crop intent is kept so the crop screen's result can be delivered back under it at
		// the end.
		Intent cropIntent = next();
		final AskImageCropActivity crop = Robolectric.buildActivity(AskImageCropActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.ask_add_select_single_picture).performClick();
		crop.findViewById(R.id.picture_select_singleLocal).performClick();
		Intent gallery = next();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery hands back a file URI to a red 300x400 JPEG written to the device's storage.
		shadowOf(crop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(devicePicture("pick.jpg", Color.RED))));
		crop.findViewById(R.id.ask_add_picture_confrimBtn).performClick();
		waitFinish(crop);
		// The ask form gets exactly the result code and intent the crop screen finished with.
		shadowOf(ask).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertNotNull(((ImageView) ask.findViewById(R.id.main_ask_questionImage)).getDrawable());
	}

	/** Binds the account through the server's sign-in stand-in (the outside service). */
	private static void bind(ThirdPartyFlag account) throws Exception {
		// The greedy .* removes everything up to the last "code=", leaving the code. For example,
		// "...?code=abc" leaves "abc". The callback URL carrying it is then URI-encoded into the
		// body.
		String code = api("/oauth/bind", "third_party=" + account.ordinal(), auth()).get("authorize_url").getAsString().replaceAll(".*code=", "");
		api("/oauth/callback", "callback_url=" + Uri.encode("/~/oauth/done?code=" + code), auth());
	}

	/** Once the ask form has read the bindings, ticks its Sina sync box. */
	private static void syncSina(final MainAskActivity ask) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The ask form learns its bindings after opening, so the box is clicked only once
				// it reports Sina as bound.
				return ask.isBindingThrityParty(ThirdPartyFlag.SINA_WEIBO);
			}
		});
		ask.findViewById(R.id.ask_synchroView_sinaLayout).performClick();
		assertTrue(((CheckBox) ask.findViewById(R.id.ask_synchroView_sinaCheckBox)).isChecked());
	}

	/** Picks the first category the server offers. */
	private static void pickCategory(Activity ask) throws Exception {
		ask.findViewById(R.id.ask_select_category).performClick();
		Intent intent = next();
		final CategorySelectionActivity select = Robolectric.buildActivity(CategorySelectionActivity.class, intent).setup().get();
		final AbsListView list = select.getListView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Clicks row 0's radio layout. Its result is passed back by hand, so the form shows the
		// chosen category's name.
		list.getAdapter().getView(0, null, list).findViewById(R.id.radio_itemLayout).performClick();
		shadowOf(ask).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("Trends", ((TextView) ask.findViewById(R.id.ask_categoryName)).getText().toString());
	}

	/** The camera writes its picture where the capture intent asked, then reports RESULT_OK. */
	private static void cameraShot(Activity crop) throws Exception {
		Intent camera = next();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Only the file name of EXTRA_OUTPUT is used. The picture is written under external
		// storage with that name.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		devicePicture(new File(output.getPath()).getName(), Color.BLUE);
		// The camera returns no data intent, just as it does when given EXTRA_OUTPUT, so the
		// screen has to read the file itself.
		shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** A picture in the device's storage, as the camera or the gallery leaves it. */
	private static File devicePicture(String name, int color) throws Exception {
		// 300x400 ARGB, filled with one colour and saved as a JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	private static ShadowSmsManager.TextMultipartParams sentSms() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null;
			}
		});
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	/** Registers another user and makes them friends with the logged-in user over the server's API; returns its login. */
	private static JsonObject friendOfMe() throws Exception {
		// nanoTime makes the email unique on every call. Registration sends no Authorization
		// header.
		JsonObject friend = api("/user/register", "email=f" + System.nanoTime() + "@example.com&password=secret1", null);
		api("/friend/add", "friend_uids=" + friend.getAsJsonObject("user").get("uid"), auth());
		// Each side adds the other, one with the logged-in user's token and one with the friend's
		// new token, so the friendship goes both ways.
		api("/friend/add", "friend_uids=" + Utils.getUserUID(app()), friend.get("access_token").getAsString());
		return friend;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String auth() {
		return Utils.getUserAuthorization(app());
	}

	/** Calls the stub server directly, for what other users and outside services do. */
	private static JsonObject api(String path, String body, String auth) throws Exception {
		// setDoOutput makes the request a POST. The body is sent exactly as given, so callers
		// URL-encode their own values.
		HttpURLConnection connection = (HttpURLConnection) new URL("https://api.vask.me" + path).openConnection();
		connection.setDoOutput(true);
		if (auth != null) {
			// The header is set only when a token is given, which lets registration go out
			// unsigned.
			connection.setRequestProperty("Authorization", auth);
		}
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		// Returns only the response's "data" object, so callers read fields such as qid or
		// access_token from it directly.
		return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonObject().getAsJsonObject("data");
	}
}
