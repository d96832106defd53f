/*
 * Counts down a live tracking session on the owning MapFragment. Each tick writes the whole
 * seconds left into the timer label, every fifth whole second fetches the tracked user again
 * through the presenter's startTracking, and the end turns tracking off with
 * setTrackingEnabled(false). owner.presenter must be a LiveTrackingPresenterImpl.
 */
package app.map.tracking;

import android.os.CountDownTimer;

import com.calvivo.app.R;

public class LiveTrackingTimer extends CountDownTimer {
    public final MapFragment owner;

    public LiveTrackingTimer(MapFragment owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        LiveTrackingPresenterImpl presenter = (LiveTrackingPresenterImpl) owner.presenter;
        presenter.setTrackingEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            owner.liveTrackingTimerTextView.setText(
                    owner.getString(
                            R.string.fragment_user_live_tracking_timer_label,
                            new Object[]{String.valueOf(millisUntilFinished / 1000)}
                    )
            );
            // Integer division floors the remaining time, so 54999 ms shows and counts as 54.
            long seconds = millisUntilFinished / 1000;
            // With 60000 ms and 1000 ms ticks, values such as 55 and 50 trigger a fetch; a tick
            // that skips a multiple of five skips that fetch.
            if (seconds % 5 == 0) {
                LiveTrackingPresenterImpl presenter = (LiveTrackingPresenterImpl) owner.presenter;
                presenter.startTracking(presenter.currentUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
