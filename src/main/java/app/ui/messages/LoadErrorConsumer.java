package app.ui.messages;

import f.c.y.f_2;

public final class LoadErrorConsumer implements f_2 {

	/**
	 * The private constructor keeps this the only instance, and it holds no state.
	 */
	public static final LoadErrorConsumer instance = new LoadErrorConsumer();

	private LoadErrorConsumer() {

	}

	// the error is ignored
	@Override
	public final void a(Object obj) {
		Throwable throwable = (Throwable)obj;
	}
}
