/*
 * Confirms the phone number before a new sign-up code is sent. The caller sets phone and listener,
 * and the dialog itself sends the request and passes the result to the sign-up screen.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.api.ApiRepository;
import app.ui.signup.SignUpErrorCallback;
import app.ui.signup.SignUpPresenterImpl;
import app.util.AppHelper;

import com.calvivo.app.R;

/**
 * Asks whether the phone number is right before its code is sent once more; "yes" sends it and
 * restarts the sign-up countdown, errors go to the listener.
 */
public class ConfirmPhoneDialog extends DialogFragment {

    public static final String TAG = ConfirmPhoneDialog.class.getName();

    public interface ConfirmPhoneListener {
        void showError(String message);
    }

    /**
     * Read when the dialog is built, both for the message and for the request, so it must be set
     * before the dialog is shown.
     */
    public String phone;

    /**
     * The yes button also casts this to SignUpErrorCallback to reach the sign-up fragment, so a
     * listener of any other type fails on yes.
     */
    public ConfirmPhoneListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_confirm_phone_title);
        builder.setMessage(getString(R.string.dialog_confirm_phone_message, phone));
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            SignUpErrorCallback callback = (SignUpErrorCallback) listener;
            ApiRepository.getInstance().sendSmsCode(phone, AppHelper.generateRandomCode()).subscribe(response -> {
                // On success the reply's id is parsed as an int into the presenter's
                // verificationId, and onCodeSent then runs. A failed reply passes the server's
                // error text to the listener instead.
                if (response.isSuccess()) {
                    ((SignUpPresenterImpl) callback.fragment.presenter).verificationId = Integer.valueOf(response.getId());
                    callback.fragment.onCodeSent();
                } else {
                    listener.showError(response.getError());
                }
            }, throwable -> listener.showError(throwable.getLocalizedMessage()));
        });
        builder.setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
