/*
 * Gathers static Android helpers used across screens: MD5 hashing and the four-digit codes built
 * on it, e-mail and phone checks, gallery, camera, SMS, mail and share intents, saving bitmaps,
 * battery optimisation requests and reading the address book. None keeps state between calls. The
 * helpers that start activities need a Context or Fragment from the caller, while getContacts
 * reads App.context and so needs the Application's onCreate to have run. Picked images and photos
 * come back through the caller's onActivityResult, not through a return value.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calvivo.app.App;
import com.calvivo.app.data.Contact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
            // Every Java platform is required to provide MD5, so the catch below wraps a checked
            // exception that should not arise; the 16-byte digest becomes 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as its unsigned value and keeps a leading zero, so
                // -1 becomes "ff" and 10 becomes "0a".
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
        // The first 8 hex digits give 0 to 4294967295, the remainder lies in 0..8999 and the
        // result in 1000..9999. For example, "00002710" is 10000, 10000 % 9000 is 1000, and the
        // code is 2000. Long is needed because 8 hex digits can exceed Integer.MAX_VALUE.
        return 1000 + (int) (Long.parseLong(md5(text).substring(0, 8), 16) % 9000);
    }

    /** A random four-digit confirmation code. */
    public static int generateRandomCode() {
        // nextInt(9000) yields 0..8999, so the code is always in 1000..9999.
        return 1000 + new Random().nextInt(9000);
    }

    // Pictures: gallery, camera, saved bitmaps; battery optimisation

    /** Opens the gallery; the picked image's Uri comes back to fragment under requestCode. */
    public static void openImagePicker(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    /** Opens the camera; the photo comes back to fragment under requestCode as the "data" extra. */
    public static void startCameraCapture(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /** openImagePicker and startCameraCapture under the names the sign-up screen calls. */
    public static void openGallery(Fragment fragment, int requestCode) {
        openImagePicker(fragment, requestCode);
    }

    public static void openCamera(Fragment fragment, int requestCode) {
        startCameraCapture(fragment, requestCode);
    }

    /** Writes bitmap as a JPEG of the given quality to a new file in the cache directory. */
    public static File saveBitmapToTempFile(Context context, Bitmap bitmap, int quality) {
        // The name carries the current time in milliseconds, so saves made at different
        // milliseconds get separate files.
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream even when compress fails; an IOException from
        // opening or closing becomes an unchecked IllegalStateException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Asks to leave the app out of battery optimisation where Android has it and it is not yet. */
    public static void requestIgnoreBatteryOptimization(Activity activity) {
        Intent intent = ignoreBatteryOptimizationIntent(activity);
        if (intent != null) activity.startActivity(intent);
    }

    /**
     * Asks, from fragment under requestCode, to leave the app out of battery optimisation, then
     * runs action: the answer changes nothing that action needs.
     */
    public static void runAfterBatteryOptimizationRequest(Runnable action, Fragment fragment, int requestCode) {
        Intent intent = ignoreBatteryOptimizationIntent(fragment.getContext());
        // action runs right after the settings screen is launched, without waiting for its result,
        // and it also runs when no request is needed.
        if (intent != null) fragment.startActivityForResult(intent, requestCode);
        action.run();
    }

    private static Intent ignoreBatteryOptimizationIntent(Context context) {
        // Before Android 6.0 there is no per-app battery optimisation to leave, so no request is
        // made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (power.isIgnoringBatteryOptimizations(context.getPackageName())) return null;
        return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName()));
    }

    // Contacts, SMS and e-mail

    /** The phone's contacts from the contacts provider, each with its phone numbers and e-mails. */
    public static List<Contact> getContacts() {
        ContentResolver resolver = App.context.getContentResolver();
        // Keyed by contact _ID. LinkedHashMap keeps the provider's row order in the returned list
        // and lets the second query find each contact in constant time.
        Map<String, Contact> contacts = new LinkedHashMap<>();
        try (Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI}, null, null, null)) {
            // A null cursor simply yields no rows; try-with-resources skips closing a null
            // resource.
            while (cursor != null && cursor.moveToNext()) {
                contacts.put(cursor.getString(0), new Contact(cursor.getString(1), cursor.getString(2)));
            }
        }
        // The data table holds one row per phone number, e-mail or other detail, joined to its
        // contact by CONTACT_ID.
        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Contact contact = contacts.get(cursor.getString(0));
                String value = cursor.getString(2);
                // Rows for contacts the first query did not return are dropped, as are rows with
                // no value; the same number listed twice is added twice.
                if (contact == null || TextUtils.isEmpty(value)) {
                    continue;
                }
                // Only phone and e-mail rows are kept; other MIME types, such as names or postal
                // addresses, fall through both branches.
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(1))) {
                    contact.getPhones().add(value);
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(cursor.getString(1))) {
                    contact.getEmails().add(value);
                }
            }
        }
        return new ArrayList<>(contacts.values());
    }

    /** Opens the SMS app with the text ready to send to the phone number. */
    public static void sendSms(Context context, String phone, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", text);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the mail app with a message to the address (the subject may be null). */
    public static void sendEmail(Context context, String email, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // Toasts

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    // Sharing

    /** Offers the text to the apps that share plain text. */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
