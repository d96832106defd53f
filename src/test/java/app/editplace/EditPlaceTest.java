/*
 * Opens an own place from the profile's place list, changes its name, radius, visibility, picture
 * and followers, saves once through the menu, and checks what reached the server. The first test
 * swaps the io scheduler for trampoline so each request runs on the calling thread; the @After
 * reset keeps that swap from leaking into later tests. logged reads the follow and unfollow calls
 * from the log tags written during the save. The second test feeds an empty picture file to the
 * presenter with the server up and then down, and expects the progress bar hidden after each
 * attempt and after a failed save.
 */
package app.editplace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ApiRepository;
import app.ui.NavActivity;
import app.ui.places.PlacesFragment;
import com.calvivo.app.R;
import com.calvivo.app.data.place.Place;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import testutil.AppTest;

/** Editing an own place, its picture and followers; one tap, one save. */
public class EditPlaceTest extends AppTest {

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    /**
     * Keeps the text after the first "by id" in each message under the tag. A message without it
     * gives -1, so only its first four characters are dropped.
     */
    private static List<String> logged(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) list.add(item.msg.substring(item.msg.indexOf("by id") + 5));
        return list;
    }

    @Test
    public void editsPlacePictureAndFollowersWithOneSave() {
        // Requests answer at once, so every one the save sends has been answered when it returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        String id = signInNewUser("Mia");
        String jon = server.addUser("Jon", "", "1001", "x"), kim = server.addUser("Kim", "", "1002", "x"), lou = server.addUser("Lou", "", "1003", "x");
        for (String friend : Arrays.asList(jon, kim, lou)) server.makeFriends(id, friend);
        String place = server.addPlace(id, "Cafe", "Coffee", 55.7, 37.6, 300, true);
        // Jon and Lou follow the place before it is opened, so the chip group should show two
        // checked users.
        ApiRepository.getInstance().api.followPlace(jon, "", place).blockingFirst();
        ApiRepository.getInstance().api.followPlace(lou, "", place).blockingFirst();
        Activity activity = start();
        tapText("Profile");
        waitFor("own card", () -> findText(activity, "Free") != null);
        tapText("My places");
        tapText("Cafe");
        // Opening the place, going back and opening it again checks that a second opening still
        // ends in one save, with one call per change.
        activity.onBackPressed();
        idle();
        tapText("Cafe");
        EditPlaceFragment edit = (EditPlaceFragment) topScreen(activity);
        waitFor("place and followers", () -> edit.trackedUsersChipGroup.getCheckedUsersList().size() == 2);
        assertEquals("Cafe", edit.nameEditText.getText().toString());
        assertEquals(300, edit.radiusCircle.getRadius(), 0);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(edit.pickImageTextView);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_photo_camera_button));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result is delivered while the activity is paused and then resumed, as on a
        // return from the camera app.
        controller.pause();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        controller.resume();

        edit.nameEditText.setText("Cafe Nord");
        edit.radiusSeekBar.setProgress(600);
        click(edit.visibilityLayout);
        // Checking Kim and unchecking Lou means the save must follow Kim and unfollow Lou, while
        // Jon stays.
        click(findText(activity, "Kim"));
        click(findText(activity, "Lou"));
        // Clears the log so that only calls made by the save are counted.
        ShadowLog.clear();
        shadowOf(activity).clickMenuItem(R.id.action_edit_place_confirm);
        idle();

        assertEquals(PlacesFragment.TAG, ((NavActivity) activity).getCurrentTag());
        assertEquals(Arrays.asList(kim), logged("FOLLOW98"));
        assertEquals(Arrays.asList(lou), logged("UNFOLLOW98"));
        assertEquals(Arrays.asList(jon, kim), server.followers(place));
        Place saved = ApiRepository.getInstance().api.getMyPlaces(id, "").blockingFirst().get(0);
        // A seek bar progress of 600 is expected to be stored as radius 700, and the visibility
        // tap turns the public place into "0".
        assertEquals(Arrays.asList("Cafe Nord", "700", "0"), Arrays.asList(saved.name, saved.radius, saved.isPublic));
        // The stored picture URL must be the one the presenter got from the upload, served by the
        // test server.
        assertEquals(((EditPlacePresenter) edit.presenter).pictureUrl, saved.picUrl);
        assertEquals(true, saved.picUrl.startsWith(server.baseUrl()));
    }

    /**
     * Lets pending work finish, then requires the main progress bar to be hidden.
     */
    private void noProgress() {
        settle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.activity_main_progress_bar).getVisibility());
    }

    @Test
    public void failedUploadAndSaveEndTheProgress() throws Exception {
        server.addPlace(signInNewUser("Ned"), "Cafe", "Coffee", 55.7, 37.6, 300, true);
        Activity activity = start();
        tapText("Profile");
        waitFor("own card", () -> findText(activity, "Free") != null);
        tapText("My places");
        waitFor("list", () -> findText(activity, "Cafe") != null);
        tapText("Cafe");
        EditPlaceFragment edit = (EditPlaceFragment) topScreen(activity);
        waitFor("place", () -> "Cafe".contentEquals(edit.nameEditText.getText()));
        // A zero-length temp file serves as the picture for both uploads.
        String empty = File.createTempFile("empty", ".jpg").getPath();
        ((EditPlacePresenter) edit.presenter).uploadPicture(empty);
        noProgress();
        server.stop();
        ((EditPlacePresenter) edit.presenter).uploadPicture(empty);
        noProgress();
        shadowOf(activity).clickMenuItem(R.id.action_edit_place_confirm);
        noProgress();
    }
}
