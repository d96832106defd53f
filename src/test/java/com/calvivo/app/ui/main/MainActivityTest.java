/*
 * Opens MainActivity from view links and from intents that carry push extras, then checks which
 * fragment is on top and which user the event bus last carried. openLink first asserts that the
 * link resolves through the package manager to MainActivity, then builds the activity with that
 * intent and keeps it in controller. The tests read RxEventBus's lastValues to find the value a
 * screen was opened with.
 */
package com.calvivo.app.ui.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import app.events.RxEventBus;
import app.livetracking.UserFragment;
import app.ui.messages.MessagesFragment;
import com.calvivo.app.data.PushMessage;
import com.calvivo.app.data.UpdateLocationPush;
import com.calvivo.app.data.UserDialog;
import com.calvivo.app.data.UserInfo;
import testutil.AppTest;

public class MainActivityTest extends AppTest {

    private MainActivity openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity gives null when no intent filter matches, so the chained getClassName
        // throws and the test fails before any activity is built.
        assertEquals(MainActivity.class.getName(), intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return (MainActivity) controller.get();
    }

    private static String shownUserId() {
        // If nothing was shared under this key, get returns null and getId throws, failing the
        // test.
        return ((UserInfo) RxEventBus.getInstance().lastValues.get(210)).getId();
    }

    @Test
    public void aLinkOpensThatUserAndATapWhileOpenOpensTheChat() {
        signInNewUser("Ann");
        String bob = server.addUser("Bob", "bob@mail.example", "", "secret");
        MainActivity activity = openLink("https://www.service.example/user/" + bob);
        assertEquals(UserFragment.TAG, topScreen(activity).getTag());
        assertEquals(bob, shownUserId());
        // The name comes from the server, so the test waits for it and for the calls still running
        // to end.
        waitFor("Bob's name", () -> texts(activity).contains("Bob"));

        // Gson reads this JSON leniently, so the unquoted keys and values are accepted.
        PushMessage message = new Gson().fromJson("{id: " + bob + ", name: Bob, message: Hi}", PushMessage.class);
        // newIntent hands the extra to the running activity instead of building a second one.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("NEW_MESSAGE", message));
        idle();
        assertEquals(MessagesFragment.TAG, topScreen(activity).getTag());
        assertEquals(bob, ((UserDialog) RxEventBus.getInstance().lastValues.get(206)).getUserId());
    }

    @Test
    public void aLinkWithoutIdOpensTheOwnProfile() {
        String id = signInNewUser("Ann");
        // The path ends after "user/", so the link names no id.
        MainActivity activity = openLink("https://www.service.example/user/");
        assertEquals(UserFragment.TAG, topScreen(activity).getTag());
        assertEquals(id, shownUserId());
    }

    @Test
    public void aLocationTapWhileOpenOpensThatUser() {
        signInNewUser("Ann");
        String bob = server.addUser("Bob", "bob@mail.example", "", "secret");
        MainActivity activity = (MainActivity) start();
        UpdateLocationPush push = new Gson().fromJson("{id: " + bob + ", name: Bob}", UpdateLocationPush.class);
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("LOCATION_UPDATE", push));
        idle();
        assertEquals(UserFragment.TAG, topScreen(activity).getTag());
        assertEquals(bob, shownUserId());
    }
}
