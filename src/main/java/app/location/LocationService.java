/*
 * Picks a mode from the intent action. Listening registers this service for provider updates; each
 * fix is published and stored, and it is uploaded unless live tracking runs. Live mode counts
 * liveUploadsLeft down on a main-thread Handler, uploading bestLocation on each tick, and then
 * falls back to the listening interval or stops. upload adds the profile id, time and battery
 * level and posts the signed coordinates.
 */
package app.location;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.api.ApiRepository;
import app.api.RxTransformers;
import app.events.RxEventBus;
import app.security.SecurityUtils;
import app.util.Logger;

import com.calvivo.app.data.PreferencesData;
import com.google.android.gms.maps.model.LatLng;

/**
 * Sends the phone's own location to the server (setcoordandroid). Started by WorkScheduler to
 * listen (each fix is shared as event 403, stored as the last position and uploaded), to upload
 * once, or to upload every 5 seconds for a minute of live tracking; run by JobScheduler for the
 * periodic upload. Without location permission it sends nothing.
 */
public class LocationService extends JobService implements LocationListener {

    private static final String TAG = LocationService.class.getName();
    /**
     * Time between provider updates while only listening; live mode asks for LIVE_INTERVAL
     * instead.
     */
    private static final long LISTEN_INTERVAL = 60_000;
    private static final long LIVE_INTERVAL = 5_000;
    /** Live tracking lasts a minute: 12 uploads 5 seconds apart. */
    private static final int LIVE_UPLOADS = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that removeCallbacks finds and cancels the pending live
     * upload.
     */
    private final Runnable liveUpload = this::uploadLive;
    private LocationManager locationManager;
    private Location lastFix;
    /**
     * Set only by a listen start and never cleared here, so once listening, the service keeps
     * running after live tracking ends.
     */
    private boolean listening;
    private int liveUploadsLeft;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is handled as a listen request.
        String action = intent == null ? WorkScheduler.ACTION_LISTEN : intent.getAction();
        if (WorkScheduler.ACTION_NOW.equals(action)) {
            upload(bestLocation());
        } else if (WorkScheduler.ACTION_LIVE.equals(action)) {
            // A second live request refills the count to 12 and cancels the pending tick before
            // posting a new one, so the minute starts again with only one timer running.
            liveUploadsLeft = LIVE_UPLOADS;
            requestUpdates(LIVE_INTERVAL);
            handler.removeCallbacks(liveUpload);
            handler.post(liveUpload);
        } else {
            listening = true;
            // While a live minute runs, updates keep the 5-second rate; uploadLive lowers it to 60
            // seconds when the minute ends.
            requestUpdates(isLive() ? LIVE_INTERVAL : LISTEN_INTERVAL);
        }
        // stopSelf(startId) stops the service only if this is the newest start, so a one-off
        // upload does not end a later live or listen start.
        if (!listening && !isLive()) stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        upload(bestLocation());
        // Returning false reports the job as finished at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // No retry is requested if the system stops the job.
        return false;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(liveUpload);
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // lastFix feeds bestLocation, so live uploads use the newest fix this service has
        // received.
        lastFix = location;
        RxEventBus.getInstance().share(403, location);
        PreferencesData.setLastPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        // While live, the timer uploads.
        if (!isLive()) upload(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private boolean isLive() {
        return liveUploadsLeft > 0;
    }

    private void uploadLive() {
        upload(bestLocation());
        // Starting from 12, the first run leaves 11 and reschedules, and the twelfth leaves 0, so
        // uploads fall at 0, 5, …, 55 seconds. After that, a listening service goes back to
        // 60-second updates, because a new request with the same listener replaces the old one;
        // otherwise the service stops.
        if (--liveUploadsLeft > 0) {
            handler.postDelayed(liveUpload, LIVE_INTERVAL);
        } else if (listening) {
            requestUpdates(LISTEN_INTERVAL);
        } else {
            stopSelf();
        }
    }

    private void requestUpdates(long interval) {
        try {
            // Each enabled provider, GPS and network, is asked with no minimum distance, so
            // updates come by time alone.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, interval, 0, this);
                }
            }
        } catch (SecurityException e) {
            // Without permission no updates are requested and the failure is only logged.
            Logger.logError(TAG, "no location permission");
        }
    }

    /** The newest fix: this service's own, else the newest one a provider knows. */
    private Location bestLocation() {
        Location best = lastFix;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location known = locationManager.getLastKnownLocation(provider);
                // Fixes are compared by getTime, so a provider's cached fix replaces lastFix only
                // when it is newer.
                if (known != null && (best == null || known.getTime() > best.getTime())) best = known;
            }
        } catch (SecurityException e) {
            Logger.logError(TAG, "no location permission");
        }
        return best;
    }

    private void upload(Location location) {
        String id = PreferencesData.getProfileId();
        // Nothing is sent while there is no fix or no stored profile id.
        if (location == null || id == null) return;
        BatteryManager battery = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        // The timestamp is in Unix seconds and the battery value is the capacity percentage; the
        // sign covers the profile id.
        ApiRepository.getInstance().api.sendCoordinatesAndroid(id,
                String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()),
                String.valueOf(System.currentTimeMillis() / 1000),
                ApiRepository.VERSION,
                SecurityUtils.sign(id, "SIGN_SALT_PLACEHOLDER"),
                String.valueOf(battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)))
                .compose(RxTransformers.applySchedulers())
                .subscribe(response -> Logger.logError(TAG, "location sent " + response.isSuccess()),
                        error -> Logger.logError(TAG, String.valueOf(error)));
    }
}
