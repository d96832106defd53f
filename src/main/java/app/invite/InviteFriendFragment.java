/*
 * Lets the user send an invite message by SMS or email. A segmented control switches between a
 * phone-number form and an email form. The send button reads whichever form is checked, validates
 * the address, and hands it to AppHelper together with invite text that carries the stored profile
 * id. The select-contact button loads the device contacts and opens a picker, which sends an SMS
 * to the chosen contact's first number. Invalid input and errors are reported as long toasts. The
 * presenter is created in onCreateView and is used by the lifecycle callbacks and the contact
 * button.
 */
package app.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jakewharton.rxbinding2.view.RxView;

import app.dialog.ContactPickerDialog;
import app.ui.BaseFragment;
import app.util.AppHelper;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.Contact;
import com.calvivo.app.data.PreferencesData;
import com.hbb20.CountryCodePicker;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

public class InviteFriendFragment extends BaseFragment implements InviteFriendView {

    /**
     * The class name also serves as the title key.
     */
    public static final String TAG = InviteFriendFragment.class.getName();

    public View rootView;

    // Segemented button
    public SegmentedGroup contactTypeGroup;

    // Phone number UI
    public ConstraintLayout phoneNumberLayout;
    public CountryCodePicker countryCodePicker;
    public EditText phoneNumberEdit;

    // Email UI
    public ConstraintLayout emailLayout;
    public EditText emailEdit;

    public Button sendButton;
    public TextView selectContactButton;

    // Presenter
    public InviteFriendPresenter presenter;

    @Override
    public void setPresenter(InviteFriendPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_invite_friend_title;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // bindView is called on every resume, so the presenter must already exist, which
        // onCreateView ensures.
        presenter.bindView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls register on pause, which in the presenter unregisters it from the event bus.
        presenter.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_friend, container, false);
        // Segemted button
        contactTypeGroup = rootView.findViewById(R.id.fragment_invite_friend_button_group);
        // The layout fields used here are assigned further down. This works because the lambda
        // only runs on a later check change. Any id other than email, including a cleared
        // selection, shows the phone form.
        contactTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.fragment_invite_friend_phone_button:
                    phoneNumberLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                    break;
                case R.id.fragment_invite_friend_email_button:
                    phoneNumberLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    phoneNumberLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                    break;
            }
        });

        // Init phone number UI
        phoneNumberLayout = rootView.findViewById(R.id.fragment_invite_friend_phone_number_layout);
        countryCodePicker = rootView.findViewById(R.id.fragment_invite_friend_country_code_picker);
        phoneNumberEdit = rootView.findViewById(R.id.fragment_invite_friend_phone_number_edit_text);

        // Init email layout
        emailLayout = rootView.findViewById(R.id.fragment_invite_friend_email_layout);
        emailEdit = rootView.findViewById(R.id.fragment_invite_friend_email_edit_text);
        sendButton = rootView.findViewById(R.id.fragment_invite_friend_send_invite_button);
        RxView.clicks(sendButton).subscribe(v -> {
            String target = "";
            // When no segment is checked, the id matches no case and the tap does nothing.
            switch (contactTypeGroup.getCheckedRadioButtonId()) {
                case R.id.fragment_invite_friend_phone_button:
                    // The number is the picker's code plus the raw typed text, for example "+1"
                    // and "5551234567" giving "+15551234567". Validation runs on that joined
                    // string.
                    target = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneNumberEdit.getText().toString();
                    if (AppHelper.isValidPhone(target)) {
                        // The invite body formats the current profile id into the invite_text
                        // resource. The email path below uses the same body.
                        AppHelper.sendSms(getContext(),
                                target,
                                getString(R.string.invite_text, PreferencesData.getProfileId()));
                    } else {
                        Toast.makeText(App.instance,
                                getString(R.string.fragment_invite_friend_phone_number_invalid),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.fragment_invite_friend_email_button:
                    target = emailEdit.getText().toString();
                    if (AppHelper.isValidEmail(target)) {
                        AppHelper.sendEmail(getContext(),
                                target,
                                null,
                                getString(R.string.invite_text, PreferencesData.getProfileId()));
                    } else {
                        Toast.makeText(App.instance,
                                getString(R.string.fragment_invite_friend_email_invalid),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        });

        selectContactButton = rootView.findViewById(R.id.fragment_invite_friend_select_contact_button);
        // presenter.view is this fragment, because the presenter is built with this. The casts
        // below depend on that. While contacts load, sending is turned off and this button is
        // hidden, and the finally block restores both whether loading succeeds, comes back empty,
        // or throws.
        RxView.clicks(selectContactButton).subscribe(v -> {
            ((InviteFriendFragment) presenter.view).setSendEnabled(false);
            try {
                // Any exception from fetching contacts is caught below and shown as a toast with
                // its localized message.
                List<Contact> contacts = AppHelper.getContacts();
                if (contacts.isEmpty()) {
                    ((InviteFriendFragment) presenter.view).showEmptyContactListMessage();
                } else {
                    ((InviteFriendFragment) presenter.view).showContactPicker(contacts);
                }
            } catch (Exception e) {
                ((InviteFriendFragment) presenter.view).showToast(e.getLocalizedMessage());
            } finally {
                ((InviteFriendFragment) presenter.view).setSendEnabled(true);
            }
        });

        // Init presenter
        presenter = new InviteFriendPresenter(this);
        return rootView;
    }

    /**
     * Besides enabling or disabling send, this shows or hides the select-contact button, so the
     * user cannot start a second contact lookup while one is running.
     */
    public void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        selectContactButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the contacts into a new picker dialog. A pick sends the invite to that contact's
     * first phone number and then closes the dialog.
     */
    public void showContactPicker(List<Contact> contacts) {
        ContactPickerDialog contactPicker = new ContactPickerDialog();
        contactPicker.contacts.addAll(contacts);
        contactPicker.listener = (contact) -> {
            // A contact with no phone numbers gives an empty string, which goes through the same
            // validation as any other number.
            String target = contact.getPhones().isEmpty() ? "" : contact.getPhones().get(0);
            if (AppHelper.isValidPhone(target)) {
                AppHelper.sendSms(App.instance,
                        target,
                        getString(R.string.invite_text, PreferencesData.getProfileId()));
            } else {
                Toast.makeText(App.instance,
                        getString(R.string.fragment_invite_friend_phone_number_invalid),
                        Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed after either outcome, so an invalid number leaves only the
            // toast.
            contactPicker.dismiss();
        };
        contactPicker.show(getFragmentManager(), ContactPickerDialog.TAG);
    }

    public void showEmptyContactListMessage() {
        Toast.makeText(App.instance,
                getString(R.string.fragment_invite_friend_contact_list_is_empty),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Shows an arbitrary message, such as an exception text, as a long toast on the application
     * context.
     */
    public void showToast(String message) {
        Toast.makeText(App.instance,
                message,
                Toast.LENGTH_LONG).show();
    }
}
