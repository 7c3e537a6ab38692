/*
 * Declares the contact operations that ContactHelper's static wrappers mirror one for one. Each
 * takes a ContentResolver: reading a contact by URI string, listing search entities and contacts
 * that match a search string, saving a contact, and fetching recently added contacts.
 */
package com.elnetro.peng.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.elnetro.peng.data.Contact;

import java.util.List;
import java.util.Map;

public interface ContactStore {
	public Contact getContact(ContentResolver cro, String contactUri);
	public List<SearchEntityData> getSearchEntities(ContentResolver cro);
	public List<Map<String, String>> getAllContacts(ContentResolver cro, String search);
	public String saveContact(ContentResolver cro,Contact contact, Context context);
	public Uri getLastContact(ContentResolver cro);
	public List<String> getLastFiveContacts(ContentResolver cr);
	public List<String> getLastContacts(ContentResolver cr, long lastContactId);
}
