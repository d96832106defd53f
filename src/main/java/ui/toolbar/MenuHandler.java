/*
 * Turns toolbar menu taps into numbered events on the RxEventBus singleton or into navigation on
 * the host activity, and rebuilds the options menu for whichever fragment tag the host reports as
 * current. For the map screen it also fills a filter spinner whose selected position is published
 * on the bus. host and toolbar must be set before either method is called.
 */
package ui.toolbar;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import app.events.RxEventBus;
import app.ui.NavActivity;
import app.places.add.AddPlaceFragment;
import app.editplace.EditPlaceFragment;
import app.friends.FriendsFragment;
import app.livetracking.UserFragment;
import app.ui.profileedit.ProfileEditFragment;
import app.map.tracking.MapFragment;

import com.calvivo.app.R;

public class MenuHandler {

    public NavActivity host;
    public Toolbar toolbar;

    /**
     * Each handled id shares its own code with null data; ids not listed are ignored.
     */
    public void onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile_edit_confirm:
                RxEventBus.getInstance().share(404, null);
                break;
            case R.id.action_map_refresh:
                RxEventBus.getInstance().share(406, null);
                break;
            case R.id.action_add_place_confirm:
                RxEventBus.getInstance().share(409, null);
                break;
            case R.id.action_edit_place_confirm:
                RxEventBus.getInstance().share(410, null);
                break;
            case R.id.action_friends_search:
                // Friends search goes through the host's binder as nested screen 207 instead of
                // the bus.
                host.getBinder().onStartNestedScreen(207);
                break;
            case R.id.action_user_refresh:
                RxEventBus.getInstance().share(408, null);
                break;
            case android.R.id.home:
                // Home navigates back to the binder's current target.
                NavActivity.navigateBack(host.getBinder().target);
                break;
        }
    }

    public void prepareMenu(Menu menu) {
        // Cleared first so items of the previous screen never stack with the new ones; the later
        // clear calls for null or unknown tags repeat this.
        menu.clear();
        String tag = host.getCurrentTag();
        if (tag == null) {
            menu.clear();
        } else if (tag.equals(FriendsFragment.TAG)) {
            // The friends screen keeps an empty menu.
        } else if (tag.equals(MapFragment.TAG)) {
            host.getMenuInflater().inflate(R.menu.action_menu_map, menu);
            // The filter item's action view must be a Spinner, or this cast throws.
            MenuItem menuItem = menu.findItem(R.id.action_map_filter);
            Spinner spinner = (Spinner) menuItem.getActionView();
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(host,
                    R.array.fragment_map_filters, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Publishes the selected position under code 407; for example, the second
                    // entry of fragment_map_filters sends 1.
                    RxEventBus.getInstance().share(407, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else if (tag.equals(ProfileEditFragment.TAG)) {
            host.getMenuInflater().inflate(R.menu.action_menu_profile_edit, menu);
        } else if (tag.equals(AddPlaceFragment.TAG)) {
            host.getMenuInflater().inflate(R.menu.action_menu_add_place, menu);
        } else if (tag.equals(EditPlaceFragment.TAG)) {
            host.getMenuInflater().inflate(R.menu.action_menu_edit_place, menu);
        } else if (tag.equals(UserFragment.TAG)) {
            host.getMenuInflater().inflate(R.menu.action_menu_user, menu);
        } else {
            menu.clear();
        }
        // The fade-in runs on every call, including when the menu ends up empty.
        Animation animation = AnimationUtils.loadAnimation(host, R.anim.fade_in);
        toolbar.startAnimation(animation);
    }
}
