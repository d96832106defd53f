/*
 * Draws map markers for Event, UserInfo and Place cluster items with icons built from layouts, and
 * groups items into a cluster only when there are three or more. Before a marker is shown,
 * onBeforeClusterItemRendered gives it an icon with no loaded picture. Once the marker is on the
 * map, onClusterItemRendered sets its title and starts a Glide bitmap load of the item's picture;
 * when the bitmap arrives, the icon is rebuilt with it and set on the marker. The three static
 * create methods share one recipe: inflate a layout, fill its avatar view, measure it at natural
 * size and draw it into a bitmap. Items of any other type keep the default renderer's look.
 */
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

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import com.google.android.gms.maps.model.MarkerOptions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import com.calvivo.app.R;
import com.calvivo.app.data.Event;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.data.place.Place;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util.Logger;

public class MarkerRenderer extends DefaultClusterRenderer<ClusterItem> {

    /**
     * Used to inflate marker layouts and to start Glide requests, which go through its application
     * context.
     */
    public Context context;

    public MarkerRenderer(Context context, GoogleMap map, ClusterManager<ClusterItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;

    }

    @Override
    public void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
        // The default renderer fills the options first; the icon set afterwards replaces the
        // default pin for the three known item types.
        super.onBeforeClusterItemRendered(item, markerOptions);
        if (item instanceof Event) {
            Event event = (Event) item;
            // With a null bitmap the icon shows its stub for now; the real picture is applied
            // later in onClusterItemRendered.
            markerOptions.icon(createEventMarker(context, event, null));
        }
        else if (item instanceof UserInfo) {
            UserInfo user = (UserInfo) item;
            markerOptions.icon(MarkerRenderer.createUserMarker(context, user, null));
        }
        else if (item instanceof Place) {
            Place place = (Place) item;
            markerOptions.icon(createPlaceMarker(context, place, null));
        }
    }

    @Override
    public void onClusterItemRendered(ClusterItem item, Marker marker) {
        super.onClusterItemRendered(item, marker);
        if (item instanceof Event) {
            Event event = (Event) item;
            marker.setTitle(event.getName());
            // Loading through the application context ties the request to the app rather than to
            // one activity. Only onResourceReady is overridden, so until the bitmap arrives, or if
            // the load fails, the marker keeps the icon from onBeforeClusterItemRendered.
            RequestBuilder requestBuilder = Glide.with(
                    context.getApplicationContext())
                    .asBitmap();
            requestBuilder.apply(new RequestOptions().placeholder(R.drawable.ic_man_user_image_stub));
            requestBuilder.load(event.getPicUrl());
            requestBuilder.into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition target) {
                            // Glide delivers the result on the main thread, where the marker icon
                            // can be changed. Any exception while building or setting the icon is
                            // logged instead of escaping the callback.
                            Bitmap myBitmap = (Bitmap) resource;
                            try {
                                marker.setIcon(createEventMarker(context, event, myBitmap));
                            } catch (Exception e) {
                                Logger.logError(getLogTag(), "onMessageReceived error = " + e.getMessage());
                            }
                        }
                    });
        }
        else if (item instanceof UserInfo) {
            UserInfo user = (UserInfo) item;
            // Same flow as the event branch, rebuilding the icon through createUserMarker.
            marker.setTitle(user.getName());

            RequestBuilder requestBuilder = Glide.with(
                    context.getApplicationContext())
                    .asBitmap();
            requestBuilder.apply(new RequestOptions().placeholder(R.drawable.ic_man_user_image_stub));
            requestBuilder.load(user.getPicUrl());
            requestBuilder.into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Bitmap myBitmap = (Bitmap) resource;
                            try {
                                marker.setIcon(createUserMarker(context, user, myBitmap));
                            } catch (Exception e) {
                                Logger.logError(getLogTag(), "onMessageReceived error = " + e.getMessage());
                            }
                        }
                    });
        }
        else if (item instanceof Place) {
            Place place = (Place) item;
            // Place exposes name and picUrl as fields. Only its placeholder differs from the event
            // branch.
            marker.setTitle(place.name);
            RequestBuilder requestBuilder = Glide.with(
                    context.getApplicationContext())
                    .asBitmap();
            requestBuilder.apply(new RequestOptions().placeholder(R.drawable.ic_pin_event));
            requestBuilder.load(place.picUrl);
            requestBuilder.into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition target) {
                            Bitmap myBitmap = (Bitmap) resource;
                            try {
                                marker.setIcon(createPlaceMarker(context, place, myBitmap));
                            } catch (Exception e) {
                                Logger.logError(getLogTag(), "onMessageReceived error = " + e.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<ClusterItem> cluster) {
        // Two nearby items still show as separate markers; three or more collapse into one cluster
        // icon.
        return cluster.getSize() >= 3;
    }

    /**
     * Event and place icons use the same map_marker_event layout; without a bitmap the avatar
     * shows stub_location.
     */
    public static BitmapDescriptor createEventMarker(Context context, Event event, Bitmap bitmap) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the view is never attached and must be measured and laid out
        // by hand before it can be drawn.
        View customMarkerView = inflater.inflate(R.layout.map_marker_event, null);
        RoundedImageView avatarView = customMarkerView.findViewById(R.id.avatar);
        if (bitmap != null) {
            try {
                avatarView.setImageBitmap(bitmap);

            } catch (Exception e) {
                // A failure to set the bitmap is only logged; the icon is still built with
                // whatever the avatar shows.
                Logger.logError(getLogTag(), e.getMessage());
            }
        }
        else {
            avatarView.setImageResource(R.drawable.stub_location);
        }

        // UNSPECIFIED lets the view take its content size, and that measured size becomes the
        // bitmap size; a zero width or height makes Bitmap.createBitmap throw.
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
        // The whole view tree, avatar included, is drawn into the bitmap that becomes the marker
        // icon.
        customMarkerView.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(returnedBitmap);
    }

    /**
     * Unlike the other two builders, a null bitmap leaves the avatar as the map_marker_user layout
     * defines it; no stub image is set.
     */
    public static BitmapDescriptor createUserMarker(Context context, UserInfo user, Bitmap bitmap) {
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
        return BitmapDescriptorFactory.fromBitmap(returnedBitmap);
    }

    /**
     * Built the same way as createEventMarker, on the same layout and stub, but it takes a Place.
     */
    public static BitmapDescriptor createPlaceMarker(Context context, Place place, Bitmap bitmap) {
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
        return BitmapDescriptorFactory.fromBitmap(returnedBitmap);
    }

    /**
     * One tag for every log line this class writes, including those from the static builders.
     */
    public static String getLogTag() {
        return "c.g.a.j.a";
    }
}
