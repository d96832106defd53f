package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.api.ApiClient;
import app.api.ApiRepository;
import app.events.RxEventBus;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.PreferencesData;
import server.ApiServer;

/**
 * Base of the app's tests: the server stand-in runs once per test class, and each test builds the
 * app's network client afresh against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ApiServer server;
    /** The activity last launched by start() or follow(). */
    protected ActivityController<? extends Activity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetClient() {
        ApiClient.instance = null;
        ApiRepository.instance = null;
        RxEventBus.instance = null;
    }

    /** Stores a signed-in profile, as sign-in does. */
    public static void signIn(String id, String name) {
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
        return follow(Robolectric.buildActivity(AppTest.<Activity>classOf(splash), splash).setup().get());
    }

    /** Launches the next app activity that from started (intents for other apps are skipped); returns it. */
    public Activity follow(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null) fail(from.getClass().getSimpleName() + " started no activity");
        controller = Robolectric.buildActivity(AppTest.<Activity>classOf(intent), intent).setup();
        idle();
        return controller.get();
    }

    /** Creates the service the app started last and runs its start command; returns it. */
    public static <T extends Service> T runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) fail("No service started");
        Class<T> type = classOf(intent);
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** The intent's class, by name (the screens join the build in issue 4). */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper's tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, while network calls finish on other threads. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what + "; reached " + screen());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A shown view whose text is text, or null. */
    public static TextView findText(Activity activity, String text) {
        for (View view : shownViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        }
        return null;
    }

    /** A shown view with this id, or null. */
    public static View findView(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    public void click(View view) {
        if (view == null) fail("No such view shown; reached " + screen());
        view.performClick();
        idle();
    }

    public void clickText(String text) {
        click(findText(controller.get(), text));
    }

    /** The texts shown on the activity's screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View view : shownViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The screen (fragment) shown last, or null. */
    public static Fragment topScreen(Activity activity) {
        Fragment top = null;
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
        return activity.getClass().getSimpleName() + " / " + (top == null ? null : top.getClass().getSimpleName())
                + " \"" + activity.getTitle() + "\" " + texts(activity);
    }

    private static List<View> shownViews(View view, List<View> out) {
        if (!view.isShown()) return out;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownViews(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Lets the main looper's clock run on by millis, running what falls due (delayed posts, timers). */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The texts shown in the dialog shown last of those still showing (platform, AppCompat or a DialogFragment's). */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : dialogTextViews()) texts.add(view.getText().toString());
        return texts;
    }

    /** Clicks the view with this text in the dialog dialogTexts reads. */
    public void clickDialogText(String text) {
        for (TextView view : dialogTextViews()) {
            if (text.contentEquals(view.getText())) {
                click(view.isClickable() || !(view.getParent() instanceof View) ? view : (View) view.getParent());
                return;
            }
        }
        fail("No \"" + text + "\" in the dialog " + dialogTexts());
    }

    private static List<TextView> dialogTextViews() {
        List<TextView> views = new ArrayList<>();
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.isShowing()) dialog = shown;
        if (dialog == null) return views;
        for (View view : shownViews(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) views.add((TextView) view);
        }
        return views;
    }
}
