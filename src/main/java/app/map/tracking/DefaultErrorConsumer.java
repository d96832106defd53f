/*
 * Shared Rx error consumer, reached through the single static instance. The private constructor
 * blocks other instances. accept only casts its argument to Throwable.
 */
package app.map.tracking;

import io.reactivex.functions.Consumer;

public final class DefaultErrorConsumer implements Consumer {

	public static final DefaultErrorConsumer instance = new DefaultErrorConsumer();

	private DefaultErrorConsumer() {

	}

	// the error is ignored
	@Override
	public final void accept(Object obj) {
		Throwable throwable = (Throwable)obj;
	}
}
