/*
 * Covers the second sign-up screen, where the name, password and photo are entered. A helper
 * completes the phone step and confirms it with the code the server issued. Local rules reject an
 * empty name, a password shorter than six characters, and a mismatched repeat, without starting
 * any request. The main test grants permissions, returns a camera bitmap, and waits for the
 * presenter to hold the uploaded URL. It then registers and checks every field stored on the
 * server, and that the new password works. A failed upload must show its error and end the
 * progress.
 */
package app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.ui.NavActivity;
import app.ui.signup.SignUpTest;
import com.calvivo.app.R;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data_api.AuthRegUserInfo;
import com.calvivo.app.ui.main.MainActivity;
import testutil.AppTest;

public class SignUpUserInfoTest extends AppTest {

    /** Sign-up step 1 with this phone number, from the start. */
    private NavActivity openStepTwo(String number) {
        NavActivity activity = SignUpTest.openSignUp(this);
        String phone = SignUpTest.sendPhoneCode(this, activity, number);
        // The code is looked up by the phone string that sendPhoneCode returns, not by the raw
        // digits typed.
        SignUpTest.confirmCode(this, activity, server.lastCodeFor(phone));
        return activity;
    }

    /**
     * All three fields are set on every call, so each case breaks exactly one rule while the other
     * fields stay valid.
     */
    private void confirm(Activity activity, String name, String password, String repeat) {
        ((EditText) activity.findViewById(R.id.fragment_sign_up_user_info_name_edit_text)).setText(name);
        ((EditText) activity.findViewById(R.id.fragment_sign_up_user_info_password_edit_text)).setText(password);
        ((EditText) activity.findViewById(R.id.fragment_sign_up_user_info_password_repeat_edit_text)).setText(repeat);
        click(findView(activity, R.id.fragment_sign_up_user_info_confirm_layout));
    }

    @Test
    public void nameAndPasswordRules() {
        Activity activity = openStepTwo("7700900125");
        // Each case breaks a single rule: an empty name, a 5-character password below the 6
        // minimum, then two different passwords. None of them may make the bus record any value
        // for 100.
        confirm(activity, "", "secret1", "secret1");
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        confirm(activity, "Eve", "12345", "12345");
        assertEquals("The password needs at least 6 characters", ShadowToast.getTextOfLatestToast());
        confirm(activity, "Eve", "secret1", "secret2");
        assertEquals("The passwords differ", ShadowToast.getTextOfLatestToast());
        assertFalse("nothing sent", RxEventBus.getInstance().lastValues.containsKey(100));
    }

    @Test
    public void photoAndConfirmRegisterAndOpenMain() {
        NavActivity activity = openStepTwo("7700900126");
        click(findView(activity, R.id.fragment_sign_up_user_info_image_view));
        // The first tap only requests permissions, with CAMERA third in the requested array. Only
        // after the grant does the second tap open the photo choice dialog.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[2]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(findView(activity, R.id.fragment_sign_up_user_info_image_view));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_photo_camera_button));
        Intent camera;
        // Other activities may have been started first, so started intents are skipped until the
        // image capture one appears.
        do camera = shadowOf(activity).getNextStartedActivity();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        // The result carries an 8 by 8 bitmap in the "data" extra, which the presenter uploads;
        // the test then waits until its profileImageUrl is set.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        SignUpPresenterImpl presenter = (SignUpPresenterImpl) ((SignUpUserInfoFragment) topScreen(activity)).presenter;
        waitFor("photo uploaded", () -> presenter.profileImageUrl != null);
        assertTrue(presenter.profileImageUrl.startsWith(server.baseUrl() + "files/"));

        confirm(activity, "Eve", "secret1", "secret1");
        // A successful confirm finishes the auth activity and opens the main one.
        waitFor("main", activity::isFinishing);
        assertTrue(follow(activity) instanceof MainActivity);
        String id = PreferencesData.getProfileId();
        assertEquals("Eve", server.userValue(id, "Name"));
        // The typed digits 7700900126 are stored as +447700900126, so the sign-up screen prefixes
        // 44 by default.
        assertEquals("+447700900126", server.userValue(id, "PhNumber"));
        assertEquals(presenter.profileImageUrl, server.userValue(id, "picUrl"));
        assertEquals("1", server.userValue(id, "VisFl"));
        assertNotNull(PreferencesData.getFCMToken());
        assertEquals(PreferencesData.getFCMToken(), server.userValue(id, "token"));

        // Signing in through the service with the same phone and password returns the same id,
        // which shows the password was stored with the account.
        BaseResponse signIn = ApiRepository.getInstance().service
                .authorization(new AuthRegUserInfo("+447700900126", "secret1")).blockingFirst();
        assertEquals(id, signIn.getId());
    }

    @Test
    public void failedPhotoUploadShowsErrorAndEndsProgress() {
        NavActivity activity = openStepTwo("7700900127");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(findView(activity, R.id.fragment_sign_up_user_info_image_view));
        // The server stops after the photo dialog opens but before the gallery pick, so only the
        // upload fails.
        server.stop();
        pickFromGallery();
        waitFor("error", () -> Boolean.FALSE.equals(RxEventBus.getInstance().lastValues.get(100)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The photo could not be uploaded"));
    }
}
