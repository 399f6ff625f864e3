/*
 * Static helpers used across the app: dialogs and toasts, soft keyboard control, login state in
 * the default shared preferences, navigation intents, text length counting for input limits,
 * dates, screen and list sizing, bitmap reading and saving, contact photos, SMS and network
 * checks. The session is the token, secret and uid keys, and saveAccessToken and logOut keep
 * DataRequestor's authorization header in step with them. Bitmap reads go through
 * BitmapFactoryHelper, so out-of-memory returns its error bitmap.
 */
package com.telvovex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.telvovex.http.DataRequestor;
import com.telvovex.vask.activity.R;
import com.telvovex.vask.activity.UserLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	/** A child screen of a tab host has no window of its own: dialogs go to the top parent. */
	private static Context host(Context context) {
		// Walks up getParent() to the activity that has no parent, e.g. from a tab's child
		// activity to the tab host; a context that is not an activity is returned unchanged.
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		return context;
	}

	/** Shows a cancelable progress dialog and returns it. */
	public static Dialog ShowDialog(Context context, String msg) {
		// The two true arguments make the dialog indeterminate and cancelable; the title is null.
		return ProgressDialog.show(host(context), null, msg, true, true);
	}

	public static Dialog ShowDialog(Context context, int resId) {
		return ShowDialog(context, context.getString(resId));
	}

	public static Dialog ShowDialog(Context context) {
		return ShowDialog(context, R.string.loading);
	}

	/** An OK/Cancel dialog, not shown yet. */
	public static Dialog getDefaultDialog(Context context, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		// The OK and Cancel texts and the title all come from resources.
		return getDialog(context, context.getString(R.string.dialog_ok), context.getString(R.string.dialog_cancel),
				context.getString(R.string.dialog_title), msg, ok, cancel);
	}

	/** Shows an OK/Cancel dialog; Cancel only closes it. */
	public static void getDefaultDialog(Context context, String msg, DialogInterface.OnClickListener ok) {
		// A null Cancel listener means that button only dismisses the dialog.
		getDefaultDialog(context, msg, ok, null).show();
	}

	public static Dialog getDialog(Context context, String posText, String negText, String title, String msg,
			DialogInterface.OnClickListener pos, DialogInterface.OnClickListener neg) {
		return new AlertDialog.Builder(host(context)).setTitle(title).setMessage(msg)
				.setPositiveButton(posText, pos).setNegativeButton(negText, neg).create();
	}

	public static void showToastInfo(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastInfo(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view, the decor view's window token is used so the keyboard can
			// still be hidden.
			view = activity.getWindow().getDecorView();
		}
		imm(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void toggleSoftInput(Activity activity) {
		// Shows the keyboard when it is hidden and hides it when it is shown; HIDE_NOT_ALWAYS
		// leaves it open if the user forced it open.
		imm(activity).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void showSoftInput(Context context, View view) {
		imm(context).showSoftInput(view, 0);
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setSystemPreferencesValue(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanFromSystemPreferences(Context context, String key) {
		// A missing key reads as false; use existKeyFromSystemPreferences to tell an absent key
		// from a stored false.
		return prefs(context).getBoolean(key, false);
	}

	public static boolean existKeyFromSystemPreferences(Context context, String key) {
		return prefs(context).contains(key);
	}

	/** The logged-in user's uid, null when logged out. */
	public static String getUserUID(Context context) {
		return prefs(context).getString(Constant.ACCESS_UID_KEY, null);
	}

	public static boolean hasLoggedIn(Context context) {
		// Needs both the uid and the token, while redirectToLoginPage checks the uid alone.
		return getUserUID(context) != null && prefs(context).getString(Constant.ACCESS_TOKE_KEY, null) != null;
	}

	/** The Authorization header value "token:secret", null when logged out. */
	public static String getUserAuthorization(Context context) {
		SharedPreferences p = prefs(context);
		String token = p.getString(Constant.ACCESS_TOKE_KEY, null);
		// A stored token without a secret gives the token followed by a colon.
		return token == null ? null : token + ":" + p.getString(Constant.ACCESS_TOKE_SECRET_KEY, "");
	}

	/** Stores the session and puts it on every later request. */
	public static void saveAccessToken(Context context, String token, String secret, long uid) {
		// commit writes before returning; the uid is stored as a string, which is how getUserUID
		// reads it back.
		prefs(context).edit().putString(Constant.ACCESS_TOKE_KEY, token).putString(Constant.ACCESS_TOKE_SECRET_KEY, secret)
				.putString(Constant.ACCESS_UID_KEY, String.valueOf(uid)).commit();
		DataRequestor.addHttpAuthorizationHeader(context);
	}

	public static void logOut(Context context) {
		prefs(context).edit().remove(Constant.ACCESS_TOKE_KEY).remove(Constant.ACCESS_TOKE_SECRET_KEY)
				.remove(Constant.ACCESS_UID_KEY).remove(Constant.ACCESS_USER_PERMISSION)
				.remove(Constant.VERIFIED_USER_PERMISSION).commit();
		// The permission keys are dropped too, so the next user starts with no stored level and no
		// verified flag.
		DataRequestor.removeHttpAuthorizationHeader();
	}

	public static void saveUserPermission(Context context, String level) {
		prefs(context).edit().putString(Constant.ACCESS_USER_PERMISSION, level).commit();
	}

	public static String getUserPermissionNumber(Context context) {
		return prefs(context).getString(Constant.ACCESS_USER_PERMISSION, null);
	}

	public static void saveVerifiedPermission(Context context, String verified) {
		prefs(context).edit().putString(Constant.VERIFIED_USER_PERMISSION, verified).commit();
	}

	public static boolean getUserIsVerified(Context context) {
		// Verified only when the stored value is exactly "1"; an absent or any other value gives
		// false.
		return "1".equals(prefs(context).getString(Constant.VERIFIED_USER_PERMISSION, null));
	}

	/** Opens the login screen when nobody is logged in; true when it did. */
	public static boolean redirectToLoginPage(Context context) {
		if (getUserUID(context) != null) {
			return false;
		}
		goToActivity(context, UserLoginActivity.class);
		return true;
	}

	public static void goToActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void goWebActivity(Context context, Class<?> cls, String url, String desc) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("WEB_URL", url);
		intent.putExtra("TREASURE_DESC", desc);
		context.startActivity(intent);
	}

	/** Opens the page in the browser. */
	public static void goWebPage(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** The title at the start of the text with its brackets: "【t】" for "【t】body"; "" when there is none. */
	public static String getTitle(String text) {
		// The text must start with the opening bracket and contain a closing one; e.g. "【Q】why"
		// gives "【Q】" and "why" gives "".
		int end = text.indexOf('】');
		return text.startsWith("【") && end > 0 ? text.substring(0, end + 1) : "";
	}

	/** Words as counted for input limits: a wide character is one word, two narrow ones are one. */
	public static int getWordCount(String text) {
		int halves = 0;
		for (int i = 0; i < text.length(); i++) {
			// A char below 128 counts as one half and any other as two, and the total is rounded
			// up; e.g. "ab" plus one wide character is 4 halves, 2 words, and "abc" is 3 halves,
			// also 2.
			halves += text.charAt(i) < 128 ? 1 : 2;
		}
		return (halves + 1) / 2;
	}

	/** The longest start of the text within the word limit. */
	public static String getSubStringForLimit(String text, int limit) {
		int halves = 0;
		int i = 0;
		for (; i < text.length(); i++) {
			halves += text.charAt(i) < 128 ? 1 : 2;
			// Stops at the first character that pushes the rounded-up count past the limit and
			// leaves it out. E.g. limit 1 with "abc": 'a' and 'b' each leave the count at 1, and
			// 'c' makes it 2, so "ab" is returned.
			if ((halves + 1) / 2 > limit) {
				break;
			}
		}
		return text.substring(0, i);
	}

	public static String formatByPattern(String pattern, long millis) {
		// A new SimpleDateFormat is made for each call, in the default locale and time zone; the
		// class is not thread-safe, so none is shared.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String curDate() {
		return formatByPattern("yyyy-MM-dd HH:mm", System.currentTimeMillis());
	}

	public static boolean vaildateEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10 dip at density 1.5
		// gives 15.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** {width, height} in pixels. */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** Sizes a list inside a scrolling parent to show all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs so each freshly built row takes its natural
			// height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows, e.g. three 50 px rows with 1 px dividers
		// give 152.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static Bitmap readBmpFromFile(File file) {
		// Decodes at the default Constant.ORIGINAL_SAMPLE_SIZE.
		return readBmpFromFile(file, Constant.ORIGINAL_SAMPLE_SIZE);
	}

	public static Bitmap readBmpFromFile(File file, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// An inSampleSize of n decodes at 1/n of each side, e.g. 2 halves both width and height.
		opts.inSampleSize = sampleSize;
		return BitmapFactoryHelper.getInstance().decodeFile(file.getAbsolutePath(), opts);
	}

	public static void saveImageToSdcard(Bitmap bitmap, Context context) {
		// A null or recycled bitmap is reported as a failed save without touching storage.
		if (bitmap == null || bitmap.isRecycled()) {
			showToastInfo(context, R.string.save_image_failed);
			return;
		}
		FileCacheHelper.saveBmpToSd(bitmap, context);
	}

	public static String bitmapToStr64(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Full-quality JPEG; NO_WRAP keeps the Base64 text on one line with no line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** The base64 JPEG as a data URI. */
	public static String wrapBitmap(String base64) {
		// A null input gives null.
		return base64 == null ? null : "data:image/jpeg;base64," + base64;
	}

	/** The contact's photo, or null when it has none (photoId below 1). */
	public static Bitmap loadContactPhoto(ContentResolver resolver, long contactId, long photoId) {
		if (photoId < 1) {
			return null;
		}
		// The photo is read through the contact id; photoId serves only to skip contacts that have
		// none.
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		// A contact without a photo stream gives null.
		return in == null ? null : BitmapFactoryHelper.getInstance().decodeStream(in);
	}

	public static void sendSms(String phone, String text, Context context) {
		SmsManager sms = SmsManager.getDefault();
		// divideMessage splits long text into parts sent as one multipart message; no sent or
		// delivery intents are passed.
		sms.sendMultipartTextMessage(phone, null, sms.divideMessage(text), null, null);
	}

	/** A meta-data value of the application from the manifest, null when missing. */
	public static Object getMetaDataByName(Context context, String name) {
		try {
			// metaData is null when the manifest declares none; the resulting exception, like a
			// missing package, is caught and gives null.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(name);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetWorkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
