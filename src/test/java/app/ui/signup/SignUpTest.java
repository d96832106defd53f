/*
 * Robolectric checks of sign-up by phone and by e-mail. The static helpers are shared with other
 * tests: one walks from the start through the intro to the sign-up form with the terms ticked, one
 * sends a code to a phone number, and one types a code into the slots and confirms it. The tests
 * check the state after a code is sent and refuse a wrong code. They confirm with the code the
 * test server recorded and expect step two with the profile name stored. They also cover resending
 * after each countdown ends, until resending asks for confirmation in a dialog.
 */
package app.ui.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.signup.SignUpUserInfoFragment;
import app.ui.NavActivity;
import app.util.AppHelper;
import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import testutil.AppTest;

public class SignUpTest extends AppTest {

    /** From the start through the intro (location granted) to sign-up, with the terms accepted. */
    public static NavActivity openSignUp(AppTest test) {
        // Both location permissions are granted before the activity starts, so no permission
        // prompt is left open during the intro's allow steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        NavActivity activity = (NavActivity) test.start();
        test.clickText("Sign up");
        test.click(findView(activity, R.id.layout_intro_first_feature_continue_button));
        test.click(findView(activity, R.id.layout_intro_second_feature_continue_button));
        test.click(findView(activity, R.id.layout_intro_third_feature_allow_button));
        test.click(findView(activity, R.id.layout_intro_fourth_feature_allow_button));
        // The terms box is ticked last, leaving the form ready for a code to be sent.
        test.click(findView(activity, R.id.fragment_sign_up_terms_check_box));
        return activity;
    }

    /** Sends a code to a United Kingdom number and waits for the code slots; returns the phone. */
    public static String sendPhoneCode(AppTest test, Activity activity, String number) {
        test.click(findView(activity, R.id.fragment_sign_up_phone_number_button));
        ((CountryCodePicker) activity.findViewById(R.id.fragment_sign_up_country_code_picker)).setCountryForNameCode("GB");
        ((EditText) activity.findViewById(R.id.fragment_sign_up_phone_number_edit_text)).setText(number);
        test.click(findView(activity, R.id.fragment_sign_up_send_code_button));
        test.waitFor("code slots", () -> findView(activity, R.id.fragment_sign_up_code_view) != null);
        // The returned phone carries the UK prefix: "7700900123" gives "+447700900123", the key
        // the server's last code is looked up by.
        return "+44" + number;
    }

    /** Types code into the slots and confirms it. */
    public static void confirmCode(AppTest test, Activity activity, String code) {
        ViewGroup slots = activity.findViewById(R.id.fragment_sign_up_code_view);
        // Each slot gets one character of the code: with four slots, "0000" puts "0" in each. A
        // code shorter than the slot count throws on substring.
        for (int i = 0; i < slots.getChildCount(); i++) ((EditText) slots.getChildAt(i)).setText(code.substring(i, i + 1));
        test.click(findView(activity, R.id.fragment_sign_up_confirm_code_button));
    }

    @Test
    public void phoneCodeOpensStepTwo() {
        NavActivity activity = openSignUp(this);
        assertTrue(activity.findViewById(R.id.fragment_sign_up_email_button).isEnabled());
        SignUpFragment screen = (SignUpFragment) topScreen(activity);
        String phone = sendPhoneCode(this, activity, "7700900123");
        // The code the server received must differ from what AppHelper.hashToCode gives for the
        // phone.
        assertNotEquals(String.valueOf(AppHelper.hashToCode(phone)), server.lastCodeFor(phone));
        // After a send, the bottom sheet is expanded, a background image is set, the timer shows
        // and resend stays disabled.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, screen.bottomSheetBehavior.getState());
        assertNotNull("blurred snapshot", screen.backgroundImage.getDrawable());
        assertNotNull(findView(activity, R.id.fragment_sign_up_timer_text_view));
        assertFalse(screen.resendCodeButton.isEnabled());

        // A wrong code gets a toast, and the right code from the server then opens step two.
        confirmCode(this, activity, "0000");
        assertEquals("The code is not right", ShadowToast.getTextOfLatestToast());
        confirmCode(this, activity, server.lastCodeFor(phone));
        assertEquals(SignUpUserInfoFragment.TAG, activity.getCurrentTag());
        // The profile name stored is the full phone number with its prefix.
        assertEquals(phone, PreferencesData.getProfileName());
    }

    @Test
    public void emailCodeOpensStepTwo() {
        NavActivity activity = openSignUp(this);
        click(findView(activity, R.id.fragment_sign_up_email_button));
        EditText email = activity.findViewById(R.id.fragment_sign_up_email_edit_text);
        email.setText("eve@mail");
        click(findView(activity, R.id.fragment_sign_up_send_code_button));
        // The first address is refused with a toast; the corrected one reaches the code slots.
        assertEquals("The e-mail is not valid", ShadowToast.getTextOfLatestToast());
        email.setText("eve@mail.example");
        click(findView(activity, R.id.fragment_sign_up_send_code_button));
        waitFor("code slots", () -> findView(activity, R.id.fragment_sign_up_code_view) != null);
        confirmCode(this, activity, server.lastCodeFor("eve@mail.example"));
        assertEquals(SignUpUserInfoFragment.TAG, activity.getCurrentTag());
        assertEquals("eve@mail.example", PreferencesData.getProfileName());
    }

    @Test
    public void resendAfterCountdownThenConfirmPhoneDialog() {
        NavActivity activity = openSignUp(this);
        String phone = sendPhoneCode(this, activity, "7700900124");
        SignUpFragment screen = (SignUpFragment) topScreen(activity);
        // Three rounds: 61 seconds of main-looper time end the countdown and remove the timer, and
        // resend then starts a new countdown.
        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertNull(findView(activity, R.id.fragment_sign_up_timer_text_view));
            click(screen.resendCodeButton);
            waitFor("countdown again", () -> !screen.resendCodeButton.isEnabled());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The fourth resend opens a dialog, and only its positive button sends the code again and
        // restarts the countdown.
        click(screen.resendCodeButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("countdown again", () -> !screen.resendCodeButton.isEnabled());
        // The last code the server recorded still completes step one.
        confirmCode(this, activity, server.lastCodeFor(phone));
        assertEquals(SignUpUserInfoFragment.TAG, activity.getCurrentTag());
    }
}
