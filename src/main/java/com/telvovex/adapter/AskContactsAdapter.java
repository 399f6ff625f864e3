/*
 * Builds one flat list of rows for a contact picker: first the contacts whose phones are in the
 * stored recent list, then every phone and SIM contact. A parallel list of section labels gives
 * each row its header. load() fills both lists and a map from first character to the first row
 * with it, which the letter index adapter hands out for jumping. A tap on a row toggles its phone
 * in mSelectedSet, and every refresh also updates the selected-count label.
 * saveSelectedContactInfo moves the selection to the front of the recent list and reloads.
 */
package com.telvovex.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.http.DataRequestor;
import com.telvovex.vask.activity.R;
import com.telvovex.view.ContactLetterListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Phone and SIM contacts (from ContactManager) to pick, grouped by first letter under the recently
 * picked ones. It sets itself on the contact list and a LetterListItemAdapter on the letter list;
 * it may be built off the main thread.
 */
public class AskContactsAdapter extends BaseAdapter implements ContactManager.ContactChangeObserver, View.OnClickListener {
	/**
	 * One string per character: the lookahead never matches at position 0, so the split gives 27
	 * entries, A to Z then #, with no empty first entry.
	 */
	private static final String[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".split("(?!^)");
	private static final String RECENT_PREFS = "CONTACT_RECENT";
	/**
	 * Upper bound on how many phone numbers saveSelectedContactInfo keeps in the recent list.
	 */
	private static final int MAX_RECENT = 10;
	private final Activity mContext;
	private final ListView mContactsView;
	private final TextView mSelectedCountView;
	private final LetterListItemAdapter mLetterAdapter = new LetterListItemAdapter();
	/**
	 * Row i is shown under header mSections.get(i); load() replaces all three collections together
	 * rather than changing them in place.
	 */
	private List<Map<String, String>> mRows;
	private List<String> mSections;
	/**
	 * Only the second loop of load() fills this map, so rows in the recent section are never its
	 * targets.
	 */
	private HashMap<String, Integer> mNameFC2PosMap;
	/**
	 * Height in pixels of each index letter; it stays 0 until adjustTextSize runs.
	 */
	private int mLetterHeight;
	/** Phone numbers of the selected contacts. */
	public Set<String> mSelectedSet = new HashSet<String>();

	public AskContactsAdapter(Activity context, ListView contacts, final ContactLetterListView letters,
			TextView selectedCountView, Display display) {
		mContext = context;
		mContactsView = contacts;
		mSelectedCountView = selectedCountView;
		// Registered before the first load, so later contact changes reach contactChanged and
		// rebuild the rows.
		ContactManager.getInstance(context).registerContactChanageObserver(this);
		// Loading runs on the calling thread; only attaching the adapters and the first refresh
		// are posted to the UI thread, because views may be touched only there.
		load();
		context.runOnUiThread(new Runnable() {
			public void run() {
				mContactsView.setAdapter(AskContactsAdapter.this);
				letters.setAdapter(mLetterAdapter);
				notifyDataSetChanged();
			}
		});
	}

	private void load() {
		List<Map<String, String>> contacts = ContactManager.getInstance(mContext).getPhoneAndSIMContactList();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		List<String> sections = new ArrayList<String>();
		HashMap<String, Integer> nameFC2Pos = new HashMap<String, Integer>();
		String recent = mContext.getString(R.string.ask_contact_recently_per);
		// Recent phones are visited in stored order, most recent first, so the recent section
		// keeps that order. Two contacts sharing a stored number each add a row.
		for (String phone : getRecentPhones()) {
			for (Map<String, String> contact : contacts) {
				if (phone.equals(contact.get("phone"))) {
					rows.add(contact);
					sections.add(recent);
				}
			}
		}
		// Every contact is added again here, so a recent contact shows twice: once under the
		// recent header and once under its letter. Only the first row of each character is
		// recorded; e.g. two recent rows followed by contacts A, A, B give A→2 and B→4.
		for (Map<String, String> contact : contacts) {
			String fc = contact.get("name_character");
			if (!nameFC2Pos.containsKey(fc)) {
				nameFC2Pos.put(fc, rows.size());
			}
			rows.add(contact);
			sections.add(fc);
		}
		// Everything is built in locals and assigned at the end, so the fields change only once
		// the lists are complete.
		mRows = rows;
		mSections = sections;
		mNameFC2PosMap = nameFC2Pos;
	}

	private List<String> getRecentPhones() {
		// Stored as one comma-joined string, where an empty value means no recent contacts. A new
		// ArrayList is returned because Arrays.asList alone is fixed-size and callers remove and
		// insert.
		String phones = mContext.getSharedPreferences(RECENT_PREFS, 0).getString("phones", "");
		return phones.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(phones.split(",")));
	}

	/**
	 * Called by ContactManager after a contact change; rebuilds the rows and refreshes the list.
	 */
	public void contactChanged(ContactManager s) {
		load();
		notifyDataSetChanged();
	}

	/** Keeps the selected contacts, most recent first, for the recent section. */
	public void saveSelectedContactInfo() {
		List<String> phones = getRecentPhones();
		// Removing the selected numbers first keeps each number once. E.g. recent [a,b,c] with
		// selection {b,d} becomes [b,d,a,c] or [d,b,a,c], since the HashSet order is not defined.
		phones.removeAll(mSelectedSet);
		phones.addAll(0, mSelectedSet);
		SharedPreferences.Editor editor = mContext.getSharedPreferences(RECENT_PREFS, 0).edit();
		// Only the first MAX_RECENT (10) numbers are written, so older ones drop off the end.
		editor.putString("phones", TextUtils.join(",", phones.subList(0, Math.min(phones.size(), MAX_RECENT)))).commit();
		// Rebuilds the rows so the recent section follows the new order.
		load();
	}

	/** The selected contacts' mobile ids, comma-separated, or null when none is selected. */
	public String getSelectedMobileIds() {
		if (mSelectedSet.isEmpty()) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		for (String phone : mSelectedSet) {
			// Every phone gets the same fixed suffix before DataRequestor.encrypt; the ids follow
			// the set's iteration order.
			ids.add(DataRequestor.encrypt(phone + "ZJH110926"));
		}
		return TextUtils.join(",", ids);
	}

	/** Fits the letters into height. */
	public void adjustTextSize(int height, Display display) {
		// Divides the height evenly among the 27 letters, e.g. 540 px gives 20 px each; integer
		// division drops the remainder.
		mLetterHeight = height / LETTERS.length;
		mLetterAdapter.notifyDataSetChanged();
	}

	/** The section of the first visible row. */
	public String getChar() {
		// The label of the top visible row, e.g. the recent header while recent rows are at the
		// top; an empty string when the position is past the last row.
		int position = mContactsView.getFirstVisiblePosition();
		return position < mSections.size() ? mSections.get(position) : "";
	}

	@Override
	public void notifyDataSetChanged() {
		// Overridden so that every refresh, including the one after a tap, also updates the count,
		// and hides the count when nothing is selected.
		super.notifyDataSetChanged();
		mSelectedCountView.setText(String.valueOf(mSelectedSet.size()));
		mSelectedCountView.setVisibility(mSelectedSet.isEmpty() ? View.GONE : View.VISIBLE);
	}

	public int getCount() {
		return mRows.size();
	}

	public Object getItem(int position) {
		return mRows.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The listener is set only when a row is inflated. The row's phone tag is rewritten on
		// every bind, so a recycled view toggles the right contact.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ask_subtab_askcontacts_item_view, parent, false);
			convertView.findViewById(R.id.contact_item_parentView).setOnClickListener(this);
		}
		Map<String, String> contact = mRows.get(position);
		String section = mSections.get(position);
		TextView nameChar = (TextView) convertView.findViewById(R.id.name_char);
		nameChar.setText(section);
		// A header shows only on the first row of a run of equal sections; e.g. sections [R, R, A]
		// show headers on rows 0 and 2.
		nameChar.setVisibility(position == 0 || !TextUtils.equals(section, mSections.get(position - 1)) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.contact_item_userName)).setText(contact.get("display_name"));
		((TextView) convertView.findViewById(R.id.contact_item_phoneNumber)).setText(contact.get("phone"));
		((CheckBox) convertView.findViewById(R.id.contact_item_checkBox)).setChecked(mSelectedSet.contains(contact.get("phone")));
		convertView.findViewById(R.id.contact_item_parentView).setTag(contact.get("phone"));
		return convertView;
	}

	public void onClick(View v) {
		String phone = (String) v.getTag();
		// Set.remove returns false when the phone was not selected, so one tap adds it and the
		// next removes it.
		if (!mSelectedSet.remove(phone)) {
			mSelectedSet.add(phone);
		}
		notifyDataSetChanged();
	}

	/** The letter index beside the contact list. */
	public class LetterListItemAdapter extends BaseAdapter {

		/**
		 * Returns the current outer map. After load() replaces it, a map fetched earlier still
		 * holds the old positions, so callers should fetch it again.
		 */
		public HashMap<String, Integer> getNameFC2PosMap() {
			return mNameFC2PosMap;
		}

		public String[] getContactLetter() {
			return LETTERS;
		}

		public int getCount() {
			return LETTERS.length;
		}

		public Object getItem(int position) {
			return LETTERS[position];
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// No letter acts as a clickable list item.
			return false;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.contacts_letter_list_item, parent, false);
			}
			// Layout params are set on every bind so each row takes mLetterHeight, which
			// adjustTextSize can change.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mLetterHeight));
			TextView letter = (TextView) convertView.findViewById(R.id.letter);
			// Text size is 70% of the row height in pixels, e.g. 14 px for a 20 px row.
			letter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLetterHeight * 0.7f);
			letter.setText(LETTERS[position]);
			return convertView;
		}
	}
}
