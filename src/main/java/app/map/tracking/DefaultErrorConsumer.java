package app.map.tracking;

import f.c.y.f_2;

public final class DefaultErrorConsumer implements f_2 {

	/**
	 * The private constructor keeps this the only instance, and it holds no state.
	 */
	public static final DefaultErrorConsumer instance = new DefaultErrorConsumer();

	private DefaultErrorConsumer() {

	}

	// the error is ignored
	@Override
	public final void a(Object obj) {
		Throwable throwable = (Throwable)obj;
	}
}
