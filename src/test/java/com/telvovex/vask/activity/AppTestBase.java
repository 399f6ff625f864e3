package com.telvovex.vask.activity;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.response.AnswersResponseData;
import com.telvovex.data.response.LoginRegisterResponseData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.stub.StubServer;

/** Starts the stub server in-process and points the app's hosts at it through the JVM proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		String port = String.valueOf(StubServer.start());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("javax.net.ssl.trustStore", "stubs/server-data/stub-trust.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", StubServer.TLS_PASSWORD);
	}

	/** Runs the main looper for a while, so answers that are on their way arrive. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds (network answers arrive from other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Registers a new account on the server and logs it in through the login screen; returns its email. */
	protected static String signUpAndLogIn(String name) throws Exception {
		String email = name + System.nanoTime() + "@example.com";
		HttpURLConnection connection = (HttpURLConnection) new URL("https://api.vask.me/user/register").openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(("email=" + email + "&password=secret1").getBytes("UTF-8"));
		out.close();
		connection.getInputStream().close();
		logIn(email, "secret1");
		return email;
	}

	protected static void logIn(String email, String password) throws Exception {
		final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.nick_name)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitFinish(login);
	}

	protected static void waitFinish(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Waits until the latest toast shows this text, then forgets it (so the same text can be waited for again). */
	protected static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void waitText(final Activity activity, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, id).equals(text);
			}
		});
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void waitClickable(final View view) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.hasOnClickListeners();
			}
		});
	}

	/** The next screen the app started, or null. */
	protected static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start the screen and returns its intent (skips others, such as the help pages). */
	protected static Intent next(final Class<?> screen) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent intent;
				while (found[0] == null && (intent = next()) != null) {
					found[0] = intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()) ? intent : null;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The screen the app starts next of this class, built and shown. */
	protected static <T extends Activity> T open(Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, next(screen)).setup().get();
	}

	protected static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps a button of the popup on screen (picture picker, share, search result). */
	protected static void popup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	protected static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The portrait change: a gallery picture (the device's part) for the portrait view, cropped on the crop screen. */
	protected static void pickAndCropPortrait(Activity screen, int portraitId) throws Exception {
		screen.findViewById(portraitId).performClick();
		popup(R.id.picture_select_popupLocal);
		File file = new File(Environment.getExternalStorageDirectory(), "portrait.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).callOnActivityResult(4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ImageCropActivity crop = open(ImageCropActivity.class);
		crop.findViewById(R.id.imageprocess_cropBtn).performClick();
		shadowOf(screen).callOnActivityResult(ImageCropActivity.IMAGE_ZOOM_RESULTCODE, shadowOf(crop).getResultCode(), null);
	}

	/** The user's name: what signUpAndLogIn puts before the @. */
	protected static String name(String email) {
		return email.substring(0, email.indexOf('@'));
	}

	/** The texts the user sees in the activity's window, after a layout pass. */
	protected static String shown(Activity activity) {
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

	/** Waits until the window shows the text (within any shown text). */
	protected static void waitShown(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(activity).contains(text);
			}
		});
	}

	/** The visible view showing exactly this text, or null. */
	protected static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The list row that shows the text. */
	protected static View row(Activity activity, String text) {
		shown(activity);
		View view = find(activity.getWindow().getDecorView(), text);
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Taps what shows the text (a home row, a list row, the load-more footer). */
	protected static void tap(Activity activity, String text) {
		shown(activity);
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** A request through DataRequestor as the screens send it: a POST for a map, a GET for a query string; the data or the error message. */
	protected static Object request(int code, Object params) throws Exception {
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

	/** Taps with the network cut (the proxy's port closed): the request fails with the app's network error. */
	protected static void tapOffline(Activity activity, String text) throws Exception {
		String port = System.getProperty("https.proxyPort");
		System.setProperty("https.proxyPort", "1");
		tap(activity, text);
		waitToast("Network error, please try again");
		System.setProperty("https.proxyPort", port);
	}

	/** The seeded lecture "Spring colours" (open now), as the lecture list [51] gives it. */
	protected static QuestionInfoData lecture() throws Exception {
		for (QuestionInfoData q : ((QuestionsResponseData) request(51, "activity_id=0&count=20&page=1")).questions) {
			if (q.text.contains("Spring colours")) {
				return q;
			}
		}
		return null;
	}

	/** The logged-in user asks inside a lecture [8]; returns the question. */
	protected static QuestionInfoData askInLecture(long lecture, String text) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", "1");
		params.put("text", text);
		params.put("event_id", String.valueOf(lecture));
		return (QuestionInfoData) request(8, params);
	}

	/** Registers an account [2] and keeps its session, as the register screen does; returns the account's name. */
	protected static String register(String name) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", name + System.nanoTime() + "@example.com");
		params.put("password", "secret1");
		LoginRegisterResponseData data = (LoginRegisterResponseData) request(2, params);
		Utils.saveAccessToken(RuntimeEnvironment.getApplication(), data.access_token, data.access_token_secret, data.user.uid);
		return data.user.name;
	}

	protected static String uid() {
		return Utils.getUserUID(RuntimeEnvironment.getApplication());
	}

	/** The logged-in user asks a public question [8] as the ask tab does; friendUid may be null. */
	protected static QuestionInfoData ask(String text, String friendUid) throws Exception {
		return ask(2, text, friendUid);
	}

	protected static QuestionInfoData ask(int cid, String text, String friendUid) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", String.valueOf(cid));
		params.put("text", text);
		if (friendUid != null) {
			params.put("friend_uids", friendUid);
		}
		return (QuestionInfoData) request(8, params);
	}

	/** The logged-in user asks with the parameters the ask screen sends for a searched picture; returns the qid. */
	protected static long askWithPicture(String text) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", "2");
		params.put("text", text);
		params.put("vote_type", "1");
		params.put("photo", "p5");
		return ((QuestionInfoData) request(8, params)).qid;
	}

	/** The logged-in user answers [10] as the detail screen does; returns the question's newest answer. */
	protected static AnswerInfoData answer(long qid, String comment) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("qid", String.valueOf(qid));
		params.put("comment", comment);
		request(10, params);
		return ((AnswersResponseData) request(13, "qid=" + qid + "&count=50&page=1")).answers.get(0);
	}
}
