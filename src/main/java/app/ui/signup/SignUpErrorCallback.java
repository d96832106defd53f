/*
 * Listener handed to ConfirmPhoneDialog from the fourth phone resend on. It keeps the fragment and
 * the dialog and reports errors as a long toast on the application context.
 */
package app.ui.signup;

import android.widget.Toast;

import app.dialog.ConfirmPhoneDialog;

import com.calvivo.app.App;

public class SignUpErrorCallback implements ConfirmPhoneDialog.ConfirmPhoneListener {

    public final SignUpFragment fragment;
    public final ConfirmPhoneDialog timerSource;
    
    public SignUpErrorCallback(SignUpFragment fragment, ConfirmPhoneDialog timerSource) {
        this.fragment = fragment;
        this.timerSource = timerSource;
    }

    /**
     * Unlike the fragment's showError, this leaves the send-code button as it is.
     */
    public void showError(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }
}
