/*
 * Finishes sign-up after the form is sent. It stores the new profile id and name from the
 * registration response, then fetches the profile, attaches the uploaded avatar URL and sends it
 * back before the fragment opens the main screen. It also uploads a chosen avatar and keeps the
 * returned URL for that update. SignUpUserInfoFragment reads confirmRegistration, profileName,
 * eventBus and repository directly and subscribes the handlers here. Every end path shares false
 * on event 100 after the click shared true.
 */
package app.signup;

import android.text.TextUtils;
import android.util.Patterns;

import com.appsflyer.AppsFlyerLib;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.visibility.ShareVisibility;

import app.security.SecurityUtils;

import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.data_api.UpdateUserInfo;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.regex.Matcher;

public class SignUpPresenterImpl implements SignUpPresenter {

    /**
     * Must be a SignUpUserInfoFragment, because every callback below casts it; any other
     * SignUpView would throw ClassCastException.
     */
    public SignUpView view;
    public RxEventBus eventBus;
    public ApiRepository repository;

    /**
     * Set only by a successful upload. If the user registers without an avatar, setPicUrl receives
     * null.
     */
    public volatile String profileImageUrl;
    public volatile String profileName;
    /**
     * Written on event 213 and read on the form's click; volatile so a write from another thread
     * is visible. Defaults to true, so the confirm endpoint is used if no event has arrived.
     */
    public volatile boolean confirmRegistration = true;
    public volatile UserInfo userInfo = null;

    public SignUpPresenterImpl(SignUpView view) {
        this.view = view;
        this.eventBus = RxEventBus.getInstance();
        this.repository = ApiRepository.getInstance();
    }

    @Override
    public void bindView() {
        view.setPresenter(this);

        // Keyed by this presenter, which is what unbindView passes to unregister. Each delivery
        // takes its Boolean payload as the endpoint choice and reloads the profile name from
        // preferences; a non-Boolean payload would throw ClassCastException.
        eventBus.subscribeLast(213, this, o -> {
            confirmRegistration = (Boolean)o;
            profileName = PreferencesData.getProfileName();
        });
    }

    @Override
    public void unbindView() {
        eventBus.unregister(this);
    }

    /**
     * Only drops the event-bus subscription; the registration request itself is sent by the
     * fragment.
     */
    @Override
    public void register() {
        unbindView();
    }

    /**
     * Success path of the confirm endpoint. The response id becomes the AppsFlyer customer id and
     * the stored profile id. It is then read back and signed to get the hash that the later
     * requests carry.
     */
    public void handleConfirmRegistration(BaseResponse response) throws Exception {
        if (response.isSuccess()) {
            AppsFlyerLib.getInstance().setCustomerUserId(response.getId());
            PreferencesData.setProfileId(response);
            PreferencesData.setProfileName(profileName);
            // a new user has no stored token yet: store it, as sign-in does
            PreferencesData.setFCMToken(FirebaseInstanceId.getInstance().getToken());




            // Read back from preferences, so the token update and the user fetch use exactly the
            // value just stored.
            String profileId = PreferencesData.getProfileId();
            String hash = SecurityUtils.sign(profileId, "HASH_SALT_PLACEHOLDER");


            String token = PreferencesData.getFCMToken();
            // Fire-and-forget: both consumers are no-ops, so a failed token update neither stops
            // the flow nor reaches the user.
            repository.updateFcmToken(profileId, token, hash)
                    .subscribe(
                            RegisterConfirmConsumer.INSTANCE,
                            RegisterConfirmErrorConsumer.INSTANCE
                    );


            // Fetch the new profile, set the avatar URL and FRIENDS visibility, then send it with
            // updateUser. Only a successful update opens the main screen. A failure at any step
            // shows the error and shares false on event 100.
            repository.getUserInfo(profileId, hash, profileId)
                    .subscribe(
                            response1 -> {
                                userInfo = response1;
                                userInfo.setPicUrl(profileImageUrl);
                                userInfo.setVisibilityStatus(ShareVisibility.FRIENDS.code);
                                repository.updateUser(new UpdateUserInfo(userInfo))
                                        .subscribe(
                                                response2 -> {
                                                    if (response2.isSuccess())
                                                        ((SignUpUserInfoFragment) view).navigateToMain();
                                                    else {
                                                        ((SignUpUserInfoFragment) view).showError(response2.getError());
                                                        eventBus.share(100, false);
                                                    }
                                                },
                                                throwable -> {
                                                    ((SignUpUserInfoFragment) view).showError(throwable.getLocalizedMessage());
                                                    eventBus.share(100, false);
                                                }
                                        );
                            },
                            throwable -> {
                                ((SignUpUserInfoFragment) view).showError(throwable.getLocalizedMessage());
                                eventBus.share(100, false);
                            }
                    );
        } else {
            ((SignUpUserInfoFragment) view).showError(response.getError());
            // A registration response that is not a success ends here, showing its own error text.
            eventBus.share(100, false);
        }
    }

    /**
     * Failure of the confirm request itself: shows the localized message and resets event 100 to
     * false.
     */
    public void handleConfirmError(Throwable throwable) throws Exception {
        ((SignUpUserInfoFragment) view).showError(throwable.getLocalizedMessage());
        eventBus.share(100, false);
    }

    /**
     * Same chain as handleConfirmRegistration, except that it sets no AppsFlyer customer id and
     * stores no fresh FCM token. updateFcmToken therefore sends whatever token preferences already
     * hold.
     */
    public void handleRegistration(BaseResponse response) throws Exception {
         if (response.isSuccess()) {
            PreferencesData.setProfileId(response);
            PreferencesData.setProfileName(profileName);




            String profileId = PreferencesData.getProfileId();
            String hash = SecurityUtils.sign(profileId, "HASH_SALT_PLACEHOLDER");


            String token = PreferencesData.getFCMToken();
            repository.updateFcmToken(profileId, token, hash)
                    .subscribe(
                            RegisterWithoutConfirmConsumer.INSTANCE,
                            RegisterWithoutConfirmErrorConsumer.INSTANCE
                    );


            repository.getUserInfo(profileId, hash, profileId)
                    .subscribe(
                            response1 -> {
                                userInfo = response1;
                                userInfo.setPicUrl(profileImageUrl);
                                userInfo.setVisibilityStatus(ShareVisibility.FRIENDS.code);
                                repository.updateUser(new UpdateUserInfo(userInfo))
                                        .subscribe(
                                                response2 -> {
                                                    if (response2.isSuccess())
                                                        ((SignUpUserInfoFragment) view).navigateToMain();
                                                    else {
                                                        ((SignUpUserInfoFragment) view).showError(response2.getError());
                                                        eventBus.share(100, false);
                                                    }
                                                },
                                                throwable -> {
                                                    ((SignUpUserInfoFragment) view).showError(throwable.getLocalizedMessage());
                                                    eventBus.share(100, false);
                                                }
                                        );
                            },
                            throwable -> {
                                ((SignUpUserInfoFragment) view).showError(throwable.getLocalizedMessage());
                                eventBus.share(100, false);
                            }
                    );
        } else {
            ((SignUpUserInfoFragment) view).showError(response.getError());
            eventBus.share(100, false);
        }
    }

    public void handleRegistrationError(Throwable throwable) throws Exception {
        ((SignUpUserInfoFragment) view).showError(throwable.getLocalizedMessage());
        eventBus.share(100, false);
    }

    /**
     * Shares true on event 100, then uploads only if the file exists. The reply must carry 9
     * characters before the URL, and the rest must fully match Patterns.WEB_URL to be accepted.
     */
    public void uploadProfileImage(String imagePath) {
        eventBus.share(100, true);
        File imageFile = new File(imagePath);
        if (imageFile.exists())
        repository.uploadFile(imageFile)
                .doOnError(throwable -> {
                    ((SignUpUserInfoFragment) view).showImageUploadError(throwable.getLocalizedMessage());
                    eventBus.share(100, false);
                })
                .subscribe(
                        s -> {
                            // Skip the 9-character prefix of the upload response
                            String uploadedFileUrl = s.substring(9, s.length());
                            // A reply of exactly 9 characters leaves an empty string and lands in
                            // the Unknown error branch.
                            if (!TextUtils.isEmpty(uploadedFileUrl)) {
                                // matches() requires the whole string to be a URL; anything else
                                // is shown to the user as the error text.
                                Matcher m = Patterns.WEB_URL.matcher(uploadedFileUrl);
                                if (m.matches()) {
                                    // Read later by both registration handlers, which copy it into
                                    // the profile with setPicUrl.
                                    profileImageUrl = uploadedFileUrl;
                                    ((SignUpUserInfoFragment) view).loadAvatar(uploadedFileUrl);
                                    eventBus.share(100, false);
                                } else {
                                    ((SignUpUserInfoFragment) view).showImageUploadError(uploadedFileUrl);
                                    eventBus.share(100, false);
                                }
                            } else {
                                ((SignUpUserInfoFragment) view).showImageUploadError("Unknown error");
                                eventBus.share(100, false);
                            }
                        },
                        throwable -> throwable.printStackTrace()
                );
    }
}
