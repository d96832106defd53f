/*
 * Pushes the subscription screen straight onto the navigation stack and checks its back icon, its
 * three links and a yearly purchase. Every error RxJava cannot deliver is collected in a list
 * through the global handler, and the list must end empty. The purchase is finished through the
 * billing processor, and the server must then mark the profile premium. The screen then closes
 * back to the profile, which shows the new state.
 */
package app.ui.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.browser.BrowserFragment;
import app.profile.info.ProfileInfoFragment;
import app.ui.NavActivity;
import com.calvivo.app.R;
import io.reactivex.plugins.RxJavaPlugins;
import testutil.AppTest;

/** The subscription screen, pushed as nothing in the app opens it. */
public class SubscriptionTest extends AppTest {

    /** Errors no subscriber handles: on a device each one ends the app. */
    private final List<Throwable> crashes = new ArrayList<>();

    /**
     * Resetting the global handler keeps this test's collector from catching errors in later
     * tests.
     */
    @After
    public void resetErrorHandler() {
        RxJavaPlugins.reset();
    }

    private SubscriptionFragment push(NavActivity activity) {
        // The screen is pushed into the activity's container under its tag, and idle commits the
        // transaction before the top screen is read.
        activity.pushScreen(activity.getContainerId(), new SubscriptionFragment(), SubscriptionFragment.TAG);
        idle();
        return (SubscriptionFragment) topScreen(activity);
    }

    @Test
    public void yearBoughtThroughBillingMakesProfilePremium() {
        // From here on, any undeliverable RxJava error lands in crashes rather than being thrown.
        RxJavaPlugins.setErrorHandler(crashes::add);
        String id = signInNewUser("Noa");
        NavActivity activity = (NavActivity) start();
        tapText("Profile");
        waitFor("free profile", () -> findText(activity, "Free") != null);
        push(activity);
        // The back icon must pop to the profile info screen.
        click(findView(activity, R.id.fragment_getting_subscription_back_image_view));
        assertEquals(ProfileInfoFragment.TAG, activity.getCurrentTag());

        SubscriptionFragment subscription = push(activity);
        // Each pair is a link's visible text and the URL its browser screen must load; back after
        // each one returns to the subscription.
        String[][] links = {{"Terms of use", "https://service.example/terms"}, {"Privacy policy", "https://service.example/privacy"},
                {"Subscription details", "https://service.example/subscription"}};
        for (String[] link : links) {
            tapText(link[0]);
            assertEquals(BrowserFragment.TAG, activity.getCurrentTag());
            assertEquals(link[1], shadowOf(((BrowserFragment) topScreen(activity)).webView).getLastLoadedUrl());
            activity.onBackPressed();
            idle();
        }
        assertEquals(SubscriptionFragment.TAG, activity.getCurrentTag());
        tapText("Year");
        tapText("Buy");
        idle();
        // After Buy the profile is not premium yet; only the completed purchase below makes it so.
        assertFalse(server.isPremium(id));
        assertTrue(BillingProcessor.completePurchaseForTest(subscription.billingProcessor));
        waitFor("success", () -> "The subscription is active".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.isPremium(id));
        // Exactly one owned subscription remains, the yearly product.
        assertEquals(Arrays.asList("com.calvivo.app.one_year_pro"), subscription.billingProcessor.listOwnedSubscriptions());
        assertEquals(ProfileInfoFragment.TAG, activity.getCurrentTag());
        waitFor("premium profile", () -> findText(activity, "Premium") != null);
        // The collected list printing as "[]" means no error went unhandled during the purchase.
        assertEquals("[]", crashes.toString());
    }
}
