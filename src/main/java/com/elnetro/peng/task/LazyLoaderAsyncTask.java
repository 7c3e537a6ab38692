/*
 * Loads contact data into ContactManager on a background thread while PengSettings.isLoadDBOver
 * tells other code whether that load has finished. The flag is cleared before initData and set
 * after it, so readers see false for the whole load. The private readContacts method builds
 * Contact objects from the phone's contact provider through the Activity.
 */
package com.elnetro.peng.task;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.model.ContactManager;

import java.util.ArrayList;
import java.util.List;

public class LazyLoaderAsyncTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;

	public LazyLoaderAsyncTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		PengSettings.isLoadDBOver = false;
		ContactManager.getInstance().initData();
		// If initData throws, this line is skipped and the flag stays false.
		PengSettings.isLoadDBOver = true;

		return null;
	}

	/**
	 * Reads the id and display name of each phone contact through the Activity's managed cursor
	 * and turns each row into a Contact.
	 */
	private List<Contact> readContacts() {
		List<Contact> list = new ArrayList<Contact>();
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME };
		String selection = null;
		String[] selectionArgs = null;
		Cursor cursor = activity.managedQuery(uri, projection, selection,
				selectionArgs, null);
		// A null cursor gives an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				Contact man = new Contact();
				// The id is trimmed, and the name is kept as given.
				man.setContactid(id.trim());
				man.setDisplayName(name);
				// Every entry gets the same fixed values: type friend, group 1, parent group -1, a
				// fixed group name and style 1. Each entry is also marked as not the user's own
				// card.
				man.setType("friend");
				man.setGroupId(1);
				man.setParentGroupId(-1);
				man.setGroupName("通讯录名片");
				man.setMyBusinessCard(false);
				man.setStyle(1);
				man.setCreated(System.currentTimeMillis());
				list.add(man);
			}
		}
		return list;
	}
}
