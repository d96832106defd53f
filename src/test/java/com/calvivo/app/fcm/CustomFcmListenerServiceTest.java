/*
 * Drives CustomFcmListenerService the way a push start would, through intents with "from", "type"
 * and "info" extras, and reads the results from the notification manager and RxEventBus. It covers
 * a new token stored and sent, and chat messages counted, notified and opened through the
 * notification's intent. It also covers friend locations, posted on the bus while the app is
 * running and notified once it is gone, and location requests that start work. Notifications are
 * looked up by the sender's id parsed as an integer, so these user ids must be numeric strings.
 */
package com.calvivo.app.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.livetracking.UserFragment;
import app.location.WorkScheduler;
import app.ui.messages.MessagesFragment;
import io.reactivex.plugins.RxJavaPlugins;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.PushMessage;
import com.calvivo.app.data.UpdateLocationPush;
import com.calvivo.app.data.UserDialog;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.ui.main.MainActivity;
import testutil.AppTest;

public class CustomFcmListenerServiceTest extends AppTest {

    /** Delivers a push message as the FCM stand-in does: a start of the service with its data. */
    private static void deliver(String type, String info) {
        Intent push = new Intent().putExtra("from", "fcm").putExtra("type", type).putExtra("info", info);
        // The service is created and then started with flags 0 and start id 1; idle then runs what
        // it posted to the main thread.
        Robolectric.buildService(CustomFcmListenerService.class, push).create().startCommand(0, 1);
        idle();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Notification notification(String id) {
        // The notification id is the user id parsed as an int, so a non-numeric id throws here.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(id));
    }

    private static Intent tap(Notification notification) {
        // Every notification tapped here must carry the lights flag; the intent saved in its
        // content PendingIntent stands for the tap.
        assertTrue((notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aNewTokenIsStoredAndSent() {
        String id = signInNewUser("Ann");
        Robolectric.buildService(CustomFcmListenerService.class).create().get().onNewToken("token-1");
        // The token is stored locally at once, while sending it to the server is waited for.
        assertEquals("token-1", PreferencesData.getFCMToken());
        waitFor("the token on the server", () -> "token-1".equals(server.userValue(id, "token")));
        Throwable[] crash = {null};
        // With the server stopped, the second token's send fails, and no error may reach the
        // global RxJava handler.
        RxJavaPlugins.setErrorHandler(e -> crash[0] = e);
        server.stop();
        Robolectric.buildService(CustomFcmListenerService.class).create().get().onNewToken("token-2");
        settle();
        assertNull(crash[0]);
    }

    @Test
    public void aNewMessageCountsNotifiesAndItsTapOpensTheChat() {
        String id = signInNewUser("Ann");
        String bob = server.addUser("Bob", "bob@mail.example", "", "secret");
        MainActivity activity = (MainActivity) start();
        Object[] reloaded = new Object[1];
        // The subscriber on key 400 receives the PushMessage, which must name Bob.
        RxEventBus.getInstance().subscribe(400, this, message -> reloaded[0] = message);
        server.sendMessage(bob, id, "Hi");

        deliver("0", "{id: " + bob + ", name: Bob, message: 'Hi'}");
        assertEquals(bob, ((PushMessage) reloaded[0]).getId());
        String cid = server.addUser("Cid", "cid@mail.example", "", "secret");
        deliver("0", "{id: " + cid + ", name: Cid, message: 'Yo'}");
        // After a message from another user, a badge with "1" appears on the screen.
        waitFor("the badge", () -> texts(activity).contains("1"));
        Notification notification = notification(bob);
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TITLE));

        // The tap reaches the running activity as a new intent; it opens messages, and the bus's
        // value under key 206 is the dialog with Bob.
        controller.newIntent(tap(notification));
        idle();
        assertEquals(MessagesFragment.TAG, topScreen(activity).getTag());
        assertEquals(bob, ((UserDialog) RxEventBus.getInstance().lastValues.get(206)).getUserId());

        deliver("0", "{id: " + bob + ", name: Bob, message: 'Still there?'}");
        // A message from Bob while his chat is open leaves his notification text at "Hi".
        assertEquals("Hi", notification(bob).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aFriendsLocationNotifiesUnlessTheMapIsOpenAndItsTapOpensThatUser() {
        signInNewUser("Ann");
        String bob = server.addUser("Bob", "bob@mail.example", "", "secret");
        start();
        Object[] arrived = new Object[1];
        RxEventBus.getInstance().subscribe(405, this, push -> arrived[0] = push);
        // With the activity running, a type "2" push reaches the bus under key 405 and posts no
        // notification.
        deliver("2", "{id: " + bob + ", name: Bob, message: 'Bob is at home'}");
        assertEquals(bob, ((UpdateLocationPush) arrived[0]).getId());
        assertEquals(0, notifications().size());

        // Once the activity is destroyed, the same push type posts a notification; a new activity
        // built with its intent opens Bob's user screen.
        controller.pause().stop().destroy();
        deliver("2", "{id: " + bob + ", name: Bob, message: 'Bob moved'}");
        controller = Robolectric.buildActivity(MainActivity.class, tap(notifications().get(0))).setup();
        idle();
        assertEquals(UserFragment.TAG, topScreen(controller.get()).getTag());
        assertEquals(bob, ((UserInfo) RxEventBus.getInstance().lastValues.get(210)).getId());
    }

    @Test
    public void locationRequestsSendTheLocationNowOrLiveForAMinute() {
        String id = signInNewUser("Ann");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix has latitude 52.5 and the current time.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // A type "1" push starts a service that sends the location; the wait ends when the
        // server's X for the user equals 52.5.
        deliver("1", "{}");
        runStartedService();
        waitFor("the upload", () -> ApiRepository.getInstance().api
                .getUserInfoNew(id, "", id, ApiRepository.VERSION, "en").blockingFirst().getX() == 52.5);
        deliver("3", "{}");
        // A type "3" push starts the next service with ACTION_LIVE.
        assertEquals(WorkScheduler.ACTION_LIVE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }
}
