/*
 * Checks the family tab against the test server. The list shows a friend, a sent request and a
 * received one; the test then opens a friend, pulls to refresh, and swipes to delete, answering
 * the question No and then Yes. It ends with a failed reload and the add button. The same
 * RecyclerView and refresh layout are used across reloads, so the test also checks that the swipe
 * helper is attached only once.
 */
package app.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.events.RxEventBus;
import app.livetracking.UserFragment;
import app.search.SearchUserFragment;
import com.calvivo.app.R;
import testutil.AppTest;

/** The family tab (203): `mvn -q -B test -Dtest=FriendsTest`. */
public class FriendsTest extends AppTest {

    @Test
    public void friendsListReloadsOpensUsersAndDeletesBySwipe() {
        String me = signInNewUser("Ann");
        String bob = server.addUser("Bob", "bob@mail.example", "", "x");
        server.makeFriends(me, bob);
        server.requestFriend(me, server.addUser("Cid", "cid@mail.example", "", "x"));
        server.requestFriend(server.addUser("Dan", "dan@mail.example", "", "x"), me);
        Activity activity = start();
        click((View) findText(activity, "Family").getParent());
        waitFor("friends", () -> findText(activity, "Dan") != null);
        // Bob is a friend with no state text, Cid shows the request Ann sent, and Dan shows the
        // one he sent her.
        assertEquals(Arrays.asList("Family", "Bob", "Cid", "Request sent", "Dan", "Wants to be friends"), texts(activity).subList(0, 6));

        click((View) findText(activity, "Bob").getParent());
        assertTrue(topScreen(activity) instanceof UserFragment);
        activity.onBackPressed();
        waitFor("friends again", () -> findText(activity, "Dan") != null);
        server.makeFriends(me, server.addUser("Eve", "eve@mail.example", "", "x"));
        View refresh = activity.findViewById(R.id.fragment_friends_swipe_refresh_layout);
        // Drags from 20 px below the top down to half the layout's height, which starts a
        // pull-to-refresh.
        drag(refresh, refresh.getWidth() / 2f, 20, 0, refresh.getHeight() / 2f);
        waitFor("reload", () -> findText(activity, "Eve") != null);
        System.out.println("Screen reached: " + screen());

        // two loads on this list, one swipe helper; "No" puts the row back
        RecyclerView list = activity.findViewById(R.id.fragment_friends_recycler_view);
        assertEquals(1, list.getItemDecorationCount());
        swipeLeft(list, 0);
        assertEquals(1, shownDialogs().size());
        AlertDialog question = (AlertDialog) shownDialogs().get(0);
        assertEquals("Delete Bob from your friends?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After No, the swiped row is back in place with no horizontal shift.
        assertEquals(0f, list.getLayoutManager().findViewByPosition(0).getTranslationX(), 0f);

        swipeLeft(list, 0);
        ((AlertDialog) shownDialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("delete", () -> ShadowToast.showedToast("Friend deleted"));
        assertNull(findText(activity, "Bob"));
        // The deletion reaches the server: the friendship code between Ann and Bob is now "0".
        assertEquals("0", server.friendCode(me, bob));

        // a failed load shows the error text and clears the progress
        server.stop();
        drag(refresh, refresh.getWidth() / 2f, 20, 0, refresh.getHeight() / 2f);
        waitFor("error", () -> findView(activity, R.id.fragment_friends_error_text_view) != null);
        // After the failed load, the last value shared under 100 on the bus is false.
        assertEquals(false, RxEventBus.getInstance().lastValues.get(100));

        click(activity.findViewById(R.id.fragment_friends_add_fab));
        // The add button opens the user search screen.
        assertTrue(topScreen(activity) instanceof SearchUserFragment);
    }
}
