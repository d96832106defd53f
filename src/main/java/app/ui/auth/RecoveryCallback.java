/*
 * Listener for the password-recovery dialog that keeps the sign-in fragment and dialog it was made
 * for.
 */
package app.ui.auth;

import android.widget.Toast;

import com.calvivo.app.App;
import app.dialog.RecoveryPasswordDialog;

public class RecoveryCallback implements RecoveryPasswordDialog.RecoveryDialogListener {
  public final SignInFragment fragment;
  public final RecoveryPasswordDialog dialog;

  public RecoveryCallback(SignInFragment fragment, RecoveryPasswordDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  /**
   * Uses App.instance as context, not the fragment.
   */
  public void showMessage(int stringResID) {
    Toast.makeText(App.instance, stringResID, Toast.LENGTH_LONG).show();
  }
}
