/*
 * Coordinates profile editing. It fetches the signed current profile, saves edits when event 404
 * arrives, and uploads picked avatars. It also turns password and account-deletion responses into
 * toasts on ProfileEditFragment. bindView must run first because it sets user, which
 * onAvatarPicked and the save handler change in place. Event 100 is shared as true when work
 * starts and false when it ends or fails. Each resume fetches the profile again, carrying over the
 * typed text and any picked picture.
 */
package app.ui.profileedit;

import android.text.TextUtils;
import android.util.Patterns;

import app.api.ApiRepository;
import app.events.RxEventBus;

import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.data_api.UpdateUserInfo;

import app.security.SecurityUtils;

import java.io.File;

public class ProfileEditPresenter implements ProfileEditPresenterView {
    /**
     * Passed to saveBitmapToTempFile for gallery images.
     */
    public static final int AVATAR_SAVE_COMPRESS_RATE = 50;
    /**
     * Request codes for the camera and gallery intents; onActivityResult tells the two results
     * apart by them.
     */
    public static final int CAPTURE_IMAGE_AVATAR_REQUEST_CODE = 3413;
    public static final int PICK_AVATAR_REQUEST_CODE = 3414;

    public ApiRepository apiManager;
    public RxEventBus eventBus;
    /** apiManager and eventBus as ChangePasswordDialog reads them. */
    public ApiRepository repository;
    public RxEventBus bus;

    public ProfileEditView view;

    public UserInfo user;
    /** The picture uploaded on this screen; the profile read again on resume keeps it. */
    public String pickedPicUrl;

    public ProfileEditPresenter(final ProfileEditView view) {
        this.view = view;
        this.eventBus = RxEventBus.getInstance();
        this.apiManager = ApiRepository.getInstance();
        // The aliases point to the same singletons, so either pair gives the same effect.
        this.bus = eventBus;
        this.repository = apiManager;
    }

    @Override
    public void register() {
        // Removes this presenter from the event bus while the screen is paused.
        eventBus.unregister(this);
    }

    @Override
    public void bindView() {
        // Points the fragment's presenter at this instance before any callback uses it.
        view.setPresenter(this);

        String id = SecurityUtils.currentUserId(true, eventBus, 100);
        String signature = SecurityUtils.sign(id, "YOUR_API_SALT");

        apiManager.getUserInfo(id, signature, id)
            .doOnError(throwable -> {
                eventBus.share(100, false);
                ((ProfileEditFragment) view).showToast(throwable.getLocalizedMessage());
            })
            .subscribe(userInfo -> {
                // read again on resume (after the gallery or camera): the name and status typed here stay
                ProfileEditFragment screen = (ProfileEditFragment) view;
                // user is null only before the first response arrives, so the first load keeps the
                // server's name and status.
                if (user != null) userInfo.setName(screen.nameInput.getText().toString());
                if (user != null) userInfo.setStatus(screen.statusInput.getText().toString());
                this.user = userInfo;
                if (pickedPicUrl != null) userInfo.setPicUrl(pickedPicUrl);

                // The save handler is registered on each successful load. When event 404 fires, it
                // reads the inputs and writes them into user before sending.
                eventBus.subscribe2(404, this, o -> {
                    ProfileEditFragment fragment = (ProfileEditFragment)view;

                    ProfileEditPresenterView presenter = fragment.presenter;

                    String name = fragment.nameInput.getText().toString();
                    String status = fragment.statusInput.getText().toString();

                    ProfileEditPresenter profileEditPresenter = (ProfileEditPresenter)presenter;

                    profileEditPresenter.eventBus.share(100, true);

                    profileEditPresenter.user.setName(name);
                    profileEditPresenter.user.setStatus(status);

                    profileEditPresenter.apiManager.updateUser(new UpdateUserInfo(profileEditPresenter.user))
                        .subscribe((baseResponse) -> {
                            if (baseResponse.isSuccess()) {
                                ((ProfileEditFragment) profileEditPresenter.view).showProfileUpdated();
                            } else {
                                ((ProfileEditFragment)profileEditPresenter.view).showProfileUpdateError(baseResponse.getError());
                            }
                        }, (throwable) -> {
                            ((ProfileEditFragment)profileEditPresenter.view).showProfileUpdateError(throwable.getLocalizedMessage());
                            // onComplete does not run after an error, so false is shared here as
                            // well.
                            profileEditPresenter.eventBus.share(100, false);
                        }, () -> {
                            profileEditPresenter.eventBus.share(100, false);
                        });
                });

                ((ProfileEditFragment) view).showProfile(userInfo);
            }, ErrorConsumer.INSTANCE, () -> { eventBus.share(100, false); });
    }

    public void onAvatarPicked(String path) {
        eventBus.share(100, true);

        File file = new File(path);
        // A missing file ends the method without an upload, and nothing more is shared.
        if (!file.exists()) return;

        // upload file to api
        apiManager.uploadFile(file)
                .subscribe((res) -> {
                    // Drops the first nine characters of the response; a response shorter than
                    // nine characters makes substring throw.
                    String link = res.substring(9, res.length());

                    if (!TextUtils.isEmpty(link)) {
                        // A remainder that matches a web URL becomes the new picture, and any
                        // other non-empty remainder is shown as the message.
                        if (Patterns.WEB_URL.matcher(link).matches()) {
                            user.setPicUrl(link);
                            pickedPicUrl = link;
                            ((ProfileEditFragment) view).loadAvatar(link);
                            eventBus.share(100, false);
                        } else {
                            ((ProfileEditFragment) view).showToast(link);
                            eventBus.share(100, false);
                        }
                    } else {
                        ((ProfileEditFragment) view).showToast("Unknown error");
                        eventBus.share(100, false);
                    }
                }, (throwable) -> {
                    throwable.printStackTrace();
                    ((ProfileEditFragment) view).showToast(throwable.getLocalizedMessage());
                    eventBus.share(100, false);
                });
    }

    /**
     * Success shows the fixed text; otherwise the server's error text is shown.
     */
    public void onPasswordChanged(BaseResponse baseResponse) throws Exception {
        if (baseResponse.isSuccess()) {
            ((ProfileEditFragment) view).showPasswordChanged();
        } else {
            ((ProfileEditFragment)view).showMessage(baseResponse.getError());
        }
    }

    public void onPasswordChangeError(Throwable throwable) throws Exception {
        ((ProfileEditFragment)view).showMessage(throwable.getLocalizedMessage());
    }

    public void onAccountDeleted(BaseResponse baseResponse) throws Exception {
        if (baseResponse.isSuccess()) {
            ((ProfileEditFragment)view).showAccountDeleted();
            // The stored profile is cleared before event 215 is shared, so anything handling that
            // event finds it already reset.
            PreferencesData.resetProfile();
            eventBus.share(215, null);
        } else {
            ((ProfileEditFragment)view).showDeleteAccountError(baseResponse.getError());
        }
    }

    public void onAccountDeleteError(Throwable t) throws Exception {
        ((ProfileEditFragment)view).showDeleteAccountError(t.getLocalizedMessage());
    }

    /**
     * Same effect as resetLoading; completion of the deletion request uses it.
     */
    public void hideLoading() throws Exception {
        eventBus.share(100, false);
    }

    public void resetLoading() throws Exception {
        eventBus.share(100, false);
    }

    // The names ChangePasswordDialog calls these by.
    public void onResponse(BaseResponse baseResponse) throws Exception {
        onPasswordChanged(baseResponse);
    }

    public void onError(Throwable throwable) throws Exception {
        onPasswordChangeError(throwable);
    }

    /**
     * Completion of the password change shares false through hideLoading.
     */
    public void onComplete() throws Exception {
        hideLoading();
    }
}
