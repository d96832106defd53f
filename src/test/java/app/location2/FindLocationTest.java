/*
 * Drives the find-location screen as a newly signed-in user. Invalid phone and e-mail input each
 * raise their own toast. A valid e-mail or a picked contact sends a location request to the test
 * server, then starts a mail or SMS intent whose text carries that request's key. openFind must
 * run first, because it sets me, activity and find, which requests() and the assertions read. The
 * second test points the API at a port where nothing listens, so the request fails, and checks
 * that the find button comes back enabled.
 */
package app.location2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.calvivo.app.R;

import app.ui.NavActivity;
import server.ApiServer;
import testutil.AppTest;
import testutil.PhoneContacts;

public class FindLocationTest extends AppTest {

    /**
     * Id of the user signed in by openFind; requests() keeps only requests sent from this id, so
     * requests made by other users on the shared server are skipped.
     */
    String me;
    Activity activity;
    FindLocationFragment find;

    /** Find location, as event 217 opens it (no screen of the app sends 217). */
    void openFind() {
        me = signInNewUser("Ann");
        activity = start();
        ((NavActivity) activity).getBinder().dispatch(217);
        idle();
        find = (FindLocationFragment) topScreen(activity);
    }

    @Test
    public void findsByEmailOrAPickedContactAndSendsTheKey() {
        PhoneContacts.install().add("Zoe", "+4915112345678");
        openFind();
        // Nothing is typed yet and the screen is in phone mode, so the empty number is rejected
        // with the phone toast before any request goes out.
        click(find.findButton);
        assertEquals(activity.getString(R.string.fragment_finding_location_phone_number_invalid), ShadowToast.getTextOfLatestToast());
        clickText("E-mail");
        find.emailEdit.setText("zoe@");
        click(find.findButton);
        assertEquals(activity.getString(R.string.fragment_finding_location_email_invalid), ShadowToast.getTextOfLatestToast());
        find.emailEdit.setText("zoe@mail.example");
        click(find.findButton);
        // The button stays disabled while the request runs and is enabled again after the answer,
        // so its return means the request is on the server.
        waitFor("the mail", () -> find.findButton.isEnabled());
        ApiServer.LocationRequest request = requests().get(0);
        assertEquals("zoe@mail.example", request.to);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:zoe@mail.example", mail.getDataString());
        assertEquals(activity.getString(R.string.get_location_text, request.key), mail.getStringExtra(Intent.EXTRA_TEXT));
        clickText("Select from contacts");
        clickDialogText("Zoe");
        waitFor("the SMS", () -> requests().size() == 2 && find.findButton.isEnabled());
        request = requests().get(1);
        // Each request gets its own key, so the SMS must carry the second key, not the first.
        assertNotEquals(requests().get(0).key, request.key);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:+4915112345678", sms.getDataString());
        assertEquals(activity.getString(R.string.get_location_text, request.key), sms.getStringExtra("sms_body"));
    }

    @Test
    public void failedRequestGivesTheFindButtonBack() throws Exception {
        String url = System.getProperty("api.baseUrl");
        // Port 0 lets the system pick a free port, and the socket is closed when this block ends,
        // so nothing from it listens there and the connection fails.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("api.baseUrl", "http://127.0.0.1:" + closed.getLocalPort() + ApiServer.PREFIX);
        }
        try {
            openFind();
            clickText("E-mail");
            find.emailEdit.setText("zoe@mail.example");
            click(find.findButton);
            waitFor("the find button back", () -> find.findButton.isEnabled());
        } finally {
            System.setProperty("api.baseUrl", url);
        }
    }

    java.util.List<ApiServer.LocationRequest> requests() {
        return server.locationRequests().stream().filter(r -> r.from.equals(me)).collect(java.util.stream.Collectors.toList());
    }
}
