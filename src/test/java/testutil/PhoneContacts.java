/*
 * Registers itself with Robolectric under ContactsContract.AUTHORITY and answers every query from
 * two in-memory lists. add appends one contact row, plus one data row for each phone number or
 * e-mail. query returns the data rows when the URI path starts with /data and the contact rows for
 * any other path, ignoring the selection, its arguments and the sort order. insert, update and
 * delete change nothing.
 */
package testutil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts in a test: a provider under the contacts authority that keeps the contacts
 * a test adds and answers queries of the Contacts and Data tables with them.
 */
public class PhoneContacts extends ContentProvider {

    private final List<Object[]> contacts = new ArrayList<>();
    private final List<Object[]> data = new ArrayList<>();

    /** Registers an empty contacts provider and returns it. */
    public static PhoneContacts install() {
        return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with its phone numbers and e-mails (a value with "@" is an e-mail). */
    public PhoneContacts add(String name, String... phonesAndEmails) {
        // Ids are 1-based positions, so the third contact added gets "3"; the photo is always
        // null.
        String id = String.valueOf(contacts.size() + 1);
        contacts.add(new Object[]{id, name, null});
        for (String value : phonesAndEmails) {
            data.add(new Object[]{id, value.contains("@") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    : ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, value});
        }
        return this;
    }

    /** Rows hold (id, name, photo) or (contact id, mime type, value), in the order the app projects them. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // MatrixCursor.addRow throws IllegalArgumentException when a row's length differs from the
        // projection's, so the projection must name exactly three columns.
        for (Object[] row : uri.getPath().startsWith("/data") ? data : contacts) cursor.addRow(row);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as created.
        return true;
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
