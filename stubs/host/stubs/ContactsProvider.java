/*
 * Stand-in for the phone's contacts provider, which Robolectric lacks: answers the two queries that
 * the invite screen makes (contacts with whether they have a number; the phone rows of one contact,
 * selected as "contact_id = <id>") over the contacts that a run adds.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {

	/** Name -> its numbers, each with its Phone.TYPE. */
	static final Map<String, List<Object[]>> contacts = new LinkedHashMap<String, List<Object[]>>();

	public static synchronized void clear() {
		contacts.clear();
	}

	/** Adds a number to the named contact, creating the contact; a null number adds none. */
	public static synchronized void add(String name, String number, int type) {
		if (!contacts.containsKey(name)) {
			contacts.put(name, new ArrayList<Object[]>());
		}
		if (number != null) {
			contacts.get(name).add(new Object[] { number, type });
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> names = new ArrayList<String>(contacts.keySet());
		if (uri.equals(Contacts.CONTENT_URI)) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int id = 1; id <= names.size(); id++) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put(Contacts._ID, id);
				row.put(Contacts.DISPLAY_NAME, names.get(id - 1));
				row.put(Contacts.HAS_PHONE_NUMBER, contacts.get(names.get(id - 1)).isEmpty() ? 0 : 1);
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}
		if (uri.equals(Phone.CONTENT_URI) && selection.startsWith(Phone.CONTACT_ID + " = ")) {
			int id = Integer.parseInt(selection.substring((Phone.CONTACT_ID + " = ").length()).trim());
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME });
			// one contact's rows share its display name, so the sort order leaves them as added
			if (id >= 1 && id <= names.size()) {
				for (Object[] phone : contacts.get(names.get(id - 1))) {
					cursor.addRow(new Object[] { id, phone[0], phone[1], names.get(id - 1) });
				}
			}
			return cursor;
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
