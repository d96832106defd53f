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

public class InfoDialog extends b.j.a.c_2 {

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

    public Alert alert;

    public TextView titleTextView;
    public TextView messageTextView;
    public SmileRating ratingView;
    public Button okButton;
    public Button cancelButton;

    public View view;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_info, container, false);
        titleTextView = (TextView) view.findViewById(R.id.dialog_info_title_text_view);
        messageTextView = (TextView) view.findViewById(R.id.dialog_info_message_text_view);
        okButton = (Button) view.findViewById(R.id.dialog_info_ok_button);
        cancelButton = (Button) view.findViewById(R.id.dialog_info_cancel_button);
        ratingView = (SmileRating) view.findViewById(R.id.dialog_info_rating_view);
        ratingView.a(0, a(R.string.dialog_info_rating_terrible_label));
        ratingView.a(1, a(R.string.dialog_info_rating_bad_label));
        ratingView.a(2, a(R.string.dialog_info_rating_okay_label));
        ratingView.a(3, a(R.string.dialog_info_rating_good_label));
        ratingView.a(4, a(R.string.dialog_info_rating_great_label));

        if (alert == null || alert.getType() == null) {
            d(false);
        } else {
            titleTextView.setText(alert.getName());
            messageTextView.setText(alert.getBody());
            switch (alert.getType()) {
                case "1":
                    e(true);
                    okButton.setText(R.string.dialog_info_rate_it_label);
                    cancelButton.setText(R.string.dialog_info_no_thanks_label);
                    ratingView.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    okButton.setOnClickListener(v -> {
                        d(false);
                        listener.onRate(alert.getHref());
                    });
                    cancelButton.setOnClickListener(v -> {
                        listener.onNoThanks();
                    });
                    break;
                case "2":
                    e(true);
                    okButton.setText(R.string.dialog_info_rate_it_label);
                    cancelButton.setText(R.string.dialog_info_no_thanks_label);
                    ratingView.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    okButton.setOnClickListener(v -> {
                        d(false);
                        listener.onRateWithStars(alert.getHref(), ratingView.getRating());
                    });
                    cancelButton.setOnClickListener(v -> {
                        listener.onNoThanks();
                    });
                    break;
                case "6":
                    e(false);
                    okButton.setText(R.string.dialog_info_get_it_label);
                    ratingView.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    okButton.setOnClickListener(v -> {
                        e(true);
                        d(false);
                        listener.onGotIt();
                    });
                    break;
                case "7":
                    e(false);
                    okButton.setText(R.string.dialog_info_get_it_label);
                    ratingView.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    okButton.setOnClickListener(v -> {
                        e(true);
                        d(false);
                        listener.onAcknowledge();
                    });
                    break;
                case "8":
                    e(false);
                    okButton.setText(R.string.dialog_info_ok_label);
                    ratingView.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    okButton.setOnClickListener(v -> {
                        listener.onOpenLink(alert.getHref());
                    });
                    break;
                default:
                    d(false);
            }
        }

        return view;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        a(1, R.style.DialogStyle);
    }
}
