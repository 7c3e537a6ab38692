// Stand-in for Android's contacts provider (com.android.contacts), which Robolectric lacks: answers,
// from SQLite, the ContactsContract URIs and columns this app uses. Each raw contact is a contact of
// its own, with the same id.
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.robolectric.Robolectric;

/**
 * The phone book: raw_contacts and their data rows, with the contacts view over them.
 * ContentResolver.applyBatch() runs through ContentProvider.applyBatch(), which resolves the back
 * references and calls insert().
 */
public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1, CONTACT = 2, CONTACT_PHOTO = 3, RAW_CONTACTS = 4, RAW_CONTACT = 5, DATA = 6, PHONES = 7, EMAILS = 8, POSTALS = 9;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/postals", POSTALS);
	}

	private SQLiteOpenHelper helper;

	/**
	 * Registers the provider with Robolectric for the authority com.android.contacts.
	 */
	public static ContactsProvider install() {
		return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT, aggregation_mode INTEGER NOT NULL DEFAULT 0)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB)");
				db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
				// display_name is the first name row; photo_id the first photo row
				db.execSQL("CREATE VIEW view_contacts AS SELECT contact_id AS _id, (SELECT data1 FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
						+ "' ORDER BY _id LIMIT 1) AS display_name, EXISTS (SELECT 1 FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE
						+ "') AS has_phone_number, (SELECT _id FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = '" + Photo.CONTENT_ITEM_TYPE
						+ "' ORDER BY _id LIMIT 1) AS photo_id FROM raw_contacts");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = "view_data";
		String[] where;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			// view_contacts has only _id, display_name, has_phone_number and photo_id, so a
			// projection naming another Contacts column, such as lookup or starred, makes SQLite
			// fail here, where Android's provider supplies it.
			table = "view_contacts";
			where = null;
			break;
		case CONTACT:
			table = "view_contacts";
			where = new String[] { "_id = ?", uri.getLastPathSegment() };
			break;
		case CONTACT_PHOTO:
			where = new String[] { "contact_id = ? AND mimetype = ?", uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE };
			break;
		case RAW_CONTACTS:
			table = "raw_contacts";
			where = null;
			break;
		case RAW_CONTACT:
			table = "raw_contacts";
			where = new String[] { "_id = ?", uri.getLastPathSegment() };
			break;
		case DATA:
			where = null;
			break;
		case PHONES:
			where = new String[] { "mimetype = ?", Phone.CONTENT_ITEM_TYPE };
			break;
		case EMAILS:
			where = new String[] { "mimetype = ?", Email.CONTENT_ITEM_TYPE };
			break;
		case POSTALS:
			where = new String[] { "mimetype = ?", StructuredPostal.CONTENT_ITEM_TYPE };
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (where != null) {
			// the URI's own condition comes first, with its values ahead of the caller's
			selection = where[0] + (selection == null ? "" : " AND (" + selection + ")");
			String[] args = new String[where.length - 1 + (selectionArgs == null ? 0 : selectionArgs.length)];
			System.arraycopy(where, 1, args, 0, where.length - 1);
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, where.length - 1, selectionArgs.length);
			}
			selectionArgs = args;
		}
		return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			long id = db.insertOrThrow("raw_contacts", null, values);
			ContentValues contact = new ContentValues();
			contact.put("contact_id", id);
			db.update("raw_contacts", contact, "_id = ?", new String[] { String.valueOf(id) });
			return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
		case DATA:
			return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, values));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Android's contacts provider carries out updates; this stub throws on every call instead.
		throw new UnsupportedOperationException("the app updates no contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Android's contacts provider carries out deletes; this stub throws on every call instead.
		throw new UnsupportedOperationException("the app deletes no contacts");
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI here, where Android's provider returns the MIME type of a contacts,
		// raw contacts or data URI.
		return null;
	}
}
