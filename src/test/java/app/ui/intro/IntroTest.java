/*
 * Walks the four intro pages reached from sign up. Swiping must not move the pager; only the
 * buttons advance it. Page three requests location and continues even when the request is denied.
 * Page four opens the battery optimisation settings and moves on to sign-up with the toolbar
 * showing. A second test checks that the toolbar is hidden on the intro and comes back when
 * leaving it.
 */
package app.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import app.ui.NavActivity;
import app.ui.signup.SignUpFragment;
import com.calvivo.app.R;
import testutil.AppTest;

public class IntroTest extends AppTest {

    @Test
    public void fourPagesByButtonsThenSignUp() {
        NavActivity activity = (NavActivity) start();
        clickText("Sign up");
        ViewPager pager = activity.findViewById(R.id.fragment_intro_view_pager);
        // The pager stays on page 0 after the swipe, so paging happens only through the continue
        // buttons.
        swipe(pager);
        assertEquals(0, pager.getCurrentItem());
        click(findView(activity, R.id.layout_intro_first_feature_continue_button));
        click(findView(activity, R.id.layout_intro_second_feature_continue_button));
        assertEquals(2, pager.getCurrentItem());

        // page 3 asks for the location; denied, the intro goes on
        click(findView(activity, R.id.layout_intro_third_feature_allow_button));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fine location is second in the requested array. Answering with two denials still
        // advances the pager to index 3.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[1]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(3, pager.getCurrentItem());

        click(findView(activity, R.id.layout_intro_fourth_feature_allow_button));
        // The fourth page's button must both start the battery settings intent and switch to the
        // sign-up screen.
        Intent battery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals(SignUpFragment.TAG, activity.getCurrentTag());
        assertNotNull("sign-up shows its toolbar", findView(activity, R.id.activity_auth_toolbar));
    }

    @Test
    public void barsHiddenOnIntroShownWhenLeft() {
        Activity activity = start();
        clickText("Sign up");
        assertNull(findView(activity, R.id.activity_auth_toolbar));
        click(findView(activity, R.id.fragment_intro_back_image_view));
        assertNotNull(findView(activity, R.id.activity_auth_toolbar));
    }

    /**
     * Sends a down at x 400, then a move and an up at x 20 on the same row within 100 ms: a fast
     * right-to-left drag. Idling afterwards lets the pager settle.
     */
    private static void swipe(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 100, 0));
        idle();
    }
}
