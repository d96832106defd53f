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

import b.g.e.ActivityCompat;
import b.g.f.ContextCompat;
import b.u.b0;

import c.a.b.a.SecurityUtils;
import c.f.a.Glide;
import c.f.a.RequestBuilder;
import c.j.a.b.i.GoogleMap;
import c.j.a.b.i.OnMapReadyCallback;
import c.j.a.b.i.SupportMapFragment;
import c.j.a.b.i.j.Circle;
import c.j.a.b.i.j.CircleOptions;
import c.j.a.b.i.j.Marker;
import c.j.a.b.i.j.MarkerOptions;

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
    public boolean bottomSheetExpanded = false;

    public Marker mapCenter;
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

        bottomSheetBehavior.a(new SheetStateCallback(this));

        upDownImageView = view.findViewById(R.id.fragment_edit_place_up_down_bottom_image_view);
        b0.a(upDownImageView)
                .subscribe(click -> setBottomSheetExpanded(!bottomSheetExpanded));

        new Handler().postDelayed(()-> setBottomSheetExpanded(!bottomSheetExpanded), 1500);

        radiusControlsLayout = view.findViewById(R.id.fragment_edit_place_radius_controls_layout);

        radiusTextView = view.findViewById(R.id.fragment_edit_place_radius_current_text_view);
        radiusSeekBar = view.findViewById(R.id.fragment_edit_place_radius_seek_bar);
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekListener(this));
        radiusSeekBar.setMax(900);
        radiusSeekBar.setProgress(150);

        radiusControlsLayout.setAlpha(0.6f);

        trackedUsersChipGroup = view.findViewById(R.id.fragment_edit_place_tracked_users_chip_group);

        placeImageView = view.findViewById(R.id.fragment_edit_place_image_view);
        pickImageTextView = view.findViewById(R.id.fragment_edit_place_pick_image_text_view);

        b0.a(pickImageTextView).subscribe(click -> {
            if (ContextCompat.checkSelfPermission(i(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(i(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(i(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {

                ChoosePhotoDialog chooseDialog = new ChoosePhotoDialog();
                chooseDialog.listener = new PlaceSheetCallback(this, chooseDialog);
                chooseDialog.a(s, ChoosePhotoDialog.TAG);

            } else
                ActivityCompat.requestPermissions(e(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 3435);
        });

        nameEditText = view.findViewById(R.id.fragment_edit_place_name_edit_text);
        descriptionEditText = view.findViewById(R.id.fragment_edit_place_description_edit_text);

        visibilityLayout = view.findViewById(R.id.fragment_edit_place_visibility_layout);
        visibilityImageView = view.findViewById(R.id.fragment_edit_place_visibility_image_view);

        b0.a(visibilityLayout).subscribe(click -> {

            EditPlacePresenter editPlacePresenter = (EditPlacePresenter) presenter;
            Place place = editPlacePresenter.place;
            place.isPublic = place.isPublic.equals("1") ? "0" : "1";

            EditPlaceFragment fragment = (EditPlaceFragment) editPlacePresenter.view;
            fragment.visibilityImageView.setImageDrawable(editPlacePresenter.place.isPublic.equals("1") ?
                    fragment.getResources().getDrawable(R.drawable.ic_visible) :
                    fragment.getResources().getDrawable(R.drawable.ic_invisible));

        });

        SupportMapFragment mapFragment = new SupportMapFragment();
        b.j.a.a_2 fragmentTransaction = (b.j.a.a_2) h().a();

        fragmentTransaction.a(R.id.fragment_edit_place_map_container, mapFragment, null);
        fragmentTransaction.a();

        mapFragment.getMapAsync(this);

        presenter = new EditPlacePresenter(this);
        presenter.bindView();

        return view;
    }

    @Override
    public void z() {
        // sets the fragment's lifecycle flag, as the super call would
        H = true;
        presenter.register();
    }

    @Override
    public void A() {
        // sets the fragment's lifecycle flag, as the super call would
        H = true;
        EditPlacePresenter editPlacePresenter = (EditPlacePresenter) presenter;
        editPlacePresenter.eventBus.subscribe(410, editPlacePresenter,
                o -> editPlacePresenter.saveChanges(o));
    }

    public void setBottomSheetExpanded(boolean expanded) {
        this.bottomSheetExpanded = expanded;
        bottomSheetBehavior.c(bottomSheetExpanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3413 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras.get("data") == null) return;
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            File file = AppHelper.saveBitmapToTempFile(i(), imageBitmap, 100);
            ((EditPlacePresenter)presenter).uploadPicture(file.getPath());

        } else if (requestCode == 3414 && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(e().getContentResolver(), selectedImage);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            File file = AppHelper.saveBitmapToTempFile(i(), bitmap, 50);
            ((EditPlacePresenter)presenter).uploadPicture(file.getPath());
        }
    }


    public void showPlace(Place place) {

        radius = place.radius != null ? Integer.valueOf(place.radius) : radius;
        radiusSeekBar.setProgress(radius - 100);

        if (map != null) {

            map.a();

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(place.getPosition());
            markerOptions.a(true);

            mapCenter = map.addMarker(markerOptions);

            drawRadiusCircle();

            map.a(b0.a(place.getPosition(), 15f));

            map.a(new MapReadyCallback(this));
        }

        RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
        builder.apply(new c.f.a.r.e_2().a(R.drawable.ic_place_image_stub));
        builder.load(place.picUrl);
        builder.into(placeImageView);

        nameEditText.setText(place.name);
        descriptionEditText.setText(place.description);

        visibilityImageView.setImageDrawable(place.isPublic.equals("1") ?
                getResources().getDrawable(R.drawable.ic_visible) :
                getResources().getDrawable(R.drawable.ic_invisible));

        EditPlacePresenter editPlacePresenter = (EditPlacePresenter) presenter;
        String code = SecurityUtils.generateCode(true, editPlacePresenter.eventBus, 100);
        String sign = SecurityUtils.sign(code, "YOUR_SIGN_SALT");

        editPlacePresenter.repository.getFriends(code, sign)
                .subscribe(userInfos -> editPlacePresenter.loadUsers(userInfos),
                        throwable -> editPlacePresenter.handleError(throwable),
                        () -> editPlacePresenter.hideProgress());

    }

    public final void drawRadiusCircle() {

        if (radiusCircle != null)
            radiusCircle.remove();

        if (mapCenter != null) {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(mapCenter.getPosition());
            circleOptions.radius(radius);
            circleOptions.strokeColor(i().getResources().getColor(R.color.red400_alpha));
            circleOptions.fillColor(i().getResources().getColor(R.color.red200_alpha));
            circleOptions.strokeWidth(2f);

            radiusCircle = map.addCircle(circleOptions);
        }
    }


    public void loadPlaceImage(String url) {

        RequestBuilder builder = Glide.with(this).asBitmap();
        builder.apply(new c.f.a.r.e_2().a(R.drawable.ic_place_image_stub));
        builder.load(url);
        builder.into(placeImageView);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        EditPlacePresenter editPlacePresenter = (EditPlacePresenter) presenter;
        editPlacePresenter.eventBus.subscribeLast(221, editPlacePresenter,
                o -> editPlacePresenter.setPlace(o));
    }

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
