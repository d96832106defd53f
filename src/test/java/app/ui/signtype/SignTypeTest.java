/*
 * The first screen's buttons must open the intro and sign-in, and back must return to it. On that
 * screen a first back only shows a toast, and the second finishes the activity.
 */
package app.ui.signtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ui.NavActivity;
import app.ui.auth.SignInFragment;
import app.ui.intro.IntroFragment;
import testutil.AppTest;

public class SignTypeTest extends AppTest {

    @Test
    public void opensIntroAndSignInAndClosesOnSecondBack() {
        NavActivity activity = (NavActivity) start();
        clickText("Sign up");
        assertEquals(IntroFragment.TAG, activity.getCurrentTag());
        back(activity);
        clickText("Sign in");
        assertEquals(SignInFragment.TAG, activity.getCurrentTag());
        back(activity);
        assertEquals(SignTypeFragment.TAG, activity.getCurrentTag());

        back(activity);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Running queued main-thread work after the press lets fragment changes and toasts take effect
     * before the next assertion reads them.
     */
    static void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }
}
