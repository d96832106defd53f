/*
 * Sign-up form screen. It collects a name and a password typed twice, validates them locally, and
 * on confirm sends the registration request itself, handing the result to SignUpPresenterImpl's
 * handlers. Tapping the avatar opens a camera-or-gallery chooser once storage and camera
 * permissions are granted. The returned image is saved to a temp file and uploaded through the
 * presenter. The presenter is created in onCreateView, bound in onResume and unbound in onPause,
 * so its event subscription lives only while the screen is resumed.
 */
package app.signup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.content.ContextCompat;
import com.jakewharton.rxbinding2.view.RxView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import app.api.RxTransformers;
import app.dialog.ChoosePhotoDialog;
import app.ui.BaseFragment;
import app.util.AppHelper;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data_api.AuthRegUserInfo;
import com.calvivo.app.ui.main.MainActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class SignUpUserInfoFragment extends BaseFragment implements SignUpView {

    /**
     * Fully qualified class name; also returned as the title key.
     */
    public static final String TAG = SignUpUserInfoFragment.class.getName();

    public View rootView;
    public CircleImageView avatarImage;
    public EditText nameEdit;
    public EditText passwordEdit;
    public EditText passwordRepeatEdit;
    public ConstraintLayout confirmLayout;

    public SignUpPresenter presenter;

    @Override
    public int getTitleResId() {
        return R.string.fragment_sign_up_user_info_title;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_up_user_info, container, false);
        avatarImage = rootView.findViewById(R.id.fragment_sign_up_user_info_image_view);
        // All three permissions must already be granted. If any one is missing, all three are
        // requested together under code 3435 and no chooser opens on this tap.
        RxView.clicks(avatarImage).subscribe(click -> {
            int read = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            int write = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int camera = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            if (read == PackageManager.PERMISSION_GRANTED
                    && write == PackageManager.PERMISSION_GRANTED
                    && camera == PackageManager.PERMISSION_GRANTED) {
                ChoosePhotoDialog picker = new ChoosePhotoDialog();
                // The listener gets the dialog itself, so each choice can dismiss it before
                // launching gallery or camera with the request codes that onActivityResult checks.
                picker.listener = new ImagePickerListener(this, picker);
                picker.show(getFragmentManager(), ChoosePhotoDialog.TAG);
            } else {
                androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, 3435);
            }
        });

        nameEdit = rootView.findViewById(R.id.fragment_sign_up_user_info_name_edit_text);
        passwordEdit = rootView.findViewById(R.id.fragment_sign_up_user_info_password_edit_text);
        passwordRepeatEdit = rootView.findViewById(R.id.fragment_sign_up_user_info_password_repeat_edit_text);

        confirmLayout = rootView.findViewById(R.id.fragment_sign_up_user_info_confirm_layout);
        RxView.clicks(confirmLayout).subscribe(click -> {

            String name = nameEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            String passwordRepeat = passwordRepeatEdit.getText().toString();

            // Checks run in order and stop at the first failure: empty name, then a password under
            // 6 characters, then a mismatch. For example, password "abc12" fails on length (5),
            // while "abcdef" with repeat "abcdeg" passes length but fails equality.
            if (name == null || name.isEmpty()) {
                Toast.makeText(App.instance,
                        getString(R.string.fragment_sign_up_user_info_need_name),
                        Toast.LENGTH_LONG).show();
            } else if (password != null && password.length() < 6) {
                Toast.makeText(App.instance,
                        getString(R.string.fragment_sign_up_user_info_password_less_than_6),
                        Toast.LENGTH_LONG).show();
            } else if (password == null || passwordRepeat == null || !password.equals(passwordRepeat)) {
                Toast.makeText(App.instance,
                        getString(R.string.fragment_sign_up_user_info_password_not_equals),
                        Toast.LENGTH_LONG).show();
            } else {
                // Requires the presenter to be SignUpPresenterImpl; its fields and handlers are
                // used directly rather than through the SignUpPresenter interface.
                SignUpPresenterImpl signUpPresenter = (SignUpPresenterImpl) presenter;
                // Shares true on event 100 before the request; the presenter's success and error
                // handlers share false later.
                signUpPresenter.eventBus.share(100, true);
                // profileName comes from the presenter, which fills it from preferences only once
                // event 213 is delivered after bindView.
                AuthRegUserInfo userInfo = new AuthRegUserInfo(name, signUpPresenter.profileName, password, true);

                // confirmRegistration picks which endpoint runs and which pair of presenter
                // handlers receives its result.
                if (signUpPresenter.confirmRegistration) {
                    signUpPresenter.repository.apiService
                            .registration(userInfo)
                            .compose(RxTransformers.applySchedulers())
                            .subscribe(
                                    response -> signUpPresenter.handleConfirmRegistration(response),
                                    throwable -> signUpPresenter.handleConfirmError(throwable));
                } else {
                    signUpPresenter.repository.apiService
                            .registrationWithoutConfirm(userInfo)
                            .compose(RxTransformers.applySchedulers())
                            .subscribe(
                                    response -> signUpPresenter.handleRegistration(response),
                                    throwable -> signUpPresenter.handleRegistrationError(throwable));
                }
            }
        });


        // Created after the click subscriptions but before onResume, so presenter is non-null when
        // bindView runs; bindView's setPresenter(this) assigns the same object again.
        presenter = new SignUpPresenterImpl(this);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Camera result: the Bitmap is read from the "data" extra, and if it is absent nothing is
        // uploaded. It is saved with the value 100 and the gallery image with 50 before either
        // goes to uploadProfileImage.
        if (requestCode == 3445 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = intent.getExtras();
            if (bundle.get("data") == null)
                return;
            Bitmap avatar = (Bitmap) bundle.get("data");
            File imageFile = AppHelper.saveBitmapToTempFile(getContext(), avatar, 100);

            ((SignUpPresenterImpl) presenter).uploadProfileImage(imageFile.getPath());

        } else if (requestCode == 3446 && resultCode == Activity.RESULT_OK) {
            // Gallery result: the picked Uri is decoded through MediaStore. Any failure is printed
            // and shown as an upload error, and the method returns with nothing saved or uploaded.
            Uri selectedImage = intent.getData();
            Bitmap avatar = null;
            try {
                avatar = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
            } catch (Exception e) {
                e.printStackTrace();
                showImageUploadError(e.getLocalizedMessage());
                return;
            }
            File imageFile = AppHelper.saveBitmapToTempFile(getContext(), avatar, 50);

            ((SignUpPresenterImpl) presenter).uploadProfileImage(imageFile.getPath());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.bindView();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unbindView();
    }

    @Override
    public void setPresenter(SignUpPresenter presenter) {
        this.presenter = presenter;
    }

    public void navigateToMain() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // Finishing the hosting activity after starting MainActivity means Back does not return to
        // the sign-up screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    public void showError(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The message is inserted as a format argument into the upload-error string resource.
     */
    public void showImageUploadError(String message) {
        Toast.makeText(App.instance,
                getString(R.string.fragment_sign_up_user_info_upload_image_error, message),
                Toast.LENGTH_LONG).show();
    }

    public void loadAvatar(String url) {
        RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
        // The placeholder drawable shows while the URL loads.
        builder = builder.apply(new RequestOptions().placeholder(R.drawable.ic_place_image_stub));
        builder = builder.load(url);
        builder.into(avatarImage);
    }
}
