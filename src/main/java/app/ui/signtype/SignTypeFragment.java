/*
 * Shows a screen offering a choice between signing up and signing in. Each button press publishes
 * a numbered event with a null payload on the shared RxEventBus, through the presenter's
 * repository field, so whatever listens on that bus decides what happens next. The presenter is
 * created in onCreateView, handed back to the fragment in onResume through bindView, and told to
 * leave the bus in onPause.
 */
package app.ui.signtype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jakewharton.rxbinding2.view.RxView;

import app.ui.BaseFragment;

import com.calvivo.app.R;

public class SignTypeFragment extends BaseFragment implements SignTypeView {

    /**
     * TAG is also the title key returned by getTitleKey.
     */
    public static final String TAG = SignTypeFragment.class.getName();

    public SignTypePresenter presenter;

    public View rootView;
    public Button signUpButton;
    public Button signInButton;

    // region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_type, container, false);

        signUpButton = rootView.findViewById(R.id.fragment_sign_type_sign_up_button);
        // The cast assumes the presenter is a SignTypePresenterImpl. Clicks can only arrive after
        // onCreateView returns, and by then setPresenter has already run.
        RxView.clicks(signUpButton).subscribe(v -> {
            SignTypePresenterImpl impl = (SignTypePresenterImpl) presenter;
            impl.repository.share(224, null);
        });
        signInButton = rootView.findViewById(R.id.fragment_sign_type_sign_in_button);
        RxView.clicks(signInButton).subscribe(v -> {
            SignTypePresenterImpl impl = (SignTypePresenterImpl) presenter;
            impl.repository.share(214, null);
        });

        setPresenter(new SignTypePresenterImpl(this));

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

    // endregion

    // region SignType

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_sign_type_title;
    }

    // endregion

    // region app.ui.HasPresenter

    @Override
    public void setPresenter(SignTypePresenter presenter) {
        this.presenter = presenter;
    }

    // endregion
}
