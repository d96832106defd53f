/*
 * Sign-in screen that takes a phone number or email plus a password and hands them to
 * SignInPresenterImpl. A segmented control switches between the phone and email inputs, and the
 * same checked id decides which value the sign-in button validates. The presenter is created in
 * onCreateView, rebinds itself on resume and unregisters from the bus on pause. Results come back
 * through showError, showToast, showRecoverySent and navigateToMain, which the presenter calls
 * after casting its view to this class. A text link opens the password-recovery dialog.
 */
package app.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvivo.app.App;
import com.calvivo.app.R;
import app.dialog.RecoveryPasswordDialog;
import app.ui.BaseFragment;
import com.calvivo.app.ui.main.MainActivity;
import app.util.AppHelper;
import com.hbb20.CountryCodePicker;
import com.jakewharton.rxbinding2.view.RxView;

import info.hoang8f.android.segmented.SegmentedGroup;

public class SignInFragment extends BaseFragment implements SignInView {
  public static final String    TAG = SignInFragment.class.getName();
  public SignInPresenter        presenter;
  public View                   rootView;
  public Button                 signInButton;
  public EditText               emailEditText;
  public EditText               phoneEditText;
  public EditText               passwordEditText;
  public ConstraintLayout       emailLayout;
  public ConstraintLayout       phoneLayout;
  public SegmentedGroup         typeGroup;
  public CountryCodePicker      countryPicker;
  public TextView               recoveryTextView;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_sign_in, container, false);

    phoneLayout = rootView.findViewById(R.id.fragment_sign_in_phone_number_layout);
    phoneEditText = rootView.findViewById(R.id.fragment_sign_in_phone_number_edit_text);
    countryPicker = rootView.findViewById(R.id.fragment_sign_in_country_code_picker);

    emailLayout = rootView.findViewById(R.id.fragment_sign_in_email_layout);
    emailEditText = rootView.findViewById(R.id.fragment_sign_in_email_edit_text);

    typeGroup = rootView.findViewById(R.id.fragment_sign_in_type_button_group);
    // Any id other than the email button, including none, shows the phone block.
    typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
      switch (checkedId) {
        case R.id.fragment_sign_in_type_phone_button:
          phoneLayout.setVisibility(View.VISIBLE);
          emailLayout.setVisibility(View.GONE);
          break;

        case R.id.fragment_sign_in_type_email_button:
          phoneLayout.setVisibility(View.GONE);
          emailLayout.setVisibility(View.VISIBLE);
          break;

        default:
          phoneLayout.setVisibility(View.VISIBLE);
          emailLayout.setVisibility(View.GONE);
          break;
      }
    });

    passwordEditText = rootView.findViewById(R.id.fragment_sign_in_password_edit_text);
    recoveryTextView = rootView.findViewById(R.id.fragment_sign_in_password_recovery_text_view);
    // Each tap builds a new RecoveryPasswordDialog whose listener is a RecoveryCallback holding
    // this fragment and that dialog.
    RxView.clicks(recoveryTextView).subscribe(o -> {
      RecoveryPasswordDialog dialog = new RecoveryPasswordDialog();
      dialog.listener = new RecoveryCallback(this, dialog);
      dialog.show(getFragmentManager(), RecoveryPasswordDialog.TAG);
    });

    signInButton = rootView.findViewById(R.id.fragment_sign_in_button);
    signInButton = rootView.findViewById(R.id.fragment_sign_in_button);
    RxView.clicks(signInButton).subscribe(o -> {
      // The type is read at tap time; with no button checked neither case matches and nothing
      // happens.
      switch (typeGroup.getCheckedRadioButtonId()) {
        case R.id.fragment_sign_in_type_phone_button:
          // The country code with plus joins the typed digits, e.g. "+44" and "7700900123" give
          // "+447700900123", which AppHelper.isValidPhone checks before login.
          String phone = countryPicker.getSelectedCountryCodeWithPlus() + phoneEditText.getText()
              .toString();
          if (AppHelper.isValidPhone(phone)) {
            ((SignInPresenterImpl) presenter).login(phone, passwordEditText.getText().toString());
          } else {
            Toast.makeText(App.instance, getString(R.string.fragment_sign_in_phone_number_invalid),
                Toast.LENGTH_LONG).show();
          }
          break;

        case R.id.fragment_sign_in_type_email_button:
          String email = emailEditText.getText().toString();
          if (AppHelper.isValidEmail(email)) {
            ((SignInPresenterImpl) presenter).login(email, passwordEditText.getText().toString());
          } else {
            Toast.makeText(App.instance, getString(R.string.fragment_sign_in_email_invalid),
                Toast.LENGTH_LONG).show();
          }
          break;
      }
    });

    // Created after the click handlers subscribe; they read presenter only when tapped, so it is
    // set by then.
    presenter = new SignInPresenterImpl(this);

    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
    // bindView calls setPresenter(this), reassigning presenter to the same object.
    presenter.bindView();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override public void onPause() {
    super.onPause();
    // register unregisters the presenter from the RxEventBus while the screen is paused.
    presenter.register();
  }

  @Override public int getTitleResId() {
    return R.string.fragment_sign_in_title;
  }

  /**
   * navigateBack passes this as the fragment tag when the screen is shown again.
   */
  @Override public String getTitleKey() {
    return TAG;
  }

  @Override public void setPresenter(SignInPresenter presenter) {
    this.presenter = presenter;
  }

  public void showToast(String message) {
    Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
  }

  public void showError(String message) {
    Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
  }

  public void showRecoverySent() {
    Toast.makeText(App.instance, getString(R.string.fragment_sign_in_recovery_password_on_sent), Toast.LENGTH_LONG).show();
  }

  /**
   * Called by the presenter after a successful login; NEW_TASK with CLEAR_TOP opens MainActivity,
   * and the host activity is finished.
   */
  public void navigateToMain() {
    Intent intent = new Intent(getContext(), MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    getActivity().finish();
  }
}
