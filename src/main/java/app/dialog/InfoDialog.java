/*
 * Shows a server alert as a dialog whose buttons, rating row and cancelability depend on the
 * alert's type string, and reports the user's choice through InfoDialogListener. Types 1 and 2 ask
 * for a rating, and 2 also shows the five-face rating view. Types 6 and 7 show a single
 * acknowledgment button that restores cancelability before closing, and type 8 shows an OK button
 * that passes the alert's link on. A missing alert, a missing type or any other type dismisses the
 * dialog at once.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvivo.app.R;
import com.calvivo.app.data.Alert;
import com.hsalf.smilerating.SmileRating;

public class InfoDialog extends androidx.fragment.app.DialogFragment {

    public static final String TAG = InfoDialog.class.getName();

    public interface InfoDialogListener {

        void onOpenLink(String url);

        void onGotIt();

        void onAcknowledge();

        void onRate(String url);

        void onRateWithStars(String url, int stars);

        void onNoThanks();
    }

    public InfoDialogListener listener;

    /**
     * Must be set before the view is created; it supplies the title, body, type and the link
     * passed to the listener.
     */
    public Alert alert;

    public TextView titleTextView;
    public TextView messageTextView;
    public SmileRating ratingView;
    public Button okButton;
    public Button cancelButton;

    public View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_info, container, false);
        titleTextView = (TextView) view.findViewById(R.id.dialog_info_title_text_view);
        messageTextView = (TextView) view.findViewById(R.id.dialog_info_message_text_view);
        okButton = (Button) view.findViewById(R.id.dialog_info_ok_button);
        cancelButton = (Button) view.findViewById(R.id.dialog_info_cancel_button);
        ratingView = (SmileRating) view.findViewById(R.id.dialog_info_rating_view);
        // Indices 0 to 4 name the five faces from worst to best; they are set before the type
        // check so the names are in place whenever type 2 shows the view.
        ratingView.setNameForSmile(0, getString(R.string.dialog_info_rating_terrible_label));
        ratingView.setNameForSmile(1, getString(R.string.dialog_info_rating_bad_label));
        ratingView.setNameForSmile(2, getString(R.string.dialog_info_rating_okay_label));
        ratingView.setNameForSmile(3, getString(R.string.dialog_info_rating_good_label));
        ratingView.setNameForSmile(4, getString(R.string.dialog_info_rating_great_label));

        if (alert == null || alert.getType() == null) {
            dismiss();
        } else {
            titleTextView.setText(alert.getName());
            messageTextView.setText(alert.getBody());
            // The type is compared as a string, so a value such as "01" falls to the default
            // branch and dismisses.
            switch (alert.getType()) {
                case "1":
                    setCancelable(true);
                    okButton.setText(R.string.dialog_info_rate_it_label);
                    cancelButton.setText(R.string.dialog_info_no_thanks_label);
                    ratingView.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    // Dismisses first and then hands the alert's link to onRate.
                    okButton.setOnClickListener(v -> {
                        dismiss();
                        listener.onRate(alert.getHref());
                    });
                    // The no-thanks button does not dismiss; closing is left to onNoThanks.
                    cancelButton.setOnClickListener(v -> {
                        listener.onNoThanks();
                    });
                    break;
                case "2":
                    setCancelable(true);
                    okButton.setText(R.string.dialog_info_rate_it_label);
                    cancelButton.setText(R.string.dialog_info_no_thanks_label);
                    ratingView.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    okButton.setOnClickListener(v -> {
                        dismiss();
                        // Sends the link together with the face currently selected in the rating
                        // view as the star count.
                        listener.onRateWithStars(alert.getHref(), ratingView.getRating());
                    });
                    cancelButton.setOnClickListener(v -> {
                        listener.onNoThanks();
                    });
                    break;
                case "6":
                    // Not cancelable, so back presses and outside taps are ignored until the
                    // button is pressed; the handler makes it cancelable again before dismissing.
                    setCancelable(false);
                    okButton.setText(R.string.dialog_info_get_it_label);
                    ratingView.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    okButton.setOnClickListener(v -> {
                        setCancelable(true);
                        dismiss();
                        listener.onGotIt();
                    });
                    break;
                case "7":
                    setCancelable(false);
                    okButton.setText(R.string.dialog_info_get_it_label);
                    ratingView.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    okButton.setOnClickListener(v -> {
                        setCancelable(true);
                        dismiss();
                        listener.onAcknowledge();
                    });
                    break;
                // Type 8 is not cancelable and its OK handler only calls onOpenLink without
                // dismissing, so the dialog stays open until something else closes it.
                case "8":
                    setCancelable(false);
                    okButton.setText(R.string.dialog_info_ok_label);
                    ratingView.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    okButton.setOnClickListener(v -> {
                        listener.onOpenLink(alert.getHref());
                    });
                    break;
                // Unknown types close the dialog without calling the listener.
                default:
                    dismiss();
            }
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }
}
