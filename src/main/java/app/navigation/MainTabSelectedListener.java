/*
 * Maps a tab position to a screen id and dispatches that id through the activity's binder.
 */
package app.navigation;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.calvivo.app.ui.main.MainActivity;

/**
 * Opens the root screen of a tab, in the order MainActivity adds them: map, family, messages,
 * profile.
 */
public class MainTabSelectedListener implements AHBottomNavigation.OnTabSelectedListener {

    /**
     * Indexed by tab position, so a position of 4 or more throws.
     */
    private static final int[] SCREENS = {200, 203, 205, 201};

    public MainActivity activity;

    public MainTabSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        activity.getBinder().dispatch(SCREENS[position]);
        // Tapping the selected tab again dispatches again, since wasSelected is ignored; returning
        // true accepts the selection.
        return true;
    }
}
