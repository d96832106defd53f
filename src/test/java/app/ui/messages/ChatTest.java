/*
 * Tests the chat screen, opened from the messages tab, against the test server. It checks the list
 * position, which side each message sits on, the date format, and that opening the chat marks
 * messages read. It checks sending, including an empty input that sends nothing, and that a push
 * reloads the chat once. It then uses tight timing to stop the server between a load and its
 * follow-up. Errors must stay unhandled by the global handler, and a failed load must reset the
 * bus value for 100 to false.
 */
package app.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.events.RxEventBus;
import io.reactivex.plugins.RxJavaPlugins;
import com.calvivo.app.R;
import testutil.AppTest;

/** The chat (206), opened from the messages tab: `mvn -q -B test -Dtest=ChatTest`. */
public class ChatTest extends AppTest {

    @Test
    public void chatShowsMarksReadSendsAndReloadsOnPush() throws Exception {
        String me = signInNewUser("Ann");
        String bob = server.addUser("Bob", "bob@mail.example", "", "x");
        // Ten own notes followed by two incoming messages give twelve rows, at indexes 0 to 11. A
        // last visible position of 11 therefore means the list opened scrolled to the bottom.
        for (int i = 1; i <= 10; i++) server.sendMessage(me, bob, "Note " + i);
        server.sendMessage(bob, me, "Hi Ann");
        server.sendMessage(bob, me, "Are you there?");
        Activity activity = start();
        click((View) findText(activity, "Messages").getParent());
        waitFor("dialogs", () -> findText(activity, "Bob") != null);
        click((View) findText(activity, "Bob").getParent());
        waitFor("chat", () -> findText(activity, "Are you there?") != null);
        System.out.println("Screen reached: " + screen());
        assertEquals("Chat with Bob", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.fragment_messages_recycler_view);
        assertEquals(11, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        // Row 9 is the last own note and row 11 is the last incoming message. Own text must start
        // further right than the incoming text.
        View mine = list.getLayoutManager().findViewByPosition(9).findViewById(R.id.item_message_text);
        View theirs = list.getLayoutManager().findViewByPosition(11).findViewById(R.id.item_message_text);
        assertTrue(mine.getLeft() > theirs.getLeft());
        // sent a moment ago, shown in the device's time
        String shown = ((TextView) list.getLayoutManager().findViewByPosition(11).findViewById(R.id.item_message_date)).getText().toString();
        // The date is parsed in the device's default zone and must lie within 120,000 ms, two
        // minutes, of now.
        long shownAt = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(shown).getTime();
        assertTrue(shown, Math.abs(System.currentTimeMillis() - shownAt) < 120_000);
        waitFor("marked read", () -> server.unreadCount(me) == 0);
        waitFor("badge", () -> findText(activity, "2") == null);

        EditText input = activity.findViewById(R.id.fragment_messages_input_edit_text);
        // The first tap sends with the input still empty and must add nothing: only the ten notes
        // plus the new text make eleven messages.
        click(activity.findViewById(R.id.fragment_messages_send_button));
        input.setText("Fine");
        click(activity.findViewById(R.id.fragment_messages_send_button));
        assertEquals("", input.getText().toString());
        waitFor("sent", () -> findText(activity, "Fine") != null);
        assertEquals("Fine", server.messages(me, bob).get(10));
        assertEquals(11, server.messages(me, bob).size());

        // after two loads (open, send), a push loads once more
        int loads = server.calls("getUserMessage");
        server.sendMessage(bob, me, "Great");
        receivePush("0", "{\"id\":\"" + bob + "\",\"name\":\"Bob\",\"message\":\"Great\"}");
        waitFor("push", () -> findText(activity, "Great") != null);
        assertEquals(loads + 1, server.calls("getUserMessage"));

        // the server stops after the load answers: marking "Bye" read fails, handled
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        server.sendMessage(bob, me, "Bye");
        RxEventBus.getInstance().share(400, null);
        while (server.calls("getUserMessage") == loads + 1) idle();
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        server.stop();
        waitFor("Bye", () -> findText(activity, "Bye") != null);
        // The handler must not have collected any error.
        assertEquals("[]", crashes.toString());
        // a failed load clears the progress
        RxEventBus.getInstance().share(400, null);
        settle();
        assertEquals(false, RxEventBus.getInstance().lastValues.get(100));
    }
}
