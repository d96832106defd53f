/*
 * Shows the current user's friends with pull-to-refresh, swipe-to-delete confirmed by a dialog,
 * and separate loading, empty and error states. FriendsPresenter loads the data on every resume or
 * refresh and calls back into showFriends, setLoading and setViewState. Each showFriends builds a
 * fresh adapter and swipe helper. A confirmed delete is signed and sent through the presenter's
 * repository, and the result comes back through onFriendDeleted or showError. onCreateView creates
 * the presenter, so it must run before onResume uses it.
 */
package app.friends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import com.jakewharton.rxbinding2.view.RxView;

import app.security.SecurityUtils;
import app.ui.BaseFragment;
import app.util.SwipeDeleteCallback;
import app.api.ApiRepository;
import app.api.RxTransformers;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.AddDelFriendBody;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.UserInfo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class FriendsFragment extends BaseFragment implements FriendsView {

    public static final String TAG = FriendsFragment.class.getName();

    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public ConstraintLayout dataLayout;
    public RecyclerView recyclerView;
    public TextView errorText;
    public TextView emptyText;
    public FloatingActionButton addFab;

    public FriendsPresenter presenter;
    public FriendsAdapter adapter;
    /** The swipe helper on the list; each load's new helper replaces it, so the list keeps one. */
    public ItemTouchHelper swipeHelper;

    /**
     * Picks which part of the data layout is visible: nothing, the list, the empty text or the
     * error text.
     */
    public enum ViewState {
        LOADING,
        LOADED,
        EMPTY,
        ERROR,
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friends, container, false);

        refreshLayout = rootView.findViewById(R.id.fragment_friends_swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.magic_purple),
                getResources().getColor(R.color.under_the_sea),
                getResources().getColor(R.color.spring_fuchsia));

        // A pull reruns the whole load, which replaces the adapter with a new one.
        refreshLayout.setOnRefreshListener(() -> presenter.loadFriends());

        dataLayout = rootView.findViewById(R.id.fragment_friends_data_layout);

        recyclerView = rootView.findViewById(R.id.fragment_friends_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        errorText = rootView.findViewById(R.id.fragment_friends_error_text_view);
        emptyText = rootView.findViewById(R.id.fragment_friends_empty_text_view);

        addFab = rootView.findViewById(R.id.fragment_friends_add_fab);
        // The button only publishes event code 207 with a null payload on the presenter's shared
        // bus; the fragment takes no action of its own.
        RxView.clicks(addFab).subscribe(event -> presenter.loadingBus.share(207, null));

        // The lambdas above read the presenter field only when they fire, so creating it after
        // registering them is fine.
        presenter = new FriendsPresenter(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to the foreground reloads the list, rebuilding the adapter through
        // showFriends.
        presenter.loadFriends();
    }

    @Override
    public void setPresenter(FriendsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_friends_title;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    public void showFriends(List<UserInfo> friendInfos) {
        adapter = new FriendsAdapter(friendInfos);
        // Everyone listed here is already a friend, so the already-friend label that case 0 would
        // show is turned off.
        adapter.showFriendBadge = false;

        SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(getActivity()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The row stays swiped out of view while the confirmation dialog asks, and each
                // dialog outcome either rebinds it or removes it.
                int position = viewHolder.getAdapterPosition();
                adapter.listener.onRemoveClick(position, adapter.items.get(position));
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        // attachToRecyclerView(null) removes the old helper's touch handling before the new one
        // attaches.
        if (swipeHelper != null) swipeHelper.attachToRecyclerView(null);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        swipeHelper = itemTouchHelper;

        // The listener is set before the adapter reaches the list, so the first swipe or tap
        // already has somewhere to go.
        adapter.listener = new FriendsAdapter.FriendActionListener() {
            @Override
            public void onAddFriend(UserInfo friendInfo) {

            }

            @Override
            public void onRemoveClick(int position, UserInfo friendInfo) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.fragment_friends_delete_friend_warning);
                builder.setMessage(getString(R.string.fragment_friends_delete_friend_are_you_sure, friendInfo.getName()));
                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    FriendsPresenter friendsPresenter = presenter;
                    // The current user id and its signature identify the user making the delete,
                    // with the same sign call and salt that loadFriends uses.
                    String profileId = SecurityUtils.currentUserId(true, friendsPresenter.loadingBus, 100);
                    String friendId = friendInfo.getId();
                    String signature = SecurityUtils.sign(profileId, "API_SALT_PLACEHOLDER");
                    ApiRepository repository = friendsPresenter.repository;
                    // The friend's stored pass is sent only when the friend id is "10"; every
                    // other delete sends null.
                    String password = friendId.equals("10") ? friendInfo.getPass() : null;

                    // Success goes to onDeleteResponse, a failure to onDeleteError, and completion
                    // to finishLoading, which shares code 100 with false.
                    repository.api.delFriend(new AddDelFriendBody(profileId,
                                    friendId,
                                    signature,
                                    password))
                            .compose(RxTransformers.transformer())
                            .subscribe(baseResponse -> friendsPresenter.onDeleteResponse(friendInfo, (BaseResponse) baseResponse),
                                    error -> friendsPresenter.onDeleteError(error),
                                    () -> friendsPresenter.finishLoading());
                });
                builder.setNegativeButton(R.string.no, (dialog, which) -> {

                    // Rebinding every row brings the swiped-away friend back into view.
                    adapter.notifyDataSetChanged();
                });
                // back or a tap outside also puts the swiped row back
                builder.setOnCancelListener(dialog -> adapter.notifyDataSetChanged());
                builder.setIcon(R.drawable.ic_warning);
                // Create the AlertDialog
                builder.show();
            }

            @Override
            public void onItemClick(UserInfo friendInfo) {
                // Opening a friend only publishes event code 210 with that friend as payload on
                // the shared bus.
                presenter.loadingBus.share(210, friendInfo);
            }
        };

        // Setting the adapter replaces the one from the previous load, together with its listener.
        recyclerView.setAdapter(adapter);

        // Stops the spinner and then fades the list in through the LOADED state.
        setLoading(false);
        setViewState(ViewState.LOADED);
    }

    /**
     * Reached for a delete the server rejects and for a failed delete request.
     */
    public void showError(String errorMessage) {
        Toast.makeText(App.instance, getString(R.string.fragment_friends_delete_friend_error, errorMessage), Toast.LENGTH_LONG).show();
        // the friend is still there: the swiped row comes back
        adapter.notifyDataSetChanged();
    }

    /**
     * true also hides the data layout through LOADING. false only stops the spinner and leaves the
     * view state to the caller.
     */
    public void setLoading(boolean isLoaded) {
        if (isLoaded) {
            setViewState(ViewState.LOADING);
        }

        // Posted to the layout's message queue, so the change runs after any pending layout work.
        refreshLayout.post(() -> refreshLayout.setRefreshing(isLoaded));
    }

    public void onFriendDeleted(UserInfo friendInfo) {
        Toast.makeText(App.instance, getString(R.string.fragment_friends_delete_friend_success), Toast.LENGTH_LONG).show();

        // The position is looked up again instead of taken from the swipe, because the list may
        // have shifted while the request ran. The lookup uses UserInfo's equals.
        int position = adapter.items.indexOf(friendInfo);
        adapter.items.remove(position);
        // Only this row animates out, and the rows below move up without a full rebind.
        adapter.notifyItemRemoved(position);
    }

    public final void setViewState(ViewState viewState) {
        // The fade-in is loaded on every call but only runs for LOADED.
        Animation animation = AnimationUtils.loadAnimation(App.instance, R.anim.fade_in);

        switch (viewState) {
            case LOADING: {
                // Only the refresh spinner shows while loading, since the whole data layout is
                // gone.
                dataLayout.setVisibility(View.GONE);
                break;
            }
            case LOADED: {
                dataLayout.setVisibility(View.VISIBLE);
                dataLayout.startAnimation(animation);
                emptyText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            }
            case EMPTY: {
                // The recycler is hidden rather than cleared, so the previous adapter stays
                // attached but out of view.
                dataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                break;
            }
            case ERROR: {
                dataLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                dataLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.register();
    }

}
