/*
 * Sends the intro's bus signals: register shares events 101 and 102 with true and unregisters this
 * presenter, while bindView shares them with false and hands itself to the view.
 */
package app.ui.intro;

import app.api.ApiRepository;
import app.events.RxEventBus;

public class IntroPresenterImpl implements IntroPresenter {

    public IntroView view;
    public RxEventBus eventBus;

    public IntroPresenterImpl(IntroView view) {
        this.view = view;
        eventBus = RxEventBus.getInstance();
        ApiRepository.getInstance();
    }

    @Override
    public void register() {
        eventBus.share(101, true);
        eventBus.share(102, true);

        eventBus.unregister(this);
    }

    @Override
    public void bindView() {
        eventBus.share(101, false);
        eventBus.share(102, false);

        view.setPresenter(this);
    }

}
