/*
 * Links the browser view to the RxEventBus singleton: bindView hands this presenter to the view
 * and subscribes to event 223, and register unregisters this presenter from the bus.
 */
package app.browser;

import app.events.RxEventBus;

public class BrowserPresenterImpl implements BrowserPresenter {
    
    public BrowserView view;

    public RxEventBus eventBus;

    public BrowserPresenterImpl(BrowserView view) {
        this.view = view;

        eventBus = RxEventBus.getInstance();
    }

    @Override
    public void register() {
        eventBus.unregister(this);
    }

    @Override
    public void bindView() {
        view.setPresenter(this);

        // 223 delivers the page address, a null address closes the screen (199)
        eventBus.subscribeLast(223, this, result -> {
            // The payload is cast to String, and the view is cast to BrowserFragment to reach its
            // WebView and activity; any other type throws ClassCastException.
            String url = (String) result;
            if (url != null) {
                ((BrowserFragment)view).webView.loadUrl(url);
                ((BrowserFragment)view).getActivity().setTitle(url);
            } else {
                eventBus.share(199, null);
            }
        });
    }
}
