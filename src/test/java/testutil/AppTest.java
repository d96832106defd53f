/*
 * Prepares each Robolectric test of the app. Before a test it starts a new ApiServer, points the
 * api.baseUrl property at it, clears the client, repository and bus singletons, and routes Rx io
 * work through a counting executor. After the test it settles and then stops the server. Tests
 * sign in by writing preferences, and start() and follow() move from one started intent to the
 * next, keeping the last activity in controller. waitFor and settle run the main looper until a
 * condition holds and the io count is zero. The other helpers find shown views by walking the
 * decor view tree, then click, tap, drag, feed results and pushes, and read dialogs.
 */
package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.api.ApiRepository;
import app.events.RxEventBus;
import com.calvivo.app.R;
import com.calvivo.app.fcm.CustomFcmListenerService;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;
import com.google.firebase.messaging.RemoteMessage;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import server.ApiServer;

/**
 * Base of the app's tests: the server stand-in runs afresh for each test, and each test builds the
 * app's network client afresh against it. The app's background calls are counted, so that a wait
 * ends (and a test ends) only when the calls on their way have ended and been handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The field is static so that static helpers such as signInNewUser reach it; startServer
     * replaces it before every test.
     */
    protected static ApiServer server;
    /** The activity last launched by start() or follow(). */
    protected ActivityController<? extends Activity> controller;

    /** A server per test, so that late calls of an earlier test's screens can't reach this one's. */
    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        // The property is set anew each time because every test has a new server address.
        System.setProperty("api.baseUrl", server.baseUrl());
    }

    /** The app's background calls (its Rx io work) started in this test and not yet done. */
    private final AtomicInteger calls = new AtomicInteger();
    /**
     * Daemon threads cannot keep the JVM alive if a task hangs. The cached pool gives each task
     * its own thread, so no task queues behind a slow call. The pool is shared by all tests, while
     * each test instance has its own counter.
     */
    private static final ExecutorService io = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "test-io");
        thread.setDaemon(true);
        return thread;
    });

    @Before
    public void countCalls() {
        // The count rises when the task is handed over, before it reaches a thread, so settle
        // cannot see zero in the gap between scheduling and running.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(task -> {
            calls.incrementAndGet();
            io.execute(() -> {
                try {
                    task.run();
                } finally {
                    // The decrement is in finally so that a task that throws still lowers the
                    // count; otherwise settle would wait out WAIT_MILLIS and fail.
                    calls.decrementAndGet();
                }
            });
        }));
    }

    /** The calls still on their way end here, so that none of their answers reaches the next test. */
    @After
    public void stopServer() {
        // settle runs before the stop so that calls in flight are answered and handled. The
        // finally block resets the Rx hook and stops the server even when settle times out, so
        // neither leaks into the next test.
        try {
            settle();
        } finally {
            RxJavaPlugins.reset();
            server.stop();
        }
    }

    @Before
    public void resetClient() {
        // Drops the previous test's instances, which were built against the previous server and
        // hold its lastValues.
        ApiClient.instance = null;
        ApiRepository.instance = null;
        RxEventBus.instance = null;
    }

    /** Stores a signed-in profile, as sign-in does. */
    public static void signIn(String id, String name) {
        // Only preferences are written and no server call is made, so signInNewUser adds the user
        // to the server first and then passes its id here.
        BaseResponse response = new BaseResponse();
        response.setId(id);
        PreferencesData.setProfileId(response);
        PreferencesData.setProfileName(name);
    }

    /** A user on the server, signed in here; returns the id. */
    public static String signInNewUser(String name) {
        String id = server.addUser(name, name.toLowerCase() + "@mail.example", "", "secret");
        signIn(id, name);
        return id;
    }

    /** Launches SplashActivity, as Android starts the app, and follows the activity it starts. */
    public Activity start() {
        Intent splash = new Intent().setClassName("com.calvivo.app", "com.calvivo.app.ui.splash.SplashActivity");
        // Robolectric's setup() runs the splash activity through create, start and resume. The
        // splash itself is not stored in controller; only the activity it starts is.
        return follow(Robolectric.buildActivity(AppTest.<Activity>classOf(splash), splash).setup().get());
    }

    /** Launches the next app activity that from started (intents for other apps are skipped); returns it. */
    public Activity follow(Activity from) {
        Intent intent;
        // Each call takes one intent off the queue. Intents without a component, which are meant
        // for other apps, are thrown away until an explicit one or the end of the queue is
        // reached.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        // fail throws, so a null intent never reaches classOf.
        if (intent == null) fail(from.getClass().getSimpleName() + " started no activity");
        // From here on, screen(), clickText and tapText act on this activity.
        controller = Robolectric.buildActivity(AppTest.<Activity>classOf(intent), intent).setup();
        // idle runs what the new activity posted during setup.
        idle();
        return controller.get();
    }

    /** Creates the service the app started last and runs its start command; returns it. */
    public static <T extends Service> T runStartedService() {
        // Each call consumes one intent from the application's started-service queue, so a second
        // call gets the following one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) fail("No service started");
        Class<T> type = classOf(intent);
        // startCommand runs onStartCommand with flags 0 and start id 1. The cast to T is
        // unchecked, so a wrong T only fails at the caller as a ClassCastException.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** The class the intent names. */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(Intent intent) {
        try {
            // An intent without a component would throw here; follow filters those out first.
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so callers need not declare the checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper's tasks. */
    public static void idle() {
        // This runs the tasks due now without moving the looper's clock; delayed posts wait for
        // later().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, while network calls finish on other threads; then
     * lets the calls still on their way end (see settle), so that no late answer changes the screen.
     */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            // The looper runs before the first check, so a condition met by queued main-thread
            // work passes without any sleep.
            idle();
            if (condition.getAsBoolean()) break;
            sleepUntil(what, end);
        }
        // settle runs even after the condition holds, so late answers are handled before the test
        // asserts anything else.
        settle();
    }

    /** Long enough for a slow machine; a wait that passes ends as soon as it can. */
    private static final long WAIT_MILLIS = 60_000;

    /** Runs the main looper until the app's background calls have ended and their answers have been handled. */
    public void settle() {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            // The count is read before the looper runs and again after it. If a task posts its
            // answer and then decrements, either the first read sees 1 and the loop goes round
            // again, or it sees 0 and idle handles the post. If idle starts a new call, the second
            // read sees 1.
            boolean quiet = calls.get() == 0;
            idle();
            if (quiet && calls.get() == 0) return;
            sleepUntil("the app's calls to end", end);
        }
    }

    private void sleepUntil(String what, long end) {
        // screen() in the message shows where the app was when time ran out.
        if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what + "; reached " + screen());
        try {
            // Polls every 10 ms to give the background threads time; an interrupt becomes a test
            // failure.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A shown view whose text is text, or null. */
    public static TextView findText(Activity activity, String text) {
        // The search goes in depth-first tree order and the first match wins, so with repeated
        // texts the earliest view in the tree is returned. contentEquals compares String with
        // CharSequence, including styled text, character by character.
        for (View view : shownViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        }
        return null;
    }

    /** A shown view with this id, or null. */
    public static View findView(Activity activity, int id) {
        View view = activity.findViewById(id);
        // findViewById also finds views hidden by their own or an ancestor's visibility; isShown
        // rejects those.
        return view != null && view.isShown() ? view : null;
    }

    public void click(View view) {
        // A findText or findView that found nothing shows up here as a failure that names the
        // screen.
        if (view == null) fail("No such view shown; reached " + screen());
        view.performClick();
        // idle runs what the click posted, such as fragment transactions.
        idle();
    }

    public void clickText(String text) {
        // This uses controller's activity, which is the one last launched by start, follow or a
        // subclass, not any other open activity.
        click(findText(controller.get(), text));
    }

    /** The texts shown on the activity's screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // The order is the depth-first order of the view tree, which is top to bottom only where
        // the layout stacks its children in that order. Empty texts are left out.
        for (View view : shownViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The screen (fragment) shown last, or null. */
    public static Fragment topScreen(Activity activity) {
        Fragment top = null;
        // Only the fragment manager's own fragments are searched, not child fragments, and the
        // last visible one in its list wins. An activity that is not a FragmentActivity throws on
        // the cast.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) top = fragment;
        }
        return top;
    }

    /** The screen reached: activity, top screen and its title, the texts shown. */
    public String screen() {
        if (controller == null) return "no activity";
        Activity activity = controller.get();
        Fragment top = topScreen(activity);
        // With no visible fragment the middle part prints as null, as in MainActivity / null
        // "title" [].
        return activity.getClass().getSimpleName() + " / " + (top == null ? null : top.getClass().getSimpleName())
                + " \"" + activity.getTitle() + "\" " + texts(activity);
    }

    private static List<View> shownViews(View view, List<View> out) {
        // isShown checks the view and all its ancestors, so returning here skips the whole hidden
        // subtree. out collects views across the recursion and is also returned.
        if (!view.isShown()) return out;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownViews(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Taps the text as a person does: the click reaches the nearest clickable view that holds it. */
    public void tapText(String text) {
        // If no ancestor is clickable, the climb stops at the root view, whose parent is not a
        // View, and that root is clicked.
        View view = findText(controller.get(), text);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // A text that is not found leaves view null, and click fails.
        click(view);
    }

    /**
     * Taps "gallery" in the open photo dialog and, as a person picks a picture there, answers the
     * gallery the app opened with a readable image while the screen pauses and resumes.
     */
    public void pickFromGallery() {
        // The for-result queue is drained first, so the intent read after the click is the one the
        // gallery button started.
        Activity activity = controller.get();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        // This searches the dialog created last, not just the one showing; a missing button gives
        // null and click fails.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_photo_gallery_button));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        if (pick == null || !Intent.ACTION_PICK.equals(pick.intent.getAction())) fail("The gallery did not open; reached " + screen());
        // nanoTime makes the URI differ on each call, so every pick registers its own stream.
        Uri picture = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG at quality 100 gives bytes that a bitmap decoder can read.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // The result arrives between pause and resume, as it does when the activity returns from
        // another app.
        controller.pause();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        controller.resume();
    }

    /** Drags a finger across view from (x, y) by (dx, dy), lifts it, and lets the animations end. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        // Real view animations are switched on only for this drag. The flag is static, so it is
        // switched off again at the end.
        ShadowView.setUseRealViewAnimations(true);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, each cover a tenth of the distance. For example, dx = -300 moves
        // x by 30 each step and reaches x - 300 at t + 200, and the lift follows at t + 220.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Advancing the looper clock by 2 s runs the delayed posts the gesture set off;
        // endAnimations then finishes any view Animation still running.
        later(2000);
        endAnimations(view);
        ShadowView.setUseRealViewAnimations(false);
        idle();
    }

    /** Runs the view animations under view to their end and tells the views, as drawing does on a device. */
    private static void endAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null && !animation.hasEnded()) {
            // The first call starts an unstarted animation at now. The second call lands past its
            // start offset plus duration, so it ends there; with a hint of 300 ms it lands at now
            // + 301.
            long now = AnimationUtils.currentAnimationTimeMillis();
            animation.getTransformation(now, new Transformation());
            animation.getTransformation(now + animation.computeDurationHint() + 1, new Transformation());
            // Without fillAfter, the finished transformation must not stay on the view.
            if (!animation.getFillAfter()) view.clearAnimation();
            try {
                // onAnimationEnd is protected on View, so it is called by reflection, in place of
                // the drawing pass that would otherwise make this call.
                Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
                onAnimationEnd.setAccessible(true);
                onAnimationEnd.invoke(view);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        if (view instanceof ViewGroup) {
            // Children are searched whether shown or not.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Swipes the list's row at position to the left, as a finger does. */
    public static void swipeLeft(RecyclerView list, int position) {
        // findViewByPosition gives null for rows that are not laid out, such as rows off screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        if (row == null) fail("No row " + position + " laid out");
        // Row coordinates are relative to the list, which receives the events. A row from 0 to
        // 1080 wide, with top 100 and bottom 300, starts at (1075, 200) and ends at (-5, 200).
        drag(list, row.getRight() - 5, (row.getTop() + row.getBottom()) / 2f, -row.getWidth(), 0);
    }

    /** The dialogs showing now. */
    public static List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        // getShownDialogs also keeps dialogs that were shown and later dismissed; isShowing leaves
        // those out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) shown.add(dialog);
        return shown;
    }

    /** Hands the app's push service a message of this type with its info, as Firebase does. */
    public static void receivePush(String type, String info) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("info", info);
        // A new service instance is created for each push. onMessageReceived is called directly,
        // with "type" and "info" as the message data.
        Robolectric.buildService(CustomFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        idle();
    }

    /** Waits for the app to start an activity for action (skipping the others it started); returns its intent. */
    public Intent waitForIntent(String action) {
        // A one-element array holds the result because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(action, () -> {
            Intent intent;
            // Unrelated intents are consumed and thrown away. Once a match is found, consuming
            // stops, so intents started after it stay queued.
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Lets the main looper's clock run on by millis, running what falls due (delayed posts, timers). */
    public static void later(long millis) {
        // The clock moves forward by millis, and every task due by then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts shown in the dialog shown last of those still showing (platform, AppCompat or a DialogFragment's). */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : dialogTextViews()) texts.add(view.getText().toString());
        return texts;
    }

    /** Clicks the view with this text in the dialog dialogTexts reads. */
    public void clickDialogText(String text) {
        // The first matching text in tree order is clicked. If it is not clickable, its direct
        // parent is clicked, only one level up, unlike tapText.
        for (TextView view : dialogTextViews()) {
            if (text.contentEquals(view.getText())) {
                click(view.isClickable() || !(view.getParent() instanceof View) ? view : (View) view.getParent());
                return;
            }
        }
        // The failure lists the dialog's texts so the message shows what was there.
        fail("No \"" + text + "\" in the dialog " + dialogTexts());
    }

    private static List<TextView> dialogTextViews() {
        List<TextView> views = new ArrayList<>();
        // With no dialog showing, the list stays empty, so dialogTexts gives [] and
        // clickDialogText fails. Otherwise the last entry of shownDialogs is the one read.
        List<Dialog> shown = shownDialogs();
        if (shown.isEmpty()) return views;
        for (View view : shownViews(shown.get(shown.size() - 1).getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) views.add((TextView) view);
        }
        return views;
    }
}
