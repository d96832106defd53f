/*
 * Turns the app's location requests into LocationService starts: three entry points each send an
 * action string, and schedulePeriodic registers a periodic job.
 */
package app.location;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calvivo.app.App;

/**
 * Starts LocationService, which sends the phone's own location to the server, and schedules it
 * with the framework's JobScheduler.
 */
public class WorkScheduler {

    /**
     * LocationService compares against these exactly; any other action, or none, is handled as
     * listening.
     */
    public static final String ACTION_LISTEN = "app.location.LISTEN";
    public static final String ACTION_NOW = "app.location.NOW";
    public static final String ACTION_LIVE = "app.location.LIVE";
    /**
     * Job id; scheduling again with the same id replaces the earlier periodic job.
     */
    public static final int PERIODIC_JOB = 1;

    /** Listens to the device's location: each fix is shown on the map, stored and uploaded. */
    public static void startLocalService(Context context) {
        start(context, ACTION_LISTEN);
    }

    /** Uploads the last known location at once (a friend asked for it). */
    public static void startLocationNow() {
        // Uses the application context, so it can be called without an Activity.
        start(App.instance, ACTION_NOW);
    }

    /** Uploads the location about every 5 seconds for a minute (a friend follows live). */
    public static void startLiveTracking() {
        start(App.instance, ACTION_LIVE);
    }

    /** Uploads the last known location every intervalMillis, also while the app is closed. */
    public static void schedulePeriodic(long intervalMillis) {
        JobScheduler scheduler = (JobScheduler) App.instance.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The framework raises a period below its own minimum, and each run waits for some network
        // connection.
        scheduler.schedule(new JobInfo.Builder(PERIODIC_JOB, new ComponentName(App.instance, LocationService.class))
                .setPeriodic(intervalMillis)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    private static void start(Context context, String action) {
        context.startService(new Intent(context, LocationService.class).setAction(action));
    }
}
