/*
 * Robolectric checks of the own-places list, reached from the profile tab once the own card has
 * loaded. One test adds a place on the test server and sees it listed. It then adds a second
 * place, fires the swipe-refresh listener directly and taps a row, expecting the edit screen
 * filled with that place. The other tests cover an account with no places, and a load that can
 * reach no server, where the error text must show and the main progress bar must end hidden.
 */
package app.ui.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import java.lang.reflect.Field;

import app.api.ApiClient;
import app.api.ApiRepository;
import app.editplace.EditPlaceFragment;
import app.ui.NavActivity;
import com.calvivo.app.R;
import testutil.AppTest;

/** The own places, pull to refresh, a tap opens edit-place; the empty and error states. */
public class PlacesTest extends AppTest {

    private Activity openPlaces() {
        Activity activity = start();
        tapText("Profile");
        // The own card showing "Free" means the profile has loaded, and only then is "My places"
        // tapped; a caller gets back the activity with that tap already made.
        waitFor("own card", () -> findText(activity, "Free") != null);
        tapText("My places");
        return activity;
    }

    /** A pull down on the list: the layout calls its listener once its spinner settles, which needs frames drawn. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reading the private listener by reflection and calling onRefresh skips the spinner
        // animation, so the refresh runs even though no frames are drawn.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void ownPlacesRefreshAndOpenEdit() throws Exception {
        String id = signInNewUser("Fay");
        server.addPlace(id, "School", "Kids' school", 55.7, 37.6, 300, true);
        Activity activity = openPlaces();
        waitFor("list", () -> findText(activity, "School") != null);
        assertNotNull(findText(activity, "Kids' school"));
        // This place is added after the first load, so it can only appear in the list through the
        // refresh below.
        server.addPlace(id, "Gym", "Evenings", 55.8, 37.7, 200, false);
        pull((SwipeRefreshLayout) findView(activity, R.id.fragment_places_swipe_refresh_layout));
        waitFor("refreshed", () -> findText(activity, "Gym") != null);
        tapText("School");
        assertEquals(EditPlaceFragment.TAG, ((NavActivity) activity).getCurrentTag());
        waitFor("place in edit", () -> "School".contentEquals(((EditText) findView(activity, R.id.fragment_edit_place_name_edit_text)).getText()));
    }

    @Test
    public void noPlacesShowEmpty() {
        signInNewUser("Gus");
        Activity activity = openPlaces();
        waitFor("empty state", () -> findText(activity, "No places yet") != null);
    }

    @Test
    public void failedLoadShowsError() {
        signInNewUser("Hal");
        Activity activity = start();
        tapText("Profile");
        waitFor("own card", () -> findText(activity, "Free") != null);
        // Nothing listens on port 1 of the loopback address, so every call made with this base URL
        // fails at connect.
        System.setProperty("api.baseUrl", "http://127.0.0.1:1/RestServiceImpl.svc/");
        try {
            // Clearing both singletons makes the next call build a new client from the changed
            // property; the old instances would still point at the test server.
            ApiClient.instance = null;
            ApiRepository.instance = null;
            tapText("My places");
            waitFor("error state", () -> findText(activity, "Could not load the places") != null);
            assertEquals(View.GONE, activity.findViewById(R.id.activity_main_progress_bar).getVisibility());
        } finally {
            // Restoring the property in finally keeps the base URL on the test server even when an
            // assertion above fails.
            System.setProperty("api.baseUrl", server.baseUrl());
        }
    }
}
