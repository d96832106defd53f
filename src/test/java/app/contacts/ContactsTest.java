/*
 * Drives the contacts screen end to end against the test server. The first test seeds app users
 * and device contacts, opens the screen by sharing its id on RxEventBus, and checks the list
 * order, the add-friend action and each contact's dialog. openContact taps a row and fetches the
 * dialog it opened by tag, so each dialog check depends on that tap having shown the fragment. The
 * second test grants only location, so the contacts permission is the last request recorded, and
 * then answers that request with a denial.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.dialog.ContactActionsDialog;
import app.events.RxEventBus;
import com.calvivo.app.R;
import testutil.AppTest;
import testutil.PhoneContacts;

/** The contacts screen (204): `mvn -q -B test -Dtest=ContactsTest`. */
public class ContactsTest extends AppTest {

    /**
     * Taps the row that holds the name rather than the text itself, then looks up the dialog
     * fragment by its tag; the cast yields null if the tap opened nothing.
     */
    private ContactActionsDialog openContact(Activity activity, String name) {
        click((View) findText(activity, name).getParent());
        return (ContactActionsDialog) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(ContactActionsDialog.TAG);
    }

    @Test
    public void contactsShowUsersThenOtherContacts() {
        String me = signInNewUser("Ann");
        String bob = server.addUser("Bob", "", "+15550100", "x");
        server.makeFriends(me, server.addUser("Cid", "cid@mail.example", "", "x"));
        // Bob B matches Bob's server phone only once spaces are ignored, and Cid C matches Cid's
        // e-mail despite the upper case, so both rows show their server names; Nox has neither a
        // phone nor an e-mail.
        PhoneContacts.install().add("Zed", "+1 555 0199").add("Bob B", "+1 555 0100").add("Cid C", "CID@mail.example")
                .add("Amy", "amy@mail.example").add("Nox");
        // Granted before start so the screen loads the contacts without asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity activity = start();
        RxEventBus.getInstance().share(204, null);
        waitFor("contacts", () -> findText(activity, "Zed") != null);
        System.out.println("Screen reached: " + screen());
        // Matched users come first, each with its state: Bob, not yet a friend, offers Add, and
        // Cid shows Friend. The remaining contacts follow, sorted by name: Amy, Nox, Zed.
        assertEquals(Arrays.asList("Contacts", "Bob", "Add", "Cid", "Friend", "Amy", "Nox", "Zed"), texts(activity).subList(0, 8));

        click(findText(activity, "Add"));
        waitFor("request", () -> findText(activity, "Request sent") != null);
        assertTrue(ShadowToast.showedToast("Friend request sent to Bob"));
        // After the request, the server records "1" between Ann and Bob.
        assertEquals("1", server.friendCode(me, bob));

        ContactActionsDialog zed = openContact(activity, "Zed");
        assertEquals("+1 555 0199", zed.phoneTextView.getText().toString());
        click(zed.inviteLayout);
        Intent sms = waitForIntent(Intent.ACTION_SENDTO);
        assertEquals("smsto:+1 555 0199", sms.getDataString());
        // The invitation SMS goes to the number as it was typed in the contact, and its body ends
        // with a link to Ann's profile.
        assertTrue(sms.getStringExtra("sms_body").endsWith("/user/" + me));

        ContactActionsDialog amy = openContact(activity, "Amy");
        assertEquals("amy@mail.example", amy.phoneTextView.getText().toString());
        click(amy.getLocationLayout);
        assertEquals("This feature is not available yet", ShadowToast.getTextOfLatestToast());

        ContactActionsDialog nox = openContact(activity, "Nox");
        // A contact with neither a phone nor an e-mail shows this text in place of the number and
        // hides the invite action.
        assertEquals("No phone number or e-mail: actions are not available", nox.phoneTextView.getText().toString());
        assertEquals(View.GONE, nox.inviteLayout.getVisibility());
    }

    @Test
    public void deniedPermissionShowsTheError() {
        signInNewUser("Ann");
        // the map asks for location first at start, and Android keeps one request at a time
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity activity = start();
        RxEventBus.getInstance().share(204, null);
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // Feeds a denial for the recorded request back through the activity, as a user refusing
        // the prompt would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNotNull(findView(activity, R.id.fragment_contacts_error_text_view));
    }
}
