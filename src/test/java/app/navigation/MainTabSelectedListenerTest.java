/*
 * Clicks the four bottom-navigation tabs from last to first and checks that each tab makes its
 * screen both the current tag and the top screen. It then shows that back, pressed on the third
 * tab's root screen, returns to the map and selects tab 0.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.dialogs.DialogsFragment;
import app.friends.FriendsFragment;
import app.map.tracking.MapFragment;
import app.profile.info.ProfileInfoFragment;
import com.calvivo.app.ui.main.MainActivity;
import testutil.AppTest;

public class MainTabSelectedListenerTest extends AppTest {

    @Test
    public void tabsOpenTheirScreensAndBackAtATabRootReturnsToTheMap() {
        signInNewUser("Ann");
        MainActivity activity = (MainActivity) start();
        String[] tags = {MapFragment.TAG, FriendsFragment.TAG, DialogsFragment.TAG, ProfileInfoFragment.TAG};
        for (int tab = 3; tab >= 0; tab--) {
            click(activity.getBottomNav().getChildAt(tab));
            assertEquals(tags[tab], activity.getCurrentTag());
            assertEquals(tags[tab], topScreen(activity).getTag());
        }

        click(activity.getBottomNav().getChildAt(2));
        activity.onBackPressed();
        idle();
        assertEquals(MapFragment.TAG, topScreen(activity).getTag());
        assertEquals(0, activity.getBottomNav().getCurrentItem());
    }
}
