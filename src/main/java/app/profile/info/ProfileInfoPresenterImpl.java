/*
 * Loads the current user for the profile screen and handles logout. bindView fetches the user
 * info, keeps it in user for the fragment's click handlers and passes it to showUser. Loading
 * state is reported on bus event 100 from both the error and completion paths. logout sends an
 * empty token without waiting, resets local profile data and posts event 215.
 */
package app.profile.info;

import android.widget.Toast;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.security.SecurityUtils;

import com.calvivo.app.App;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;

public class ProfileInfoPresenterImpl implements InfoPresenter {
    public InfoView view;
    public RxEventBus bus;
    public ApiRepository repository;
    public UserInfo user;

    @Override
    public void register() {
        this.bus.unregister(this);
    }

    public ProfileInfoPresenterImpl(InfoView view) {
        this.view = view;
        this.bus = RxEventBus.getInstance();
        this.repository = ApiRepository.getInstance();
    }

    @Override
    public void bindView() {
        this.view.setPresenter(this);
        String timestamp = SecurityUtils.beginRequest(true, this.bus, 100);
        // The timestamp fills the first and third arguments and is also the signed value.
        this.repository.getUserInfo(timestamp, SecurityUtils.sign(timestamp, "YOUR_API_SALT"), timestamp)
                .doOnError(throwable -> {
                    this.bus.share(100, Boolean.valueOf(false));
                    Toast.makeText(App.instance, throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                })
                .subscribe(user -> {
                    this.user = user;
                    ((ProfileInfoFragment) this.view).showUser(user);
                }, InfoSubscriptionErrorHandler.INSTANCE, () -> {
                    this.bus.share(100, Boolean.valueOf(false));
                });
    }

    public void logout() {
        String userId = PreferencesData.getProfileId();
        String signature = SecurityUtils.sign(userId, "YOUR_API_SALT");
        // Fire-and-forget: the result and any error are discarded, and the reset below runs
        // without waiting.
        this.repository.updateFcmToken(userId, "", signature).subscribe(InfoNoOpResponseHandler.INSTANCE, InfoNoOpErrorHandler.INSTANCE);
        PreferencesData.resetProfile();
        this.bus.share(215, null);
    }
}
