/*
 * Keeps three QAskTrafficStats, for the current day, week and month, each with a period number and
 * separate mobile and wifi totals. setupQAskTrafficStats loads them from preferences and
 * saveToFile writes them back. Every add and every getter first calls setup, which zeroes any
 * total whose period no longer matches the clock. All access to the totals holds the instance's
 * lock.
 */
package com.telvovex.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;

// Counts the bytes the app moves, by network type (mobile or wifi), into day, week and month
// totals that are kept in preferences across runs.
public class QAskTrafficStatsUtils {

	private static final QAskTrafficStatsUtils instance = new QAskTrafficStatsUtils();

	/**
	 * Index 0 is the day, 1 the week and 2 the month; the same index is used in the preference
	 * keys, such as "period0".
	 */
	private final QAskTrafficStats[] stats = { new QAskTrafficStats(), new QAskTrafficStats(), new QAskTrafficStats() };
	/**
	 * Stays null until setupQAskTrafficStats runs, and add then counts all traffic as mobile.
	 */
	private Context context;

	public static class QAskTrafficStats {
		/**
		 * Number of the day, week or month the totals belong to, as computed in setup.
		 */
		private int period;
		private long mobileBytes;
		private long wifiBytes;

		public long getMobileTotalBytesSize() {
			return mobileBytes;
		}

		public long getWifiTotalBytesSize() {
			return wifiBytes;
		}
	}

	public static QAskTrafficStatsUtils getInstance() {
		return instance;
	}

	/**
	 * Must be called before counting, or totals from earlier runs are never loaded. It holds the
	 * same lock as the synchronized methods.
	 */
	public static void setupQAskTrafficStats(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("QAskTrafficStats", Context.MODE_PRIVATE);
		synchronized (instance) {
			instance.context = context.getApplicationContext();
			for (int i = 0; i < instance.stats.length; i++) {
				// A missing key reads as 0, and setup then replaces that period and starts its
				// totals from zero.
				instance.stats[i].period = preferences.getInt("period" + i, 0);
				instance.stats[i].mobileBytes = preferences.getLong("mobile" + i, 0);
				instance.stats[i].wifiBytes = preferences.getLong("wifi" + i, 0);
			}
			instance.setup();
		}
	}

	// Starts a new day, week or month total where the date has moved on.
	public synchronized void setup() {
		Calendar now = Calendar.getInstance();
		// Local days since the epoch: the zone and DST offsets are added so the day changes at
		// local midnight. With day 4 (a Monday), the week is (4+3)/7 = 1; day 3 (a Sunday) gives
		// 6/7 = 0. The month is year*12 plus the zero-based month.
		int day = (int) ((now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000L));
		// weeks start on Monday; day 0 was a Thursday
		int[] periods = { day, (day + 3) / 7, now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) };
		for (int i = 0; i < stats.length; i++) {
			// Any mismatch resets the totals, including a period that moved backwards because the
			// clock was changed.
			if (stats[i].period != periods[i]) {
				stats[i].period = periods[i];
				stats[i].mobileBytes = 0;
				stats[i].wifiBytes = 0;
			}
		}
	}

	public synchronized void saveToFile(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("QAskTrafficStats", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < stats.length; i++) {
			editor.putInt("period" + i, stats[i].period);
			editor.putLong("mobile" + i, stats[i].mobileBytes);
			editor.putLong("wifi" + i, stats[i].wifiBytes);
		}
		// commit writes synchronously; totals added since the last save are lost if this is not
		// called.
		editor.commit();
	}

	/**
	 * Upload and download feed the same totals, so the class does not keep them apart.
	 */
	public void addDownloadBytesByCurrentNetWorkType(int bytes) {
		add(bytes);
	}

	public void addUploadBytesByCurrentNetWorkType(int bytes) {
		add(bytes);
	}

	private synchronized void add(int bytes) {
		// Ignores zero and negative counts, such as an unknown content length of -1.
		if (bytes <= 0) {
			return;
		}
		NetworkInfo network = context == null ? null
				: ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or any type other than wifi, counts as mobile.
		boolean wifi = network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
		// Rolls the periods first, so the bytes land in the current day, week and month.
		setup();
		for (QAskTrafficStats s : stats) {
			if (wifi) {
				s.wifiBytes += bytes;
			} else {
				s.mobileBytes += bytes;
			}
		}
	}

	/**
	 * Returns the live object, so its values keep changing as more traffic is added.
	 */
	public synchronized QAskTrafficStats getDayTrafficStats() {
		setup();
		return stats[0];
	}

	public synchronized QAskTrafficStats getWeekTrafficStats() {
		setup();
		return stats[1];
	}

	public synchronized QAskTrafficStats getMonthTrafficStats() {
		setup();
		return stats[2];
	}
}
