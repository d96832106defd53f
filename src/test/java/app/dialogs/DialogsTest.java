/*
 * Checks the messages tab against the test server. Seeded messages fill the dialog list, a push
 * makes the list reload, a left swipe with a confirmed question deletes a dialog, and a tapped
 * thumbnail opens the user screen. The last part stops the server and expects the tap to fail with
 * a toast that names the server's port, while the dialogs screen stays on top.
 */
package app.dialogs;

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

import app.livetracking.UserFragment;
import com.calvivo.app.R;
import testutil.AppTest;

/** The messages tab (205): `mvn -q -B test -Dtest=DialogsTest`. */
public class DialogsTest extends AppTest {

    @Test
    public void dialogsReloadOnPushOpenUsersAndDeleteBySwipe() {
        String me = signInNewUser("Ann");
        String bob = server.addUser("Bob", "bob@mail.example", "", "x");
        String cid = server.addUser("Cid", "cid@mail.example", "", "x");
        server.sendMessage(bob, me, "Hi Ann");
        server.sendMessage(bob, me, "Are you there?");
        server.sendMessage(me, cid, "Hey Cid");
        Activity activity = start();
        click((View) findText(activity, "Messages").getParent());
        waitFor("dialogs", () -> findText(activity, "Hey Cid") != null);
        System.out.println("Screen reached: " + screen());
        // Cid, messaged last, is listed before Bob. Cid's row shows Ann's own text with no count,
        // while Bob's row shows his latest message and 2 unread.
        assertEquals(Arrays.asList("Messages", "Cid", "0 minutes ago", "Hey Cid", "Bob", "0 minutes ago", "Are you there?", "2"),
                texts(activity).subList(0, 8));

        String dan = server.addUser("Dan", "dan@mail.example", "", "x");
        server.sendMessage(dan, me, "Yo");
        // The push payload names Dan and his message; the list has to reload for "Yo" to appear.
        receivePush("0", "{\"id\":\"" + dan + "\",\"name\":\"Dan\",\"message\":\"Yo\"}");
        waitFor("reload", () -> findText(activity, "Yo") != null);

        RecyclerView list = activity.findViewById(R.id.fragment_dialogs_recycler_view);
        // The reload must not attach a second swipe helper, so exactly one decoration is expected.
        assertEquals(1, list.getItemDecorationCount());
        // After the reload Dan is on top, so the order is Dan, Cid, Bob, which puts Bob at
        // position 2.
        swipeLeft(list, 2);
        assertEquals(1, shownDialogs().size());
        AlertDialog question = (AlertDialog) shownDialogs().get(0);
        assertEquals("Delete the dialog with Bob?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("delete", () -> ShadowToast.showedToast("Dialog deleted"));
        // After the toast, Bob's row is gone from the list.
        assertNull(findText(activity, "Bob"));

        // Position 0 is now Dan's row, so the tap opens his user screen.
        click(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_dialog_user_thumbnail_image));
        waitFor("user", () -> topScreen(activity) instanceof UserFragment);

        // with the server stopped, a tapped user shows the error and the list stays
        activity.onBackPressed();
        waitFor("dialogs again", () -> findText(activity, "Cid") != null);
        server.stop();
        RecyclerView again = activity.findViewById(R.id.fragment_dialogs_recycler_view);
        click(again.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_dialog_user_thumbnail_image));
        // The failed request's message includes the host and port, so the toast contains ":"
        // followed by the stopped server's port.
        waitFor("error", () -> ShadowToast.getTextOfLatestToast().contains(":" + server.port()));
        assertTrue(topScreen(activity) instanceof DialogsFragment);
    }
}
