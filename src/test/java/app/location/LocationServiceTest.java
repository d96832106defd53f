/*
 * Runs the location service against the test server, with location permission granted before each
 * test. In the first test, a simulated GPS fix should be shared on the bus under 403, stored as
 * the last position and uploaded as the user's position. In live tracking, the service uploads one
 * history point per 5-second tick for a minute, 60 / 5 = 12 points, and then stops itself. Idling
 * 90 s checks that the uploads do not go on past that minute.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.util.AppHelper;
import com.calvivo.app.data.NewHistoryBody;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;
import testutil.AppTest;

public class LocationServiceTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String id;
    private String sign;

    @Before
    public void signInWithLocation() {
        id = signInNewUser("Ann");
        // Requests are signed with the MD5 of the id followed by a fixed suffix.
        sign = AppHelper.md5(id + "SIGN_SALT_PLACEHOLDER");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void setDeviceLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The shadow location manager hands the fix to whatever listeners are registered at that
        // moment.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private List<UserInfo> ownHistory() {
        return ApiRepository.getInstance().api.getUserHistory(id, sign, id).blockingFirst();
    }

    @Test
    public void eachFixIsShownStoredAndUploaded() {
        start(); // the map screen, with location permission, starts listening
        List<Object> shown = new ArrayList<>();
        // Registered with this test as the key, collecting every fix shared under 403.
        RxEventBus.getInstance().subscribe(403, this, shown::add);
        runStartedService();

        setDeviceLocation(52.5, 13.4);
        waitFor("the upload", () -> ApiRepository.getInstance().api
                .getUserInfoNew(id, sign, id, ApiRepository.VERSION, "en").blockingFirst().getX() == 52.5);
        // One fix gives exactly one shared event.
        assertEquals(1, shown.size());
        assertEquals(13.4, PreferencesData.getLastPosition().longitude, 0);
    }

    @Test
    public void liveTrackingUploadsEveryFiveSecondsForAMinute() {
        // Creates a history entry from Ann to herself before live tracking starts.
        ApiRepository.getInstance().api.newHistory(new NewHistoryBody(id, id, sign, null, null)).blockingFirst();
        setDeviceLocation(48.1, 11.6);
        WorkScheduler.startLiveTracking();
        LocationService service = runStartedService();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        waitFor("12 uploads", () -> ownHistory().size() >= 12);
        // The count is still 12 after 90 s, so uploads end once the minute is over.
        assertEquals(12, ownHistory().size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
