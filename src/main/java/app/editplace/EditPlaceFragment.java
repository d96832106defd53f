/*
 * Shows and edits one place: a map with a draggable marker and a radius circle, plus a bottom
 * sheet with name, description, picture, a visibility toggle and a chip group of friends to track.
 * onCreateView wires the views, embeds a SupportMapFragment and creates an EditPlacePresenter.
 * onMapReady then subscribes to bus key 221, and the place it carries reaches showPlace through
 * the presenter, so the marker is drawn only once the map exists. Photos come back in
 * onActivityResult and go to the presenter for upload, while saving starts from bus key 410,
 * subscribed in onResume. Fragment and presenter read and write each other's public fields, so
 * both must stay these concrete types.
 */
package app.editplace;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import app.security.SecurityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.place.Place;
import com.calvivo.app.views.users_chip_group.UsersChipGroup;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.dialog.ChoosePhotoDialog;
import app.ui.BaseFragment;
import app.util.AppHelper;

import java.io.File;

public class EditPlaceFragment extends BaseFragment implements PlaceView, OnMapReadyCallback {

    public static final String TAG = EditPlaceFragment.class.getName();

    public PlacePresenter presenter;
    public GoogleMap map;

    public View view;
    public Circle radiusCircle;

    public ConstraintLayout radiusControlsLayout;
    public TextView radiusTextView;
    public SeekBar radiusSeekBar;

    public ConstraintLayout bottomSheetLayout;
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Mirrors the last state asked for through setBottomSheetExpanded; both the arrow button and
     * the delayed toggle flip this flag rather than reading the sheet's real state.
     */
    public boolean bottomSheetExpanded = false;

    /**
     * Set only in showPlace, and only when the map is ready; saveChanges and drawRadiusCircle read
     * its position, so it must exist before a save.
     */
    public Marker mapCenter;
    /**
     * Used directly as the circle radius, which the Maps API takes in metres; showPlace overwrites
     * it from the place when the place has one.
     */
    public int radius;
    public ImageView placeImageView;
    public TextView pickImageTextView;

    public ImageView visibilityImageView;
    public ConstraintLayout visibilityLayout;
    public UsersChipGroup trackedUsersChipGroup;

    public EditText nameEditText, descriptionEditText;
    public ImageView upDownImageView;


    @Override
    public void setPresenter(Object presenter) {
        this.presenter = (PlacePresenter) presenter;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_edit_place_title;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_edit_place, container, false);
        FrameLayout mapContainer = view.findViewById(R.id.fragment_edit_place_map_container);

        bottomSheetLayout = view.findViewById(R.id.fragment_edit_place_bottom_sheet_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        // The callback gets the fragment itself, so it can reach these public fields.
        bottomSheetBehavior.setBottomSheetCallback(new SheetStateCallback(this));

        upDownImageView = view.findViewById(R.id.fragment_edit_place_up_down_bottom_image_view);
        // Each tap flips the flag and pushes the new state to the sheet behaviour.
        RxView.clicks(upDownImageView)
                .subscribe(click -> setBottomSheetExpanded(!bottomSheetExpanded));

        // Flips the flag once more after 1.5 seconds; if nothing has changed it by then, the sheet
        // expands on its own.
        new Handler().postDelayed(()-> setBottomSheetExpanded(!bottomSheetExpanded), 1500);

        radiusControlsLayout = view.findViewById(R.id.fragment_edit_place_radius_controls_layout);

        radiusTextView = view.findViewById(R.id.fragment_edit_place_radius_current_text_view);
        radiusSeekBar = view.findViewById(R.id.fragment_edit_place_radius_seek_bar);
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekListener(this));
        // Progress runs from 0 to 900, and showPlace writes radius − 100: a 250 m place sets
        // progress 150, the same as this starting value.
        radiusSeekBar.setMax(900);
        radiusSeekBar.setProgress(150);

        radiusControlsLayout.setAlpha(0.6f);

        trackedUsersChipGroup = view.findViewById(R.id.fragment_edit_place_tracked_users_chip_group);

        placeImageView = view.findViewById(R.id.fragment_edit_place_image_view);
        pickImageTextView = view.findViewById(R.id.fragment_edit_place_pick_image_text_view);

        RxView.clicks(pickImageTextView).subscribe(click -> {
            // The dialog opens only when all three permissions are already held; otherwise this
            // tap only requests them, and the user has to tap again.
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {

                ChoosePhotoDialog chooseDialog = new ChoosePhotoDialog();
                // The listener gets both this fragment and the dialog, so it can start the picker
                // from the fragment and close the dialog.
                chooseDialog.listener = new PlaceSheetCallback(this, chooseDialog);
                chooseDialog.show(getFragmentManager(), ChoosePhotoDialog.TAG);

            } else
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 3435);
        });

        nameEditText = view.findViewById(R.id.fragment_edit_place_name_edit_text);
        descriptionEditText = view.findViewById(R.id.fragment_edit_place_description_edit_text);

        visibilityLayout = view.findViewById(R.id.fragment_edit_place_visibility_layout);
        visibilityImageView = view.findViewById(R.id.fragment_edit_place_visibility_image_view);

        RxView.clicks(visibilityLayout).subscribe(click -> {

            // Toggles the presenter's place between "1" and "0" and repaints the icon. This needs
            // presenter.place, which exists only after key 221 has delivered a place, and it
            // reaches the icon through the presenter's view, which is this fragment.
            EditPlacePresenter editPlacePresenter = (EditPlacePresenter) presenter;
            Place place = editPlacePresenter.place;
            place.isPublic = place.isPublic.equals("1") ? "0" : "1";

            EditPlaceFragment fragment = (EditPlaceFragment) editPlacePresenter.view;
            fragment.visibilityImageView.setImageDrawable(editPlacePresenter.place.isPublic.equals("1") ?
                    fragment.getResources().getDrawable(R.drawable.ic_visible) :
                    fragment.getResources().getDrawable(R.drawable.ic_invisible));

        });

        // Added through the child fragment manager, so the map is tied to this fragment's
        // lifecycle; getMapAsync later calls onMapReady on this fragment.
        SupportMapFragment mapFragment = new SupportMapFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.fragment_edit_place_map_container, mapFragment, null);
        fragmentTransaction.commit();

        mapFragment.getMapAsync(this);

        // bindView calls setPresenter with this same instance, so the cast there always sees an
        // EditPlacePresenter.
        presenter = new EditPlacePresenter(this);
        presenter.bindView();

        return view;
    }

    @Override
    public void onPause() {
        // sets the fragment's lifecycle flag, as the super call would
        super.onPause();
        // The presenter registers and unregisters itself on the bus within this one call.
        presenter.register();
    }

    @Override
    public void onResume() {
        // sets the fragment's lifecycle flag, as the super call would
        super.onResume();
        EditPlacePresenter editPlacePresenter = (EditPlacePresenter) presenter;
        // Runs on every resume; each value shared under 410 triggers saveChanges with the current
        // form contents.
        editPlacePresenter.eventBus.subscribe(410, editPlacePresenter,
                o -> editPlacePresenter.saveChanges(o));
    }

    public void setBottomSheetExpanded(boolean expanded) {
        this.bottomSheetExpanded = expanded;
        bottomSheetBehavior.setState(bottomSheetExpanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PlaceSheetCallback asks the gallery under 3413 and the camera under 3414.
        if (requestCode == 3413 && resultCode == Activity.RESULT_OK) {
            // The gallery returns a content URI, which is decoded to a full bitmap through the
            // content resolver.
            Uri selectedImage = data.getData();
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
            } catch (Exception e) {
                e.printStackTrace();
                showError(e.getLocalizedMessage());
                return;
            }
            // The gallery bitmap is written with 50, where the camera path passes 100. The
            // presenter uploads by file path, so the temp file must still exist when uploadPicture
            // runs.
            File file = AppHelper.saveBitmapToTempFile(getContext(), bitmap, 50);
            ((EditPlacePresenter)presenter).uploadPicture(file.getPath());

        } else if (requestCode == 3414 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // The camera returns its bitmap in the "data" extra; when that is missing, the result
            // is dropped without any message.
            if (extras.get("data") == null) return;
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            File file = AppHelper.saveBitmapToTempFile(getContext(), imageBitmap, 100);
            ((EditPlacePresenter)presenter).uploadPicture(file.getPath());
        }
    }


    public void showPlace(Place place) {

        // A place radius of "250" sets radius to 250 and progress to 150. A null radius keeps the
        // current field value, and Integer.valueOf throws on text that is not a number.
        radius = place.radius != null ? Integer.valueOf(place.radius) : radius;
        radiusSeekBar.setProgress(radius - 100);

        if (map != null) {

            // clear removes the previous marker and circle too, which is why the circle is drawn
            // again after the new marker is added.
            map.clear();

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(place.getPosition());
            markerOptions.draggable(true);

            mapCenter = map.addMarker(markerOptions);

            drawRadiusCircle();

            // Centres on the place at zoom 15 without animation.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getPosition(), 15f));

            // The drag listener gets the fragment, so it can reach mapCenter, radius and
            // drawRadiusCircle.
            map.setOnMarkerDragListener(new MapReadyCallback(this));
        }

        RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
        builder.apply(new RequestOptions().placeholder(R.drawable.ic_place_image_stub));
        builder.load(place.picUrl);
        builder.into(placeImageView);

        nameEditText.setText(place.name);
        descriptionEditText.setText(place.description);

        // isPublic must be non-null here, because equals is called on it.
        visibilityImageView.setImageDrawable(place.isPublic.equals("1") ?
                getResources().getDrawable(R.drawable.ic_visible) :
                getResources().getDrawable(R.drawable.ic_invisible));

        EditPlacePresenter editPlacePresenter = (EditPlacePresenter) presenter;
        // A fresh code and signature are built for each friends request. The result fills the chip
        // group through loadUsers, an error shows a toast through handleError, and completion
        // shares false on key 100 through hideProgress.
        String code = SecurityUtils.generateCode(true, editPlacePresenter.eventBus, 100);
        String sign = SecurityUtils.sign(code, "YOUR_SIGN_SALT");

        editPlacePresenter.repository.getFriends(code, sign)
                .subscribe(userInfos -> editPlacePresenter.loadUsers(userInfos),
                        throwable -> editPlacePresenter.handleError(throwable),
                        () -> editPlacePresenter.hideProgress());

    }

    /**
     * Keeps at most one circle: the old one is removed before a new one is added around the
     * marker's current position with the current radius. Without a marker, only the removal
     * happens.
     */
    public final void drawRadiusCircle() {

        if (radiusCircle != null)
            radiusCircle.remove();

        if (mapCenter != null) {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(mapCenter.getPosition());
            circleOptions.radius(radius);
            circleOptions.strokeColor(getContext().getResources().getColor(R.color.red400_alpha));
            circleOptions.fillColor(getContext().getResources().getColor(R.color.red200_alpha));
            circleOptions.strokeWidth(2f);

            radiusCircle = map.addCircle(circleOptions);
        }
    }


    /**
     * Same Glide request as in showPlace, used after an upload to show the new picture from its
     * returned URL.
     */
    public void loadPlaceImage(String url) {

        RequestBuilder builder = Glide.with(this).asBitmap();
        builder.apply(new RequestOptions().placeholder(R.drawable.ic_place_image_stub));
        builder.load(url);
        builder.into(placeImageView);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored before subscribing, because the subscription can deliver a place at once, and
        // showPlace draws on the map only when this field is set.
        this.map = map;
        EditPlacePresenter editPlacePresenter = (EditPlacePresenter) presenter;
        editPlacePresenter.eventBus.subscribeLast(221, editPlacePresenter,
                o -> editPlacePresenter.setPlace(o));
    }

    /**
     * showMessage, showWarning and showError all show a long toast through the application
     * context, so they work even when the fragment's own context is gone.
     */
    public void showMessage(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }

    public void showWarning(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }

    public void showError(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_LONG).show();
    }
}
