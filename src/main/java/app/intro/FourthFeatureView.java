/*
 * Inflates the fourth intro screen into this layout and sends taps on its allow button to a single
 * FourthFeatureListener held in a public field.
 */
package app.intro;

import android.content.Context;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvivo.app.R;

public class FourthFeatureView extends ConstraintLayout {

    public interface FourthFeatureListener {

        void onAllow();
    }

    public Button allowButton;

    public FourthFeatureView.FourthFeatureListener listener = null;

    public FourthFeatureView(Context context) {
        super(context);
        inflate(getContext(), R.layout.layout_intro_fourth_feature, this);

        // The lambda below calls the listener without a null check, so the host must set one
        // before the user can tap.
        allowButton = findViewById(R.id.layout_intro_fourth_feature_allow_button);
        // Set event listener
        allowButton.setOnClickListener(v -> listener.onAllow());
    }

    /**
     * Overloads View.setOnClickListener with a typed callback and only stores it. A later call
     * replaces the earlier listener.
     */
    public void setOnClickListener(FourthFeatureView.FourthFeatureListener listener) {
        this.listener = listener;
    }
}
