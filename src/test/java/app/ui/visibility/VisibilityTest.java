/*
 * Opens the visibility screen from the profile tab for a user with two friends and checks that
 * both start ticked. It checks that a reload on resume builds a new adapter without duplicate
 * rows, and that unticking one friend and saving persists on reopening. With the server stopped, a
 * failed save and a failed load must both leave the bus's value under key 100 false.
 */
package app.ui.visibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.events.RxEventBus;
import app.profile.info.ProfileInfoFragment;
import app.profile.info.ProfileInfoPresenterImpl;
import com.calvivo.app.R;
import testutil.AppTest;

/** Who sees me (218), from the profile tab: `mvn -q -B test -Dtest=VisibilityTest`. */
public class VisibilityTest extends AppTest {

    private VisibilityFragment open(Activity activity) {
        // The settings row must exist and the presenter must hold the loaded user before the tap;
        // the wait then ends when friend Cid is listed.
        waitFor("profile", () -> findView(activity, R.id.fragment_profile_info_map_visible_settings_layout) != null
                && ((ProfileInfoPresenterImpl) ((ProfileInfoFragment) topScreen(activity)).presenter).user != null);
        click(findView(activity, R.id.fragment_profile_info_map_visible_settings_layout));
        waitFor("friends", () -> findText(activity, "Cid") != null);
        return (VisibilityFragment) topScreen(activity);
    }

    private boolean ticked(Activity activity, String name) {
        // The thumbnail sits in the same row as the name, and counts as ticked when its drawable
        // was made from ic_selected.
        ImageView thumbnail = ((View) findText(activity, name).getParent()).findViewById(R.id.item_user_thumbnail_image);
        return shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == R.drawable.ic_selected;
    }

    @Test
    public void visibilityShowsEachFriendOnceAndSavesTheTicks() {
        String me = signInNewUser("Ann");
        server.makeFriends(me, server.addUser("Bob", "bob@mail.example", "", "x"));
        server.makeFriends(me, server.addUser("Cid", "cid@mail.example", "", "x"));
        Activity activity = start();
        click((View) findText(activity, "Profile").getParent());
        VisibilityFragment screen = open(activity);
        System.out.println("Screen reached: " + screen());
        assertTrue(ticked(activity, "Bob") && ticked(activity, "Cid"));

        // The current adapter is kept so that a reload shows up as a new instance.
        SelectableUserAdapter shown = screen.adapter;
        controller.pause().resume();
        waitFor("reload", () -> screen.adapter != shown);
        // After the reload Bob appears once and there are two rows, so the reload replaced the
        // rows instead of adding to them.
        assertEquals(1, Collections.frequency(texts(activity), "Bob"));
        assertEquals(2, screen.adapter.getItemCount());

        // Tapping Cid's row unticks him; the save then returns to the profile screen.
        click((View) findText(activity, "Cid").getParent());
        click(findView(activity, R.id.fragment_visibility_status_save_button));
        waitFor("back", () -> topScreen(activity) instanceof ProfileInfoFragment);
        open(activity);
        assertTrue(ticked(activity, "Bob"));
        assertFalse(ticked(activity, "Cid"));

        // a failed save is shown and clears the progress; so does a failed load
        server.stop();
        click(findView(activity, R.id.fragment_visibility_status_save_button));
        waitFor("error", () -> ShadowToast.getTextOfLatestToast() != null);
        // After the failed save, the bus's last value under key 100 is false, and it stays false
        // after a resume makes a load fail too.
        assertEquals(false, RxEventBus.getInstance().lastValues.get(100));
        controller.pause().resume();
        settle();
        assertEquals(false, RxEventBus.getInstance().lastValues.get(100));
    }
}
