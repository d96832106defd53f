/*
 * Follows the path from the family tab's add button through a phone search to the search result.
 * It checks that tapping the result row opens the user's screen and that going back returns to the
 * result. It then checks that Add sends a friend request, returns to the friends list, and shows a
 * toast. On the server, the friend code between the two users must then be "1".
 */
package app.searchresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.friends.FriendsFragment;
import app.livetracking.UserFragment;
import com.calvivo.app.R;
import testutil.AppTest;

/** The search result (208), reached from the family tab's add button: `mvn -q -B test -Dtest=SearchResultTest`. */
public class SearchResultTest extends AppTest {

    @Test
    public void resultOpensTheUserAndAddsAFriend() {
        String me = signInNewUser("Ann");
        String bob = server.addUser("Bob", "", "+15550100", "x");
        Activity activity = start();
        // Tab labels are TextViews; their parent is the clickable tab item, so the click goes to
        // the parent.
        click((View) findText(activity, "Family").getParent());
        click(activity.findViewById(R.id.fragment_friends_add_fab));
        ((EditText) activity.findViewById(R.id.fragment_search_user_phone_number_edit_text)).setText("5550100");
        click(activity.findViewById(R.id.fragment_search_user_send_invite_button));
        waitFor("result", () -> findText(activity, "Bob") != null);
        System.out.println("Screen reached: " + screen());

        // The row is the label's parent. Tapping it pushes the user screen, and back pops it
        // again, so the Add button below belongs to the result screen.
        click((View) findText(activity, "Bob").getParent());
        assertTrue(topScreen(activity) instanceof UserFragment);
        activity.onBackPressed();
        idle();
        // The request is checked three ways: the screen switch, the toast, and the friend code "1"
        // stored on the server.
        click(findText(activity, "Add"));
        waitFor("friends", () -> topScreen(activity) instanceof FriendsFragment);
        assertTrue(ShadowToast.showedToast("Friend request sent to Bob"));
        assertEquals("1", server.friendCode(me, bob));
    }
}
