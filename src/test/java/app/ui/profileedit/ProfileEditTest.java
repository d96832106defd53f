/*
 * Robolectric checks of the profile edit screen against the test server. One test types a name and
 * status, grants the permissions the picture tap asks for, and picks a picture. After a pause and
 * resume, it saves and reads the stored values back from the server. Another test walks the
 * change-password dialog through each form error and then a success. Others check that every
 * failed call leaves the main progress bar hidden, and that deleting the account removes the user
 * and signs out.
 */
package app.ui.profileedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.api.ApiRepository;
import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data_api.AuthRegUserInfo;
import com.calvivo.app.ui.auth.AuthActivity;
import testutil.AppTest;

/** Editing the profile, its picture, the password and deleting the account. */
public class ProfileEditTest extends AppTest {

    /**
     * The tap sequence opens the edit screen, and the wait ends only when the name field holds the
     * given name, meaning the profile has been read into the form.
     */
    private Activity openEdit(String name) {
        Activity activity = start();
        tapText("Profile");
        tapText("Edit profile");
        waitFor("profile shown", () -> name.contentEquals(((EditText) findView(activity, R.id.fragment_profile_edit_name_edit_text)).getText()));
        return activity;
    }

    @Test
    public void savesNameStatusAndPickedPicture() {
        String id = signInNewUser("Ann");
        Activity activity = openEdit("Ann");
        click(findView(activity, R.id.fragment_profile_edit_image_view));
        // The first tap on the picture asks for permissions, and the third entry of that request
        // must be the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[2]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Name and status are typed, then a picture is picked in the gallery; the screen resumes,
        // and again later, before the save.
        ((EditText) findView(activity, R.id.fragment_profile_edit_name_edit_text)).setText("Anna");
        ((EditText) findView(activity, R.id.fragment_profile_edit_status_edit_text)).setText("At home");
        // With the three permissions granted, the second tap on the picture leads on to the
        // gallery pick.
        click(findView(activity, R.id.fragment_profile_edit_image_view));
        pickFromGallery();
        ProfileEditPresenter presenter = (ProfileEditPresenter) ((ProfileEditFragment) topScreen(activity)).presenter;
        // The upload counts as done once the presenter's user holds a picture URL.
        waitFor("picture uploaded", () -> presenter.user != null && presenter.user.getPicUrl() != null);
        // A pause and resume makes the screen read the profile again; the typed name and status
        // and the uploaded picture must still reach the server in the save below.
        controller.pause().resume();
        waitFor("profile read again", () -> activity.findViewById(R.id.activity_main_progress_bar).getVisibility() == View.GONE);

        shadowOf(activity).clickMenuItem(R.id.action_profile_edit_confirm);
        waitFor("saved", () -> "The profile is saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Anna", server.userValue(id, "Name"));
        assertEquals("At home", server.userValue(id, "Status"));
        // The stored picture URL doubles as the failure message, and it must lie under the files
        // path of the test server's base URL.
        assertTrue(server.userValue(id, "picUrl"), server.userValue(id, "picUrl").startsWith(server.baseUrl() + "files/"));
    }

    @Test
    public void changePasswordChecksTheFormThenTheNewOneSignsIn() {
        String id = signInNewUser("Ben");
        Activity activity = openEdit("Ben");
        tapText("Change password");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each row gives the old password, the new one, its repeat and the toast expected after
        // OK; only the last row, with the right old password and matching new ones, succeeds.
        String[][] forms = {{"", "new1", "new1", "Enter the old password"}, {"secret", "", "", "Enter the new password"},
                {"wrong", "new1", "new1", "The old password is wrong"},
                {"secret", "new1", "new2", "The new passwords do not match"}, {"secret", "new1", "new1", "The password is changed"}};
        for (String[] form : forms) {
            // Some steps close the dialog, so it is opened again and the newest dialog is taken
            // before the next row is filled.
            if (!dialog.isShowing()) { tapText("Change password"); dialog = ShadowDialog.getLatestDialog(); }
            ((EditText) dialog.findViewById(R.id.dialog_change_password_old_password_edit_text)).setText(form[0]);
            ((EditText) dialog.findViewById(R.id.dialog_change_password_new_password_edit_text)).setText(form[1]);
            ((EditText) dialog.findViewById(R.id.dialog_change_password_new_password_repeat_edit_text)).setText(form[2]);
            click(dialog.findViewById(R.id.dialog_change_password_ok_button));
            waitFor(form[3], () -> form[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        // Signing in through the API with the new password must succeed, so the change reached the
        // account itself.
        assertTrue(ApiRepository.getInstance().api.authorization(new AuthRegUserInfo("ben@mail.example", "new1")).blockingFirst().isSuccess());
        assertEquals("new1", server.userValue(id, "pass"));
    }

    /**
     * Pending work runs first, so the check sees the bar as the last finished call left it, on
     * whatever activity the controller holds.
     */
    private void noProgress() {
        settle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.activity_main_progress_bar).getVisibility());
    }

    @Test
    public void failedCallsEndTheProgress() throws Exception {
        signInNewUser("Dot");
        Activity activity = openEdit("Dot");
        ProfileEditPresenter presenter = (ProfileEditPresenter) ((ProfileEditFragment) topScreen(activity)).presenter;
        // A zero-byte file: the server refuses it with a toast, and the progress must still end.
        String empty = File.createTempFile("empty", ".jpg").getPath();
        presenter.onAvatarPicked(empty);
        waitFor("refused", () -> "No file in the upload".equals(ShadowToast.getTextOfLatestToast()));
        noProgress();
        // With the server stopped, the upload, the save and the reload after a resume each fail,
        // and after each one the progress bar must be hidden again.
        server.stop();
        presenter.onAvatarPicked(empty);
        noProgress();
        shadowOf(activity).clickMenuItem(R.id.action_profile_edit_confirm);
        noProgress();
        controller.pause().resume();
        noProgress();
    }

    @Test
    public void deleteAccountAsksThenRemovesAndSignsOut() {
        String id = signInNewUser("Cid");
        Activity activity = openEdit("Cid");
        tapText("Delete account");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("removed", () -> server.userValue(id, "Name") == null);
        waitFor("signed out", () -> PreferencesData.getProfileId() == null);
        // Once the user is removed and the stored profile id is cleared, the activity that follows
        // must be AuthActivity.
        assertTrue(follow(activity) instanceof AuthActivity);
    }
}
