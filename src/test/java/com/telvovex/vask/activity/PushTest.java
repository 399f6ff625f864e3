/*
 * Tests the push path: NotificationService reads a stream from the stub server, in-app receivers
 * update badges while the main screen is shown, and a status-bar notice is posted when it is not,
 * with its tap routed through login. startRequestedService turns the start the app asked for into
 * a running service and copies the manifest's receiver priorities. The @After method tears down
 * the service and the helper singleton, so tests do not share receivers. Two more tests check the
 * stream reader's line filtering and the connectivity receiver.
 */
package com.telvovex.vask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.telvovex.common.ChunkedStreamReader;
import com.telvovex.common.NotificationServiceHelper;
import com.telvovex.common.Utils;
import com.telvovex.stub.StubServer;
import com.telvovex.vask.activity.service.NotificationService;

/** Job 30: the push stream, the in-app receivers, the status-bar notice and its routing. */
public class PushTest extends AppTestBase {

	/**
	 * Set by startRequestedService and destroyed after each test; it stays null in tests that
	 * never start the service.
	 */
	private ServiceController<NotificationService> service;

	/** Creates and starts the service the app asked for (Robolectric only records the start). */
	private void startRequestedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		// Fails unless the app's next start request is for NotificationService; the service is
		// then created and sent one start command with start id 1.
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		// The host's part: Robolectric registers manifest receivers without their priority; give them the manifest's.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(new Intent(NotificationService.NOTIFICATION_ACTION),
				PackageManager.GET_RESOLVED_FILTER)) {
			for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
				// Receivers are matched by class name, so every registered instance of a manifest
				// receiver gets the priority of its resolved filter.
				if (w.broadcastReceiver.getClass().getName().equals(info.activityInfo.name)) {
					w.intentFilter.setPriority(info.filter.getPriority());
				}
			}
		}
	}

	/** Each test is a new process of the app: the in-app receivers its screens left in the helper go with it. */
	@After
	public void stopService() {
		// Puts back the endless stream for the next test before the service is destroyed; clearing
		// mInstance drops the helper singleton and the receivers registered in it.
		StubServer.streamMillis = Long.MAX_VALUE;
		if (service != null) {
			service.destroy();
		}
		ReflectionHelpers.setStaticField(NotificationServiceHelper.class, "mInstance", null);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void friendRequestWhileMainShowsUpdatesMeBadge() throws Exception {
		String friend = signUpAndLogIn("pushfriend");
		String me = signUpAndLogIn("pushme");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the server ends each stream after a second: the service connects again
		StubServer.streamMillis = 1000;
		startRequestedService();
		// Three seconds let the service connect, lose the stream and connect again several times
		// before the request is sent.
		settle(3000);

		// The other account sends the request by searching for this one; the adapter's view is
		// built directly, so no list layout is needed.
		logIn(friend, "secret1");
		final SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_user_inputEdit)).setText(me);
		search.findViewById(R.id.search_friendsbutton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.getListAdapter().getCount() == 1;
			}
		});
		search.getListAdapter().getView(0, null, search.getListView()).findViewById(R.id.friend_item_parentView).performClick();
		final MainMeActivity profile = Robolectric.buildActivity(MainMeActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		final String name = name(me);
		// Waits until the profile shows the name and the add button accepts clicks.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) profile.findViewById(R.id.me_name)).getText().toString().equals(name)
						&& profile.findViewById(R.id.main_me_addFriendView).isClickable();
			}
		});
		profile.findViewById(R.id.main_me_addFriendView).performClick();
		waitToast(profile.getString(R.string.mainMeActivity_addFriendRequest_sended));

		// Back as the receiver, the push raises the Me badge on the main screen built earlier, and
		// no status-bar notice is posted because main is showing.
		logIn(me, "secret1");
		final TextView badge = (TextView) main.findViewById(R.id.main_btn_meNotificationIcon);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.isShown() && badge.getText().toString().equals("1");
			}
		});
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void answerWhileMainStoppedPostsNoticeThatOpensQuestion() throws Exception {
		String friend = signUpAndLogIn("pushfan");
		String me = signUpAndLogIn("pushasker");
		final long qid = askWithPicture("Red or blue scarf?");
		// The boot broadcast makes the app ask for the service, which startRequestedService then
		// checks and starts.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle(100);
		startRequestedService();
		// the app is opened, then sent to the background: its tabs stop with it
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();

		logIn(friend, "secret1");
		// The friend answers through the question screen, which is then closed completely before
		// the push arrives.
		ActivityController<QuestionCommentsActivity> detail = Robolectric.buildActivity(QuestionCommentsActivity.class,
				new Intent().putExtra("QUESTION_ID", qid)).setup();
		waitShown(detail.get(), "Red or blue scarf?");
		((EditText) detail.get().findViewById(R.id.conversation_replyEdit)).setText("The red one");
		detail.get().findViewById(R.id.conversation_send).performClick();
		waitToast("Sent");
		detail.pause().stop().destroy();

		logIn(me, "secret1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The notice is looked up under the app_name string id, which serves as its
				// notification id.
				return shadowOf(notifications()).getNotification(R.string.app_name) != null;
			}
		});
		Notification notice = shadowOf(notifications()).getNotification(R.string.app_name);
		assertEquals(name(friend) + " answered your question: The red one",
				notice.tickerText.toString());

		// tapped while logged out, the notice opens the login screen
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		// The saved tap intent is replayed by hand. Logged out, main forwards it to login; logged
		// in again, the stopped main is restarted with it, opens the question and clears the
		// notice.
		Utils.logOut(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(MainActivity.class, tap).setup();
		next(UserLoginActivity.class);
		logIn(me, "secret1");
		main.restart().newIntent(tap).resume();
		QuestionCommentsActivity opened = open(QuestionCommentsActivity.class);
		waitShown(opened, "The red one");
		assertEquals(0, shadowOf(notifications()).size());
	}

	/** Blank keep-alive lines and lines that are no envelope carry nothing; closing at the end is quiet. */
	@Test
	public void pushReaderSkipsLinesThatAreNoEnvelope() throws Exception {
		final List<Object> received = new ArrayList<Object>();
		// The input has three lines, a blank one, "ok" and one JSON envelope; only the envelope
		// reaches the handler, once settle lets its message run.
		ChunkedStreamReader reader = new ChunkedStreamReader(new ByteArrayInputStream(
				"\nok\n{\"code\":0,\"data\":{\"notifications\":[]}}\n".getBytes("UTF-8")), new Handler() {
			public void handleMessage(Message msg) {
				received.add(msg.obj);
			}
		});
		while (reader.read() != -1) {
		}
		reader.closeReader();
		settle(50);
		assertEquals(1, received.size());
	}

	/** A connectivity change on a wifi-only device without wifi starts nothing; wifi coming back starts the service. */
	@Test
	public void connectivityChangeOnWifiOnlyDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// No mobile network info makes the device wifi-only. With wifi disconnected the broadcast
		// starts nothing, and once wifi is connected the same broadcast starts
		// NotificationService.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(50);
		assertNull(shadowOf(app).getNextStartedService());
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(50);
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
