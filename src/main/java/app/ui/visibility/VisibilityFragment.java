/*
 * Shows the current user's friends as a selectable list and sends a visibility update built from
 * them. The presenter is created in onCreateView, bound in onResume and given its register() call
 * in onPause; it loads the friends and calls showFriends or showEmptyFriends. The save button
 * reads currentUser and friends straight from VisibilityPresenterImpl, wraps each friend in a
 * FriendVisibility and posts them all in one updateUserVisibility request. Selection changes reach
 * the save because the adapter's rows and the presenter's list share the same UserInfo objects.
 */
package app.ui.visibility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import app.api.RxTransformers;
import app.ui.BaseFragment;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.UserInfo;
import com.calvivo.app.data_api.FriendVisibility;
import com.calvivo.app.data_api.UpdateVisibilityUser;

import java.util.ArrayList;
import java.util.List;

public class VisibilityFragment extends BaseFragment implements VisibilityView {
    public View rootView;
    public RecyclerView friendsRecyclerView;
    public Button saveButton;

    public SelectableUserAdapter adapter;

    public static final String TAG = VisibilityFragment.class.getName();
    public VisibilityPresenter presenter;

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_visibility_status_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_visibility_status, container, false);

        friendsRecyclerView = rootView.findViewById(R.id.fragment_visibility_status_friends_recycler_view);
        friendsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        saveButton = rootView.findViewById(R.id.fragment_visibility_status_save_button);

        RxView.clicks(saveButton)
                .subscribe(event -> {
                    VisibilityPresenterImpl impl = (VisibilityPresenterImpl) presenter;
                    // Sets 100 to true before the request; onVisibilityUpdated and the error path
                    // both set it back to false.
                    impl.dataManager.share(100, Boolean.valueOf(true));

                    final List<FriendVisibility> visFriends = new ArrayList<>();
                    for (final UserInfo user : impl.friends) {
                        // Null entries are skipped; every other friend is sent, selected or not.
                        if (user != null) {
                            visFriends.add(new FriendVisibility(user));
                        }
                    }

                    // currentUser is filled by the presenter's 218 handler; a tap before that
                    // event arrives sends it as null.
                    UpdateVisibilityUser vis = new UpdateVisibilityUser(impl.currentUser, visFriends);

                    // onVisibilityUpdated handles any response that arrives, successful or not;
                    // thrown errors go to doOnError and are then printed.
                    impl.friendsRepo.api
                            .updateUserVisibility(vis)
                            .compose(RxTransformers.applySchedulers())
                            // a failed save clears 100 and is shown; the screen stays for another try
                            .doOnError(error -> {
                                impl.dataManager.share(100, false);
                                Toast.makeText(App.instance, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            })
                            .subscribe(impl::onVisibilityUpdated, Throwable::printStackTrace);
                });

        // Not bound here: bindView runs on each onResume, so every resume subscribes again and
        // each current-user event that arrives starts a friends load.
        presenter = new VisibilityPresenterImpl(this);

        return this.rootView;
    }

    @Override
    public void setPresenter(VisibilityPresenter o) {
        this.presenter = (VisibilityPresenter) o;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.bindView();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.register();
    }

    public void showFriends(List<UserInfo> friends) {
        adapter = new SelectableUserAdapter(friends);
        // A new adapter per load; the listener does nothing, since the toggled UserInfo objects
        // are read directly at save time.
        adapter.listener = (user) -> {};

        friendsRecyclerView.setAdapter(adapter);
    }

    public void showEmptyFriends() {
        Toast.makeText(App.instance,
                getString(R.string.fragment_visibility_status_friends_empty),
                Toast.LENGTH_LONG).show();
    }

    public void showError(String message) {
        Toast.makeText(App.instance,
                getString(R.string.fragment_visibility_status_friends_error),
                Toast.LENGTH_LONG).show();
    }
}
