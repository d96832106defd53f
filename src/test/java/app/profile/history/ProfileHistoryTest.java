/*
 * Drives the profile history screen through the running app against a local test server. A helper
 * signs in, goes from the profile tab through the start dialog, and returns the fragment once the
 * server records the start. One test seeds points on two days and steps between the days with the
 * arrows, checking the date label, the markers and the route line. Other tests check the toast for
 * an empty history, and that a stopped server never leaves the progress bar showing.
 */
package app.profile.history;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.calvivo.app.R;
import testutil.AppTest;

/** The own route by day, after the history is started. */
public class ProfileHistoryTest extends AppTest {

    /**
     * Callers must already have signed in this id. The server check passes the same id twice, so
     * the user starts the history on their own route, and the fragment is returned only after the
     * server has seen that start.
     */
    private ProfileHistoryFragment openHistoryAndStartIt(String id) {
        Activity activity = start();
        tapText("Profile");
        waitFor("own card", () -> findText(activity, "Free") != null);
        tapText("My history");
        // The positive button is pressed only once the latest dialog is an AlertDialog that is
        // showing; pressing it earlier could fail the cast or press a different dialog.
        waitFor("start dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("history started", () -> server.historyStarted(id, id));
        return (ProfileHistoryFragment) topScreen(activity);
    }

    @Test
    public void routeByDayWithArrows() {
        String id = signInNewUser("Dan");
        // Timestamps are in seconds and are multiplied by 1000 for Date below. Subtracting 86400
        // moves the point exactly one day back, so it formats as the previous date.
        long today = System.currentTimeMillis() / 1000, yesterday = today - 86400;
        server.addPoint(id, 55.70, 37.50, yesterday, "50");
        server.addPoint(id, 55.75, 37.60, today, "40");
        server.addPoint(id, 55.76, 37.61, today, "40");
        ProfileHistoryFragment history = openHistoryAndStartIt(id);
        SimpleDateFormat day = new SimpleDateFormat("EEEE, dd MMMM yy");
        // Waiting on the date label first ensures today has loaded before anything is counted: two
        // points today give two markers joined by one polyline.
        waitFor("today's route", () -> day.format(new Date(today * 1000)).contentEquals(history.dateText.getText()));
        assertEquals(2, history.map.getMarkers().size());
        assertEquals(1, history.map.getPolylines().size());
        // The left arrow goes one day back, where a single point gives one marker; the right arrow
        // then returns to today's two markers.
        click(history.leftArrow);
        assertEquals(day.format(new Date(yesterday * 1000)), history.dateText.getText().toString());
        assertEquals(1, history.map.getMarkers().size());
        click(history.rightArrow);
        assertEquals(2, history.map.getMarkers().size());
    }

    @Test
    public void emptyHistoryShowsItsToast() {
        String id = signInNewUser("Eve");
        openHistoryAndStartIt(id);
        waitFor("empty toast", () -> "The history is empty".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedCallsEndTheProgress() {
        signInNewUser("Sam");
        Activity activity = start();
        tapText("Profile");
        waitFor("own card", () -> findText(activity, "Free") != null);
        // With the server down, opening the screen and then confirming it directly with a null
        // dialog must both leave the main progress bar gone.
        server.stop();
        tapText("My history");
        settle();
        View progress = activity.findViewById(R.id.activity_main_progress_bar);
        assertEquals(View.GONE, progress.getVisibility());
        ((ProfileHistoryFragment) topScreen(activity)).onHistoryConfirmed(null, 0);
        settle();
        assertEquals(View.GONE, progress.getVisibility());
    }
}
