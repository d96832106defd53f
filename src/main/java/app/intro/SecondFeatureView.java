/*
 * Inflates the second intro screen into this layout and forwards each tap on its continue button
 * to the SecondFeatureListener that the host has registered.
 */
package app.intro;

import android.content.Context;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvivo.app.R;

public class SecondFeatureView extends ConstraintLayout {

    public interface SecondFeatureListener {

        void onContinue();
    }

    public Button continueButton;

    public SecondFeatureView.SecondFeatureListener listener = null;

    public SecondFeatureView(Context context) {
        super(context);
        inflate(getContext(), R.layout.layout_intro_second_feature, this);

        // The click lambda reads the listener field when tapped, so a listener must be assigned by
        // then.
        continueButton = findViewById(R.id.layout_intro_second_feature_continue_button);
        // Set event listener
        continueButton.setOnClickListener(v -> listener.onContinue());
    }

    /**
     * Takes the screen's own callback type, so this is an overload of View.setOnClickListener, not
     * an override. It just replaces the stored listener.
     */
    public void setOnClickListener(SecondFeatureView.SecondFeatureListener listener) {
        this.listener = listener;
    }
}
