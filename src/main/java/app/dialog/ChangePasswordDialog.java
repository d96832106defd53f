/*
 * Shows a form with the old password and the new one typed twice, and changes the password through
 * the profile-edit presenter when OK is tapped. Each failed input check sends one error string to
 * the listener and leaves the dialog open. When every check passes, the old password is first sent
 * to the authorization call, and only a successful answer for the same user id leads to the update
 * request. The listener must be a PasswordChangeListener whose fragment holds a
 * ProfileEditPresenter, because the click handler casts to both.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.api.RxTransformers;
import app.ui.profileedit.ProfileEditFragment.PasswordChangeListener;
import app.ui.profileedit.ProfileEditPresenter;

import com.calvivo.app.R;
import com.calvivo.app.data_api.AuthRegUserInfo;
import com.calvivo.app.data_api.UpdateUserInfo;
import com.jakewharton.rxbinding2.view.RxView;

public class ChangePasswordDialog extends DialogFragment
{
  public static final String TAG;
  static
  {
    TAG = ChangePasswordDialog.class.getName();
  }

  /**
   * Must be set before OK is tapped; it is cast to PasswordChangeListener both to show errors and
   * to reach the presenter.
   */
  public ChangePasswordDialogListener changePasswordDialogListener;
  public Button cancelButton;
  public Button okButton;
  public EditText newPasswordEditText;
  public EditText oldPasswordEditText;
  public EditText repeatPasswordEditText;
  public View view;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.view = inflater.inflate(R.layout.dialog_change_password, container, false);
    this.oldPasswordEditText = ((EditText)this.view.findViewById(R.id.dialog_change_password_old_password_edit_text));
    this.newPasswordEditText = ((EditText)this.view.findViewById(R.id.dialog_change_password_new_password_edit_text));
    this.repeatPasswordEditText = ((EditText)this.view.findViewById(R.id.dialog_change_password_new_password_repeat_edit_text));
    this.okButton = ((Button)this.view.findViewById(R.id.dialog_change_password_ok_button));
    RxView.clicks(this.okButton).subscribe(o ->
    {
      String oldPassword = oldPasswordEditText.getText().toString();
      String newPassword = newPasswordEditText.getText().toString();
      String repeatPassword = repeatPasswordEditText.getText().toString();
      // The checks run in order and only the first failure is reported, so an empty old password
      // hides a mismatch between the new ones; the last branch is reached only when all three
      // checks pass.
      if (TextUtils.isEmpty(oldPassword))
      {
        ((PasswordChangeListener) changePasswordDialogListener).showError(getString(R.string.dialog_change_password_old_password_empty));
      }
      else if (TextUtils.isEmpty(newPassword))
      {
        ((PasswordChangeListener) changePasswordDialogListener).showError(getString(R.string.dialog_change_password_new_password_empty));
      }
      else if (!newPassword.equals(repeatPassword))
      {
        ((PasswordChangeListener) changePasswordDialogListener).showError(getString(R.string.dialog_change_password_passwords_not_equals));
      }
      else if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword) && newPassword.equals(repeatPassword))
      {
        ProfileEditPresenter presenter = (ProfileEditPresenter) ((PasswordChangeListener) changePasswordDialogListener).fragment.presenter;
        // Shares code 100 with true on the presenter's bus before any request, and every path that
        // ends the request (wrong password, error or completed update) later calls
        // presenter.onComplete.
        presenter.bus.share(100, Boolean.valueOf(true));
        // the new password is set only once the old one signs in
        String wrongPassword = getString(R.string.dialog_change_password_old_password_wrong);
        presenter.repository.api.authorization(new AuthRegUserInfo(presenter.user.getPhNumber(), presenter.user.getEmail(), oldPassword))
            .compose(RxTransformers.applySchedulers()).subscribe(auth ->
        {
          // An answer counts only if it succeeds and carries the current user's id, so valid
          // credentials for another account are refused as a wrong password.
          if (!auth.isSuccess() || !presenter.user.getId().equals(auth.getId()))
          {
            ((PasswordChangeListener) changePasswordDialogListener).showError(wrongPassword);
            presenter.onComplete();
            return;
          }
        // The update carries the user id and the new password; the presenter receives the
        // response, any error and completion.
        presenter.repository.updateUser(new UpdateUserInfo(presenter.user.getId(), newPassword))
            .subscribe(response -> presenter.onResponse(response), error -> presenter.onError(error), () -> presenter.onComplete());
        }, error ->
        {
          // A failed authorization call goes to the presenter's error handling and then completes,
          // like the wrong-password branch.
          presenter.onError(error);
          presenter.onComplete();
        });
        // Dismisses right after subscribing, without waiting for the answer; results reach the
        // user only through the presenter and the listener.
        dismiss();
      }
    });
    this.cancelButton = ((Button)this.view.findViewById(R.id.dialog_change_password_cancel_button));
    RxView.clicks(this.cancelButton).subscribe(o -> dismiss());
    return this.view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Drops the title bar and applies DialogStyle in onCreate, before the dialog window is built.
    setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
  }


  public interface ChangePasswordDialogListener
  {
    void showMessage(String message);
  }
}
