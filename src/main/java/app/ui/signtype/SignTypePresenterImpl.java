/*
 * Holds the view and the shared event bus that the fragment's button handlers publish to. register
 * removes this presenter from that bus, and bindView hands the presenter back to the view.
 */
package app.ui.signtype;

import app.api.ApiRepository;
import app.events.RxEventBus;

public class SignTypePresenterImpl implements SignTypePresenter {

    public SignTypeView view;
    public RxEventBus repository;

    public SignTypePresenterImpl(SignTypeView view) {
        this.view = view;
        repository = RxEventBus.getInstance();
        // instance is not kept here
        ApiRepository.getInstance();
    }

    // region Lifecycle

    @Override
    public void register() {
        repository.unregister(this);
    }

    @Override
    public void bindView() {
        view.setPresenter(this);
    }

    // endregion

}
