/*
 * Builds the screen for creating a place: a Google Map with a radius circle under a bottom sheet
 * that holds the photo picker, name and description fields and a public/private toggle.
 * onCreateView wires every view and listener, adds a SupportMapFragment as a child and creates
 * AddPlacePresenterImpl last. Several handlers cast presenter to that class and read its
 * dataManager, isPublic and view fields directly. RadiusSeekBarListener writes radius and
 * MapCameraListener writes currentLocation, and both then call drawRadiusCircle, which needs the
 * map from onMapReady. Photos come back through onActivityResult, are saved to a temp file and
 * handed to the presenter's uploadPhoto.
 */
package app.places.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import com.jakewharton.rxbinding2.view.RxView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;

import app.dialog.ChoosePhotoDialog;
import app.ui.BaseFragment;
import app.util.AppHelper;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.views.users_chip_group.UsersChipGroup;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;

public class AddPlaceFragment extends BaseFragment implements AddPlaceView, OnMapReadyCallback {
    public static final String TAG = AddPlaceFragment.class.getName();

    /**
     * Assigned near the end of onCreateView; handlers here cast it to AddPlacePresenterImpl, so a
     * different implementation passed to setPresenter would fail those casts.
     */
    public AddPlacePresenter presenter;

    public View rootView;
    public GoogleMap map;
    /**
     * Marker whose position is the circle centre; drawRadiusCircle draws nothing while it is null.
     */
    public Marker currentLocation;
    /**
     * The one circle on the map; drawRadiusCircle removes it before adding a replacement, so
     * redraws don't stack circles.
     */
    public Circle radiusCircle;

    /**
     * Circle radius in metres, as CircleOptions.radius expects; RadiusSeekBarListener sets it to
     * progress + 100, giving 100 to 1000 with the max of 900 set below.
     */
    public int radius;

    public ConstraintLayout radiusControls;
    public SeekBar radiusSeekBar;
    public TextView radiusText;

    public ConstraintLayout bottomSheetLayout;
    public BottomSheetBehavior bottomSheet;
    public ImageView upDownImage;

    public ImageView placeImage;
    public TextView pickImageText;

    public EditText nameEdit;
    public EditText descriptionEdit;

    public ConstraintLayout visibilityLayout;
    public ImageView visibilityImage;

    public UsersChipGroup chipGroup;

    public boolean sheetExpanded = false;

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_add_place_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_place, container, false);

        final FrameLayout mapContainer = rootView.findViewById(R.id.fragment_add_place_map_container);
        bottomSheetLayout = rootView.findViewById(R.id.fragment_add_place_bottom_sheet_layout);
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);
        // The callback keeps sheetExpanded in step when the user drags the sheet, and rotates
        // upDownImage as it slides.
        bottomSheet.setBottomSheetCallback(new BottomSheetListener(this));
        upDownImage = rootView.findViewById(R.id.fragment_add_place_up_down_bottom_image_view);

        RxView.clicks(upDownImage).subscribe(event -> {
            setSheetExpanded(!sheetExpanded);
        });

        Handler h = new Handler();
        // One-shot toggle 1500 ms after the view is built: with the flag still false it expands
        // the sheet, but if the user already tapped to expand, it collapses it again.
        h.postDelayed(() -> {
            setSheetExpanded(!sheetExpanded);
        }, 1500);

        radiusControls = rootView.findViewById(R.id.fragment_add_place_radius_controls_layout);
        radiusText = rootView.findViewById(R.id.fragment_add_place_radius_current_text_view);
        radiusSeekBar = rootView.findViewById(R.id.fragment_add_place_radius_seek_bar);
        // The listener is attached before setMax and setProgress, so setting 150 fires it: radius
        // becomes 250 and the label is filled in, while drawRadiusCircle draws nothing because
        // currentLocation is still null.
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekBarListener(this));
        // setMax must come first; with the default max of 100, a progress of 150 would be clamped
        // to 100.
        radiusSeekBar.setMax(900);
        radiusSeekBar.setProgress(150);
        radiusControls.setAlpha(0.6f);

        chipGroup = rootView.findViewById(R.id.fragment_add_place_tracked_users_chip_group);

        placeImage = rootView.findViewById(R.id.fragment_add_place_image_view);
        pickImageText = rootView.findViewById(R.id.fragment_add_place_pick_image_text_view);

        RxView.clicks(pickImageText).subscribe(event -> {
            // The picker opens only when read storage, write storage and camera are all granted.
            boolean hasPermissions =
                    ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&
                    ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&&
                    ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

            if (hasPermissions) {
                final ChoosePhotoDialog dialog = new ChoosePhotoDialog();
                dialog.listener = new ImagePickerListener(this, dialog);
                dialog.show(getFragmentManager(), ChoosePhotoDialog.TAG);
            } else {
                // If any one is missing, all three are requested under code 3435 and this tap
                // doesn't open the picker.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        },
                        3435);
            }
        });

        nameEdit = rootView.findViewById(R.id.fragment_add_place_name_edit_text);
        descriptionEdit = rootView.findViewById(R.id.fragment_add_place_description_edit_text);

        visibilityLayout = rootView.findViewById(R.id.fragment_add_place_visibility_layout);
        visibilityImage = rootView.findViewById(R.id.fragment_add_place_visibility_image_view);

        RxView.clicks(visibilityLayout).subscribe(event -> {
            // Flips the presenter's isPublic flag and swaps the icon to ic_visible when public or
            // ic_invisible when not, reaching the image through the presenter's view field cast
            // back to AddPlaceFragment.
            AddPlacePresenterImpl impl = (AddPlacePresenterImpl) presenter;
            impl.isPublic ^= true;
            AddPlaceView view = impl.view;
            boolean isPublic = impl.isPublic;
            AddPlaceFragment fragment = (AddPlaceFragment) view;
            ImageView image = fragment.visibilityImage;
            Resources resources;
            int drawable;
            if (isPublic) {
                resources = fragment.getResources();
                drawable = R.drawable.ic_visible;
            } else {
                resources = fragment.getResources();
                drawable = R.drawable.ic_invisible;
            }
            image.setImageDrawable(resources.getDrawable(drawable));
        });

        // The map is added as a child fragment into the map container; getMapAsync later calls
        // onMapReady with the GoogleMap.
        SupportMapFragment mapFragment = new SupportMapFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_add_place_map_container, mapFragment, null);
        transaction.commit();
        mapFragment.getMapAsync(this);

        presenter = new AddPlacePresenterImpl(this);
        presenter.bindView();

        return rootView;
    }

    @Override
    public void setPresenter(AddPlacePresenter o) {
        this.presenter = (AddPlacePresenter) o;
    }

    @Override
    public void onResume() {
        super.onResume();
        AddPlacePresenterImpl impl = (AddPlacePresenterImpl) presenter;
        impl.dataManager.subscribe(409, impl, event -> impl.onEventReceived(event));
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.register();
    }

    // Called once the map is available
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map must be set before drawRadiusCircle runs with a non-null currentLocation, since that
        // method adds the circle to it; events under 219 are then routed to the presenter's
        // onCurrentLocation.
        map = googleMap;

        AddPlacePresenterImpl impl = (AddPlacePresenterImpl) presenter;
        impl.dataManager.subscribeLast(219, impl, event -> impl.onCurrentLocation(event));
    }

    public void setSheetExpanded(boolean expanded) {
        // The flag is written before setState, so when BottomSheetListener reports the new state
        // and calls back here, it asks for the state the sheet already has.
        sheetExpanded = expanded;
        bottomSheet.setState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
    }

    public final void drawRadiusCircle() {
        if (radiusCircle != null) {
            radiusCircle.remove();
        }

        if (currentLocation != null) {
            // Example: radius 250 draws a circle of 250 m around the marker with a stroke width of
            // 2 screen pixels.
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(currentLocation.getPosition());
            circleOptions.radius(radius);
            circleOptions.strokeColor(getContext().getResources().getColor(R.color.red400_alpha));
            circleOptions.fillColor(getContext().getResources().getColor(R.color.red200_alpha));
            circleOptions.strokeWidth(2);
            radiusCircle = map.addCircle(circleOptions);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // 3413 is the camera code ImagePickerListener uses; cancelled or failed results match
        // neither branch and are ignored.
        if (reqCode == 3413 && resCode == Activity.RESULT_OK) {
            final Bundle extras = data.getExtras();
            // Without a bitmap under the "data" extra there is nothing to save, so the upload is
            // skipped.
            if (extras.get("data") == null) {
                return;
            }

            final Bitmap bitmap = (Bitmap) extras.get("data");
            // Only the temp file's path reaches the presenter; the gallery branch below does the
            // same but passes 50 where this passes 100.
            final File img = AppHelper.saveBitmapToTempFile(getContext(), bitmap, 100);
            ((AddPlacePresenterImpl) presenter).uploadPhoto(img.getPath());
        } else if (reqCode == 3414 && resCode == Activity.RESULT_OK) {
            final Uri location = data.getData();
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media
                        .getBitmap(getActivity().getContentResolver(), location);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed decode is shown in a toast and stops here, so nothing is uploaded.
                showError(e.getLocalizedMessage());
                return;
            }

            final File img = AppHelper.saveBitmapToTempFile(getContext(), bitmap, 50);
            ((AddPlacePresenterImpl) presenter).uploadPhoto(img.getPath());
        }
    }

    public void showError(String message) {
        // All three message methods show the same long toast on the application instance, so the
        // level doesn't change how it looks.
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }

    public void showWarning(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }

    public void showInfo(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }

    public void loadPhoto(String serverPath) {
        // Glide shows ic_place_image_stub while serverPath loads, then puts the bitmap in
        // placeImage; the request is tied to this fragment's lifecycle.
        RequestBuilder request = Glide.with(this).asBitmap();
        request.apply(new RequestOptions().placeholder(R.drawable.ic_place_image_stub));
        request.load(serverPath);
        request.into(placeImage);
    }

    // The names AddPlacePresenterImpl calls these by.
    public void showFriendsError(String message) {
        showError(message);
    }

    public void onMarkerAdded() {
        drawRadiusCircle();
    }
}
