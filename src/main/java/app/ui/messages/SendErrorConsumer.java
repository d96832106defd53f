/*
 * Shared Rx error consumer for sends, reached through the single static instance. accept only
 * casts its argument to Throwable.
 */
package app.ui.messages;

import io.reactivex.functions.Consumer;

public final class SendErrorConsumer implements Consumer {

	public static final SendErrorConsumer instance = new SendErrorConsumer();

	private SendErrorConsumer() {

	}

	// the error is ignored
	@Override
	public final void accept(Object obj) {
		Throwable throwable = (Throwable)obj;
	}
}
