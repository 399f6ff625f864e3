/*
 * Builds a map from character code to drawable id once, by reflecting over R.drawable. The map
 * both fills SmileyDisplayer's grid and turns matching characters in a string into ImageSpans.
 */
package com.telvovex.smiley;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseIntArray;

import com.telvovex.vask.activity.R;

import java.lang.reflect.Field;

/**
 * Shows the emoji characters U+E001..U+E537 as the drawables e001..e537 of the same number.
 */
public class SmileyParser {
	private static SmileyParser sInstance;
	private static SparseIntArray sSmileys;

	/**
	 * Lazily created without a lock; the instance holds no state of its own.
	 */
	public static SmileyParser getInstance() {
		if (sInstance == null) {
			sInstance = new SmileyParser();
		}
		return sInstance;
	}

	/** Character code to drawable id, in character order. */
	static SparseIntArray getSmileys() {
		// Built on first use and kept for the life of the process.
		if (sSmileys == null) {
			sSmileys = new SparseIntArray();
			for (Field field : R.drawable.class.getFields()) {
				// Accepts names of "e" followed by three hex digits, the first from 0 to 5.
				if (field.getName().matches("e[0-5][0-9a-f]{2}")) {
					try {
						// The name read as hex gives the key; for example, "e001" gives 0xE001,
						// the character U+E001. SparseIntArray keeps the keys sorted, so the grid
						// shows smileys in character order.
						sSmileys.put(Integer.parseInt(field.getName(), 16), field.getInt(null));
					} catch (IllegalAccessException e) {
					}
				}
			}
		}
		return sSmileys;
	}

	public CharSequence parseContent(Context context, String text) {
		if (text == null) {
			return null;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (int i = 0; i < text.length(); i++) {
			// get returns 0 for a missing key, so 0 means the character is not a smiley. Each
			// match covers exactly one char.
			int res = getSmileys().get(text.charAt(i));
			if (res != 0) {
				builder.setSpan(new ImageSpan(context, res), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
