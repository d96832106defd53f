/*
 * Singleton touch listener that reports every touch as consumed by delegating to
 * IntroFragment.consumeTouch, so the intro pager cannot be swiped.
 */
package app.ui.intro;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlocker implements View.OnTouchListener {

    public static final TouchBlocker instance = new TouchBlocker();

    private TouchBlocker() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return IntroFragment.consumeTouch(view, event);
    }
}
