/*
 * Robolectric test of the in-app browser. An alert with a link is queued for a fresh user, and its
 * OK button must open BrowserFragment on that link. Back must return to the map, and a link posted
 * on the event bus must open the browser again.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.events.RxEventBus;
import app.map.tracking.MapFragment;
import app.ui.NavActivity;
import com.calvivo.app.R;
import testutil.AppTest;

public class BrowserTest extends AppTest {

    @Test
    public void rateLinkOpensBrowserWithUrlTitleAndBackReturns() {
        String url = "https://service.example/rate";
        server.addAlert(signInNewUser("Fay"), "0", "1", "Like the app?", "Rate it, please", url);
        NavActivity activity = (NavActivity) start();
        // The alert dialog appears asynchronously after start, so the test polls until it and its
        // OK button exist.
        waitFor("alert", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_ok_button) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_ok_button));
        assertEquals(BrowserFragment.TAG, activity.getCurrentTag());
        assertEquals(url, activity.getTitle().toString());
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.fragment_browser_web_view)).getLastLoadedUrl());

        activity.onBackPressed();
        // idle runs the pending main-looper work, so the back navigation finishes before the tag
        // is checked.
        idle();
        assertEquals(MapFragment.TAG, activity.getCurrentTag());
        // a later page opens in a new browser screen only
        RxEventBus.getInstance().share(223, "https://service.example/other");
        idle();
        assertEquals("https://service.example/other", activity.getTitle().toString());
    }
}
