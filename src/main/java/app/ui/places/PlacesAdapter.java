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

import b.u.b0;

import c.f.a.c_2;
import c.f.a.i_2;
import c.f.a.r.e_2;

import com.calvivo.app.R;
import com.calvivo.app.data.place.Place;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlacesAdapter extends RecyclerView.f_2 {
    public List<Place> places;
    public OnPlaceClickListener listener;

    public interface OnPlaceClickListener {
        void onPlaceSelected(Place place);
    }

    public PlacesAdapter(List<Place> places) {
        this.places = new ArrayList<>(places);
    }

    @Override
    public int a() {
        return places.size();
    }

    @Override
    public RecyclerView.c0 b(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_place, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void b(RecyclerView.c0 viewHolder, int position){
        PlaceViewHolder holder = (PlaceViewHolder) viewHolder;
        holder.place = places.get(position);

        // load the place picture, showing a stub until it is ready
        i_2<Bitmap> request = c_2.c(holder.root.getContext()).e();
        request.a(new e_2().a(holder.root.getContext().getResources().getDrawable(R.drawable.ic_place_image_stub)));
        request.a(holder.place.picUrl);
        request.a(holder.image);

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

            SimpleDateFormat format = new SimpleDateFormat("HH:mm dd.MM.yyyy");

            long startDateTime = startDate.getTime(); // event date
            long nowDateTime = System.currentTimeMillis(); // now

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

        b0.a(holder.root)
                .subscribe(constraintLayout -> holder.notifyPlaceSelected(constraintLayout));
    }

    public class PlaceViewHolder extends RecyclerView.c0 implements View.OnClickListener {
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

        public void notifyPlaceSelected(Object o) throws Exception {
            listener.onPlaceSelected(place);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
