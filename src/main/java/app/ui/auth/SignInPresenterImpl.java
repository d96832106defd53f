/*
 * Handles sign-in and password-recovery results for SignInFragment, driving the progress indicator
 * through bus event 100. login posts true, calls the authorization service and, on success, stores
 * the profile and FCM token, sends the token to the server and opens the main screen. Every path
 * then posts false. The view must be a SignInFragment, because results reach it through casts.
 */
package app.ui.auth;

import com.appsflyer.AppsFlyerLib;

import app.api.ApiRepository;
import app.api.RxTransformers;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data_api.AuthRegUserInfo;
import app.events.RxEventBus;
import app.util.AppHelper;
import app.util.Logger;
import io.reactivex.Observable;
import com.google.firebase.iid.FirebaseInstanceId;

public class SignInPresenterImpl implements SignInPresenter {
  public SignInView view;
  public ApiRepository api;
  public RxEventBus    loader;
  /** loader and api as RecoveryPasswordDialog reads them. */
  public RxEventBus bus;
  public ApiRepository repository;

  public SignInPresenterImpl(SignInView view) {
    this.view = view;
    this.loader = RxEventBus.getInstance();
    this.api = ApiRepository.getInstance();
    this.bus = loader;
    this.repository = api;
  }

  @Override public void register() {
    loader.unregister(this);
  }

  @Override public void bindView() {
    view.setPresenter(this);
  }

  public void login(String id, String password) {
    // 100: progress state
    loader.share(100, true);
    AuthRegUserInfo info = new AuthRegUserInfo(id, password);
    api.service.authorization(info).compose(RxTransformers.applySchedulers()).subscribe(response -> {
          // Success requires isSuccess and an id other than "0"; otherwise the response's error
          // text is shown.
          if (response.isSuccess() && !response.getId().equals("0")) {
            AppsFlyerLib.getInstance().setCustomerUserId(response.getId());
            PreferencesData.setProfileId(response);
            // The saved profile name is the phone or email used to sign in.
            PreferencesData.setProfileName(id);
                  PreferencesData.setFCMToken(FirebaseInstanceId.getInstance().getToken());
                  // onErrorResumeNext(Observable.empty()) turns a failed token update into an
                  // empty completion, so it never blocks navigation; its result is only logged.
                  api.updateFcmToken(PreferencesData.getProfileId(),
                      PreferencesData.getFCMToken(),
                          AppHelper.md5(PreferencesData.getProfileId() + "SALT_PLACEHOLDER"))
                      .onErrorResumeNext(Observable.empty())
                      .subscribe(baseResponse -> Logger.logError("TOKEN123",
                          "LOGIN: send \n" + PreferencesData.getProfileId() + "\n"
                              + "baseResponse" + baseResponse.getError() + " - "
                              + baseResponse.isSuccess() + " - " + baseResponse.getId()));
                  SignInFragment instance = ((SignInFragment) view);
                  instance.navigateToMain();
          } else {
            ((SignInFragment) view).showError(response.getError());
          }
          loader.share(100, false);
        }, throwable -> {
          ((SignInFragment) view).showError(throwable.getLocalizedMessage());
          loader.share(100, false);
        });
  }

  /**
   * Reached through onResponse; the progress indicator is hidden after the message is shown.
   */
  public void handleRecoveryResponse(BaseResponse baseResponse) throws Exception {
    if (baseResponse.isSuccess()) {
      ((SignInFragment) view).showRecoverySent();
    } else {
      ((SignInFragment) view).showToast(baseResponse.getError());
    }
    loader.share(100, false);
  }

  public void handleRecoveryError(Throwable throwable) throws Exception {
    loader.share(100, false);
    ((SignInFragment) view).showToast(throwable.getLocalizedMessage());
  }

  // The names RecoveryPasswordDialog calls these by.
  public void onResponse(BaseResponse baseResponse) throws Exception {
    handleRecoveryResponse(baseResponse);
  }

  public void onError(Throwable throwable) throws Exception {
    handleRecoveryError(throwable);
  }
}
