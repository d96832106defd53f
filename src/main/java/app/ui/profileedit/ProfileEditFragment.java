/*
 * Profile editing screen that shows the current user's avatar, name and status. The user can
 * replace the avatar from the gallery or camera, change the password, or delete the account.
 * onCreateView wires the views and creates ProfileEditPresenter; onResume calls bindView, which
 * fetches the profile and calls showProfile. A picked image comes back through onActivityResult,
 * is written to a temporary file and handed to the presenter to upload, which then calls
 * loadAvatar. Feedback appears as long toasts on the application context rather than the
 * fragment's own context.
 */
package app.ui.profileedit;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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

import app.api.RxTransformers;
import app.dialog.ChangePasswordDialog;
import app.dialog.ChoosePhotoDialog;
import app.ui.BaseFragment;
import app.util.AppHelper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.jakewharton.rxbinding2.view.RxView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.UserInfo;

import app.security.SecurityUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class ProfileEditFragment extends BaseFragment implements ProfileEditView {
    public static final String TAG = ProfileEditFragment.class.getName();

    /**
     * Declared as the interface but cast to ProfileEditPresenter wherever its fields or callbacks
     * are needed; those casts throw if setPresenter is given another implementation.
     */
    public ProfileEditPresenterView presenter;

    public View rootView;

    public CircleImageView avatarImage;
    public EditText nameInput;
    public EditText statusInput;
    public ConstraintLayout changePasswordLayout;
    public ConstraintLayout deleteAccountLayout;

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_profile_edit_title;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.bindView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the presenter from the event bus while paused; the next resume calls bindView,
        // which subscribes again and reloads the profile.
        presenter.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile_edit,
                container, false);

        avatarImage = (CircleImageView) rootView.findViewById(R.id.fragment_profile_edit_image_view);
        // The picker opens only when all three permissions are already granted. Otherwise they are
        // requested, and the tap is not replayed, so the user must tap again after granting.
        RxView.clicks(avatarImage).subscribe(o -> {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                ChoosePhotoDialog avatarPicker = new ChoosePhotoDialog();
                // The callback holds the fragment, which receives the result, and the dialog, so
                // that each choice can dismiss it.
                avatarPicker.listener = new AvatarPickerCallback(this, avatarPicker);
                avatarPicker.show(getFragmentManager(), ChoosePhotoDialog.TAG);
            }
            else {
                // The request goes through the activity, so the permission result, under request
                // code 3435, is delivered to the activity and not to this fragment.
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        },
                        3435);
            }
        });

        nameInput = (EditText) rootView.findViewById(R.id.fragment_profile_edit_name_edit_text);
        statusInput = (EditText) rootView.findViewById(R.id.fragment_profile_edit_status_edit_text);

        changePasswordLayout = (ConstraintLayout) rootView.findViewById(R.id.fragment_profile_edit_change_password_layout);
        // Goes through the presenter's view, which is this fragment, so the chain of casts ends at
        // openChangePassword here.
        changePasswordLayout.setOnClickListener((view) -> {
            ((ProfileEditFragment)((ProfileEditPresenter)presenter).view).openChangePassword();
        });

        deleteAccountLayout = (ConstraintLayout) rootView.findViewById(R.id.fragment_profile_edit_delete_account_layout);
        deleteAccountLayout.setOnClickListener((v) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle(R.string.fragment_profile_edit_delete_account_warning);
            builder.setMessage(R.string.fragment_profile_edit_delete_account_are_you_sure);

            // On confirm, the current user's id is signed and the removal request is sent.
            // Success, failure and completion go to the presenter's handlers, and completion
            // shares false on event 100.
            builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                ProfileEditPresenter profileEditPresenter = (ProfileEditPresenter)presenter;
                String id = SecurityUtils.currentUserId(true, profileEditPresenter.eventBus, 100);
                String signature = SecurityUtils.sign(id, "YOUR_API_SALT");
                profileEditPresenter.apiManager.api.removeAccount(id, signature)
                        .compose(RxTransformers.applySchedulers())
                        .subscribe(response -> profileEditPresenter.onAccountDeleted((BaseResponse) response),
                                throwable -> profileEditPresenter.onAccountDeleteError(throwable),
                                () -> profileEditPresenter.hideLoading());
            });
            // The negative choice only closes the dialog.
            builder.setNegativeButton(R.string.no, (dialog, which) -> {

            });

            builder.setIcon(R.drawable.ic_warning);
            builder.show();
        });

        presenter = new ProfileEditPresenter(this);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera returns a bitmap in the extras under "data"; when it is absent, nothing is
        // saved or uploaded.
        if (requestCode == ProfileEditPresenter.CAPTURE_IMAGE_AVATAR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle.get("data") == null) {
                return;
            }
            Bitmap resizedBitmap = (Bitmap) bundle.get("data");
            // The camera bitmap is saved with 100 as the third argument, while gallery images use
            // AVATAR_SAVE_COMPRESS_RATE, which is 50.
            File file = AppHelper.saveBitmapToTempFile(getContext(), resizedBitmap, 100);
            ((ProfileEditPresenter) presenter).onAvatarPicked(file.getPath());
        } else if (requestCode == ProfileEditPresenter.PICK_AVATAR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri resultData = data.getData();
            Bitmap resultBitmap = null;
            try {
                // Any failure while decoding the chosen image prints the stack trace and ends
                // without an upload.
                resultBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultData);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            File file = AppHelper.saveBitmapToTempFile(getContext(), resultBitmap, ProfileEditPresenter.AVATAR_SAVE_COMPRESS_RATE);

            ((ProfileEditPresenter) presenter).onAvatarPicked(file.getPath());
        }
    }

    /**
     * Glide.with(this) ties the load to this fragment's lifecycle, so the load is cancelled when
     * the fragment is destroyed.
     */
    public void showProfile(UserInfo user) {
        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
        request.apply(new RequestOptions().placeholder(R.drawable.ic_man_user_image_stub));
        request.load(user.getPicUrl());
        request.into(avatarImage);
        // These calls overwrite the inputs, which is why the presenter copies the typed text into
        // a reloaded profile before calling this method.
        nameInput.setText(user.getName());
        statusInput.setText(user.getStatus());
    }

    /**
     * Called with the link from a successful upload; any exception while setting up the request is
     * printed, and the previous image stays.
     */
    public void loadAvatar(String url) {
        try {
            RequestBuilder request = Glide.with(this).asBitmap();
            request.apply(new RequestOptions().placeholder(R.drawable.ic_man_user_image_stub));
            // the image source is set directly on the request
            request.load(url);
            request.into(avatarImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openChangePassword() {
        ChangePasswordDialog dialog = new ChangePasswordDialog();
        // The anonymous subclass supplies showMessage, which the base class's showError calls, so
        // dialog errors become long toasts.
        dialog.changePasswordDialogListener = new PasswordChangeListener(this) {
            @Override public void showMessage(String message) {
                Application app = App.instance;
                Toast.makeText(app, message, Toast.LENGTH_LONG).show();
            }

        };
        dialog.show(getFragmentManager(), ChangePasswordDialog.TAG);
    }

    /**
     * Used by the presenter for password results; it shows the same long toast as showToast.
     */
    public void showMessage(String text) {
        Application app = App.instance;
        Toast.makeText(app, text, Toast.LENGTH_LONG).show();
    }

    public void showToast(String text) {
        Application app = App.instance;
        Toast.makeText(app, text, Toast.LENGTH_LONG).show();
    }

    public void showPasswordChanged() {
        Application app = App.instance;
        // Fragment.getString reads the fragment's resources and throws if the fragment is not
        // attached, whereas showProfileUpdated reads them from the application.
        String string = getString(R.string.fragment_profile_edit_change_password_success);
        Toast.makeText(app, string, Toast.LENGTH_LONG).show();
    }

    public void showProfileUpdated() {
        Toast.makeText(App.instance, App.instance.getResources().getString(R.string.fragment_profile_edit_update_profile_success), Toast.LENGTH_LONG).show();
    }

    public void showProfileUpdateError(String error) {
        // The error text is the format argument of the string resource.
        Toast.makeText(App.instance, App.instance.getResources().getString(R.string.fragment_profile_edit_update_profile_error, error), Toast.LENGTH_LONG).show();
    }

    public void showAccountDeleted() {
        Application app = App.instance;
        String string = getString(R.string.fragment_profile_edit_delete_account_success);
        Toast.makeText(app, string, Toast.LENGTH_LONG).show();
    }

    public void showDeleteAccountError(String error) {
        Application app = App.instance;
        String string = getString(R.string.fragment_profile_edit_delete_account_error, error);
        Toast.makeText(app, string, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setPresenter(ProfileEditPresenterView presenter) {
        this.presenter = (ProfileEditPresenterView) presenter;
    }

    /** The change-password dialog's listener: it reaches this fragment; errors show as messages. */
    public abstract static class PasswordChangeListener implements ChangePasswordDialog.ChangePasswordDialogListener {
        public final ProfileEditFragment fragment;

        public PasswordChangeListener(ProfileEditFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Relies on the subclass's showMessage; the subclass created in openChangePassword shows a
         * toast.
         */
        public void showError(String error) {
            showMessage(error);
        }
    }
}
