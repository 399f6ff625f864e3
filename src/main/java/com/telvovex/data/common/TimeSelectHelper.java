/*
 * Each getInstance call returns a new helper bound to one context and one callback. showDialog
 * opens a DatePickerDialog preset to the given time, or to now. When a day is set, the helper
 * builds the start of that day in the default time zone and hands its milliseconds, a formatted
 * date and the type given to showDialog to the callback.
 */
package com.telvovex.data.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.telvovex.common.Utils;

import java.util.Calendar;

/**
 * Shows a date dialog and hands the chosen day (milliseconds, display text, type) to the callback.
 */
public class TimeSelectHelper {
	public interface SelectTimeCallBack {
		void selectComplate(long unix, String displayDate, int selectTimeTypeValues);
	}

	private final Context mContext;
	private final SelectTimeCallBack mCallBack;

	private TimeSelectHelper(Context context, SelectTimeCallBack callBack) {
		mContext = context;
		mCallBack = callBack;
	}

	public static TimeSelectHelper getInstance(Context context, SelectTimeCallBack callBack) {
		return new TimeSelectHelper(context, callBack);
	}

	public void showDialog(int type) {
		showDialog(type, System.currentTimeMillis());
	}

	public void showDialog(final int type, long millis) {
		// Only the year, month and day of millis are used to preset the dialog.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar date = Calendar.getInstance();
				// clear() zeroes the hour, minute, second and millisecond left over from
				// getInstance, so the result is the start of the chosen day.
				date.clear();
				date.set(year, month, day);
				long time = date.getTimeInMillis();
				// The type is passed back exactly as given, so one callback can serve several date
				// fields.
				mCallBack.selectComplate(time, Utils.formatByPattern("yyyy\u5e74MM\u6708dd\u65e5", time), type);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
