/*
 * Drives the friend features end to end through Robolectric screens: the Me page and another
 * user's profile, the friend request and friends tabs, and people search. Each test signs up fresh
 * accounts and switches the logged-in user with logIn. It then clicks real views and waits on
 * toasts, texts and list rows, because the screens load their data asynchronously. The helpers
 * build on each other: search opens the find-friends screen from a Me page, profile types a name
 * there and opens the single result once its friend status has loaded, and addFriend uses profile
 * to send a request.
 */
package com.telvovex.vask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.data.UserInfoData;

/** Jobs 24, 26, 27: the Me tab and profiles with the friend status, friends and requests, people search. */
public class FriendsTest extends AppTestBase {

	@Test
	public void meTabPortraitAndOtherProfileAddAskRemove() throws Exception {
		// The last signUpAndLogIn leaves ann logged in, so the Me tab shows ann while bee is the
		// other user whose profile gets opened.
		String beeEmail = signUpAndLogIn("bee");
		String bee = name(beeEmail);
		String ann = name(signUpAndLogIn("ann"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mMeTab.performClick();
		final MainMeActivity me = (MainMeActivity) main.getCurrentActivity();
		// Waits for ann's name before reading the other fields; a new account has asked nothing,
		// so the question total is 0.
		waitText(me, R.id.me_name, ann);
		assertEquals("Me", text(me, R.id.main_me_title));
		assertEquals("0", text(me, R.id.main_me_totalQuestions));
		assertTrue(text(me, R.id.main_me_level_name).length() > 0);

		// portrait: gallery pick -> crop screen -> preview "use" -> upload
		pickAndCropPortrait(me, R.id.me_image);
		// pickAndCropPortrait leaves the picture preview as the latest dialog; its use button
		// starts the upload, which ends with the update toast and the magnifier icon shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.picturePreview_use).performClick();
		waitToast(me.getString(R.string.update_complete));
		assertEquals(View.VISIBLE, me.findViewById(R.id.main_me_magnifierIcon).getVisibility());

		// another user's profile: not a friend -> ask refused, add -> waiting
		MainMeActivity other = profile(search(me), bee);
		// Order matters: ask is tried before add, where it is refused as not a friend, and again
		// after add, where it is refused as not agreed, so each prompt checks one friend status.
		Button add = (Button) other.findViewById(R.id.main_me_addFriendView);
		other.findViewById(R.id.otherPerson_menu).performClick();
		assertEquals(me.getString(R.string.mainMeActivity_ask_notFriendAsk_pormpt), ShadowToast.getTextOfLatestToast());
		add.performClick();
		waitToast(me.getString(R.string.mainMeActivity_addFriendRequest_sended));
		assertEquals(me.getString(R.string.friendTab_waitConfirm), add.getText().toString());
		other.findViewById(R.id.otherPerson_menu).performClick();
		assertEquals(me.getString(R.string.mainMeActivity_ask_notAgreed_pormpt), ShadowToast.getTextOfLatestToast());
		// The question-count row opens bee's question list and passes bee's UserInfoData in the
		// DATA extra.
		other.findViewById(R.id.main_me_totalAskCountLayout).performClick();
		assertEquals(bee, ((UserInfoData) open(UserQuestionListActivity.class).getIntent().getSerializableExtra("DATA")).name);

		// bee adds ann back, which makes them friends: ask opens the ask screen for ann, remove ends it
		logIn(beeEmail, "secret1");
		// A fresh MainActivity is built after switching to bee, so its Me tab shows bee rather
		// than ann.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mMeTab.performClick();
		waitText(main.getCurrentActivity(), R.id.me_name, bee);
		// ann has already asked bee, so bee's request to ann makes them friends, and the next
		// profile of ann shows the delete-friend label.
		profile(search(main.getCurrentActivity()), ann).findViewById(R.id.main_me_addFriendView).performClick();
		waitToast(me.getString(R.string.mainMeActivity_addFriendRequest_sended));
		other = profile(search(main.getCurrentActivity()), ann);
		assertEquals(me.getString(R.string.mainMeActivity_delete_friend), text(other, R.id.main_me_addFriendView));
		other.findViewById(R.id.otherPerson_menu).performClick();
		// As friends, ask opens the ask screen with ann named as the person being asked.
		assertTrue(text(open(MainAskActivity.class), R.id.ask_ask_someonePerson).contains(ann));
		other.findViewById(R.id.main_me_addFriendView).performClick();
		// Deleting a friend asks for confirmation first; after the toast the button's label
		// returns to add friend.
		clickOk();
		waitToast(me.getString(R.string.all_friends_deleted));
		assertEquals(me.getString(R.string.mainMeActivity_add_friend), text(other, R.id.main_me_addFriendView));
	}

	@Test
	public void requestsAcceptRejectBadgesAndFriendsDelete() throws Exception {
		// bee, cat and dan each sign up, which logs them in, and each sends ann a request, so ann
		// ends with three pending requests.
		String annEmail = signUpAndLogIn("ann");
		String ann = name(annEmail);
		String bee = name(signUpAndLogIn("bee"));
		addFriend(ann);
		String cat = name(signUpAndLogIn("cat"));
		addFriend(ann);
		String dan = name(signUpAndLogIn("dan"));
		addFriend(ann);
		logIn(annEmail, "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mMeTab.performClick();
		Activity me = main.getCurrentActivity();
		// Both the Me page count and the badge on the main tab show the three requests.
		waitText(me, R.id.main_me_friendRequestCount, "3");
		assertEquals("3", text(main, R.id.main_btn_meNotificationIcon));

		// requests: accept bee, then reject cat in delete mode; dan stays
		me.findViewById(R.id.main_me_myFriendLayout).performClick();
		// The friends row starts FriendsTabActivity, and its current child is the request list.
		final FriendsTabActivity tab = open(FriendsTabActivity.class);
		final FriendsRequestActivity requests = (FriendsRequestActivity) tab.getCurrentActivity();
		waitRows(requests.getListView(), 3);
		assertEquals("3", text(tab, R.id.friendsRequest_newRequestCount));
		// Outside delete mode, selecting a row and pressing the bottom button accepts that
		// request, so the list drops to two rows.
		row(requests.getListView(), bee).performClick();
		requests.findViewById(R.id.friends_request_bottomDelete).performClick();
		waitToast(me.getString(R.string.friendRequest_addFriendsSuccess));
		waitRows(requests.getListView(), 2);
		// The tab's delete toggle switches the same bottom button to rejecting, which needs a
		// confirmation.
		tab.findViewById(R.id.delete_friendsLayout).performClick();
		row(requests.getListView(), cat).performClick();
		requests.findViewById(R.id.friends_request_bottomDelete).performClick();
		clickOk();
		waitToast(me.getString(R.string.all_friends_deleted));
		waitRows(requests.getListView(), 1);
		row(requests.getListView(), dan);
		// dan is still pending, so the delete toggle stays clickable and the tab's count drops to
		// 1.
		assertTrue(tab.mDeleteView.isClickable());
		assertEquals("1", text(tab, R.id.friendsRequest_newRequestCount));

		// friends: bee is listed; delete mode, select all, delete
		tab.findViewById(R.id.allfriends_tab).performClick();
		// Accepting bee made bee ann's only friend.
		FriendsActivity friends = (FriendsActivity) tab.getCurrentActivity();
		waitRows(friends.getListView(), 1);
		row(friends.getListView(), bee);
		assertEquals("1 friends", text(friends, R.id.friends_totalCount));
		tab.findViewById(R.id.delete_friendsLayout).performClick();
		// In delete mode each row has a checkbox layout; checking the only row and deleting leaves
		// no friends, so the empty layout appears.
		friends.getListView().getChildAt(0).findViewById(R.id.rever_checkbox_layout).performClick();
		friends.findViewById(R.id.friends_bottomDelete).performClick();
		clickOk();
		waitFor(visible(friends, R.id.myfriends_notFriendsLayout));
	}

	@Test
	public void searchPeople() throws Exception {
		// quill signs up twice from the same seed, giving two accounts that both match a search
		// for "quill"; the second account stays logged in.
		String dee = name(signUpAndLogIn("dee"));
		String quill = name(signUpAndLogIn("quill"));
		signUpAndLogIn("quill");
		MainActivity main = home();
		main.mMeTab.performClick();
		SearchFriendsActivity search = search(main.getCurrentActivity());
		EditText input = (EditText) search.findViewById(R.id.search_user_inputEdit);
		// An empty search only shows the hint toast; a name nobody has gives the no-person toast.
		search.findViewById(R.id.search_friendsbutton).performClick();
		assertEquals(search.getString(R.string.search_frends_hint), ShadowToast.getTextOfLatestToast());
		input.setText("nobody" + System.nanoTime());
		search.findViewById(R.id.search_friendsbutton).performClick();
		waitToast(search.getString(R.string.search_notPerson));

		// one Enter press: one search
		input.setText(dee);
		// The dialog count is taken before the key presses, so the Enter down and up pair must
		// show exactly one new dialog, not one per key event.
		int dialogs = ShadowDialog.getShownDialogs().size();
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		waitRows(search.getListView(), 1);
		row(search.getListView(), dee);

		// a second search on the same screen reuses the rows
		input.setText("quill");
		// The second search runs on the same list, which must end with exactly the two quill
		// accounts.
		search.findViewById(R.id.search_friendsbutton).performClick();
		waitRows(search.getListView(), 2);
		// The row body opens that user's profile and its right part opens their question list;
		// both pass the user in the DATA extra.
		row(search.getListView(), quill).performClick();
		assertEquals(quill, ((UserInfoData) open(MainMeActivity.class).getIntent().getSerializableExtra("DATA")).name);
		row(search.getListView(), quill).findViewById(R.id.friend_item_rightLayout).performClick();
		assertEquals(quill, ((UserInfoData) open(UserQuestionListActivity.class).getIntent().getSerializableExtra("DATA")).name);
	}

	/**
	 * Condition for waitFor; the view is looked up again on every poll.
	 */
	private static Callable<Boolean> visible(final Activity activity, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	/** Waits until the list shows this many user rows (a select-all header aside). */
	private static void waitRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every item must also be a laid-out child, because row() only scans children. A
				// select-all header counts as an item and is subtracted: a header plus 2 users
				// gives count 3, header count 1, rows 2.
				return list.getCount() - list.getHeaderViewsCount() == rows
						&& list.getChildCount() == list.getCount();
			}
		});
	}

	/** The row of the list that shows this user's name. */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Headers and other rows without a user name view give null and are skipped; a match
			// returns the clickable parent view, and a name that is not there fails the test.
			TextView user = (TextView) list.getChildAt(i).findViewById(R.id.friend_item_userName);
			if (user != null && name.equals(user.getText().toString())) {
				return list.getChildAt(i).findViewById(R.id.friend_item_parentView);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** From the Me page: find friends. */
	private static SearchFriendsActivity search(Activity me) throws Exception {
		// open returns the activity that the click started.
		me.findViewById(R.id.main_me_findFriendLayout).performClick();
		return open(SearchFriendsActivity.class);
	}

	/** Searches the name, opens the one result's profile and waits until its friend status has loaded. */
	private static MainMeActivity profile(final SearchFriendsActivity search, String name) throws Exception {
		((EditText) search.findViewById(R.id.search_user_inputEdit)).setText(name);
		search.findViewById(R.id.search_friendsbutton).performClick();
		waitRows(search.getListView(), 1);
		row(search.getListView(), name).performClick();
		final MainMeActivity profile = open(MainMeActivity.class);
		waitText(profile, R.id.me_name, name);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The profile loads its friend relation separately from the name, so this waits
				// for the private friendRelationResponseData field before add or ask is clicked.
				return ReflectionHelpers.getField(profile, "friendRelationResponseData") != null;
			}
		});
		return profile;
	}

	/** The logged-in user asks this user to be friends, from the search screen. */
	private static void addFriend(String name) throws Exception {
		// A fresh search screen is built directly, so no Me page is needed; the request goes out
		// as whoever is logged in.
		profile(Robolectric.buildActivity(SearchFriendsActivity.class).setup().get(), name)
				.findViewById(R.id.main_me_addFriendView).performClick();
		waitToast(RuntimeEnvironment.getApplication().getString(R.string.mainMeActivity_addFriendRequest_sended));
	}
}
