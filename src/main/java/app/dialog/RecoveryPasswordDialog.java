/*
 * Builds an alert dialog with one login field and, on OK, asks the sign-in presenter's API to
 * start password recovery for an email or phone login. The listener must be a RecoveryCallback
 * whose fragment holds a SignInPresenterImpl, and the response and any error go to that presenter.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.api.RxTransformers;
import app.ui.auth.RecoveryCallback;
import app.ui.auth.SignInPresenterImpl;
import app.util.AppHelper;

import com.calvivo.app.R;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data_api.AuthRegUserInfo;

public class RecoveryPasswordDialog extends DialogFragment {

    public static final String TAG = RecoveryPasswordDialog.class.getName();

    public interface RecoveryDialogListener {

    }

    public RecoveryDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_recovery_password, null);
        EditText loginEditText = (EditText) view.findViewById(R.id.loginEditText);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            // Without a listener OK does nothing beyond the usual closing of the alert.
            if (listener == null) return;
            String login = loginEditText.getText().toString();
            // The login must be non-empty and pass AppHelper's email or phone check; otherwise the
            // listener shows error_login and no request is made.
            if (!TextUtils.isEmpty(login) && (AppHelper.isValidEmail(login) || AppHelper.isValidPhone(login))) {
                RecoveryCallback callback = (RecoveryCallback) listener;
                SignInPresenterImpl presenter = (SignInPresenterImpl) callback.fragment.presenter;
                // Shares code 100 with true on the presenter's bus before the request is sent.
                presenter.bus.share(100, Boolean.valueOf(true));
                // The request takes its email, sign and phone from this object, built from the raw
                // login and null.
                AuthRegUserInfo info = new AuthRegUserInfo(login, null);
                // The phone is sent without a leading plus, or "0" when there is none.
                presenter.repository.api.recoveryPassword(info.getEmail(), info.getSign(),
                        TextUtils.isEmpty(info.getPhone()) ? "0" : info.getPhone().replace("+", ""))
                        .compose(RxTransformers.applySchedulers())
                        .subscribe(response -> presenter.onResponse((BaseResponse) response),
                                error -> presenter.onError(error));
                // Also dismisses the dialog held by the callback, besides the alert closing itself
                // after the button click.
                callback.dialog.dismiss();
            } else {
                ((RecoveryCallback) listener).showMessage(R.string.error_login);
            }
        });
        // Cancel needs no action because the alert closes itself after any button click.
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> {

        });
        return builder.create();
    }
}
