/*
 * Bottom sheet that shows a chosen contact's name with its first phone number, or else its first
 * email, and offers two actions: inviting the contact and asking for its location. Both action
 * handlers cast the listener to AddPlaceCallback, take context and strings from its fragment and
 * close the flow through its presenter. So contact and listener must both be set before the view
 * is created. Phone wins over email in every branch, and when neither exists the action rows are
 * hidden.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.contacts.AddPlaceCallback;
import app.util.AppHelper;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.calvivo.app.R;
import com.jakewharton.rxbinding2.view.RxView;
import com.calvivo.app.data.Contact;
import com.calvivo.app.data.PreferencesData;

public class ContactActionsDialog extends BottomSheetDialogFragment {

    public static final String TAG = ContactActionsDialog.class.getName();

    public interface ContactActionsListener {

    }

    public ContactActionsListener listener;

    /**
     * Must be set before onCreateView; when it is null the sheet dismisses itself and returns the
     * inflated layout unfilled.
     */
    public Contact contact = null;

    public TextView nameTextView;
    public TextView phoneTextView;

    public ConstraintLayout inviteLayout;
    public ConstraintLayout getLocationLayout;

    public View view;

    /**
     * Empty strings mean no value; each is replaced only by the first list entry when that list is
     * not empty.
     */
    public String phoneNumber = "";
    public String emailAddress = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_actions_with_selected_contact, container, false);

        if (contact == null) {
            dismiss();
        } else {
            nameTextView = (TextView) view.findViewById(R.id.dialog_actions_with_selected_contact_name_label);
            nameTextView.setText(contact.getName());
            phoneTextView = (TextView) view.findViewById(R.id.dialog_actions_with_selected_contact_phone_number_label);
            // Only index 0 is used and later entries are ignored; for example, no phones and
            // emails [a@b] gives hasPhone false, hasEmail true, and a@b as the shown text.
            if (!contact.getPhones().isEmpty()) phoneNumber = contact.getPhones().get(0);
            if (!contact.getEmails().isEmpty()) emailAddress = contact.getEmails().get(0);

            // The null checks cover a null first entry in either list.
            boolean hasPhone = phoneNumber != null && !phoneNumber.isEmpty();
            boolean hasEmail = emailAddress != null && !emailAddress.isEmpty();

            String primaryInfo;

            if (hasPhone) {
                primaryInfo = phoneNumber;
            } else if (hasEmail) {
                primaryInfo = emailAddress;
            } else {
                primaryInfo = getString(R.string.dialog_actions_with_selected_contact_actions_not_available_label);
            }

            phoneTextView.setText(primaryInfo);
            inviteLayout = (ConstraintLayout) view.findViewById(R.id.dialog_actions_with_selected_contact_invite_layout);
            // Invite sends the invite text, formatted with the stored profile id, by SMS when a
            // phone exists, otherwise by email with null as the third argument, then dismisses
            // through the presenter.
            RxView.clicks(inviteLayout).subscribe(aVoid -> {
                if (hasPhone) {
                    AddPlaceCallback callback = (AddPlaceCallback) listener;
                    AppHelper.sendSms(callback.fragment.getContext(), phoneNumber,
                            callback.fragment.getString(R.string.invite_text, PreferencesData.getProfileId()));
                    callback.presenter.dismiss();
                } else if (hasEmail) {
                    AddPlaceCallback callback = (AddPlaceCallback) listener;
                    AppHelper.sendEmail(callback.fragment.getContext(), emailAddress, null,
                            callback.fragment.getString(R.string.invite_text, PreferencesData.getProfileId()));
                    callback.presenter.dismiss();
                }
            });
            getLocationLayout = (ConstraintLayout) view.findViewById(R.id.dialog_actions_with_selected_contact_get_location_layout);
            // No location request is made here: either branch only shows the not-available toast
            // and dismisses through the presenter.
            RxView.clicks(getLocationLayout).subscribe(aVoid -> {
                if (hasPhone) {
                    AddPlaceCallback callback = (AddPlaceCallback) listener;
                    contact.getName();
                    Toast.makeText(callback.fragment.getContext(), callback.fragment.getString(R.string.feature_is_not_available), Toast.LENGTH_LONG).show();
                    callback.presenter.dismiss();
                } else if (hasEmail) {
                    AddPlaceCallback callback = (AddPlaceCallback) listener;
                    contact.getName();
                    Toast.makeText(callback.fragment.getContext(), callback.fragment.getString(R.string.feature_is_not_available), Toast.LENGTH_LONG).show();
                    callback.presenter.dismiss();
                }
            });

            // With no phone and no email both handlers would do nothing, so both rows are hidden
            // rather than left as dead buttons.
            if (!hasPhone && !hasEmail) {
                inviteLayout.setVisibility(View.GONE);
                getLocationLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
