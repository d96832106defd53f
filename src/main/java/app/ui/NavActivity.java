/*
 * Hosts one fragment container and runs stack-based navigation between screens inside it. Screens
 * are opened by integer events on an RxEventBus: the EventBinder built in onCreate installs a
 * fresh bus and subscribes one handler per event, each calling pushScreen, which adds to
 * screenStack, or replaceScreen, which resets screenStack to a single root. These transactions are
 * not added to the fragment manager's back stack. screenStack, currentTag and lastBackPressTime
 * carry the navigation state, and onBackPressed and navigateBack rebuild screens from screenStack.
 * Subclasses supply the container, toolbar, progress bar and bottom navigation.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.calvivo.app.R;
import app.events.RxEventBus;
import app.places.add.AddPlaceFragment;
import com.calvivo.app.ui.auth.AuthActivity;
import app.ui.auth.SignInFragment;
import app.browser.BrowserFragment;
import app.contacts.ContactsFragment;
import app.dialogs.DialogsFragment;
import app.editplace.EditPlaceFragment;
import app.location2.FindLocationFragment;
import app.friends.FriendsFragment;
import app.ui.intro.IntroFragment;
import app.invite.InviteFriendFragment;
import app.livetracking.UserFragment;
import app.map.tracking.MapFragment;
import app.ui.messages.MessagesFragment;
import app.ui.places.PlacesFragment;
import app.ui.profileedit.ProfileEditFragment;
import app.profile.history.ProfileHistoryFragment;
import app.profile.info.ProfileInfoFragment;
import app.search.SearchUserFragment;
import app.searchresult.SearchResultFragment;
import app.ui.signtype.SignTypeFragment;
import app.ui.signup.SignUpFragment;
import app.signup.SignUpUserInfoFragment;
import app.ui.visibility.VisibilityFragment;

import java.util.ArrayList;

public abstract class NavActivity extends AppCompatActivity {
  /**
   * Time in milliseconds of the previous back press on a root map or sign-type screen;
   * onBackPressed tests it against a 2000 ms window.
   */
  public long               lastBackPressTime;
  public FragmentManager fragmentManager = getSupportFragmentManager();
  public FragmentTransaction transaction;
  /**
   * Navigation history, oldest first, with the displayed screen last; pushScreen appends,
   * replaceScreen clears it to one entry, navigateBack trims it.
   */
  public ArrayList<BaseFragment> screenStack = new ArrayList<>();
  /**
   * Tag of the screen shown last, which onBackPressed compares with MapFragment.TAG and
   * SignTypeFragment.TAG.
   */
  public String                  currentTag;
  public EventBinder binder;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Building the binder installs a new RxEventBus as RxEventBus.instance and registers every
    // navigation handler against this activity.
    binder = new EventBinder(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Empties the bus's subscriber, disposable and last-value collections, so the handlers
    // registered in EventBinder, which hold this activity, are no longer kept by the bus; binder
    // must have been set in onCreate.
    RxEventBus bus = binder.bus;
    bus.subscribers.clear();
    bus.disposables.clear();
    bus.lastValues.clear();
  }

  @Override public void onResume() {
    super.onResume();
  }

  /**
   * The three view getters may return null; the visibility handlers then skip the change.
   */
  public abstract ProgressBar getProgressBar();

  public abstract Toolbar getToolbar();

  public abstract AHBottomNavigation getBottomNav();

  public abstract int getContainerId();

  public String getCurrentTag() {
    return currentTag;
  }

  public EventBinder getBinder() {
    return binder;
  }

  /** getBinder under the name the activities call. */
  public EventBinder getNavigator() {
    return binder;
  }

  /**
   * A single root screen tagged as map or sign-type needs two presses within 2000 ms to finish;
   * any other single screen selects bottom navigation item 0; a deeper stack goes back one screen.
   */
  @Override public void onBackPressed() {
    if (screenStack.size() == 1) {
      if (currentTag.equals(MapFragment.TAG) || currentTag.equals(SignTypeFragment.TAG)) {
        // Example: with a press stored at 10000 ms, a press at 11500 gives 12000 > 11500 and
        // finishes; a press at 12500 shows the toast instead.
        if ((lastBackPressTime + 2000 > System.currentTimeMillis())) {
          finish();
        } else {
          Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_LONG).show();
        }
        // Set on every press, so the window counts from the latest press.
        lastBackPressTime = System.currentTimeMillis();
      } else {
        getBottomNav().setCurrentItem(0);
      }
    } else {
      navigateBack();
    }
  }

  public static void goBack(NavActivity navActivity) {
    navActivity.navigateBack();
  }

  /** goBack under the name MenuHandler calls. */
  public static void navigateBack(NavActivity navActivity) {
    goBack(navActivity);
  }

  /**
   * Shows the screen below the top one; screenStack must not be empty.
   */
  public final void navigateBack() {
    hideKeyboard();

    // Example with [A, B, C]: C is dropped, B is taken and removed leaving [A], then pushScreen
    // re-adds B to give [A, B], so B is not listed twice.
    if (screenStack.size() > 2) {
      screenStack.remove(screenStack.size() - 1);
      BaseFragment fragment = screenStack.get(screenStack.size() - 1);
      screenStack.remove(screenStack.size() - 1);
      pushScreen(getContainerId(), fragment, fragment.getTitleKey());
    } else {
      // With one or two entries the first screen is shown again through replaceScreen, which also
      // resets screenStack to that screen alone.
      BaseFragment fragment = screenStack.get(0);
      replaceScreen(getContainerId(), fragment, fragment.getTitleKey());
    }
  }

  public final void hideKeyboard() {
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      // Falls back to a new View when nothing has focus, so getWindowToken has an object to be
      // called on.
      imm.hideSoftInputFromWindow((getCurrentFocus() == null ? new View(this)
          : getCurrentFocus()).getWindowToken(), 0);
    } catch (Exception ex) {
      // Any Exception here is swallowed, so hiding the keyboard does not stop the navigation that
      // called it.
      ex.fillInStackTrace();
    }
  }

  /**
   * Shows fragment as the new top screen under tag any, which is kept in currentTag; back
   * navigation depends on screenStack alone.
   */
  public final void pushScreen(int containerId, BaseFragment fragment, String any) {
    hideKeyboard();

    transaction = fragmentManager.beginTransaction();
    // fade on enter and exit, no pop animations
    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
    transaction.replace(containerId, fragment, any);
    // Stack, title, up button and menu are updated before commit; pushed screens show the up
    // button, while roots set by replaceScreen hide it.
    screenStack.add(fragment);
    currentTag = any;
    setTitle(fragment.getTitleResId());
    setChromeVisible(true);
    invalidateOptionsMenu();
    transaction.commit();
  }

  /**
   * Maps integer events on the bus to screen changes; only handlers 100 to 102 read the payload,
   * as a Boolean where true means VISIBLE and false means GONE.
   */
  public class EventBinder {
    public RxEventBus bus;
    public NavActivity activity;
    /** The same activity, as MenuHandler reads it. */
    public NavActivity target;

    public EventBinder(NavActivity navActivity) {
      this.activity = navActivity;
      this.target = navActivity;
      // Each new binder replaces the global RxEventBus.instance, so handlers on an earlier bus can
      // no longer be reached through that field.
      RxEventBus.instance = new RxEventBus();
      bus = RxEventBus.instance;
      // progress bar visibility
      bus.subscribeLast(100, activity, o -> {
        if (getProgressBar() != null) activity.getProgressBar().setVisibility(
            (Boolean) o ? View.VISIBLE : View.GONE);
      });
      // toolbar visibility
      bus.subscribeLast(101, activity, o -> {
        if (getToolbar() != null) activity.getToolbar().setVisibility(
            (Boolean) o ? View.VISIBLE : View.GONE);
      });
      // bottom navigation visibility
      bus.subscribeLast(102, activity, o -> {
        if (getBottomNav() != null) activity.getBottomNav().setVisibility(
            (Boolean) o ? View.VISIBLE : View.GONE);
      });
      // back navigation
      bus.subscribeLast(199, activity, o -> activity.goBack(activity));
      // Events 211, 203, 205, 200, 204 and 201 use replaceScreen and start a new root; the other
      // screen events use pushScreen and stack on the current screen.
      bus.subscribeLast(211, activity, o -> activity.replaceScreen(
          activity.getContainerId(), new SignTypeFragment(), SignTypeFragment.TAG));
      bus.subscribeLast(214, activity, o -> activity.pushScreen(
          activity.getContainerId(), new SignInFragment(), SignInFragment.TAG));
      bus.subscribeLast(224, activity, o -> activity.pushScreen(
          activity.getContainerId(), new IntroFragment(), IntroFragment.TAG));
      bus.subscribeLast(212, activity, o -> activity.pushScreen(
          activity.getContainerId(), new SignUpFragment(), SignUpFragment.TAG));
      bus.subscribeLast(213, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new SignUpUserInfoFragment(),
            SignUpUserInfoFragment.TAG);
      });
      bus.subscribeLast(223, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new BrowserFragment(), BrowserFragment.TAG);
      });
      bus.subscribeLast(203, activity, o -> {
        activity.replaceScreen(activity.getContainerId(), new FriendsFragment(), FriendsFragment.TAG);
      });
      bus.subscribeLast(217, activity, o -> activity.pushScreen(
          activity.getContainerId(), new FindLocationFragment(), FindLocationFragment.TAG));
      bus.subscribeLast(207, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new SearchUserFragment(),
            SearchUserFragment.TAG);
      });
      bus.subscribeLast(208, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new SearchResultFragment(),
            SearchResultFragment.TAG);
      });
      bus.subscribeLast(210, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new UserFragment(), UserFragment.TAG);
      });
      bus.subscribeLast(209, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new InviteFriendFragment(),
            InviteFriendFragment.TAG);
      });
      bus.subscribeLast(205, activity, o -> {
        activity.replaceScreen(activity.getContainerId(), new DialogsFragment(), DialogsFragment.TAG);
      });

      // feature not available
      bus.subscribeLast(216, activity, o -> {
        Toast.makeText(activity, getString(R.string.feature_is_not_available), Toast.LENGTH_LONG).show();
      });

      bus.subscribeLast(206, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new MessagesFragment(), MessagesFragment.TAG);
      });
      bus.subscribeLast(200, activity, o -> {
        activity.replaceScreen(activity.getContainerId(), new MapFragment(), MapFragment.TAG);
      });
      bus.subscribeLast(219, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new AddPlaceFragment(), AddPlaceFragment.TAG);
      });
      bus.subscribeLast(221, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new EditPlaceFragment(),
            EditPlaceFragment.TAG);
      });
      bus.subscribeLast(204, activity, o -> {
        activity.replaceScreen(activity.getContainerId(), new ContactsFragment(),
            ContactsFragment.TAG);
      });
      bus.subscribeLast(201, activity, o -> {
        activity.replaceScreen(activity.getContainerId(), new ProfileInfoFragment(),
            ProfileInfoFragment.TAG);
      });
      bus.subscribeLast(220, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new PlacesFragment(), PlacesFragment.TAG);
      });
      bus.subscribeLast(218, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new VisibilityFragment(),
            VisibilityFragment.TAG);
      });
      bus.subscribeLast(202, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new ProfileEditFragment(),
            ProfileEditFragment.TAG);
      });
      bus.subscribeLast(225, activity, o -> {
        activity.pushScreen(activity.getContainerId(), new ProfileHistoryFragment(),
            ProfileHistoryFragment.TAG);
      });
      // sign out: back to the auth screen
      bus.subscribeLast(215, activity, o -> {
        // NEW_TASK with CLEAR_TOP starts AuthActivity, and finish drops this activity along with
        // its screen stack.
        Intent intent = new Intent(NavActivity.this, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
      });
    }

    /**
     * Sends a null payload, which the screen-change handlers never read.
     */
    public void dispatch(int event) {
      bus.share(event, null);
    }

    // dispatch under the names the activities and MenuHandler call.
    public void openScreen(int event) {
      dispatch(event);
    }

    public void onStartNestedScreen(int event) {
      dispatch(event);
    }
  }

  public final void replaceScreen(int containerId, BaseFragment fragment, String any) {
    hideKeyboard();

    // popBackStack only queues a pop, so the count stays fixed during the loop and one pop is
    // queued per existing entry.
    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
      fragmentManager.popBackStack();
    }

    transaction = fragmentManager.beginTransaction();
    // fade on enter and exit, no pop animations
    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
    transaction.replace(containerId, fragment, any);
    screenStack.clear();
    screenStack.add(fragment);
    currentTag = any;
    setTitle(getString(fragment.getTitleResId()));
    setChromeVisible(false);
    invalidateOptionsMenu();
    transaction.commit();
  }

  /**
   * getSupportActionBar returns null when there is no action bar; the resulting
   * NullPointerException is caught and printed.
   */
  public final void setChromeVisible(boolean visible) {
    try {
      getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
      getSupportActionBar().setDisplayShowHomeEnabled(visible);
      getSupportActionBar().setHomeButtonEnabled(visible);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
