/*
 * Handles push-related work. On bind it fetches the signed count of new messages, stores it, and
 * publishes results on the event bus under numeric codes. On register it schedules periodic
 * background work. The handle methods turn incoming push payloads into UserDialog or UserInfo
 * objects and share them on the bus for other listeners.
 */
package app.push;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.location.WorkScheduler;
import app.ui.Presenter;

import app.security.SecurityUtils;

import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.PushMessage;
import com.calvivo.app.data.UpdateLocationPush;
import com.calvivo.app.data.UserDialog;
import com.calvivo.app.data.UserInfo;

public class PushPresenter implements Presenter {

    public RxEventBus eventBus;
    public ApiRepository tracker;

    public PushPresenter(PushView view) {
        this.eventBus = RxEventBus.getInstance();
        // The view argument is not kept. Only the bus and repository singletons are held.
        this.tracker = ApiRepository.getInstance();
    }

    @Override
    public void bindView() {
        // The user id serves as the token, and its signature with a fixed key string is sent with
        // it as the second request argument.
        String token = SecurityUtils.currentUserId(true, eventBus, 100);
        String p2 = SecurityUtils.sign(token, "SIGNING_KEY_PLACEHOLDER");
        // On error, doOnError shares code 100 with false, and IgnoreErrorConsumer then swallows
        // the error. On completion the same code and value are shared, so code 100 receives false
        // on both paths.
        tracker
        .getNewMessageCount(token, p2)
        .doOnError(error -> eventBus.share(100, false))
        .subscribe(
                count -> {
                    PreferencesData.setLastMessageCount(count);
                    // The fetched count is saved to preferences before its id is published under
                    // code 401.
                    RxEventBus.getInstance().share(401, count.getId());
                },
                IgnoreErrorConsumer.INSTANCE,
                () -> eventBus.share(100, false));
    }

    @Override
    public void register() {
        // 30 * 60 * 1_000 evaluates to 1,800,000.
        WorkScheduler.schedulePeriodic(30 * 60 * 1_000); //30min
    }

    public void handleUserPush(PushMessage message) {
        String id = message.getId();
        String username = message.getName();
        UserDialog userDialog = new UserDialog();
        userDialog.setUserId(id);
        userDialog.setUsername(username);
        // Only the id and name from the push are copied into the dialog object shared under code
        // 206.
        eventBus.share(206, userDialog);
    }

    public void handleLocationPush(UpdateLocationPush updateLocationPush) {
        String userId = updateLocationPush.getId();
        UserInfo userLocation = new UserInfo();
        userLocation.setId(userId);
        // Shares a UserInfo that has only its id set, under the same code 210 that
        // handleUserIdPush uses.
        eventBus.share(210, userLocation);
    }

    public void handleUserIdPush(String userId) {
        UserInfo userLocation = new UserInfo();
        userLocation.setId(userId);
        // Same event as handleLocationPush, built from a bare id instead of a push payload.
        eventBus.share(210, userLocation);
    }
}
