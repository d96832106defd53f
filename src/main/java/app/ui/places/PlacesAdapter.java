/*
 * Binds a list of Place objects to RecyclerView rows inflated from item_place. Each row loads its
 * picture with Glide, fills in the name and description, and formats the start date. A future
 * start date is shown as a relative span and any other start date as an absolute timestamp. The
 * adapter keeps its own copy of the list, so later changes to the caller's list do not reach it.
 * Each bound row subscribes to clicks on its root layout and passes them through PlaceViewHolder
 * to the adapter-wide listener, which must be set before the first click.
 */
package app.ui.places;

import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.calvivo.app.R;
import com.calvivo.app.data.place.Place;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter {
    /**
     * The copy made in the constructor; getItemCount and onBindViewHolder read it by position.
     */
    public List<Place> places;
    /**
     * Assigned by the owner after construction; notifyPlaceSelected calls it directly, so it must
     * be set before any row is clicked.
     */
    public OnPlaceClickListener listener;

    public interface OnPlaceClickListener {
        void onPlaceSelected(Place place);
    }

    public PlacesAdapter(List<Place> places) {
        // Copying means a null argument throws here, and later edits to the caller's list never
        // show up in the rows.
        this.places = new ArrayList<>(places);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_place, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
        PlaceViewHolder holder = (PlaceViewHolder) viewHolder;
        // The holder keeps the bound Place, so a click reports the item currently shown in that
        // row even after the holder has been recycled for another position.
        holder.place = places.get(position);

        // load the place picture, showing a stub until it is ready
        RequestBuilder<Bitmap> request = Glide.with(holder.root.getContext()).asBitmap();
        request.apply(new RequestOptions().placeholder(holder.root.getContext().getResources().getDrawable(R.drawable.ic_place_image_stub)));
        request.load(holder.place.picUrl);
        request.into(holder.image);

        holder.nameText.setText(holder.place.name);
        holder.descriptionText.setText(holder.place.description);

        CharSequence dateString = "";

        Date startDate = holder.place.getStartDate();

        if (startDate == null) {
            dateString = "";
        }
        else {
            Calendar placeDate = Calendar.getInstance();
            placeDate.setTime(startDate);

            // Past or present start times print as a 24-hour time, then the day, month and
            // four-digit year, separated by dots.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm dd.MM.yyyy");

            long startDateTime = startDate.getTime(); // event date
            long nowDateTime = System.currentTimeMillis(); // now

            // Only a strictly future start time takes the relative form; a start equal to now uses
            // the absolute format. With SECOND_IN_MILLIS as the smallest unit, a start ninety
            // seconds ahead divides down to a one-minute span.
            if (startDateTime > nowDateTime) {
                dateString = DateUtils.getRelativeTimeSpanString(startDateTime,
                        nowDateTime,
                        DateUtils.SECOND_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE);
            } else {
                dateString = format.format(placeDate.getTime());
            }
        }

        holder.dateText.setText(dateString);

        // Clicks anywhere on the row go to notifyPlaceSelected, which reports holder.place as it
        // stands at click time.
        RxView.clicks(holder.root)
                .subscribe(constraintLayout -> holder.notifyPlaceSelected(constraintLayout));
    }

    /**
     * Looks up the row's child views once per inflated layout; the root view must be a
     * ConstraintLayout, or the cast in the constructor throws.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Place place;

        public ConstraintLayout root;

        public ImageView image;
        public TextView nameText;
        public TextView descriptionText;
        public TextView dateText;

        public PlaceViewHolder(View rootView) {
            super(rootView);

            this.root = (ConstraintLayout)rootView;

            this.image = (ImageView) root.findViewById(R.id.item_place_image_view);
            this.nameText = (TextView) root.findViewById(R.id.item_place_name_text_view);
            this.descriptionText = (TextView) root.findViewById(R.id.item_place_description_text_view);
            this.dateText = (TextView) root.findViewById(R.id.item_place_date_text_view);
        }

        /**
         * Has the shape of an Rx consumer so the clicks subscription can call it; the emitted
         * click object is ignored.
         */
        public void notifyPlaceSelected(Object o) throws Exception {
            listener.onPlaceSelected(place);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
