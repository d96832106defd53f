/*
 * Tests the forgot-password dialog on the sign-in screen. Known e-mail and phone logins reach the
 * server's recovery list. Empty or malformed logins only show a toast. The negative button closes
 * the dialog without sending anything.
 */
package app.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import com.calvivo.app.R;
import testutil.AppTest;

public class RecoveryPasswordTest extends AppTest {

    /** Opens the recovery dialog from the sign-in screen, types login and taps the button. */
    private AlertDialog recover(String login, int button) {
        clickText("Forgot your password?");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.loginEditText)).setText(login);
        click(dialog.getButton(button));
        return dialog;
    }

    @Test
    public void knownLoginsGetSentToastBadOnesErrorLogin() {
        server.addUser("Dan", "dan@mail.example", "+15551234567", "secret1");
        start();
        clickText("Sign in");
        recover("dan@mail.example", DialogInterface.BUTTON_POSITIVE);
        waitFor("sent", () -> "The password was sent to you".equals(ShadowToast.getTextOfLatestToast()));
        recover("+15551234567", DialogInterface.BUTTON_POSITIVE);
        waitFor("phone recovery", () -> server.recoveries().size() == 2);
        // The server list holds the phone login without its leading plus, so +15551234567 arrives
        // as 15551234567.
        assertEquals(Arrays.asList("dan@mail.example", "15551234567"), server.recoveries());

        // Both invalid inputs fail the local check with the same toast, and no request is sent.
        recover("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid e-mail or phone number", ShadowToast.getTextOfLatestToast());
        recover("dan@", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter a valid e-mail or phone number", ShadowToast.getTextOfLatestToast());
        Dialog dialog = recover("dan@mail.example", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Still two: the invalid inputs and the cancelled dialog added nothing to the recovery
        // list.
        assertEquals(2, server.recoveries().size());
    }
}
