/*
 * Counts down the wait before a code may be resent, writing the time left into the fragment's
 * timer views and re-enabling its resend button when time runs out.
 */
package app.ui.signup;

import android.os.CountDownTimer;
import android.view.View;

public class SignUpCodeTimer extends CountDownTimer {

    public final SignUpFragment fragment;

    public SignUpCodeTimer(
            SignUpFragment fragment,
            long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);

        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        fragment.timerProgress.setVisibility(View.GONE);
        fragment.timerText.setVisibility(View.GONE);
        fragment.resendCodeButton.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            // Shows whole seconds left, e.g. 59,900 ms gives "59", while the progress bar gets the
            // raw milliseconds. An exception here is printed and the countdown keeps going.
            fragment.timerText.setText(String.valueOf(millisUntilFinished / 1000));
            fragment.timerProgress.setProgress((int) millisUntilFinished);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
