/*
 * Inflates the first intro screen into this layout and passes taps on its continue button to one
 * callback set by the host.
 */
package app.intro;

import android.content.Context;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvivo.app.R;

public class FirstFeatureView extends ConstraintLayout {

    public interface FirstFeatureListener {

        void onContinue();
    }

    public Button continueButton;

    public FirstFeatureListener listener = null;

    public FirstFeatureView(Context context) {
        super(context);
        inflate(getContext(), R.layout.layout_intro_first_feature, this);
        continueButton = findViewById(R.id.layout_intro_first_feature_continue_button);
        // The listener is looked up when the button is tapped, so it can be set after
        // construction, but it must be non-null before the first tap.
        continueButton.setOnClickListener(v -> listener.onContinue());
    }

    /**
     * This overloads View.setOnClickListener, because it takes a FirstFeatureListener, and it only
     * stores the callback.
     */
    public void setOnClickListener(FirstFeatureListener listener) {
        this.listener = listener;
    }
}
