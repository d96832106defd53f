/*
 * Checks how the main activity handles unread messages across resume and pause, against the test
 * server. On resume, the unread count appears as a badge on the messages tab and is saved in
 * shared preferences. On pause, a periodic job is scheduled. The second test reads every message
 * directly through the API, then pauses and resumes, expecting the saved count to drop to zero and
 * the badge to hide. A resume against a stopped server must still clear the progress bar.
 */
package app.push;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiRepository;
import com.calvivo.app.ui.main.MainActivity;
import testutil.AppTest;

public class PushPresenterTest extends AppTest {

    /** The badge on the messages tab. */
    private static TextView badge(MainActivity activity) {
        // Walks the bottom bar's third item, that item's first child, and then that child's second
        // child. The badge lookup depends on this exact nesting, and the casts fail if the layout
        // changes.
        return (TextView) ((ViewGroup) ((ViewGroup) activity.getBottomNav().getChildAt(2)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void resumeShowsTheUnreadCountAndPauseSchedulesTheUpload() {
        String id = signInNewUser("Ann");
        String bob = server.addUser("Bob", "bob@mail.example", "", "secret");
        server.sendMessage(bob, id, "Hi");
        server.sendMessage(bob, id, "Where are you?");
        MainActivity activity = (MainActivity) start();

        waitFor("the badge", () -> badge(activity).isShown());
        // Two unread messages give the text "2", and the same string is saved under
        // last_message_count.
        assertEquals("2", badge(activity).getText().toString());
        assertEquals("2", activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("last_message_count", null));

        controller.pause();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // 30 * 60 * 1000 is 1,800,000 ms, so the upload job repeats every thirty minutes and runs
        // the location service class.
        assertEquals(30 * 60 * 1000, job.getIntervalMillis());
        assertEquals("app.location.LocationService", job.getService().getClassName());
    }

    @Test
    public void noBadgeOnceAllIsRead() {
        String id = signInNewUser("Ann");
        String message = server.sendMessage(server.addUser("Bob", "bob@mail.example", "", "secret"), id, "Hi");
        MainActivity activity = (MainActivity) start();
        waitFor("the badge", () -> badge(activity).isShown());

        // blockingFirst waits until the server has marked the message read, so the following pause
        // and resume see a count of zero.
        ApiRepository.getInstance().api.setOldMessage(message, "").blockingFirst();
        controller.pause().resume();
        waitFor("the count 0", () -> "0".equals(activity.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getString("last_message_count", null)));
        // Idling after the saved count changes lets the badge update before its visibility is
        // checked.
        idle();
        assertEquals(View.GONE, badge(activity).getVisibility());
        server.stop();
        // Calling resume on the handler directly, with the server stopped, makes the count request
        // fail; the progress bar must still end up gone.
        activity.pushHandler.resume();
        settle();
        assertEquals(View.GONE, activity.getProgressBar().getVisibility());
    }
}
