/*
 * Runs the sign-up screen: the user accepts the terms, picks phone or email, and the chosen form
 * slides up in a bottom sheet over a blurred copy of the layout. Sending a contact goes through
 * SignUpPresenterImpl.submitContact, which calls back onCodeSent or showError; onCodeSent switches
 * to the code stage and starts the resend countdown. The confirm button compares the typed code
 * with the presenter's verificationId and, on a match, stores a profile name and publishes event
 * 213. The presenter is created in onCreateView and the timer in onResume, and both are stopped in
 * onPause.
 */
package app.ui.signup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jakewharton.rxbinding2.view.RxView;

import app.dialog.ConfirmPhoneDialog;
import app.ui.BaseFragment;
import app.util.AppHelper;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.github.hakkazuu.slotsinputview.SlotsInputView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.hbb20.CountryCodePicker;

import jp.wasabeef.blurry.Blurry;

public class SignUpFragment extends BaseFragment implements SignUpView {

    public static final String TAG = SignUpFragment.class.getName();

    /**
     * PHONE_NUMBER and EMAIL are the contact modes kept in inputMode. In this class CODE is only
     * passed to showInputMode to show the code stage, and the send handler does nothing for it.
     */
    public enum SignUpStep { PHONE_NUMBER, EMAIL, CODE };

    public SignUpPresenter presenter;

    public View rootView;
    public ConstraintLayout layout;
    public ConstraintLayout bottomSheetLayout;
    public BottomSheetBehavior bottomSheetBehavior;
    public ImageView backgroundImage;
    public CheckBox termsCheckBox;
    public Button phoneButton;
    public Button emailButton;
    /**
     * Last contact mode chosen. It decides which field the send handler reads and which form
     * setInputsEnabled(false) shows again.
     */
    public SignUpStep inputMode = SignUpStep.PHONE_NUMBER;
    public ConstraintLayout phoneLayout;
    public CountryCodePicker countryCodePicker;
    public EditText phoneEditText;
    public ConstraintLayout emailLayout;
    public EditText emailEditText;
    public ConstraintLayout codeLayout;
    public SlotsInputView codeInputView;
    public Button sendCodeButton;
    public Button confirmCodeButton;
    public Button resendCodeButton;
    /**
     * Counts resend presses in phone mode. This class only ever increments it, so once it reaches
     * 4, every later press opens the confirmation dialog.
     */
    public int resendAttempts = 0;
    public ProgressBar timerProgress;
    public TextView timerText;
    /**
     * Built anew in each onResume and started only through setResendTimerActive(true); it stays
     * null until the first onResume.
     */
    public CountDownTimer countDownTimer;

    // region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        layout = rootView.findViewById(R.id.fragment_sign_up_layout);
        // The drawing cache is turned on and built so that switchMode can read the layout as a
        // bitmap for the blurred background.
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        bottomSheetLayout = rootView.findViewById(R.id.fragment_sign_up_bottom_sheet_layout);
        backgroundImage = rootView.findViewById(R.id.fragment_sign_up_bottom_sheet_background_image_view);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setBottomSheetCallback(new SignUpBottomSheetCallback(SignUpFragment.this));
        termsCheckBox = rootView.findViewById(R.id.fragment_sign_up_terms_check_box);
        termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        // The phone and email buttons follow the terms box. The listener reads fields assigned
        // further down, which works because it only fires on a later change.
        termsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            phoneButton.setEnabled(isChecked);
            emailButton.setEnabled(isChecked);
        });
        phoneButton = rootView.findViewById(R.id.fragment_sign_up_phone_number_button);
        RxView.clicks(phoneButton).subscribe(v -> switchMode(SignUpStep.PHONE_NUMBER));
        emailButton = rootView.findViewById(R.id.fragment_sign_up_email_button);
        RxView.clicks(emailButton).subscribe(v -> switchMode(SignUpStep.EMAIL));
        phoneLayout = rootView.findViewById(R.id.fragment_sign_up_phone_number_layout);
        phoneEditText = rootView.findViewById(R.id.fragment_sign_up_phone_number_edit_text);
        countryCodePicker = rootView.findViewById(R.id.fragment_sign_up_country_code_picker);
        emailLayout = rootView.findViewById(R.id.fragment_sign_up_email_layout);
        emailEditText = rootView.findViewById(R.id.fragment_sign_up_email_edit_text);
        codeLayout = rootView.findViewById(R.id.fragment_sign_up_code_layout);
        codeInputView = rootView.findViewById(R.id.fragment_sign_up_code_view);
        sendCodeButton = rootView.findViewById(R.id.fragment_sign_up_send_code_button);
        // Validates the contact for the current mode and disables the send button so a second
        // press cannot start another request; onCodeSent or showError enables it again. Invalid
        // input only shows a toast and leaves the button enabled.
        RxView.clicks(sendCodeButton).subscribe(v -> {
            switch (inputMode) {
                case EMAIL: {
                    String email = emailEditText.getText().toString();
                    if (AppHelper.isValidEmail(email)) {
                        sendCodeButton.setEnabled(false);
                        SignUpPresenterImpl impl = (SignUpPresenterImpl) presenter;
                        impl.submitContact(null, email);
                    } else {
                        Toast.makeText(App.instance, getString(R.string.fragment_sign_in_email_invalid), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case PHONE_NUMBER: {
                    // The selected country code, with its plus sign, is put before the typed
                    // digits, e.g. "+1" and "5551234567" give "+15551234567".
                    String phone = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneEditText.getText().toString();
                    if (AppHelper.isValidPhone(phone)) {
                        sendCodeButton.setEnabled(false);
                        SignUpPresenterImpl impl = (SignUpPresenterImpl) presenter;
                        impl.submitContact(phone, null);
                    } else {
                        Toast.makeText(App.instance, getString(R.string.fragment_sign_in_phone_number_invalid), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case CODE:
                    break;
            }
        });
        confirmCodeButton = rootView.findViewById(R.id.fragment_sign_up_confirm_code_button);
        // Matches only when the typed text equals the decimal form of verificationId, e.g. id 4821
        // needs "4821". After a successful submit, one of phoneNumber and email is "", so the
        // non-empty one becomes the profile name.
        RxView.clicks(confirmCodeButton).subscribe(v -> {
            SignUpPresenterImpl impl = (SignUpPresenterImpl) presenter;
            String code = codeInputView.getText();
            if(code != null && code.equals(String.valueOf(impl.verificationId))) {
                PreferencesData.setProfileName(impl.phoneNumber.isEmpty() ? impl.email : impl.phoneNumber);
                impl.accountStore.share(213, true);
            } else {
                ((SignUpFragment) impl.view).showCodeInvalid();
            }
        });
        timerProgress = rootView.findViewById(R.id.fragment_sign_up_timer_progress_bar);
        timerText = rootView.findViewById(R.id.fragment_sign_up_timer_text_view);
        resendCodeButton = rootView.findViewById(R.id.fragment_sign_up_send_code_again_button);
        // In email mode every press resends directly. In phone mode the counter rises before the
        // check, so presses 1 to 3 call resendCode and press 4 onward opens the dialog with the
        // full number; a press with an invalid number still counts.
        RxView.clicks(resendCodeButton).subscribe(v -> {
            if(inputMode == SignUpStep.PHONE_NUMBER) {
                // from the fourth attempt on, the phone number is confirmed in a dialog
                resendAttempts++;
                if(resendAttempts >= 4) {
                    String phone = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneEditText.getText().toString();
                    if (AppHelper.isValidPhone(phone)) {
                        ConfirmPhoneDialog dialog = new ConfirmPhoneDialog();
                        dialog.phone = phone;
                        dialog.listener = new SignUpErrorCallback(SignUpFragment.this, dialog);
                        dialog.show(getFragmentManager(), ConfirmPhoneDialog.TAG);
                    } else {
                        Toast.makeText(App.instance, getString(R.string.fragment_sign_in_phone_number_invalid), Toast.LENGTH_LONG).show();
                    }
                } else {
                    SignUpPresenterImpl impl = (SignUpPresenterImpl) presenter;
                    impl.resendCode();
                }
            } else {
                SignUpPresenterImpl impl = (SignUpPresenterImpl) presenter;
                impl.resendCode();
            }
        });

        // The click handlers above read this field when pressed and cast it to
        // SignUpPresenterImpl, so it must be set before the view is returned.
        setPresenter(new SignUpPresenterImpl(this));

        // Starts in the contact stage: the contact fields are editable and the send button is
        // shown, while the code form, confirm, resend and timer are hidden.
        setInputsEnabled(false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 60,000 ms in 100 ms steps, about 600 ticks. It is not started here but by onCodeSent,
        // through setResendTimerActive(true).
        countDownTimer = new SignUpCodeTimer(SignUpFragment.this, 60 * 1000, 100);

        presenter.bindView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // register() on the presenter removes it from the event bus. The countdown is then
        // cancelled and resend re-enabled, so the fresh timer made in the next onResume starts
        // only after another code is sent.
        presenter.register();

        setResendTimerActive(false);
    }

    // endregion

    // region SignUp

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_sign_up_title;
    }

    // endregion

    // region app.ui.HasPresenter

    @Override
    public void setPresenter(SignUpPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Re-enables sending so the user can retry after a failed request, then shows the message as a
     * long toast.
     */
    public void showError(String message) {
        sendCodeButton.setEnabled(true);
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }

    // endregion

    // region Additional actions

    public void showCodeInvalid() {
        Toast.makeText(App.instance, getString(R.string.fragment_sign_up_code_invalid), Toast.LENGTH_LONG).show();
    }

    /**
     * Called after every successful send or resend: starts the countdown and switches to the code
     * stage, where the send button is hidden again.
     */
    public void onCodeSent() {
        sendCodeButton.setEnabled(true);
        setResendTimerActive(true);
        setInputsEnabled(true);
    }

    // endregion

    // region Helpers

    public void setResendTimerActive(boolean active) {
        if(active) {
            resendCodeButton.setEnabled(false);
            timerProgress.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);
            if(countDownTimer != null) countDownTimer.start();
        } else {
            if(countDownTimer != null) countDownTimer.cancel();
            timerProgress.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            resendCodeButton.setEnabled(true);
        }
    }

    /**
     * true means the code stage: the contact fields and picker are locked, send is hidden, and the
     * code form, confirm, resend and timer views are shown. false reverses all of it and shows the
     * form for inputMode.
     */
    public void setInputsEnabled(boolean enabled) {
        countryCodePicker.setEnabled(!enabled);
        countryCodePicker.setCcpClickable(!enabled);
        phoneEditText.setEnabled(!enabled);
        emailEditText.setEnabled(!enabled);
        sendCodeButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        showInputMode(enabled ? SignUpStep.CODE : inputMode);
        confirmCodeButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        resendCodeButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        timerProgress.setVisibility(enabled ? View.VISIBLE : View.GONE);
        timerText.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Afterwards exactly one of the phone, email and code forms is visible.
     */
    public final void showInputMode(SignUpStep mode) {
        switch (mode) {
            case EMAIL:
                phoneLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(View.GONE);
                break;
            case PHONE_NUMBER:
                phoneLayout.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);
                break;
            case CODE:
                phoneLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                codeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Called from the phone and email buttons. It stores the mode, asynchronously blurs the cached
     * layout bitmap into backgroundImage with radius 10 and sampling 8, shows the matching form
     * and opens the sheet.
     */
    public final void switchMode(SignUpStep mode) {
        inputMode = mode;

        Bitmap bitmap = layout.getDrawingCache();
        Blurry.with(getContext())
                .radius(10)
                .sampling(8)
                .async()
                .from(bitmap)
                .into(backgroundImage);

        showInputMode(mode);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    // endregion
}
