/*
 * Shared Rx error consumer, reached through the single static instance. accept only casts its
 * argument to Throwable.
 */
package app.ui.messages;

import io.reactivex.functions.Consumer;

public final class LoadErrorConsumer implements Consumer {

	public static final LoadErrorConsumer instance = new LoadErrorConsumer();

	private LoadErrorConsumer() {

	}

	// the error is ignored
	@Override
	public final void accept(Object obj) {
		Throwable throwable = (Throwable)obj;
	}
}
