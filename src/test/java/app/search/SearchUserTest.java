/*
 * Tests the user search screen, which a helper opens by sharing 207 on the app's event bus. Input
 * is checked locally first: a malformed e-mail or an empty phone number only shows a toast. A
 * valid e-mail of a known user leads to the result screen. A phone number with no match starts an
 * SMS invite that links to the searching user's profile. A search against a stopped server
 * surfaces the connection error.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.events.RxEventBus;
import app.searchresult.SearchResultFragment;
import com.calvivo.app.R;
import testutil.AppTest;

/** Finding a user (207): `mvn -q -B test -Dtest=SearchUserTest`. */
public class SearchUserTest extends AppTest {

    private Activity openSearch() {
        Activity activity = start();
        // Nothing in the test taps a button to reach search; sharing 207 with a null value, then
        // idling, lets the app bring the screen up.
        RxEventBus.getInstance().share(207, null);
        idle();
        return activity;
    }

    private void search(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        // The same send button submits both the e-mail search and the phone search; only the
        // filled field differs.
        click(activity.findViewById(R.id.fragment_search_user_send_invite_button));
    }

    @Test
    public void searchByEmailFindsTheUser() {
        signInNewUser("Ann");
        server.addUser("Bob", "bob@mail.example", "", "x");
        Activity activity = openSearch();
        click(activity.findViewById(R.id.fragment_search_user_email_button));
        // An address without a domain suffix is rejected before any request is sent.
        search(activity, R.id.fragment_search_user_email_edit_text, "bob@mail");
        assertEquals("The e-mail address is not valid", ShadowToast.getTextOfLatestToast());

        search(activity, R.id.fragment_search_user_email_edit_text, "bob@mail.example");
        waitFor("result", () -> findText(activity, "Bob") != null);
        // Prints the screen that was reached to the test output, for inspection.
        System.out.println("Screen reached: " + screen());
        assertTrue(topScreen(activity) instanceof SearchResultFragment);
    }

    @Test
    public void searchByPhoneFindingNobodyInvitesBySms() {
        String me = signInNewUser("Ann");
        Activity activity = openSearch();
        search(activity, R.id.fragment_search_user_phone_number_edit_text, "");
        assertEquals("The phone number is not valid", ShadowToast.getTextOfLatestToast());

        // No user has this number, so an invite is sent instead. The seven digits gain a +1 prefix
        // in the smsto address, and the message body ends with the searcher's own profile path.
        search(activity, R.id.fragment_search_user_phone_number_edit_text, "5550199");
        Intent sms = waitForIntent(Intent.ACTION_SENDTO);
        assertEquals("smsto:+15550199", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("/user/" + me));

        // a failed search shows the error and clears the progress
        server.stop();
        search(activity, R.id.fragment_search_user_phone_number_edit_text, "5550199");
        // The error toast must contain the server's port, which shows that the raw connection
        // failure reached the user. The last value for 100 on the bus must then be false.
        waitFor("error", () -> ShadowToast.getTextOfLatestToast().contains(":" + server.port()));
        assertEquals(false, RxEventBus.getInstance().lastValues.get(100));
    }
}
