/*
 * Holds one contact's ids, name, phone, photo and lookup key, and computes fc once from the name.
 * An uppercased Latin first letter is used as it is, and a level-1 GB2312 character is placed by
 * its code range. compareTo orders contacts by fc alone.
 */
package com.telvovex.data.entity;

import java.io.UnsupportedEncodingException;

/**
 * A phone or SIM contact. fc is the index letter of the name (the pinyin initial for a Chinese
 * name, "#" when there is none); contacts sort by it, "#" last.
 */
public class ContactDetail implements Comparable<ContactDetail> {
	/**
	 * LETTERS and GB_CODES are parallel arrays: GB_CODES[i] is the lowest code of the range for
	 * LETTERS.charAt(i), and the codes rise with i.
	 */
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	// The GB2312 code of the first character of each initial in LETTERS; level-1 hanzi end at 55289.
	private static final int[] GB_CODES = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
			49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481};

	public long _id;
	public long raw_contact_id;
	public String display_name;
	public String phone;
	public String photo_id;
	public String lookup_key;
	public String fc;

	public ContactDetail(long _id, long raw_contact_id, String display_name, String phone, String photo_id, String lookup_key) {
		this._id = _id;
		this.raw_contact_id = raw_contact_id;
		this.display_name = display_name;
		this.phone = phone;
		this.photo_id = photo_id;
		this.lookup_key = lookup_key;
		// fc is set only here, so a later change to display_name leaves fc unchanged.
		fc = indexLetter(display_name);
	}

	private static String indexLetter(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(name.charAt(0));
		if (c >= 'A' && c <= 'Z') {
			return String.valueOf(c);
		}
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			// Joins the two GB2312 bytes with the high byte first; a character that does not
			// encode to two bytes gives 0, which is below every range and so ends at "#".
			int code = b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : 0;
			// Searches down from the last range and takes the first start not above code: for
			// example, 45300 passes 45761 and stops at 45253, giving "B". A code of 55290 or more
			// skips the loop.
			for (int i = GB_CODES.length - 1; i >= 0 && code < 55290; i--) {
				if (code >= GB_CODES[i]) {
					return String.valueOf(LETTERS.charAt(i));
				}
			}
		} catch (UnsupportedEncodingException e) {
		}
		return "#";
	}

	private String sortKey() {
		// '{' comes right after 'Z' in character order, so contacts whose fc is "#" sort after
		// every letter.
		return "#".equals(fc) ? "{" : fc;
	}

	@Override
	public int compareTo(ContactDetail another) {
		return sortKey().compareTo(another.sortKey());
	}
}
