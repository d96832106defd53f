/*
 * Checks that logging out from the profile tab finishes the main activity and clears the saved
 * profile id. The auth activity must come next, showing the sign-type screen.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.ui.signtype.SignTypeFragment;
import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.ui.auth.AuthActivity;
import com.calvivo.app.ui.main.MainActivity;
import testutil.AppTest;

public class NavActivityTest extends AppTest {

    @Test
    public void signOutFromTheProfileOpensTheSignTypeScreenAndMainIsGone() {
        signInNewUser("Ann");
        MainActivity main = (MainActivity) start();
        // Index 3 of the bottom bar is the fourth item, which opens the profile screen with the
        // logout row.
        click(main.getBottomNav().getChildAt(3));
        click(findView(main, R.id.fragment_profile_info_logout_layout));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(main.isFinishing());
        assertNull(PreferencesData.getProfileId());
        Activity auth = follow(main);
        assertTrue(auth instanceof AuthActivity);
        assertEquals(SignTypeFragment.TAG, ((NavActivity) auth).getCurrentTag());
    }
}
