package app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Patterns;

import com.calvivo.app.App;
import com.calvivo.app.data.Contact;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppHelper {

    /** The lowercase hex MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isValidPhone(String text) {
        return !TextUtils.isEmpty(text) && Patterns.PHONE.matcher(text).matches();
    }

    /** A four-digit confirmation code that stays the same for the same text. */
    public static int hashToCode(String text) {
        return 1000 + (int) (Long.parseLong(md5(text).substring(0, 8), 16) % 9000);
    }

    /** A random four-digit confirmation code. */
    public static int generateRandomCode() {
        return 1000 + new Random().nextInt(9000);
    }

    // map area: mail, SMS and share intents, the phone's contacts

    /** Opens a mail app with the address, subject and text filled in. */
    public static void sendEmail(Context context, String email, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(context, intent);
    }

    /** Opens an SMS app with the number and text filled in. */
    public static void sendSms(Context context, String phone, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null));
        intent.putExtra("sms_body", text);
        startActivity(context, intent);
    }

    /** Offers the text to the apps that share plain text. */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(context, Intent.createChooser(intent, null));
    }

    private static void startActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The phone's contacts that have a number or an e-mail, each with all of them, by name. */
    public static List<Contact> getContacts() {
        Map<Long, Contact> contacts = new LinkedHashMap<>();
        String[] columns = {Data.CONTACT_ID, Data.DISPLAY_NAME, Data.PHOTO_THUMBNAIL_URI, Data.MIMETYPE, Data.DATA1};
        try (Cursor cursor = App.context.getContentResolver().query(Data.CONTENT_URI, columns,
                Data.MIMETYPE + " IN (?, ?)", new String[]{Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE},
                Data.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                Contact contact = contacts.get(cursor.getLong(0));
                if (contact == null) {
                    contact = new Contact(cursor.getString(1), cursor.getString(2));
                    contacts.put(cursor.getLong(0), contact);
                }
                (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(3)) ? contact.phones : contact.emails)
                        .add(cursor.getString(4));
            }
        }
        return new ArrayList<>(contacts.values());
    }
}
