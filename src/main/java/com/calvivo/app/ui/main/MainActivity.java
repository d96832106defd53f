/*
 * Runs the main screen: a four-tab bottom bar, a toolbar menu, and handling of push and link
 * intents. onCreate binds and styles the views and hooks tab selection, layout changes and bus
 * event 401 to MainNavigationHelper. It then wires a MenuHandler, opens screen 200, asks for the
 * battery optimization exemption and finally handles the launching intent. A PushPresenter,
 * created first in onCreate and replaceable through setPresenter, follows the activity's resume
 * and pause. It also receives every push or user link that handleIntent extracts, and onNewIntent
 * feeds later intents through the same path.
 */
package com.calvivo.app.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.navigation.MainNavigationHelper;
import app.navigation.MainTabSelectedListener;

import app.events.RxEventBus;
import ui.toolbar.MenuHandler;
import app.ui.NavActivity;
import app.push.PushPresenter;
import app.push.PushView;
import app.ui.subscription.SubscriptionFragment;
import app.util.AppHelper;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.PushMessage;
import com.calvivo.app.data.UpdateLocationPush;

public class MainActivity extends NavActivity implements PushView {

    public ProgressBar progressBar;

    public FrameLayout container;

    public AHBottomNavigation bottomNavigation;
    public Toolbar toolbar;

    public MenuHandler optionsMenuHelper;
    /**
     * Set at the top of onCreate; onResume, onPause and handleIntent all call it without a null
     * check.
     */
    public PushPresenter pushHandler;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }
    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }
    @Override
    public AHBottomNavigation getBottomNav() {
        return bottomNavigation;
    }
    @Override
    public int getContainerId() {
        return container.getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with code 1337 bypass the fragment. Every other code goes to the fragment tagged
        // SubscriptionFragment.TAG, and a missing fragment throws inside the try and is only
        // printed.
        if (requestCode != 1337) {
            try {
                getSupportFragmentManager().findFragmentByTag(SubscriptionFragment.TAG).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pushHandler = new PushPresenter(this);

        progressBar = findViewById(R.id.activity_main_progress_bar);
        container = findViewById(R.id.activity_main_container);
        bottomNavigation = findViewById(R.id.activity_main_bottom_navigation_view);

        // Tab order sets the positions: map 0, family 1, messages 2, profile 3.
        bottomNavigation.addItem(new AHBottomNavigationItem(R.string.map, R.drawable.ic_map_tabbar_disabled, R.color.gray800));
        bottomNavigation.addItem(new AHBottomNavigationItem(R.string.family, R.drawable.ic_friends_tabbar_disabled, R.color.gray800));
        bottomNavigation.addItem(new AHBottomNavigationItem(R.string.messages, R.drawable.ic_message_tabbar_disabled, R.color.gray800));
        bottomNavigation.addItem(new AHBottomNavigationItem(R.string.profile, R.drawable.ic_profile_tabbar_disabled, R.color.gray800));

        float selectedTextSize = getResources().getDimension(R.dimen.bottom_navigation_text_size_forced_inactive);
        // The same size is passed for both states, so a title keeps its size when its tab becomes
        // selected.
        bottomNavigation.setTitleTextSize(selectedTextSize, selectedTextSize);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.colorAccent));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.gray800));
        bottomNavigation.setForceTint(false);
        bottomNavigation.setNotificationBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // Selected before the listener is attached, so this initial choice of the map tab reaches
        // no listener.
        bottomNavigation.setCurrentItem(0);

        bottomNavigation.setOnTabSelectedListener(new MainTabSelectedListener(this));

        final View activityRootView = findViewById(android.R.id.content);
        // Fires on every layout pass of the content view, not just once.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> MainNavigationHelper.updateOnLayout(MainActivity.this, activityRootView, bottomNavigation)
        );

        // Each payload posted under event 401 goes to handleEvent together with the bottom bar;
        // this activity is passed as the subscriber.
        RxEventBus.getInstance().subscribe2(401, this,
               (object) -> MainNavigationHelper.handleEvent(bottomNavigation, object));

        toolbar = findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);
        MenuHandler menuHandler = new MenuHandler();
        menuHandler.host = this;
        menuHandler.toolbar = toolbar;
        optionsMenuHelper = menuHandler;
        // Opened after the toolbar and menu handler are in place.
        getNavigator().openScreen(200);

        AppHelper.requestIgnoreBatteryOptimization(this);

        // Runs last, so pushHandler and the navigation views already exist when a launch intent
        // carrying a push is handled.
        handleIntent(getIntent());
    }

    @Override
    public void setPresenter(PushPresenter presenter) {
        pushHandler = presenter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        optionsMenuHelper.onMenuItemSelected(item);
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenuHelper.prepareMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        pushHandler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        pushHandler.pause();
    }

    /** A notification tap or link while this screen is open arrives here rather than in onCreate. */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the launching one.
        setIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        // Checks run in order: a message extra wins over a location extra, and the link data is
        // read only when neither is present.
        if (intent.getSerializableExtra("NEW_MESSAGE") != null) {
            PushMessage message = (PushMessage)intent.getSerializableExtra("NEW_MESSAGE");
            pushHandler.handleUserPush(message);
        } else if (intent.getSerializableExtra("LOCATION_UPDATE") != null) {
            UpdateLocationPush locationUpdate = (UpdateLocationPush)intent.getSerializableExtra("LOCATION_UPDATE");
            pushHandler.handleLocationPush(locationUpdate);
        } else {
            Uri appLinkData = intent.getData();
            // A non-hierarchical URI such as mailto:x is ignored, as is any link without "/user/".
            if (appLinkData != null && appLinkData.isHierarchical()) {
                String userName = intent.getDataString();
                if (userName != null && userName.contains("/user/")) {
                    final String defaultUserName = PreferencesData.getProfileId();
                    // Falls back to the own profile when the id cannot be extracted from the link
                    String userId = defaultUserName;
                    try {
                        userId = userName.substring(userName.lastIndexOf("/user/") + "/user/".length());
                        // A query, fragment or trailing slash is not part of the id.
                        userId = userId.split("[/?#]")[0];
                        // A link ending in "/user/" has no id to read: the own profile opens.
                        if (userId.isEmpty()) userId = defaultUserName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when extraction throws, passing whatever userId held at that
                        // point.
                        pushHandler.handleUserIdPush(userId);
                    }
                }
            }
        }
    }
}
