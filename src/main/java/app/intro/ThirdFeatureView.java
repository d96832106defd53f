/*
 * Inflates the third intro screen into this layout and reports taps on its allow button through
 * one ThirdFeatureListener that the host supplies.
 */
package app.intro;

import android.content.Context;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvivo.app.R;

public class ThirdFeatureView extends ConstraintLayout {

    public interface ThirdFeatureListener {

        void onAllow();
    }

    public Button allowButton;

    public ThirdFeatureView.ThirdFeatureListener listener = null;

    public ThirdFeatureView(Context context) {
        super(context);
        inflate(getContext(), R.layout.layout_intro_third_feature, this);

        // The handler below dereferences the listener at tap time, so a listener must be set
        // before the button is used.
        allowButton = findViewById(R.id.layout_intro_third_feature_allow_button);
        // Set event listener
        allowButton.setOnClickListener(v -> listener.onAllow());
    }

    /**
     * This overload stores the typed callback and does not touch the button's own View click
     * listener.
     */
    public void setOnClickListener(ThirdFeatureView.ThirdFeatureListener listener) {
        this.listener = listener;
    }
}
