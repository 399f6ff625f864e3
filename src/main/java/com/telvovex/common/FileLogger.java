/*
 * Appends one line per call, prefixed with the current date, to VAsk_log.txt on external storage.
 * The method is synchronized so calls in this process do not interleave their lines, and any error
 * is dropped silently.
 */
package com.telvovex.common;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/** Debug log of the push service, appended to a file on the external storage. */
public class FileLogger {
	public static synchronized void log(String msg) {
		try {
			FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "VAsk_log.txt"), true);
			writer.write(new Date() + " " + msg + "\n");
			writer.close();
		} catch (Exception e) {
		}
	}
}
