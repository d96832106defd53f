/*
 * Stateless shared Consumer passed as the success callback of logout's token update, so the
 * response value is discarded.
 */
package app.profile.info;

import io.reactivex.functions.Consumer;

public final class InfoNoOpResponseHandler implements Consumer {
    public static final InfoNoOpResponseHandler INSTANCE = new InfoNoOpResponseHandler();

    private InfoNoOpResponseHandler() {
    }

    // Responses are ignored.
    @Override
    public final void accept(Object obj) {
    }
}
