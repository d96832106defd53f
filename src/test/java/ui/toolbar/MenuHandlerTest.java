/*
 * Drives MainActivity's toolbar. It subscribes to a fixed set of RxEventBus events, taps the map
 * screen's refresh item and picks the second entry of its filter spinner. Then, for four screens,
 * it shares the event that opens the screen, taps that screen's menu item and then the up arrow,
 * and checks that the toolbar is back on MapFragment with no navigation icon. At the end, the
 * subscribers must have recorded exactly the six events.
 */
package ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import app.events.RxEventBus;
import app.map.tracking.MapFragment;
import com.calvivo.app.R;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.data.place.Place;
import com.calvivo.app.ui.main.MainActivity;
import testutil.AppTest;

public class MenuHandlerTest extends AppTest {

    /**
     * The final assertion depends on HashMap order: with 16 buckets, the keys 404 to 410 fall into
     * buckets 4 to 10, so the key set prints in ascending order.
     */
    private final Map<Integer, Object> shared = new HashMap<>();

    private void tap(MainActivity activity, int item) {
        // The item's action runs as if the menu item were selected, with flags 0.
        activity.getToolbar().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Opens a pushed screen as its event does, taps its menu item, then the up arrow. */
    private void openTapAndGoUp(MainActivity activity, int screen, Object payload, int item) {
        // The screen opens from the event and payload alone, as it does in the app.
        RxEventBus.getInstance().share(screen, payload);
        idle();
        assertNotNull(activity.getToolbar().getNavigationIcon());
        tap(activity, item);
        View up = null;
        // The last ImageButton among the toolbar's direct children is taken as the up arrow; if
        // there is none, click fails.
        for (int i = 0; i < activity.getToolbar().getChildCount(); i++) {
            if (activity.getToolbar().getChildAt(i) instanceof ImageButton) up = activity.getToolbar().getChildAt(i);
        }
        click(up);
        assertEquals(MapFragment.TAG, topScreen(activity).getTag());
        assertNull(activity.getToolbar().getNavigationIcon());
    }

    @Test
    public void eachScreensMenuSharesItsEventAndUpGoesBack() {
        String id = signInNewUser("Ann");
        MainActivity activity = (MainActivity) start();
        for (int event : new int[]{404, 406, 407, 408, 409, 410}) {
            // Each event keeps only its last value, and repeated events overwrite it.
            RxEventBus.getInstance().subscribe(event, this, value -> shared.put(event, value));
        }

        tap(activity, R.id.action_map_refresh);
        ((Spinner) activity.getToolbar().getMenu().findItem(R.id.action_map_filter).getActionView()).setSelection(1);
        idle();
        assertEquals(1, shared.get(407));
        UserInfo user = new UserInfo();
        user.setId(id);
        openTapAndGoUp(activity, 210, user, R.id.action_user_refresh);
        // These screens are opened with a null payload.
        openTapAndGoUp(activity, 202, null, R.id.action_profile_edit_confirm);
        openTapAndGoUp(activity, 219, null, R.id.action_add_place_confirm);
        Place place = new Place();
        // The Place fields are all strings, the numbers included.
        place.xPosition = "52.5";
        place.yPosition = "13.4";
        place.name = "Home";
        place.radius = "200";
        place.isPublic = "1";
        place.ownerId = id;
        openTapAndGoUp(activity, 221, place, R.id.action_edit_place_confirm);

        assertEquals("[404, 406, 407, 408, 409, 410]", shared.keySet().toString());
    }
}
