package app.ui.signtype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import b.u.b0;

import app.ui.BaseFragment;

import com.calvivo.app.R;

public class SignTypeFragment extends BaseFragment implements SignTypeView {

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
        b0.a(signUpButton).subscribe(v -> {
            SignTypePresenterImpl impl = (SignTypePresenterImpl) presenter;
            impl.repository.share(224, null);
        });
        signInButton = rootView.findViewById(R.id.fragment_sign_type_sign_in_button);
        b0.a(signInButton).subscribe(v -> {
            SignTypePresenterImpl impl = (SignTypePresenterImpl) presenter;
            impl.repository.share(214, null);
        });

        setPresenter(new SignTypePresenterImpl(this));

        return rootView;
    }

    @Override
    public void A() {
        super.A();
        presenter.bindView();
    }

    @Override
    public void z() {
        super.z();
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
