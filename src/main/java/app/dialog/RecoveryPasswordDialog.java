package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import b.a.k.k;

import app.api.RxTransformers;
import app.ui.auth.RecoveryCallback;
import app.ui.auth.SignInPresenterImpl;
import app.util.AppHelper;

import com.calvivo.app.R;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data_api.AuthRegUserInfo;

public class RecoveryPasswordDialog extends b.j.a.c_2 {

    public static final String TAG = RecoveryPasswordDialog.class.getName();

    public interface RecoveryDialogListener {

    }

    public RecoveryDialogListener listener;

    @Override
    public Dialog g(Bundle savedInstanceState) {
        k.a_2 builder = new k.a_2(e());
        LayoutInflater inflater = e().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_recovery_password, null);
        EditText loginEditText = (EditText) view.findViewById(R.id.loginEditText);
        builder.a.z = view;
        builder.a.y = 0;
        builder.a.E = false;
        builder.b(R.string.ok, (dialog, id) -> {
            if (listener == null) return;
            String login = loginEditText.getText().toString();
            if (!TextUtils.isEmpty(login) && (AppHelper.isValidEmail(login) || AppHelper.isValidPhone(login))) {
                RecoveryCallback callback = (RecoveryCallback) listener;
                SignInPresenterImpl presenter = (SignInPresenterImpl) callback.fragment.presenter;
                presenter.bus.share(100, Boolean.valueOf(true));
                AuthRegUserInfo info = new AuthRegUserInfo(login, null);
                // The phone is sent without a leading plus, or "0" when there is none.
                presenter.repository.api.recoveryPassword(info.getEmail(), info.getSign(),
                        TextUtils.isEmpty(info.getPhone()) ? "0" : info.getPhone().replace("+", ""))
                        .compose(RxTransformers.applySchedulers())
                        .subscribe(response -> presenter.onResponse((BaseResponse) response),
                                error -> presenter.onError(error));
                callback.dialog.d(false);
            } else {
                ((RecoveryCallback) listener).showMessage(R.string.error_login);
            }
        });
        builder.a(R.string.cancel, (dialog, id) -> {

        });
        return builder.a();
    }
}
