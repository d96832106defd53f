/*
 * Requests verification codes by SMS or email through ApiRepository. It remembers which contact
 * was used and the id the server returned, which the fragment's confirm handler compares with the
 * typed code. Results go back by casting the view to SignUpFragment and calling onCodeSent or
 * showError. resendCode reads the stored contact, so it does nothing until a submitContact has
 * succeeded.
 */
package app.ui.signup;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.util.AppHelper;

public class SignUpPresenterImpl implements SignUpPresenter {

    /**
     * After a successful submit, exactly one of phoneNumber and email is non-empty and the other
     * is ""; both stay null before that.
     */
    public String phoneNumber;
    public String email;
    /**
     * Parsed with Integer.valueOf from the response id, so the id must be a decimal integer. Each
     * successful resend replaces it, so only the latest code matches.
     */
    public int verificationId;
    public SignUpView view;
    public RxEventBus accountStore;
    public ApiRepository api;

    public SignUpPresenterImpl(SignUpView view) {
        this.view = view;

        accountStore = RxEventBus.getInstance();
        api = ApiRepository.getInstance();
    }

    // region Lifecycle

    @Override
    public void register() {
        accountStore.unregister(this);
    }

    @Override
    public void bindView() {
        view.setPresenter(this);
    }

    // endregion

    // region Code sending

    public void submitContact(String phone, String email) {
        // Phone wins when both are given. If neither is non-empty, no request is made and no
        // callback reaches the fragment, whose send button stays disabled.
        if (phone != null && !phone.isEmpty()) {
            int code = AppHelper.hashToCode(phone);
            code = AppHelper.generateRandomCode();
            // A failed response and a thrown error both end in showError, which re-enables the
            // send button.
            api.sendSmsCode(phone, code).subscribe(response -> {
                if(response.isSuccess()) {
                    verificationId = Integer.valueOf(response.getId());
                    phoneNumber = phone;
                    // Clearing email makes the confirm handler use the phone number as the profile
                    // name.
                    this.email = "";
                    ((SignUpFragment) view).onCodeSent();
                } else {
                    ((SignUpFragment) view).showError(response.getError());
                }
            }, throwable -> {
                ((SignUpFragment) view).showError(throwable.getLocalizedMessage());
            });
        } else if (email != null && !email.isEmpty()) {
            int code = AppHelper.generateRandomCode();
            api.sendEmailCode(email, code).subscribe(response -> {
                if(response.isSuccess()) {
                    verificationId = Integer.valueOf(response.getId());
                    phoneNumber = "";
                    this.email = email;
                    ((SignUpFragment) view).onCodeSent();
                } else {
                    ((SignUpFragment) view).showError(response.getError());
                }
            }, throwable -> {
                ((SignUpFragment) view).showError(throwable.getLocalizedMessage());
            });
        }
    }

    public void resendCode() {
        // Resends to the stored contact; only verificationId changes, not phoneNumber or email.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            int code = AppHelper.hashToCode(phoneNumber);
            code = AppHelper.generateRandomCode();
            api.sendSmsCode(phoneNumber, code).subscribe(response -> {
                if(response.isSuccess()) {
                    verificationId = Integer.valueOf(response.getId());
                    ((SignUpFragment) view).onCodeSent();
                } else {
                    ((SignUpFragment) view).showError(response.getError());
                }
            }, throwable -> {
                ((SignUpFragment) view).showError(throwable.getLocalizedMessage());
            });
        } else if (email != null && !email.isEmpty()) {
            int code = AppHelper.generateRandomCode();
            api.sendEmailCode(email, code).subscribe(response -> {
                if(response.isSuccess()) {
                    verificationId = Integer.valueOf(response.getId());
                    ((SignUpFragment) view).onCodeSent();
                } else {
                    ((SignUpFragment) view).showError(response.getError());
                }
            }, throwable -> {
                ((SignUpFragment) view).showError(throwable.getLocalizedMessage());
            });
        }
    }

    // endregion
}
