/*
 * Adds a place from a long press on the map and checks what the server stored. openAddPlace waits
 * for the map, long-presses a point, taps the dialog's add-event row, and waits until the
 * add-place screen has its marker and radius circle. The first test sets the radius, makes one of
 * two friends a follower, uploads a gallery picture and saves. The second shows that a missing
 * description stops the save before any request, and that a save against a stopped server still
 * hides the progress bar.
 */
package app.places.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.api.ApiRepository;
import app.map.tracking.MapFragment;
import app.ui.NavActivity;
import com.calvivo.app.R;
import com.calvivo.app.data.place.Place;
import com.google.android.gms.maps.model.LatLng;
import testutil.AppTest;

/** A place added from a long press on the map. */
public class AddPlaceTest extends AppTest {

    private AddPlaceFragment openAddPlace(Activity activity, LatLng point) {
        waitFor("map ready", () -> ((MapFragment) topScreen(activity)).googleMap != null);
        ((MapFragment) topScreen(activity)).googleMap.performMapLongClick(point);
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_actions_with_map_long_click_add_event_layout));
        AddPlaceFragment addPlace = (AddPlaceFragment) topScreen(activity);
        // The tests read the marker and circle straight after this method returns, so it waits
        // until both exist.
        waitFor("marker", () -> addPlace.currentLocation != null && addPlace.radiusCircle != null);
        return addPlace;
    }

    @Test
    public void addsPlaceWithPictureAndFollowers() {
        String id = signInNewUser("Ivy");
        String jon = server.addUser("Jon", "jon@mail.example", "", "x"), kim = server.addUser("Kim", "kim@mail.example", "", "x");
        server.makeFriends(id, jon);
        server.makeFriends(id, kim);
        Activity activity = start();
        AddPlaceFragment addPlace = openAddPlace(activity, new LatLng(55.75, 37.62));
        assertEquals(new LatLng(55.75, 37.62), addPlace.currentLocation.getPosition());
        // The radius starts at 250 m, and the seek bar adds 100 to its progress: 0 gives 100 m and
        // 900 gives 1000 m.
        assertEquals(250, addPlace.radiusCircle.getRadius(), 0);
        addPlace.radiusSeekBar.setProgress(0);
        assertEquals(100, addPlace.radiusCircle.getRadius(), 0);
        addPlace.radiusSeekBar.setProgress(900);
        assertEquals(1000, addPlace.radiusCircle.getRadius(), 0);
        assertEquals("Radius: 1000 m", addPlace.radiusText.getText().toString());
        click(addPlace.visibilityLayout);
        // The visibility layout loads the friends as chips, one each for Jon and Kim; tapping Jon
        // makes him the only follower.
        waitFor("friends", () -> addPlace.chipGroup.getChildCount() == 2);
        click(findText(activity, "Jon"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        click(addPlace.pickImageText);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_photo_cancel_button));
        // Cancel closes the dialog without starting a picker.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click(addPlace.pickImageText);
        pickFromGallery();
        // photoUrl is set once the picked picture is uploaded; the saved place must carry the same
        // URL.
        waitFor("picture uploaded", () -> ((AddPlacePresenterImpl) addPlace.presenter).photoUrl != null);

        addPlace.nameEdit.setText("Park");
        addPlace.descriptionEdit.setText("Sunday walks");
        shadowOf(activity).clickMenuItem(R.id.action_add_place_confirm);
        waitFor("place saved", () -> server.placesOf(id).size() == 1);
        String place = server.placesOf(id).get(0);
        // The follower is stored after the place itself, so it gets its own wait.
        waitFor("Jon follows", () -> server.followers(place).size() == 1);
        assertEquals(jon, server.followers(place).get(0));
        Place saved = ApiRepository.getInstance().api.getMyPlaces(id, "").blockingFirst().get(0);
        // Place fields come back as strings: radius 1000, isPublic 0, and the long-pressed
        // coordinates.
        assertEquals(Arrays.asList("Park", "Sunday walks", "1000", "0", "55.75", "37.62"),
                Arrays.asList(saved.name, saved.description, saved.radius, saved.isPublic, saved.xPosition, saved.yPosition));
        assertEquals(((AddPlacePresenterImpl) addPlace.presenter).photoUrl, saved.picUrl);
        // After saving, the app is back on the map.
        assertEquals(MapFragment.TAG, ((NavActivity) activity).getCurrentTag());
    }

    @Test
    public void withoutNameOrDescriptionNothingIsSent() {
        String id = signInNewUser("Lea");
        Activity activity = start();
        AddPlaceFragment addPlace = openAddPlace(activity, new LatLng(50.0, 30.0));
        addPlace.nameEdit.setText("Home");
        shadowOf(activity).clickMenuItem(R.id.action_add_place_confirm);
        idle();
        // The description is empty, so a toast shows, no place is stored and the add-place screen
        // stays.
        assertEquals("Enter a name and a description", ShadowToast.getTextOfLatestToast());
        assertTrue(server.placesOf(id).isEmpty());
        assertEquals(AddPlaceFragment.TAG, ((NavActivity) activity).getCurrentTag());
        // both filled in, but the server is gone: the failed save ends the progress
        addPlace.descriptionEdit.setText("Flat");
        server.stop();
        shadowOf(activity).clickMenuItem(R.id.action_add_place_confirm);
        // settle lets the failed request finish before the progress bar is checked.
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_progress_bar).getVisibility());
    }
}
