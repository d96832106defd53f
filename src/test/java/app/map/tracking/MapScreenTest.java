/*
 * Exercises the map screen end to end against the test server: camera, permission and GPS prompts,
 * own-location marker, toolbar filter and refresh, a friend's card and its actions, live tracking,
 * history, long-press actions, server alerts, and failed or refused requests. seed creates the
 * signed-in user and her friend Bob with one point at 85 percent battery. openMap then grants
 * location permissions and launches, and launch waits until the friends strip has a child, so
 * tests must call one of these before reading map fields. Fixes reach the screen as Location
 * values shared on event 403 of RxEventBus, and busy reads the value kept under key 100.
 */
package app.map.tracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import app.events.RxEventBus;
import app.places.add.AddPlaceFragment;
import testutil.AppTest;

public class MapScreenTest extends AppTest {

    /**
     * Ids of the signed-in user and of the friend that seed adds.
     */
    String me, bob;
    Activity activity;
    MapFragment map;

    /** Ann, signed in, and her friend Bob with one known position. */
    void seed() {
        me = signInNewUser("Ann");
        bob = server.addUser("Bob", "bob@mail.example", "", "x");
        server.makeFriends(me, bob);
        // The point's time is the current epoch second, so Bob's card later reads it as updated 0
        // minutes ago.
        server.addPoint(bob, 52.52, 13.40, System.currentTimeMillis() / 1000, "85");
    }

    void openMap() {
        seed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
    }

    void launch() {
        activity = start();
        // The map is looked up by its tag, not taken as the top screen.
        map = (MapFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
        // A child in the strip shows that the friends load has answered; the card and marker steps
        // depend on it.
        waitFor("friends", () -> map.friendsRecyclerView.getChildCount() > 0);
    }

    void openCard() {
        click(map.friendsRecyclerView.getChildAt(0));
        // The card counts as open once its name text reads Bob, the only friend seed adds.
        waitFor("card", () -> "Bob".contentEquals(map.userNameTextView.getText()));
    }

    @Test
    public void opensOnLastPositionAsksPermissionLoadsFriendsAndFollowsOwnLocation() {
        seed();
        // The saved position is set before start, so the camera opens at latitude 48.1 before any
        // fix arrives.
        PreferencesData.setLastPosition(new LatLng(48.1, 11.5));
        // GPS is switched off so that the later refresh, with permissions granted, finds it
        // disabled and shows the settings dialog.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity = start();
        map = (MapFragment) topScreen(activity);
        assertEquals(48.1, map.googleMap.getCameraPosition().target.latitude, 1e-6);
        assertNotNull(map.lastPositionMarker);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The permissions are granted on the shadow first and the result is delivered after, so
        // checks made from the callback see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("friends", () -> map.friendsRecyclerView.getChildCount() > 0);
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("Bob", "85%")));
        // A battery value of 85 gets the green background; the drawable is compared by the
        // resource it was created from.
        assertEquals(R.drawable.ic_battery_green, shadowOf(findText(activity, "85%").getBackground()).getCreatedFromResId());
        waitFor("Bob's marker", () -> map.googleMap.getMarkers().stream().anyMatch(m -> "Bob".equals(m.getTitle())));
        // refresh (406) checks again: now with GPS off the settings dialog shows
        shadowOf(activity).clickMenuItem(R.id.action_map_refresh);
        idle();
        assertTrue(dialogTexts().contains(activity.getString(R.string.fragment_map_gps_disabled_warning)));
        clickDialogText(activity.getString(R.string.fragment_map_gps_disabled_ok));
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        Location fix = new Location("gps");
        fix.setLatitude(50);
        fix.setLongitude(8);
        RxEventBus.getInstance().share(403, fix);
        idle();
        // The first fix creates the own marker; the second must move that same marker rather than
        // add another, which assertSame checks.
        Marker own = map.myLocationMarker;
        assertEquals(new LatLng(50, 8), own.getPosition());
        fix.setLatitude(51);
        RxEventBus.getInstance().share(403, fix);
        idle();
        assertSame(own, map.myLocationMarker);
        assertEquals(51, own.getPosition().latitude, 1e-9);
    }

    @Test
    public void zoomAndCentreMoveTheCamera() {
        openMap();
        // Each zoom button steps by 1: from zoom z, in gives z+1 and out returns to z.
        float zoom = map.googleMap.getCameraPosition().zoom;
        click(map.zoomInButton);
        assertEquals(zoom + 1, map.googleMap.getCameraPosition().zoom, 1e-6);
        click(map.zoomOutButton);
        assertEquals(zoom, map.googleMap.getCameraPosition().zoom, 1e-6);
        shareFix(50, 8);
        // The camera is moved away first, so the centre button has to bring it back to the last
        // fix at 50, 8.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(1, 1)));
        click(map.centerPositionButton);
        assertEquals(new LatLng(50, 8), map.googleMap.getCameraPosition().target);
    }

    @Test
    public void addPlaceShareAndFindButtons() {
        openMap();
        shareFix(50, 8);
        click(map.shareLocationButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text holds the own id and the coordinates with six decimals, so 50 becomes
        // 50.000000.
        assertTrue(text, text.contains("id=" + me) && text.contains("x=50.000000&y=8.000000"));
        click(map.findButton);
        // The find button's screen is checked by its class name only.
        assertEquals("SearchUserFragment", topScreen(activity).getClass().getSimpleName());
        activity.onBackPressed();
        idle();
        click(map.addPlaceButton);
        assertTrue(topScreen(activity) instanceof AddPlaceFragment);
        // After the add-place button, the last fix, 50, 8, is the last value of event 219.
        assertEquals(new LatLng(50, 8), RxEventBus.getInstance().lastValues.get(219));
    }

    /** The JVM's default zone, given back after a test that sets another. */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Runs after every test, so a zone set by one test does not carry into the next.
        TimeZone.setDefault(zone);
    }

    @Test
    public void friendsCardShowsActionsAfterOwnCard() {
        // a zone other than the server's UTC+04:00: Bob's point, stored a moment ago, reads as a moment ago
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        openMap();
        server.setPremium(bob, true);
        UserInfo own = new UserInfo();
        own.id = me;
        // Selecting the own user through the adapter's listener opens the own card, where
        // messaging is hidden; Bob's card opened after it must show the friend actions again.
        map.friendsAdapter.listener.onUserSelected(own);
        waitFor("own card", () -> "Ann".contentEquals(map.userNameTextView.getText()));
        assertEquals(View.GONE, map.messagingLayout.getVisibility());
        openCard();
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("Bob", "Premium", "85%", "Message", "History", "Block")));
        assertEquals(View.VISIBLE, map.historyLayout.getVisibility());
        assertEquals(View.VISIBLE, map.blockUnblockLayout.getVisibility());
        // A point stored just now reads as 0 minutes.
        assertEquals("Updated 0 minutes ago", map.updatedTimeTextView.getText().toString());
    }

    @Test
    public void updateLocationWithoutAnswerShowsTheError() {
        openMap();
        openCard();
        click(map.updateLocationImageView);
        // locationUpdateSent is true once the push request has gone out; a second tap while it is
        // set gives the already-sent toast and no new request.
        waitFor("request sent", () -> map.locationUpdateSent);
        assertEquals("push", lastRequest().kind);
        click(map.updateLocationImageView);
        assertEquals(activity.getString(R.string.fragment_user_location_update_already_sent), ShadowToast.getTextOfLatestToast());
        // After 15 s without an answer from Bob, the error text appears.
        later(15000);
        assertNotNull(findText(activity, activity.getString(R.string.fragment_user_location_update_error)));
        // a tap on the friend's info window asks too
        Marker marker = bobsMarker();
        map.googleMap.performMarkerClick(marker);
        idle();
        click((View) findText(activity, activity.getString(R.string.item_map_info_window_user_click_to_update)).getParent());
        waitFor("sent snackbar", () -> findText(activity, activity.getString(R.string.fragment_map_location_by_push_sent)) != null);
        // The tap on the info window also sends the request to Bob.
        assertEquals(bob, lastRequest().to);
    }

    @Test
    public void liveTrackingNeedsPremiumAndAFriend() {
        openMap();
        openCard();
        click(map.liveTrackingLayout);
        // The user is not premium yet, so live tracking is refused with the not-available toast.
        waitFor("free profile's toast", () -> activity.getString(R.string.feature_is_not_available).equals(ShadowToast.getTextOfLatestToast()));
        server.setPremium(me, true);
        // the host plays the beep's raw resource
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        click(map.liveTrackingLayout);
        waitFor("live tracking", () -> map.liveTrackingControlsLayout.getVisibility() == View.VISIBLE);
        assertEquals("live", lastRequest().kind);
        // A fresh point at 80 percent for the timer's requests to pick up.
        server.addPoint(bob, 52.53, 13.41, System.currentTimeMillis() / 1000, "80");
        // the timer asks every 5 s; its first tick may come a frame after the start, at 59 s
        // (the pulse's frames let the host's clock run on: later ticks may come too)
        later(5000);
        waitFor("first track point", () -> map.trackPoints.size() >= 1);
        later(5000);
        waitFor("second track point", () -> map.trackPoints.size() >= 2);
        later(100);
        // Track points show as time-titled markers joined by a polyline, with one circle while
        // tracking runs and none after stop.
        assertTrue(timeMarkers() >= 2);
        assertFalse(map.googleMap.getPolylines().isEmpty());
        assertEquals(1, map.googleMap.getCircles().size());
        assertTrue(map.liveTrackingTimerTextView.getText().toString().startsWith("Live tracking: "));
        click(map.liveTrackingStopTextView);
        assertEquals(View.GONE, map.liveTrackingControlsLayout.getVisibility());
        assertTrue(map.googleMap.getCircles().isEmpty());
        // a tick's call for Bob may still be on its way: its answer shows his card again
        settle();
        // a second session, with Dan, draws only Dan's track
        String dan = server.addUser("Dan", "dan@mail.example", "", "x");
        server.makeFriends(me, dan);
        server.addPoint(dan, 40, 10, System.currentTimeMillis() / 1000, "50");
        UserInfo second = new UserInfo();
        second.id = dan;
        map.friendsAdapter.listener.onUserSelected(second);
        waitFor("Dan's card", () -> "Dan".contentEquals(map.userNameTextView.getText()));
        click(map.liveTrackingLayout);
        waitFor("second session", () -> map.liveTrackingControlsLayout.getVisibility() == View.VISIBLE);
        later(5000);
        waitFor("Dan's track point", () -> map.trackPoints.size() >= 1);
        // Every track point of the second session must belong to Dan, so none of Bob's points from
        // the first session remain.
        assertTrue(map.trackPoints.stream().allMatch(point -> dan.equals(point.getId())));
        click(map.liveTrackingStopTextView);
        settle();
        // someone who is not a friend
        String carl = server.addUser("Carl", "carl@mail.example", "", "x");
        UserInfo other = new UserInfo();
        other.id = carl;
        // Carl is a known user but not a friend, so live tracking is refused with the not-friend
        // toast.
        map.friendsAdapter.listener.onUserSelected(other);
        waitFor("Carl's card", () -> "Carl".contentEquals(map.userNameTextView.getText()));
        click(map.liveTrackingLayout);
        waitFor("not friend toast", () -> activity.getString(R.string.fragment_user_is_not_friend).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void routeMessagingAndBlockFromTheCard() {
        openMap();
        openCard();
        click(map.routeLayout);
        // The route's address ends up in the activity's title, with Bob's 13.40 written as 13.4.
        assertEquals("http://maps.google.com/maps?daddr=52.52,13.4", activity.getTitle().toString());
        back();
        click(map.messagingLayout);
        assertEquals("MessagesFragment", topScreen(activity).getClass().getSimpleName());
        back();
        click(map.blockUnblockLayout);
        // The label changes only after the server answers; the server's block state is then
        // checked as well.
        waitFor("Unblock", () -> "Unblock".contentEquals(map.blockUnblockTextView.getText()));
        assertTrue(server.isBlocked(me, bob));
        click(map.blockUnblockLayout);
        waitFor("Block", () -> "Block".contentEquals(map.blockUnblockTextView.getText()));
        assertFalse(server.isBlocked(me, bob));
    }

    @Test
    public void historyStartsOnYesAndStepsThroughTheDays() {
        seed();
        // besides today's point, three the day before yesterday and two a day earlier
        long day = java.time.LocalDate.now().minusDays(2).atTime(11, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
        // Points 0 and 1 fall a day earlier, 600 s apart, and points 2 to 4 fall on that day, so
        // for i = 3 the time is day + 1800. Latitudes step by 0.01, from 52.50 to 52.54.
        for (int i = 0; i < 5; i++) server.addPoint(bob, 52.50 + i / 100.0, 13.40, i < 2 ? day - 86400 + i * 600 : day + i * 600, "80");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        openCard();
        click(map.historyLayout);
        waitFor("start history dialog", () -> dialogTexts().contains(activity.getString(R.string.fragment_user_need_to_start_history_warning, "Bob")));
        clickDialogText(activity.getString(R.string.yes));
        waitFor("history", () -> map.historyControlsLayout.getVisibility() == View.VISIBLE);
        assertTrue(server.historyStarted(me, bob));
        String today = map.historyDateTextView.getText().toString();
        // Today holds only Bob's seed point, so there is one time marker.
        assertEquals(1, timeMarkers());
        click(map.historyLeftImageView);
        // One step left shows the three points of two days ago, so yesterday, which has no points,
        // is passed over; two polylines are drawn for them.
        assertEquals(3, timeMarkers());
        assertEquals(2, map.googleMap.getPolylines().size());
        click(map.historyLeftImageView);
        // The next step left shows the two points of three days ago.
        assertEquals(2, timeMarkers());
        click(map.historyRightImageView);
        click(map.historyRightImageView);
        // Two steps right lead back to today's date.
        assertEquals(today, map.historyDateTextView.getText().toString());
    }

    @Test
    public void longPressOffersAddEventAndShareMapPoint() {
        openMap();
        LatLng point = new LatLng(48.5, 9.25);
        // Each long press opens the actions dialog again: first share, then add event.
        map.googleMap.performMapLongClick(point);
        idle();
        clickDialogText(activity.getString(R.string.dialog_actions_with_map_long_click_share_map_point));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // 48.5 and 9.25 are written with six decimals.
        assertTrue(text, text.contains("x=48.500000&y=9.250000"));
        map.googleMap.performMapLongClick(point);
        idle();
        clickDialogText(activity.getString(R.string.dialog_actions_with_map_long_click_add_event));
        assertTrue(topScreen(activity) instanceof AddPlaceFragment);
        // The pressed point, not the own fix, is left on event 219.
        assertEquals(point, RxEventBus.getInstance().lastValues.get(219));
    }

    @Test
    public void alertsOpenInfoDialogAndActAsTheirTypeSays() {
        seed();
        // An alert of type "2" asks for a rating: Bad leads to the negative-mail dialog and a mail
        // intent, and Great opens the link.
        server.addAlert(me, "0", "2", "Like the app?", "Rate us", "https://store.example/app");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        waitFor("info dialog", () -> dialogTexts().contains("Like the app?"));
        clickDialogText("Bad");
        clickDialogText("Rate it");
        clickDialogText(activity.getString(R.string.fragment_map_send_negative_mail_ok));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:support@service.example", mail.getDataString());
        server.addAlert(me, "0", "2", "Like it now?", "Rate us", "https://store.example/app");
        // Pausing and resuming makes the map load alerts again, so the newly added alert shows.
        controller.pause().resume();
        waitFor("second alert", () -> dialogTexts().contains("Like it now?"));
        clickDialogText("Great");
        clickDialogText("Rate it");
        // The link opens inside the app with its URL as the activity's title; back returns to the
        // map, which loads its friends again.
        assertEquals("https://store.example/app", activity.getTitle().toString());
        activity.onBackPressed();
        idle();
        waitFor("friends", () -> map.friendsRecyclerView.getChildCount() > 0);
        server.addAlert(me, "0", "8", "News", "Read this", "https://news.example/1");
        controller.pause().resume();
        waitFor("link alert", () -> dialogTexts().contains("News"));
        clickDialogText("OK");
        // The OK of a type "8" alert starts an intent with the alert's link.
        assertEquals("https://news.example/1", shadowOf(activity).getNextStartedActivity().getDataString());
        server.addAlert(me, "0", "6", "Hello", "Welcome", null);
        controller.pause().resume();
        waitFor("got-it alert", () -> dialogTexts().contains("Hello"));
        clickDialogText("Got it");
        // A type "6" alert has no link; Got it only closes it.
        assertFalse(dialogTexts().contains("Hello"));
    }

    @Test
    public void filterShowsOwnPlacesRefreshReloadsAndInfoWindowsTell() {
        openMap();
        server.addPlace(me, "Home", "", 48.2, 11.6, 100, false);
        // The filter spinner is the action view of the toolbar's filter item: position 1 shows own
        // places and hides the friends strip, and position 0 goes back to friends.
        android.widget.Spinner filter = (android.widget.Spinner) ((app.ui.NavActivity) activity).getToolbar().getMenu().findItem(R.id.action_map_filter).getActionView();
        filter.setSelection(1);
        idle();
        waitFor("place marker", () -> map.googleMap.getMarkers().stream().anyMatch(m -> "Home".equals(m.getTitle())));
        assertEquals(View.GONE, map.friendsLayout.getVisibility());
        Marker home = map.googleMap.getMarkers().stream().filter(m -> "Home".equals(m.getTitle())).findFirst().get();
        map.googleMap.performMarkerClick(home);
        assertNotNull(findText(activity, "Home"));
        LiveTrackingPresenterImpl presenter = (LiveTrackingPresenterImpl) map.presenter;
        // The presenter's first user before the switch; a different object there shows that the
        // friends were loaded again.
        UserInfo before = presenter.users.get(0);
        filter.setSelection(0);
        waitFor("friends reloaded", () -> presenter.users.get(0) != before);
        assertEquals(View.VISIBLE, map.friendsLayout.getVisibility());
        map.googleMap.performMarkerClick(bobsMarker());
        // Bob's info window invites a tap to update.
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("Bob", "Tap to update")));
        String carl = server.addUser("Carl", "carl@mail.example", "", "x");
        server.makeFriends(me, carl);
        server.addPoint(carl, 40, 10, System.currentTimeMillis() / 1000, "50");
        shadowOf(activity).clickMenuItem(R.id.action_map_refresh);
        // Refresh loads the friends again, so Carl, added after the first load, makes two
        // children.
        waitFor("Carl in the strip", () -> map.friendsRecyclerView.getChildCount() == 2);
    }

    /** Markers of track or history points (titled with their time). */
    long timeMarkers() {
        // Only titles of the form hh:mm:ss count, so markers of friends and places, which are
        // titled with names, are left out.
        return map.googleMap.getMarkers().stream().filter(m -> m.getTitle() != null && m.getTitle().matches("\\d\\d:\\d\\d:\\d\\d")).count();
    }

    /** Back to the map, and its friend's card again (the map's view is made anew). */
    void back() {
        activity.onBackPressed();
        idle();
        waitFor("friends", () -> map.friendsRecyclerView.getChildCount() > 0);
        openCard();
    }

    static server.ApiServer.LocationRequest lastRequest() {
        java.util.List<server.ApiServer.LocationRequest> requests = server.locationRequests();
        // Takes the last request of any user, not only the signed-in one; with no requests,
        // get(-1) throws IndexOutOfBoundsException.
        return requests.get(requests.size() - 1);
    }

    /**
     * The marker of Bob as the last friends load gave him: a marker of an earlier load may still be
     * on the map while the cluster renderer replaces it.
     */
    Marker bobsMarker() {
        waitFor("Bob's marker", () -> bobsCurrentMarker() != null);
        return bobsCurrentMarker();
    }

    Marker bobsCurrentMarker() {
        // Searches the presenter's current users and asks the cluster renderer for the marker of
        // Bob's object; it returns null while the renderer has none for that object.
        for (UserInfo user : ((LiveTrackingPresenterImpl) map.presenter).users) {
            if ("Bob".equals(user.getName())) {
                return map.clusterRenderer.getMarker(user);
            }
        }
        return null;
    }

    void shareFix(double lat, double lng) {
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Shared on event 403, then idled so the map has handled the fix before the caller goes
        // on.
        RxEventBus.getInstance().share(403, fix);
        idle();
    }

    @Test
    public void locationAnswerFliesToTheFriendAndCountsAgainstTheError() {
        openMap();
        openCard();
        click(map.updateLocationImageView);
        waitFor("request sent", () -> map.locationUpdateSent);
        // The camera is moved away so the answer's move to Bob shows.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(1, 1)));
        LiveTrackingPresenterImpl presenter = (LiveTrackingPresenterImpl) map.presenter;
        UserInfo before = presenter.users.get(0);
        push(bob, "Bob");
        String updated = activity.getString(R.string.fragment_map_location_by_push_updated, "Bob");
        // Waits until the friends are reloaded and Bob's new object has its marker, so the camera
        // and info window act on the reloaded data.
        waitFor("friends reloaded", () -> presenter.users.get(0) != before && map.clusterRenderer.getMarker(presenter.users.get(0)) != null);
        later(100);
        assertNotNull(findText(activity, updated));
        // The camera ends on Bob's point, and his info window is the one open.
        assertEquals(new LatLng(52.52, 13.40), map.googleMap.getCameraPosition().target);
        assertEquals("Bob", map.googleMap.getInfoWindowMarker().getTitle());
        later(15000);
        // The answer came in time, so no error shows after 15 s.
        assertNull(findText(activity, activity.getString(R.string.fragment_user_location_update_error)));
    }

    /** Server stopped: the places, friends and location-answer loads end the progress; a block tells the error. */
    @Test
    public void failedLoadsEndTheProgress() {
        openMap();
        openCard();
        // With the server stopped every load fails; each wait also needs busy() to be false, which
        // shows that the failure ended the progress.
        server.stop();
        android.widget.Spinner filter = (android.widget.Spinner) ((app.ui.NavActivity) activity).getToolbar().getMenu().findItem(R.id.action_map_filter).getActionView();
        filter.setSelection(1);
        waitFor("places failed", () -> !map.friendsLayout.isShown() && !busy());
        filter.setSelection(0);
        waitFor("friends failed", () -> map.friendsLayout.isShown() && !busy());
        push(bob, "Bob");
        waitFor("answer's friends failed", () -> !busy());
        // Toasts are cleared so that the one found next comes from the block.
        ShadowToast.reset();
        click(map.blockUnblockLayout);
        waitFor("block's error", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Bob has blocked Ann: her requests are refused and end; a tap then shows his card. */
    @Test
    public void refusedRequestsEnd() throws Exception {
        openMap();
        // Bob blocks the signed-in user through the API, so her push and location requests are
        // refused.
        block(bob, me);
        map.googleMap.performMarkerClick(bobsMarker());
        idle();
        click((View) findText(activity, activity.getString(R.string.item_map_info_window_user_click_to_update)).getParent());
        waitFor("refused push", () -> !busy());
        openCard();
        click(map.updateLocationImageView);
        waitFor("refused request", () -> !busy());
        server.setPremium(me, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        click(map.liveTrackingLayout);
        settle();
        // Live tracking started against a refusal adds no track markers, and the count stays the
        // same when the card is opened again.
        long points = timeMarkers();
        openCard();
        assertEquals(points, timeMarkers());
    }

    /** One user blocks another, through the server's API. */
    public static void block(String who, String whom) throws Exception {
        // Posts JSON with id and friendid to the block endpoint; setDoOutput makes it a POST, and
        // reading the input stream sends it and throws on an error status.
        java.net.URLConnection c = new java.net.URL(server.baseUrl() + "block").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"id\":\"" + who + "\",\"friendid\":\"" + whom + "\"}").getBytes());
        c.getInputStream().close();
    }

    /** The progress bar shown. */
    public static boolean busy() {
        // If the stored value is null, unboxing it into a boolean throws NullPointerException.
        return (Boolean) RxEventBus.getInstance().lastValues.get(100);
    }

    /** A location answer push (type "2") for the user, through the app's push service. */
    public static void push(String id, String name) {
        // The JSON is built by joining strings, so id and name go in exactly as given.
        receivePush("2", "{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}");
    }

}
