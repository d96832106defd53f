/*
 * Tests the sign-in screen against the test server. A phone login with a chosen country lands on
 * the main activity, saves the session, and sends the push token. A wrong e-mail password shows
 * the server's error. The IO scheduler is then replaced by a manual queue, so the server can be
 * stopped between the sign-in request and the token update. Invalid input is rejected locally
 * without starting a request.
 */
package app.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.events.RxEventBus;
import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.ui.main.MainActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import testutil.AppTest;

public class SignInTest extends AppTest {

    /** Opens sign-in from the app's start. */
    Activity openSignIn() {
        Activity activity = start();
        clickText("Sign in");
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneSignInLandsOnMainWithTokenSent() {
        String id = server.addUser("Bob", "", "+447911123456", "secret1");
        Activity activity = openSignIn();
        ((CountryCodePicker) activity.findViewById(R.id.fragment_sign_in_country_code_picker)).setCountryForNameCode("GB");
        type(activity, R.id.fragment_sign_in_phone_number_edit_text, "7911123456");
        type(activity, R.id.fragment_sign_in_password_edit_text, "secret1");
        click(findView(activity, R.id.fragment_sign_in_button));
        waitFor("main", activity::isFinishing);
        assertTrue(follow(activity) instanceof MainActivity);
        assertEquals(id, PreferencesData.getProfileId());
        // The saved profile name is the phone login that was used.
        assertEquals("+447911123456", PreferencesData.getProfileName());
        assertNotNull(PreferencesData.getFCMToken());
        // The token is sent after main opens, so the test waits until the server's stored token
        // equals the local one.
        waitFor("token sent", () -> PreferencesData.getFCMToken().equals(server.userValue(id, "token")));
    }

    @Test
    public void emailSignInShowsServerErrorForWrongPassword() {
        server.addUser("Cat", "cat@mail.example", "", "secret1");
        Activity activity = openSignIn();
        clickText("E-mail");
        type(activity, R.id.fragment_sign_in_email_edit_text, "cat@mail.example");
        type(activity, R.id.fragment_sign_in_password_edit_text, "wrong1");
        click(findView(activity, R.id.fragment_sign_in_button));
        waitFor("error", () -> "Wrong login or password".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.fragment_sign_in_password_edit_text, "secret1");
        List<Throwable> crashes = new ArrayList<>();
        // Errors that no subscriber handles go into this list instead of crashing the test.
        RxJavaPlugins.setErrorHandler(crashes::add);
        List<Runnable> io = new ArrayList<>();
        // Every IO task is queued instead of run, so the test decides when each network step
        // happens.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io::add));
        click(findView(activity, R.id.fragment_sign_in_button));
        // The first queued task is the sign-in request. Stopping the server before the second
        // task, the token update, makes only that update fail.
        io.remove(0).run();
        server.stop(); // before the token update: main opens all the same, and nothing crashes
        idle();
        io.remove(0).run();
        idle();
        assertTrue(activity.isFinishing());
        // No error may have reached the global handler.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void invalidPhoneOrEmailShowsItsToastAndSendsNothing() {
        Activity activity = openSignIn();
        // Letters make the phone number invalid, and "cat@" has no domain.
        type(activity, R.id.fragment_sign_in_phone_number_edit_text, "12ab");
        click(findView(activity, R.id.fragment_sign_in_button));
        assertEquals("The phone number is not valid", ShadowToast.getTextOfLatestToast());
        clickText("E-mail");
        type(activity, R.id.fragment_sign_in_email_edit_text, "cat@");
        click(findView(activity, R.id.fragment_sign_in_button));
        assertEquals("The e-mail is not valid", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt may make the bus record any value for 100.
        assertFalse("no request began", RxEventBus.getInstance().lastValues.containsKey(100));
    }
}
