package app.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import b.u.b0;

import c.j.a.b.i.j.g_2;

import c.j.e.a.f.c_2;
import c.j.e.a.f.e.b_2;

import com.calvivo.app.R;
import com.calvivo.app.data.Event;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.data.place.Place;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util.Logger;

/**
 * Builds marker images for Event, UserInfo and Place items by drawing an inflated layout into a
 * bitmap. Other item types keep what super produces.
 */
public class MarkerRenderer extends b_2<c.j.e.a.f.b_2> {

    public Context context;

    public MarkerRenderer(Context context, c.j.a.b.i.b_2 map, c_2<c.j.e.a.f.b_2> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;

    }

    @Override
    public void a(c.j.e.a.f.b_2 item, g_2 markerOptions) {
        super.a(item, markerOptions);
        if (item instanceof Event) {
            Event event = (Event) item;
            markerOptions.d = createEventMarker(context, event, null);
        }
        else if (item instanceof UserInfo) {
            UserInfo user = (UserInfo) item;
            markerOptions.d = MarkerRenderer.createUserMarker(context, user, null);
        }
        else if (item instanceof Place) {
            Place place = (Place) item;
            markerOptions.d = createPlaceMarker(context, place, null);
        }
    }

    @Override
    public void a(c.j.e.a.f.b_2 item, c.j.a.b.i.j.f_2 marker) {
        super.a(item, marker);
        if (item instanceof Event) {
            Event event = (Event) item;
            marker.a(event.getName());
            c.f.a.i_2 requestBuilder = c.f.a.c_2.c(
                    context.getApplicationContext())
                    .e();
            requestBuilder.a(new c.f.a.r.e_2().a(R.drawable.ic_man_user_image_stub));
            requestBuilder.a(event.getPicUrl());
            requestBuilder.a(new c.f.a.r.i.f_2() {
                        @Override
                        public void a(Object resource, c.f.a.r.j.b_2 target) {
                            // The cast assumes the loader delivers a Bitmap.
                            Bitmap myBitmap = (Bitmap) resource;
                            try {
                                marker.a(createEventMarker(context, event, myBitmap));
                            } catch (Exception e) {
                                Logger.logError(getLogTag(), "onMessageReceived error = " + e.getMessage());
                            }
                        }
                    }, null, requestBuilder.b());
        }
        else if (item instanceof UserInfo) {
            UserInfo user = (UserInfo) item;
            marker.a(user.getName());

            c.f.a.i_2 requestBuilder = c.f.a.c_2.c(
                    context.getApplicationContext())
                    .e();
            requestBuilder.a(new c.f.a.r.e_2().a(R.drawable.ic_man_user_image_stub));
            requestBuilder.a(user.getPicUrl());
            requestBuilder.a(new c.f.a.r.i.f_2() {
                        @Override
                        public void a(Object resource, c.f.a.r.j.b_2 transition) {
                            Bitmap myBitmap = (Bitmap) resource;
                            try {
                                marker.a(createUserMarker(context, user, myBitmap));
                            } catch (Exception e) {
                                Logger.logError(getLogTag(), "onMessageReceived error = " + e.getMessage());
                            }
                        }
                    }, null, requestBuilder.b());
        }
        else if (item instanceof Place) {
            Place place = (Place) item;
            marker.a(place.name);
            c.f.a.i_2 requestBuilder = c.f.a.c_2.c(
                    context.getApplicationContext())
                    .e();
            // Places use ic_pin_event here, where events and users use ic_man_user_image_stub.
            requestBuilder.a(new c.f.a.r.e_2().a(R.drawable.ic_pin_event));
            requestBuilder.a(place.picUrl);
            requestBuilder.a(new c.f.a.r.i.f_2() {
                        @Override
                        public void a(Object resource, c.f.a.r.j.b_2 target) {
                            Bitmap myBitmap = (Bitmap) resource;
                            try {
                                marker.a(createPlaceMarker(context, place, myBitmap));
                            } catch (Exception e) {
                                Logger.logError(getLogTag(), "onMessageReceived error = " + e.getMessage());
                            }
                        }
                    }, null, requestBuilder.b());
        }
    }

    @Override
    public boolean a(c.j.e.a.f.a_2 cluster) {
        return cluster.b() >= 3;
    }

    /**
     * Renders map_marker_event off-screen into a bitmap. With no bitmap, the avatar shows
     * stub_location.
     */
    public static c.j.a.b.i.j.a_2 createEventMarker(Context context, Event event, Bitmap bitmap) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customMarkerView = inflater.inflate(R.layout.map_marker_event, null);
        RoundedImageView avatarView = customMarkerView.findViewById(R.id.avatar);
        if (bitmap != null) {
            try {
                avatarView.setImageBitmap(bitmap);

            } catch (Exception e) {
                Logger.logError(getLogTag(), e.getMessage());
            }
        }
        else {
            avatarView.setImageResource(R.drawable.stub_location);
        }

        // A view inflated without a parent has no size until it is measured and laid out.
        // UNSPECIFIED lets it take its natural size. createBitmap throws if either measured
        // dimension is 0.
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        // ARGB_8888 costs 4 bytes per pixel, so a 120×150 view takes 72,000 bytes per marker.
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return b0.a(returnedBitmap);
    }

    /**
     * Same steps as createEventMarker, but with map_marker_user. A null bitmap has no fallback, so
     * the avatar keeps whatever the layout defines.
     */
    public static c.j.a.b.i.j.a_2 createUserMarker(Context context, UserInfo user, Bitmap bitmap) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customMarkerView = inflater.inflate(R.layout.map_marker_user, null);
        ImageView markerBackground = customMarkerView.findViewById(R.id.markerBackground);
        RoundedImageView avatarView = customMarkerView.findViewById(R.id.avatar);
        if (bitmap != null) {
            try {
                avatarView.setImageBitmap(bitmap);

            } catch (Exception e) {
                Logger.logError(getLogTag(), "onMessageReceived error = " + e.getMessage());
            }
        }

        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return b0.a(returnedBitmap);
    }

    /**
     * Same as createEventMarker, including the map_marker_event layout and the stub_location
     * fallback. Only the item type differs.
     */
    public static c.j.a.b.i.j.a_2 createPlaceMarker(Context context, Place place, Bitmap bitmap) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customMarkerView = inflater.inflate(R.layout.map_marker_event, null);
        RoundedImageView avatarView = customMarkerView.findViewById(R.id.avatar);
        if (bitmap != null) {
            try {
                avatarView.setImageBitmap(bitmap);

            } catch (Exception e) {
                Logger.logError(getLogTag(), e.getMessage());
            }
        }
        else {
            avatarView.setImageResource(R.drawable.stub_location);
        }

        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return b0.a(returnedBitmap);
    }

    /**
     * Fixed tag used for every log line from this class, including the image-load callbacks.
     */
    public static String getLogTag() {
        return "c.g.a.j.a";
    }
}
