/*
 * Starts the app through start(), once with no stored profile and once after signInNewUser, and
 * checks the activity and fragment it settles on. When signed in, it also checks that the bottom
 * navigation has four items with the first selected and that the four tab labels are shown. Each
 * test prints screen() so the output shows where the start ended.
 */
package com.calvivo.app.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import app.map.tracking.MapFragment;
import app.ui.NavActivity;
import app.ui.signtype.SignTypeFragment;
import com.calvivo.app.ui.auth.AuthActivity;
import com.calvivo.app.ui.main.MainActivity;
import testutil.AppTest;

/** The start, as Android launches the app: `mvn -q -B test -Dtest=AppStartTest#signedOut` (or #signedIn). */
public class AppStartTest extends AppTest {

    @Test
    public void signedOut() {
        Activity activity = start();
        System.out.println("Screen reached: " + screen());
        assertTrue(activity instanceof AuthActivity);
        assertEquals(SignTypeFragment.TAG, ((NavActivity) activity).getCurrentTag());
    }

    @Test
    public void signedIn() {
        signInNewUser("Ann");
        Activity activity = start();
        System.out.println("Screen reached: " + screen());
        assertTrue(activity instanceof MainActivity);
        assertEquals(MapFragment.TAG, ((NavActivity) activity).getCurrentTag());
        assertEquals(4, ((MainActivity) activity).getBottomNav().getChildCount());
        assertEquals(0, ((MainActivity) activity).getBottomNav().getCurrentItem());
        // containsAll ignores order and any other texts on the screen.
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("Map", "Family", "Messages", "Profile")));
    }
}
