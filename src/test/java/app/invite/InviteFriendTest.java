/*
 * Walks through the invite screen, opened by sharing its id on RxEventBus. An e-mail invite is
 * first rejected for a malformed address, then sent as a mailto intent. A contact invite then goes
 * through the picker dialog. The contacts provider is installed empty first, so the picker button
 * reports an empty list, and then gets one contact with both a number and an e-mail.
 */
package app.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.dialog.ContactPickerDialog;
import app.events.RxEventBus;
import com.calvivo.app.R;
import testutil.AppTest;
import testutil.PhoneContacts;

/** Inviting a friend (209): `mvn -q -B test -Dtest=InviteFriendTest`. */
public class InviteFriendTest extends AppTest {

    @Test
    public void inviteByEmailOrByAPickedContact() {
        String me = signInNewUser("Ann");
        Activity activity = start();
        RxEventBus.getInstance().share(209, null);
        idle();
        click(activity.findViewById(R.id.fragment_invite_friend_email_button));
        EditText email = activity.findViewById(R.id.fragment_invite_friend_email_edit_text);
        email.setText("zed@");
        click(activity.findViewById(R.id.fragment_invite_friend_send_invite_button));
        // "zed@" has no domain, so it is refused with a toast.
        assertEquals("The e-mail address is not valid", ShadowToast.getTextOfLatestToast());
        email.setText("zed@mail.example");
        click(activity.findViewById(R.id.fragment_invite_friend_send_invite_button));
        Intent mail = waitForIntent(Intent.ACTION_SENDTO);
        assertEquals("mailto:zed@mail.example", mail.getDataString());
        // The mail text ends with a link to Ann's profile, built from her id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("/user/" + me));

        PhoneContacts contacts = PhoneContacts.install();
        click(activity.findViewById(R.id.fragment_invite_friend_select_contact_button));
        assertEquals("Your contact list is empty", ShadowToast.getTextOfLatestToast());
        // The contact has both a phone and an e-mail, so the test can check which one the picker
        // uses.
        contacts.add("Zed", "+1 555 0199", "zed@mail.example");
        click(activity.findViewById(R.id.fragment_invite_friend_select_contact_button));
        ContactPickerDialog picker = (ContactPickerDialog) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(ContactPickerDialog.TAG);
        System.out.println("Screen reached: " + screen() + " with the picker's " + picker.recyclerView.getChildCount() + " row");
        click(picker.recyclerView.getChildAt(0));
        Intent sms = waitForIntent(Intent.ACTION_SENDTO);
        // Picking that contact sends an SMS to its phone number rather than mail to its e-mail.
        assertEquals("smsto:+1 555 0199", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("/user/" + me));
    }
}
