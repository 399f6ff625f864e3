/*
 * Builds an in-memory list of mobile contacts from the phone's contacts provider and then the SIM
 * card, and also stores each contact under a derived key. Both readers strip spaces and dashes
 * from a number, keep its last 11 characters, accept it only if it starts with '1', and skip
 * numbers already taken, so a phone contact wins over a SIM entry with the same number. The cache
 * is built on first access; the ContentObserver only sets a dirty flag, and the rebuild and
 * observer notification happen when refreshContacts is called.
 */
package com.telvovex.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.telvovex.data.entity.ContactDetail;
import com.telvovex.http.DataRequestor;
import com.telvovex.vask.activity.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactManager {

	/**
	 * Created by getInstance; each constructor run registers another content observer.
	 */
	private static ContactManager sInstance;
	private final Context mContext;

	/**
	 * The cursor is read by position, so this column order must match the SUMMARY_*_INDEX
	 * constants below.
	 */
	public static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			ContactsContract.Contacts._ID,
			ContactsContract.Data.RAW_CONTACT_ID,
			ContactsContract.Data.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.Data.PHOTO_ID,
	        ContactsContract.Data.LOOKUP_KEY,};
	
	public static final int SUMMARY_CONTACT_ID_COLUMN_INDEX = 0;
	public static final int SUMMARY_RAW_CONTACT_ID_COLUMN_INDEX = 1;
	public static final int SUMMARY_DISPLAY_NAME_COLUMN_INDEX = 2;
	public static final int SUMMARY_NUMBER_COLUMN_INDEX = 3;
	public static final int SUMMARY_PHOTO_ID_COLUMN_INDEX = 4;
	public static final int SUMMARY_LOOKUP_KEY_COLUMN_INDEX = 5;
	public static final int SUMMARY_FC_INDEX = 6;
	
	/**
	 * Set by the content observer and cleared by refreshContacts; until then the cached lists are
	 * kept as they are.
	 */
	private boolean dataChanged=false;
	private List<Map<String,String>> phoneAndSIMContactList=null;
	/**
	 * Maps the encrypted number-plus-suffix key to its contact; cleared and refilled on every
	 * reload.
	 */
	private HashMap<String ,ContactDetail> mSaveContactKey=new HashMap<String, ContactDetail>();
	private Collection<ContactChangeObserver> mObservers=new HashSet<ContactChangeObserver>(); 
	
	/**
	 * Positions read from the SIM cursor, which is queried with a null projection.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;

	public ContactManager(Context context){
		mContext=context;
		// Watches the whole Data table and its descendant URIs, registered on the application
		// context.
		ContactContentObserver mContactContentObserver = new ContactContentObserver();  
	    context.getApplicationContext().getContentResolver()    
	            .registerContentObserver(
	                    ContactsContract.Data.CONTENT_URI
	                    , true, mContactContentObserver);
	}
	
	public static ContactManager getInstance(Context c){
		
		if (sInstance == null) {
			// Keeps the application context rather than the caller's; later calls with another
			// context still return this first instance.
			sInstance = new ContactManager(c!=null?c.getApplicationContext():null);
		}
		
		return sInstance;
	}
	
	public ContactDetail mobileIdToContactDetail(String mobileid)
	{
		loadPhoneAndSIMContact(false);
		// The key must be built as in loadPhoneAndSIMContact (number, fixed suffix, then
		// DataRequestor.encrypt), or the lookup returns null.
		return mSaveContactKey.get(mobileid);
	}
	
	public List<Map<String,String>> getPhoneAndSIMContactList()
	{
		loadPhoneAndSIMContact(false);
		return phoneAndSIMContactList;
	}
	
	private void loadPhoneAndSIMContact(boolean refresh)
	{
		// refresh forces a rebuild; otherwise a non-null list marks the data as loaded.
		if (phoneAndSIMContactList == null||refresh){
			mSaveContactKey.clear();
			phoneAndSIMContactList = new ArrayList<Map<String, String>>();

			ArrayList<ContactDetail> res_list = new ArrayList<ContactDetail>();
			// Only phone-number rows are returned, so a contact with several numbers yields
			// several rows.
			Cursor readPhoneContactCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					CONTACTS_SUMMARY_PROJECTION, ContactsContract.Data.MIMETYPE + "=?", new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
			// Shared by both loops so a number already taken from phone contacts is skipped on the
			// SIM.
			Set<String> uniquePhoneNumbers = new HashSet<String>();
			if (readPhoneContactCursor != null) {
				while (readPhoneContactCursor.moveToNext()) {
					long contacts_id = readPhoneContactCursor.getLong(SUMMARY_CONTACT_ID_COLUMN_INDEX);
				    long raw_contact_id = readPhoneContactCursor.getLong(SUMMARY_RAW_CONTACT_ID_COLUMN_INDEX);
					String display_name = readPhoneContactCursor.getString(SUMMARY_DISPLAY_NAME_COLUMN_INDEX);
					String phone_number = readPhoneContactCursor.getString(SUMMARY_NUMBER_COLUMN_INDEX);
					String photo_id = readPhoneContactCursor.getString(SUMMARY_PHOTO_ID_COLUMN_INDEX); 
					String lookup_key=readPhoneContactCursor.getString(SUMMARY_LOOKUP_KEY_COLUMN_INDEX);
					
					if(phone_number!=null)
					{
						// Example: "+86 138-0013-8000" becomes "+8613800138000" (14 chars), the
						// last 11 give "13800138000", which starts with '1' and is kept; anything
						// shorter than 11 chars is dropped.
						phone_number = phone_number.replaceAll("-|\\s", "").trim();
						int pcount=phone_number.length();
						if(pcount>=11)
						{
							// 只保留号码的后11位
							phone_number=phone_number.substring(pcount-11);
							if(phone_number.charAt(0)=='1'&&(!uniquePhoneNumbers.contains(phone_number)))
							{
								res_list.add(new ContactDetail(contacts_id, raw_contact_id, display_name, phone_number,photo_id,lookup_key));
								// The map gets its own ContactDetail instance, separate from the
								// one added to res_list.
								mSaveContactKey.put(DataRequestor.encrypt(new StringBuilder(phone_number).append("ZJH110926").toString()), new ContactDetail(contacts_id, raw_contact_id, display_name, phone_number,photo_id,lookup_key));
								uniquePhoneNumbers.add(phone_number);
							}
						}
					}					
				}
				readPhoneContactCursor.close();
			}
	
	
			Uri uri = Uri.parse("content://icc/adn");
			readPhoneContactCursor = mContext.getContentResolver().query(uri, null, null,
					null, null);
	
			if (readPhoneContactCursor != null) {
				while (readPhoneContactCursor.moveToNext()) {
					// SIM卡联系人使用负数id，以免与手机联系人冲突
					long contacts_id = -readPhoneContactCursor.getLong(readPhoneContactCursor.getColumnIndex("_id"))-100;
					long raw_contact_id = 0;
					String display_name = readPhoneContactCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					String phone_number = readPhoneContactCursor.getString(PHONES_NUMBER_INDEX);	
					String photo_id = null;
					String lookup_key=null;
	
					if(phone_number!=null)
					{
						phone_number = phone_number.replaceAll("-|\\s", "").trim();
						int pcount=phone_number.length();
						if(pcount>=11)
						{
							phone_number=phone_number.substring(pcount-11);
							if(phone_number.charAt(0)=='1'&&(!uniquePhoneNumbers.contains(phone_number)))
							{
								res_list.add(new ContactDetail(contacts_id, raw_contact_id, display_name, phone_number,photo_id,lookup_key));									
								mSaveContactKey.put(DataRequestor.encrypt(new StringBuilder(phone_number).append("ZJH110926").toString()), new ContactDetail(contacts_id, raw_contact_id, display_name, phone_number,photo_id,lookup_key));
								uniquePhoneNumbers.add(phone_number);
							}
						}
					}					
				}
				readPhoneContactCursor.close();
			}
			
			// Order comes from ContactDetail's natural ordering, and the map list below follows
			// it.
			Collections.sort(res_list);
						
			if(!res_list.isEmpty())
			{
				for(ContactDetail cd:res_list)
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("_id", String.valueOf(cd._id));
					map.put("raw_contact_id", String.valueOf(cd.raw_contact_id));
					// A null or empty name falls back to the localized no-name string.
					String usernameString = ("".equals(cd.display_name) || cd.display_name == null) ? mContext.getString(R.string.contact_noName)
							: cd.display_name;
					map.put("display_name", usernameString);
					map.put("phone", cd.phone);
					// fc comes from ContactDetail itself, not from either cursor.
					map.put("name_character", cd.fc);
					phoneAndSIMContactList.add(map);
				}
			}
		}
	}

	public interface ContactChangeObserver{
		public void contactChanged(ContactManager s);
	}
	
	public void refreshContacts()
	{
		// Does nothing unless the observer has seen a change, so repeated calls don't query again.
		if(dataChanged)
		{
			// Cleared before the reload, so a change arriving during it marks the data dirty again
			// for the next call.
			dataChanged=false;
			loadPhoneAndSIMContact(true);
			for(ContactChangeObserver cco:mObservers)
			{
				cco.contactChanged(this);
			}
		}
	}
	public void registerContactChanageObserver(ContactChangeObserver cco)
	{
		// Backed by a HashSet, so registering the same observer twice still notifies it once.
		mObservers.add(cco);
	}
	
	public class ContactContentObserver extends ContentObserver {  
        public ContactContentObserver() {    
            super(null);    
        }    
        /**
         * Only marks the data dirty; no query runs on this callback.
         */
        public void onChange(boolean selfChange) {    
            super.onChange(selfChange);  
            //联系人数据库发生改变，标记为需要重新加载
            dataChanged=true;
        }    
	}
}
