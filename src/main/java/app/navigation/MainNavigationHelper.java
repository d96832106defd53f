/*
 * Keeps the bottom navigation bar in step with the soft keyboard and with the unread message
 * count.
 */
package app.navigation;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

public class MainNavigationHelper {

    /** The messages tab, which shows the unread count. */
    private static final int MESSAGES_TAB = 2;

    /**
     * Hides the bottom bar while the soft keyboard covers more than 200dp of the window and shows
     * it again when the keyboard goes; a bar hidden by a screen (event 102) stays hidden.
     */
    public static void updateOnLayout(Activity activity, View root, AHBottomNavigation bar) {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Example: a 2000-pixel root with 1200 pixels visible leaves 800 covered. At density 2.75
        // the threshold is 550, so the keyboard counts as open.
        int covered = root.getRootView().getHeight() - visible.height();
        boolean keyboard = covered > 200 * activity.getResources().getDisplayMetrics().density;
        if (keyboard && bar.getVisibility() == View.VISIBLE) {
            bar.setVisibility(View.GONE);
            // The tag marks bars that this helper hid, so only those are shown again.
            bar.setTag(Boolean.TRUE);
        } else if (!keyboard && Boolean.TRUE.equals(bar.getTag())) {
            bar.setVisibility(View.VISIBLE);
            bar.setTag(null);
        }
    }

    /** Event 401: the unread count on the messages tab, no badge when it is 0 or unknown. */
    public static void handleEvent(AHBottomNavigation bar, Object count) {
        // A null count becomes an empty badge and "0" is blanked too, so 5 shows "5" and 0 shows
        // nothing.
        String text = count == null ? "" : count.toString();
        bar.setNotification(text.equals("0") ? "" : text, MESSAGES_TAB);
    }
}
