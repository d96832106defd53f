/*
 * Presenter for the invite screen. It keeps a reference to its view and the shared event bus, has
 * no work to do on bind, and unregisters from the bus when asked to register.
 */
package app.invite;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.ui.Presenter;

public class InviteFriendPresenter implements Presenter {

    public InviteFriendView view;
    public RxEventBus eventBus;

    public InviteFriendPresenter(InviteFriendView view) {
        this.view = view;
        eventBus = RxEventBus.getInstance();
        // The returned repository is not stored here.
        ApiRepository.getInstance();
    }

    @Override
    public void bindView() {
    }

    @Override
    public void register() {
        // The fragment calls this from onPause, and it only removes this presenter from the bus.
        eventBus.unregister(this);
    }
}
