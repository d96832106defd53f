/*
 * Counts down a live-tracking session for a UserFragment. Each tick writes the remaining whole
 * seconds into the timer label and, when that count is a multiple of 5, asks the presenter to
 * refresh the trail; when it finishes, it ends the session through startTracking(false).
 */
package app.livetracking;

import android.os.CountDownTimer;

import com.calvivo.app.R;

public class LiveTrackingTimer extends CountDownTimer {
    public final UserFragment fragment;

    public LiveTrackingTimer(UserFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        ((LiveTrackingPresenter) fragment.presenter).startTracking(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            fragment.liveTrackingTimerTextView.setText(fragment.getString(R.string.fragment_user_live_tracking_timer_label, String.valueOf(millisUntilFinished / 1000L)));
            // Whole seconds by integer division: 55400 ms gives 55 and triggers a refresh; 54400
            // gives 54 and only updates the label.
            if (millisUntilFinished / 1000L % 5L != 0L) // updating every 5 sec
                return;
            ((LiveTrackingPresenter) fragment.presenter).refreshTracking();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
