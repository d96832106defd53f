/*
 * Lets the user look someone up by e-mail or by phone number and passes a valid entry to the
 * presenter's search. A segmented control picks the mode. It shows one input layout, hides the
 * other and clears both fields. The send-invite button reads the field for the checked mode and
 * checks it with AppHelper, then either shows a toast or calls searchUser. The presenter is
 * created in onCreateView, which runs before onResume and onPause; onResume rebinds it through
 * bindView and onPause calls its register.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.BaseFragment;
import app.util.AppHelper;

import com.jakewharton.rxbinding2.view.RxView;

import com.calvivo.app.R;
import com.hbb20.CountryCodePicker;

import info.hoang8f.android.segmented.SegmentedGroup;

public class SearchUserFragment extends BaseFragment implements SearchUserView {

    /**
     * Returned as the title key, so every instance of this screen reports the same key.
     */
    public static final String TAG = SearchUserFragment.class.getName();
    public View rootView;
    public SearchUserPresenter presenter;

    public SegmentedGroup buttonGroup;

    public ConstraintLayout phoneNumberLayout;
    public CountryCodePicker countryCodePicker;
    public EditText phoneNumberEdit;
    public ConstraintLayout emailLayout;
    public EditText emailEdit;
    public Button sendInviteButton;

    @Override
    public void setPresenter(SearchUserPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // In SearchUserPresenterImpl this call only removes the presenter from RxEventBus; it
        // subscribes nothing.
        presenter.register();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the presenter set itself back on this view through setPresenter.
        presenter.bindView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_user, container, false);

        buttonGroup = rootView.findViewById(R.id.fragment_search_user_button_group);
        // Each mode switch empties both fields, so text typed in one mode is never carried into
        // the other search.
        buttonGroup.setOnCheckedChangeListener((checkedGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.fragment_search_user_email_button:
                    phoneNumberLayout.setVisibility(View.GONE);
                    phoneNumberEdit.setText("");
                    emailLayout.setVisibility(View.VISIBLE);
                    emailEdit.setText("");
                    break;
                case R.id.fragment_search_user_phone_button:
                    phoneNumberLayout.setVisibility(View.VISIBLE);
                    phoneNumberEdit.setText("");
                    emailLayout.setVisibility(View.GONE);
                    emailEdit.setText("");
                    break;
                // Any other id, such as -1 when the check is cleared, falls back to the phone
                // layout.
                default:
                    phoneNumberLayout.setVisibility(View.VISIBLE);
                    phoneNumberEdit.setText("");
                    emailLayout.setVisibility(View.GONE);
                    emailEdit.setText("");
                    break;
            }
        });

        phoneNumberLayout = rootView.findViewById(R.id.fragment_search_user_phone_number_layout);
        countryCodePicker = rootView.findViewById(R.id.fragment_search_user_country_code_picker);
        phoneNumberEdit = rootView.findViewById(R.id.fragment_search_user_phone_number_edit_text);

        emailLayout = rootView.findViewById(R.id.fragment_search_user_email_layout);
        emailEdit = rootView.findViewById(R.id.fragment_search_user_email_edit_text);

        sendInviteButton = rootView.findViewById(R.id.fragment_search_user_send_invite_button);
        // Each click reads the mode checked at that moment; with no button checked neither case
        // matches and the click does nothing.
        RxView.clicks(sendInviteButton)
                .subscribe(v -> {
                    switch (buttonGroup.getCheckedRadioButtonId()) {
                        case R.id.fragment_search_user_email_button:
                            final String email = emailEdit.getText().toString();
                            if (!AppHelper.isValidEmail(email)) {
                                Toast.makeText(getContext(),
                                        getString(R.string.fragment_search_user_email_incorrect),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // The cast needs the presenter to be a SearchUserPresenterImpl, as
                                // onCreateView creates it; searchUser skips empty strings, so only
                                // the e-mail reaches the request.
                                SearchUserPresenterImpl impl = (SearchUserPresenterImpl) presenter;
                                impl.searchUser("", email, "");
                            }
                            break;
                        case R.id.fragment_search_user_phone_button:
                            // The picker's code with its plus sign is put in front of the typed
                            // digits, e.g. "+1" and "5550100" give "+15550100", and that whole
                            // string is validated and sent.
                            final String phone = countryCodePicker.getSelectedCountryCodeWithPlus() + phoneNumberEdit.getText().toString();
                            if (!AppHelper.isValidPhone(phone)) {
                                Toast.makeText(getContext(),
                                        getString(R.string.fragment_search_user_phone_incorrect),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                SearchUserPresenterImpl impl = (SearchUserPresenterImpl) presenter;
                                impl.searchUser(phone, "", "");
                            }
                            break;
                    }
                });

        // The click handler above reads this field only when a click arrives, so assigning it
        // after the views are set up is enough.
        presenter = new SearchUserPresenterImpl(this);
        return rootView;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_search_user_title;
    }
}
