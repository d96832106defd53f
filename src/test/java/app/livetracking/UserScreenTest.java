/*
 * Drives a friend's user screen from the Family list against the test server: its card, map,
 * refresh, live tracking, route, messaging, history, blocking, friend chip, alerts and failures.
 * seed signs Ann in with two friends, Bob, who has a position, and Dan, who has none, and starts
 * the activity. open then goes through the friends list and waits until the user screen shows the
 * name, storing the fragment in user. Tests must call seed before open, because the helpers share
 * the activity, user and id fields. busy, push and block come from the map screen tests.
 */
package app.livetracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static app.map.tracking.MapScreenTest.busy;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.google.android.gms.maps.model.LatLng;

import app.map.tracking.MapScreenTest;
import testutil.AppTest;

public class UserScreenTest extends AppTest {

    /**
     * Ids of the signed-in user and her two friends, set by seed in each test.
     */
    String me, bob, dan;
    Activity activity;
    /**
     * The open user screen, assigned inside open's wait condition.
     */
    UserFragment user;

    /** Ann, with her friends Bob (with a known position) and Dan (with none), on her map. */
    void seed() {
        me = signInNewUser("Ann");
        bob = server.addUser("Bob", "bob@mail.example", "", "x");
        dan = server.addUser("Dan", "dan@mail.example", "", "x");
        server.makeFriends(me, bob);
        server.makeFriends(me, dan);
        // The point's time is given in seconds, and its last value, "85", appears on the card as
        // "85%".
        server.addPoint(bob, 52.52, 13.40, System.currentTimeMillis() / 1000, "85");
        activity = start();
    }

    /** The friends list, with the friend on it. */
    void showFriendsList(String name) {
        // Taps the Family tab only when the friends list is not already on top, so calling this
        // again does not reopen it.
        if (!(topScreen(activity) instanceof app.friends.FriendsFragment)) click((View) findText(activity, "Family").getParent());
        waitFor(name + " in the friends list", () -> topScreen(activity) instanceof app.friends.FriendsFragment && findText(activity, name) != null);
    }

    /** The friend's screen, from the friends list. */
    void open(String name) {
        showFriendsList(name);
        click((View) findText(activity, name).getParent());
        // The condition assigns user on every poll, so once the wait ends the field holds the
        // fragment whose name text matches.
        waitFor(name + "'s card", () -> (user = screen(activity)) != null && name.contentEquals(user.userNameTextView.getText()));
    }

    @Test
    public void showsTheCardChipAndMarkerOrTheLastPositionBlurred() {
        seed();
        open("Bob");
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("Bob", "Friend", "85%")));
        assertEquals(new LatLng(52.52, 13.40), user.map.getMarkers().get(0).getPosition());
        back();
        // Dan has no point, so his screen falls back to this stored position for a blurred
        // snapshot.
        PreferencesData.setLastPosition(new LatLng(48.1, 11.5));
        open("Dan");
        later(500);
        waitFor("snapshot", () -> findText(activity, activity.getString(R.string.fragment_user_location_unavailable)) != null);
        assertEquals(View.VISIBLE, user.mapSnapshotImageView.getVisibility());
        assertEquals(new LatLng(48.1, 11.5), user.map.getCameraPosition().target);
        // With no position for Dan, no marker is drawn, and the camera is centred on the stored
        // position.
        assertTrue(user.map.getMarkers().isEmpty());
    }

    @Test
    public void refreshAsksTheLocationOnceAndTheAnswerUpdatesTheCard() {
        seed();
        open("Bob");
        shadowOf(activity).clickMenuItem(R.id.action_user_refresh);
        // The menu tap must send exactly one push location request from Ann.
        waitFor("request", () -> pushRequests() == 1);
        server.addPoint(bob, 52.6, 13.5, System.currentTimeMillis() / 1000, "70");
        // The new point and the push make the card show the new battery value, 70%.
        MapScreenTest.push(bob, "Bob");
        waitFor("updated card", () -> findText(activity, "70%") != null);
        assertNotNull(findText(activity, activity.getString(R.string.fragment_user_location_update_success)));
        // No error text has appeared after 15 s, so the answered request is not later reported as
        // failed.
        later(15000);
        assertNull(findText(activity, activity.getString(R.string.fragment_user_location_update_error)));
        // the tap is not replayed to a user screen opened later
        back();
        open("Bob");
        settle();
        assertTrue(topScreen(activity) instanceof UserFragment);
        // Still one request after reopening: the earlier tap is not sent again.
        assertEquals(1, pushRequests());
    }

    @Test
    public void liveTrackingRouteMessagingHistoryAndBlock() {
        seed();
        // Live tracking is used here as a premium user; the media info provider answers the shadow
        // media player for any source.
        server.setPremium(me, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        open("Bob");
        click(user.liveTrackingLayout);
        waitFor("live tracking", () -> user.liveTrackingControlsLayout.getVisibility() == View.VISIBLE);
        // the timer asks every 5 s; its first tick may come a frame after the start, at 59 s
        later(5000);
        // Each 5 s tick should add a track point, and two points give a polyline with one circle.
        waitFor("a track point", () -> user.liveTrackingPoints.size() >= 1);
        later(5000);
        waitFor("two track points", () -> user.liveTrackingPoints.size() >= 2);
        assertFalse(user.map.getPolylines().isEmpty());
        assertEquals(1, user.map.getCircles().size());
        click(user.liveTrackingStopTextView);
        assertEquals(View.GONE, user.liveTrackingControlsLayout.getVisibility());
        // started again, Bob has moved: the new session draws only its own points
        server.addPoint(bob, 52.6, 13.5, System.currentTimeMillis() / 1000, "80");
        click(user.liveTrackingLayout);
        waitFor("second session", () -> user.liveTrackingControlsLayout.getVisibility() == View.VISIBLE);
        later(5000);
        waitFor("a new track point", () -> user.liveTrackingPoints.size() >= 1);
        assertTrue(user.liveTrackingPoints.stream().allMatch(point -> point.getPosition().equals(new LatLng(52.6, 13.5))));
        click(user.liveTrackingStopTextView);
        click(user.routeLayout);
        // The route takes Bob's latest position, 52.6,13.5, as its destination.
        assertEquals("http://maps.google.com/maps?daddr=52.6,13.5", activity.getTitle().toString());
        backToBob();
        click(user.messagingLayout);
        assertEquals("MessagesFragment", topScreen(activity).getClass().getSimpleName());
        backToBob();
        click(user.historyLayout);
        // History has to be started first. Answering yes to the warning starts it on the server
        // and shows the date controls.
        waitFor("start history dialog", () -> dialogTexts().contains(activity.getString(R.string.fragment_user_need_to_start_history_warning, "Bob")));
        clickDialogText(activity.getString(R.string.yes));
        waitFor("history controls", () -> findView(activity, R.id.fragment_user_history_date_text_view) != null);
        assertTrue(server.historyStarted(me, bob));
        assertNotNull(findView(activity, R.id.fragment_user_history_left_image_view));
        click(user.blockUnblockLayout);
        waitFor("Unblock", () -> "Unblock".contentEquals(user.blockUnblockTextView.getText()));
        // Blocking changes the label to Unblock and is stored on the server.
        assertTrue(server.isBlocked(me, bob));
    }

    @Test
    public void friendChipDeletesAndAddsWithTheirDialogs() {
        seed();
        open("Bob");
        clickText("Friend");
        assertTrue(dialogTexts().contains(activity.getString(R.string.fragment_user_delete_are_you_sure, "Bob")));
        clickDialogText(activity.getString(R.string.yes));
        waitFor("removed", () -> findText(activity, "Add to friends") != null);
        assertEquals(activity.getString(R.string.fragment_user_deleted), ShadowToast.getTextOfLatestToast());
        // After the deletion, the friendship code is "0" and the chip offers Add to friends.
        assertEquals("0", server.friendCode(me, bob));
        // no longer a friend: live tracking is refused
        server.setPremium(me, true);
        click(user.liveTrackingLayout);
        // With Bob no longer a friend, live tracking is refused with a toast, even for a premium
        // user.
        waitFor("not friend toast", () -> activity.getString(R.string.fragment_user_is_not_friend).equals(ShadowToast.getTextOfLatestToast()));
        clickText("Add to friends");
        assertTrue(dialogTexts().contains(activity.getString(R.string.fragment_user_add_are_you_sure, "Bob")));
        clickDialogText(activity.getString(R.string.yes));
        waitFor("request sent", () -> findText(activity, "Request sent") != null);
        assertEquals(activity.getString(R.string.fragment_user_added), ShadowToast.getTextOfLatestToast());
        // Adding sends a request, which the server records as "1".
        assertEquals("1", server.friendCode(me, bob));
    }

    @Test
    public void alertForTheUserScreenOpensInfoDialog() {
        seed();
        server.addAlert(me, "1", "8", "News", "Read this", "https://news.example/2");
        open("Bob");
        waitFor("info dialog", () -> dialogTexts().contains("News"));
        clickDialogText("OK");
        // Confirming the alert's dialog opens its link.
        assertEquals("https://news.example/2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** With the server stopped, the user screen's load fails: the Family list comes back with the error as a toast. */
    @Test
    public void unreachableServerBringsBackTheFamilyListWithTheError() {
        seed();
        showFriendsList("Bob");
        server.stop();
        click((View) findText(activity, "Bob").getParent());
        waitFor("the friends list again", () -> topScreen(activity) instanceof app.friends.FriendsFragment && ShadowToast.getTextOfLatestToast() != null);
        // The failed load returns to the friends list with a toast that carries the server port.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(":" + server.port()));
    }

    /** Bob has blocked Ann, then the server stops: refused and failed requests end or tell. */
    @Test
    public void refusedAndFailedRequestsEndTheProgress() throws Exception {
        seed();
        open("Bob");
        MapScreenTest.block(bob, me);
        shadowOf(activity).clickMenuItem(R.id.action_user_refresh);
        waitFor("refused request", () -> !busy());
        server.setPremium(me, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        click(user.liveTrackingLayout);
        settle();
        click(user.liveTrackingLayout);
        // A refused request must not stay pending, so the second tap must not be answered with the
        // already-sent toast.
        assertNotEquals(activity.getString(R.string.fragment_user_location_update_already_sent), ShadowToast.getTextOfLatestToast());
        settle();
        server.stop();
        click(user.historyLayout);
        waitFor("failed history", () -> !busy());
        // Reset so that the wait below succeeds only on a toast from the failed delete.
        ShadowToast.reset();
        clickText("Friend");
        clickDialogText(activity.getString(R.string.yes));
        waitFor("delete's error", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Finds the user screen by its tag, or returns null when none has been added.
     */
    static UserFragment screen(Activity activity) {
        return (UserFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(UserFragment.TAG);
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    long pushRequests() {
        // Counts only location requests of kind "push" sent by Ann.
        return server.locationRequests().stream().filter(r -> r.from.equals(me) && r.kind.equals("push")).count();
    }

    void backToBob() {
        back();
        // Waits until the same user fragment is on top again and shows Bob's name.
        waitFor("Bob's card", () -> topScreen(activity) == user && "Bob".contentEquals(user.userNameTextView.getText()));
    }
}
