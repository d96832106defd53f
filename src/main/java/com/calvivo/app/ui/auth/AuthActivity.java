/*
 * Hosts the sign-in and sign-up screens inside a NavActivity. onCreate binds the progress bar,
 * fragment container and toolbar, and installs the toolbar as the action bar with a MenuHandler
 * attached. Only then does it ask the navigator to open screen 211, so the getters below have
 * views to return. Activity results go to whichever of two fragments, found by tag, handles that
 * request code.
 */
package com.calvivo.app.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import ui.toolbar.MenuHandler;
import app.ui.NavActivity;
import app.signup.SignUpUserInfoFragment;
import app.ui.auth.SignInFragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.calvivo.app.R;

public class AuthActivity extends NavActivity {

    public MenuHandler optionsMenuHelper;

    public ProgressBar progressBar;

    public FrameLayout container;
    public Toolbar toolbar;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }
    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }
    @Override
    public int getContainerId() {
        // Valid only after onCreate has bound container; before that the field is null and this
        // call throws.
        return container.getId();
    }
    @Override
    public AHBottomNavigation getBottomNav() {
        // Always null, because this screen never sets up a bottom navigation bar, so callers must
        // accept null.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If no fragment carries the tag, findFragmentByTag returns null and the call throws. The
        // catch swallows that so super.onActivityResult below still runs.
        try {
            // These request codes are handled by the sign-up fragment
            if (requestCode == 3445 ||
                    requestCode == 3446) {
                getSupportFragmentManager().findFragmentByTag(SignUpUserInfoFragment.TAG)
                        .onActivityResult(requestCode, resultCode, data);
            } else {
                getSupportFragmentManager().findFragmentByTag(SignInFragment.TAG)
                        .onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        progressBar = findViewById(R.id.activity_auth_progress_bar);
        container = findViewById(R.id.activity_auth_container);
        toolbar = findViewById(R.id.activity_auth_toolbar);
        setSupportActionBar(toolbar);
        MenuHandler menuHandler = new MenuHandler();
        menuHandler.host = this;
        menuHandler.toolbar = toolbar;
        optionsMenuHelper = menuHandler;
        getNavigator().openScreen(211);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The handler sees the item first; the returned value comes from the superclass either
        // way.
        optionsMenuHelper.onMenuItemSelected(item);
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenuHelper.prepareMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }
}
