package com.telvovex.vask.activity;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.widget.EditText;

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
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.vask.me/user/register").openConnection();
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
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}
}
