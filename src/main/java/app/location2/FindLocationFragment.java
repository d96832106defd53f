/*
 * Lets the user ask a contact for their location, found by a phone number or an email address that
 * is typed in or picked from the device contacts. A segmented group switches which input is shown.
 * The find button checks the chosen input and then hands it to the presenter's searchContact. When
 * the request succeeds, the presenter calls showMessageDialog or showInfoDialog, which sends the
 * generated key by SMS or email.
 */
package app.location2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jakewharton.rxbinding2.view.RxView;

import app.dialog.ContactPickerDialog;
import app.ui.BaseFragment;
import app.util.AppUtils;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.Contact;
import com.hbb20.CountryCodePicker;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

public class FindLocationFragment extends BaseFragment implements FindLocationView {

	public static final String TAG = FindLocationFragment.class.getName();

	public View rootView;

	public SegmentedGroup typeGroup;

	public ConstraintLayout phoneLayout;
	public CountryCodePicker countryCodePicker;
	public EditText phoneEdit;

	public ConstraintLayout emailLayout;
	public EditText emailEdit;

	public Button findButton;
	public TextView selectContactButton;

	public FindLocationPresenter presenter;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_finding_location, container, false);

		typeGroup = rootView.findViewById(R.id.fragment_finding_location_button_group);
		// The listener reads layouts that are found further down; it runs only when the checked
		// button changes, and by then they are assigned.
		typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
			switch (checkedId) {
				case R.id.fragment_finding_location_email_button:
					phoneLayout.setVisibility(View.GONE);
					emailLayout.setVisibility(View.VISIBLE);
					break;
				case R.id.fragment_finding_location_phone_button:
					phoneLayout.setVisibility(View.VISIBLE);
					emailLayout.setVisibility(View.GONE);
					break;
				// Any other id falls back to the phone input.
				default:
					phoneLayout.setVisibility(View.VISIBLE);
					emailLayout.setVisibility(View.GONE);
					break;
			}
		});

		phoneLayout = rootView.findViewById(R.id.fragment_finding_location_phone_number_layout);

		countryCodePicker = rootView.findViewById(R.id.fragment_finding_location_country_code_picker);

		phoneEdit = rootView.findViewById(R.id.fragment_finding_location_phone_number_edit_text);

		emailLayout = rootView.findViewById(R.id.fragment_finding_location_email_layout);

		emailEdit = rootView.findViewById(R.id.fragment_finding_location_email_edit_text);

		findButton = rootView.findViewById(R.id.fragment_finding_location_find_button);
		RxView.clicks(findButton).subscribe(v -> {
			switch (typeGroup.getCheckedRadioButtonId()) {
				case R.id.fragment_finding_location_email_button:
					String email = emailEdit.getText().toString();
					// An invalid address only shows a toast. A valid one is searched with a null
					// phone, which sends the presenter down its email branch.
					if (!AppUtils.isValidateEmail(email))
						Toast.makeText(App.instance, getString(R.string.fragment_finding_location_email_invalid), Toast.LENGTH_LONG).show();
					else presenter.searchContact(null, email);
					break;
					case R.id.fragment_finding_location_phone_button:
						// The full number joins the picked country code and the typed digits:
						// "+49" and "1701234567" give "+491701234567".
						String phone = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneEdit.getText().toString();
						if (!AppUtils.isValidPhoneNumber(phone))
							Toast.makeText(App.instance, getString(R.string.fragment_finding_location_phone_number_invalid), Toast.LENGTH_LONG).show();
						else presenter.searchContact(phone, null);
						break;
						// With neither button checked, the tap starts no search.
						default:
							break;
			}
		});

		selectContactButton = rootView.findViewById(R.id.fragment_finding_location_select_contact_button);
		RxView.clicks(selectContactButton).subscribe(v -> {
			// reads the device contacts and offers them for selection
			FindLocationPresenter findPresenter = presenter;
			((FindLocationFragment) findPresenter.view).setLoading(false);
			// The controls are locked before the contacts are read and unlocked in finally,
			// whether the read succeeds, finds nothing or throws.
			try {
				List<Contact> contacts = AppUtils.getContacts();
				if (contacts.isEmpty()) ((FindLocationFragment) findPresenter.view).showEmptyContacts();
				else ((FindLocationFragment) findPresenter.view).showContactList(contacts);
			} catch (Exception e) {
				((FindLocationFragment) findPresenter.view).showToast(e.getLocalizedMessage());
			} finally {
				((FindLocationFragment) findPresenter.view).setLoading(true);
			}
		});

		// Created after all views are found; the click handlers above reach it only when tapped.
		presenter = new FindLocationPresenter(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.bindView();
	}

	@Override
	public void onPause() {
		super.onPause();
		presenter.register();
	}

	@Nullable
	@Override
	public String getTitleKey() {
		return TAG;
	}

	@Override
	public int getTitleResId() {
		return R.string.fragment_finding_location_title;
	}

	@Override
	public void setPresenter(FindLocationPresenter presenter) {

	}

	public void showContactList(List<Contact> contacts) {
		ContactPickerDialog dialog = new ContactPickerDialog();
		dialog.contacts.addAll(contacts);
		dialog.listener = contact -> {
			String phone = "";
			// The contact's first number is used. A contact with no numbers gives an empty string,
			// which fails the check and shows the invalid-number toast.
			if (!contact.getPhones().isEmpty()) phone = contact.getPhones().get(0);
			if (!AppUtils.isValidPhoneNumber(phone))
				Toast.makeText(App.instance, getString(R.string.fragment_finding_location_phone_number_invalid), Toast.LENGTH_LONG).show();
			else presenter.searchContact(phone, null);
			// The picker closes whether or not a search started.
			dialog.dismiss();
		};
		dialog.show(getFragmentManager(), ContactPickerDialog.TAG);
	}

	public void showEmptyContacts() {
		Toast.makeText(App.instance, getString(R.string.fragment_finding_location_contact_list_is_empty), Toast.LENGTH_LONG).show();
	}

	public void showInfoDialog(String email, String key) {
		// The answer may come after the screen was left: it is no longer sent from here.
		if (!isAdded()) return;
		// The key is put into the request text and sent to the address that was searched.
		AppUtils.sendEmail(App.instance, email, null, getString(R.string.get_location_text, key));
		// Gives the find button and contact button back once the request has been sent.
		setLoading(true);
	}

	public void showMessageDialog(String phone, String key) {
		// As above.
		if (!isAdded()) return;
		// The key is put into the request text and sent by SMS to the number that was searched.
		AppUtils.sendSms(App.instance, phone, getString(R.string.get_location_text, key));
		setLoading(true);
	}

	/**
	 * true enables the find button and shows the contact button; false disables the find button
	 * and hides the contact button.
	 */
	public void setLoading(boolean loading) {
		findButton.setEnabled(loading);
		selectContactButton.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	public void showToast(String error) {
		Toast.makeText(App.instance, error, Toast.LENGTH_LONG).show();
	}
}
