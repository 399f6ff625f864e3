/*
 * Drives the settings screens reached from the Me tab under Robolectric. One test walks the
 * profile page through its refusal toasts, a date dialog, the province and city lists and a save,
 * then checks that the Me tab and a reopened page show the saved values and that the new password
 * logs in. The other test toggles the tag, question-lock and notification switches, saves each
 * page and reopens it to see the switch kept, then checks the traffic figure's format and that the
 * last row opens help. The helpers chain in order: meTab, then settings, then page. row inflates a
 * list row the way its adapter draws it.
 */
package com.telvovex.vask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Job 25: the settings list and its pages. */
public class SettingsTest extends AppTestBase {

	/**
	 * Builds a fresh MainActivity through its whole lifecycle and clicks its Me tab, so every call
	 * gives a new Me screen. The cast holds only while the Me tab's activity is the one that tab
	 * host reports as current.
	 */
	static MainMeActivity meTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mMeTab.performClick();
		return (MainMeActivity) main.getCurrentActivity();
	}

	/**
	 * Each call starts a new settings activity from the given Me screen, so pages opened from
	 * different calls hang off different settings activities.
	 */
	static UserInformationSetActivity settings(MainMeActivity me) throws Exception {
		me.findViewById(R.id.main_me_settingLayout).performClick();
		return open(UserInformationSetActivity.class);
	}

	/**
	 * The row picks the page: the tests use 0 for profile, 1 for tags, 3 for the question lock, 4
	 * for notifications, 5 for traffic and 6 for help. The null view and id 0 mean the click
	 * listener can only go by position. The settle gives the page time to load before callers read
	 * it.
	 */
	static UserProfileSettingActivity page(UserInformationSetActivity settings, int row) throws Exception {
		((ListView) settings.findViewById(R.id.user_setting_list)).performItemClick(null, row, 0);
		UserProfileSettingActivity page = open(UserProfileSettingActivity.class);
		settle(200);
		return page;
	}

	/** The row of a list as the list shows it. */
	static View row(Object activity, int listId, int position) {
		ListView list = (ListView) ((android.app.Activity) activity).findViewById(listId);
		// A null convertView makes the adapter inflate a new row that is not attached to the list.
		// It shows the adapter's state at the time of the call, so a row has to be fetched again
		// after a click to see the change.
		return list.getAdapter().getView(position, null, list);
	}

	/** Saves a page [14]: it closes with the toast. */
	static void save(UserProfileSettingActivity page, int id) throws Exception {
		// The page must finish and the latest toast must be the update-complete text, so a refused
		// save fails the test here.
		page.findViewById(id).performClick();
		waitFinish(page);
		assertEquals(page.getString(R.string.update_complete), ShadowToast.getTextOfLatestToast());
	}

	static boolean checked(View view, int id) {
		return ((CheckBox) view.findViewById(id)).isChecked();
	}

	@Test
	public void profilePageSavesAndMeTabShowsIt() throws Exception {
		final String email = signUpAndLogIn("sam");
		MainMeActivity me = meTab();
		UserInformationSetActivity settings = settings(me);
		final UserProfileSettingActivity page = page(settings, 0);
		// The page fills in the account's fields after it opens; waiting for the sign-up email
		// shows the data has arrived before any field is edited.
		waitText(page, R.id.user_setting_email, email);
		View save = page.findViewById(R.id.user_profile_save);

		// refusals: empty name, new password without the old one, short password, wrong old password
		type(page, R.id.user_setting_nickName, "");
		// The fields are corrected one at a time so that each save gets past one check and reaches
		// the next. An old password of three characters ("bad") draws the length refusal; one of
		// six ("wrong1") passes that check and draws the wrong-password toast.
		save.performClick();
		waitToast(page.getString(R.string.nickname_setting_bankMessage));
		type(page, R.id.user_setting_nickName, "Sam Lee");
		type(page, R.id.user_setting_newPassword, "secret2");
		save.performClick();
		waitToast(page.getString(R.string.inputOldPassword_setting_bankMessage));
		type(page, R.id.user_setting_oldPassword, "bad");
		save.performClick();
		waitToast(page.getString(R.string.password_lenght_errorMessage));
		type(page, R.id.user_setting_oldPassword, "wrong1");
		save.performClick();
		waitToast("The old password is wrong");

		type(page, R.id.user_setting_oldPassword, "secret1");
		type(page, R.id.user_setting_sign, "Loves shoes");
		page.findViewById(R.id.user_setting_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at zero, so month 4 is the fifth month, which is why the
		// field then shows 05.
		date.updateDate(1990, 4, 17);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitText(page, R.id.user_setting_birthday, "1990\u5e7405\u670817\u65e5");
		page.findViewById(R.id.user_setting_userProvince).performClick();
		// The location list fills in after the click; waiting for more than one row makes sure row
		// 1 exists before it is tapped.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) page.findViewById(R.id.location_listView)).getAdapter().getCount() > 1;
			}
		});
		// Picking a province also fills in the city, as the next two asserts show, so the city
		// list opened afterwards belongs to the chosen province.
		row(page, R.id.location_listView, 1).findViewById(R.id.radioitem_checkbox).performClick();
		assertEquals("Shanghai", text(page, R.id.user_setting_userProvince));
		assertEquals("Pudong", text(page, R.id.user_setting_userCity));
		page.findViewById(R.id.user_setting_userCity).performClick();
		row(page, R.id.location_listView, 1).findViewById(R.id.radioitem_checkbox).performClick();
		assertEquals("Xuhui", text(page, R.id.user_setting_userCity));
		save.performClick();
		waitToast(page.getString(R.string.update_complete));
		assertEquals(333, shadowOf(page).getResultCode());

		settings.findViewById(R.id.user_profile_back_layout).performClick();
		// Robolectric does not pass a finished activity's result back to its caller, so the test
		// calls the Me screen's onActivityResult itself, with the result code that settings set.
		me.onActivityResult(MainMeActivity.UPDATE_PROFILE_RESULTCODE, shadowOf(settings).getResultCode(), null);
		waitText(me, R.id.me_name, "Sam Lee");
		// The address joins province and city with a comma and no space.
		assertEquals("Shanghai,Xuhui", text(me, R.id.me_adress));
		assertTrue(text(me, R.id.me_intro_bio).contains("Loves shoes"));

		// shown again on the page, the saved province checked in the list; the new password logs in
		UserProfileSettingActivity again = page(settings(me), 0);
		waitText(again, R.id.user_setting_userProvince, "Shanghai");
		assertEquals("1990\u5e7405\u670817\u65e5", text(again, R.id.user_setting_birthday));
		again.findViewById(R.id.user_setting_userProvince).performClick();
		settle(200);
		// Rows fetched again from the reopened list show the saved province ticked and the first
		// one not ticked.
		assertTrue(checked(row(again, R.id.location_listView, 1), R.id.radioitem_checkbox));
		assertFalse(checked(row(again, R.id.location_listView, 0), R.id.radioitem_checkbox));
		logIn(email, "secret2");
	}

	@Test
	public void tagsPrivacyNotificationTrafficAndHelpPages() throws Exception {
		// A seeded account that already has tags, unlike the new accounts the other test signs up.
		logIn("mia@example.com", "secret11");
		UserInformationSetActivity settings = settings(meTab());

		// verified domain tags [66]: mia has "dress wedding"; add "hair"
		final UserProfileSettingActivity tags = page(settings, 1);
		// The tag list gets its adapter only after loading, so any read before that would hit a
		// null adapter.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) tags.findViewById(R.id.tags_list)).getAdapter() != null;
			}
		});
		ListView list = (ListView) tags.findViewById(R.id.tags_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals("dress", adapter.getItem(0));
		assertEquals("hair", adapter.getItem(4));
		// This view is kept and passed back as convertView below, so after the click the adapter
		// redraws the same row and its switch background can be read.
		View hair = adapter.getView(4, null, list);
		assertTrue(adapter.getView(0, null, list).findViewById(R.id.tag_Switch).getBackground() != null);
		hair.findViewById(R.id.tag_switchLayout).performClick();
		assertNotNull(adapter.getView(4, hair, list).findViewById(R.id.tag_Switch).getBackground());
		save(tags, R.id.verified_demain_save);
		final UserProfileSettingActivity tagsAgain = page(settings, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) tagsAgain.findViewById(R.id.tags_list)).getAdapter() != null;
			}
		});
		assertNotNull(row(tagsAgain, R.id.tags_list, 4).findViewById(R.id.tag_Switch).getBackground());

		// question privacy lock
		UserProfileSettingActivity lock = page(settings, 3);
		// Clicking the layout around the switch toggles it. Only the friend lock is turned on,
		// which is why lock-all must still be off after the reload.
		lock.findViewById(R.id.profile_questionFriendLockSwitchLayout).performClick();
		save(lock, R.id.user_lock_save);
		lock = page(settings, 3);
		assertTrue(((CheckBox) lock.findViewById(R.id.user_setting_questionFriendLockSwitch)).isChecked());
		assertFalse(((CheckBox) lock.findViewById(R.id.user_setting_questionLockAllSwitch)).isChecked());

		// notification switches
		UserProfileSettingActivity notify = page(settings, 4);
		assertTrue(((CheckBox) notify.findViewById(R.id.user_setting_commentSwitch)).isChecked());
		// The comment switch starts on and is turned off. The reply switch, which was not touched,
		// must stay on after the save.
		notify.findViewById(R.id.profile_commentSwitchLayout).performClick();
		save(notify, R.id.user_notification_save);
		notify = page(settings, 4);
		assertFalse(((CheckBox) notify.findViewById(R.id.user_setting_commentSwitch)).isChecked());
		assertTrue(((CheckBox) notify.findViewById(R.id.user_setting_replySwitch)).isChecked());

		// traffic figures, help
		UserProfileSettingActivity traffic = page(settings, 5);
		// Digits, a dot, exactly two decimals and then M, for example "12.34M".
		assertTrue(text(traffic, R.id.setting_dayWifiTrafficStatsTextview).matches("\\d+\\.\\d\\dM"));
		((ListView) settings.findViewById(R.id.user_setting_list)).performItemClick(null, 6, 0);
		// Row 6 opens no settings page, so it goes through the list directly instead of through
		// page.
		next(HelpActivity.class);
	}
}
