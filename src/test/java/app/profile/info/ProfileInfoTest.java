/*
 * Exercises the profile tab end to end against the test server. It checks the own card, then opens
 * each menu row and returns from it. It then checks the intents started for support mail and the
 * FAQ, and that confirming logout clears the session and reopens the auth activity. A second test
 * shows that a profile load against a stopped server ends with the progress bar hidden.
 */
package app.profile.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.profile.history.ProfileHistoryFragment;
import app.ui.NavActivity;
import app.ui.places.PlacesFragment;
import app.ui.profileedit.ProfileEditFragment;
import app.ui.visibility.VisibilityFragment;
import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.ui.auth.AuthActivity;
import testutil.AppTest;

/** The profile tab, its rows, support, FAQ and logout. */
public class ProfileInfoTest extends AppTest {

    @Test
    public void profileRowsSupportFaqAndLogout() {
        String id = signInNewUser("Ann");
        Activity activity = start();
        tapText("Profile");
        waitFor("own card", () -> findText(activity, "Free") != null);
        assertNotNull(findText(activity, "Ann"));
        assertNotNull(findText(activity, "Get a subscription"));
        // Each pair is a row label and the navigation tag expected after tapping it. Going back
        // and waiting for the own card again restores the profile screen before the next row is
        // tapped.
        String[][] rows = {{"Edit profile", ProfileEditFragment.TAG}, {"My places", PlacesFragment.TAG},
                {"Who sees me on the map", VisibilityFragment.TAG}, {"My history", ProfileHistoryFragment.TAG}};
        for (String[] row : rows) {
            tapText(row[0]);
            assertEquals(row[1], ((NavActivity) activity).getCurrentTag());
            activity.onBackPressed();
            waitFor("profile again", () -> findText(activity, "Free") != null);
        }
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        tapText("Write to support");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:support@service.example", mail.getDataString());
        // The mail body must carry the signed-in user's id, so support can tell who wrote.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User id: " + id));
        tapText("FAQ");
        assertEquals("https://service.example/faq", shadowOf(activity).getNextStartedActivity().getDataString());

        tapText("Log out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout counts as done once the server's stored token is cleared. After that, the local
        // profile id must be gone and the next started activity must be the auth one.
        waitFor("token cleared", () -> "".equals(server.userValue(id, "token")));
        assertNull(PreferencesData.getProfileId());
        assertTrue(follow(activity) instanceof AuthActivity);
    }

    @Test
    public void failedLoadEndsTheProgress() {
        signInNewUser("Ray");
        Activity activity = start();
        // Settling before the stop lets the start-up calls finish, so only the profile load meets
        // the dead server.
        settle();
        server.stop();
        tapText("Profile");
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_progress_bar).getVisibility());
    }
}
