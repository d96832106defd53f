/*
 * Shows the user's friends and phone contacts in two lists inside a scroll view, with
 * pull-to-refresh, an error text and a fade-in on load. onCreateView wires the views and creates a
 * ContactsPresenterImpl, whose bindView turns refreshing on and calls requestContactsPermission,
 * which either asks for READ_CONTACTS or loads at once. The presenter later calls showContacts or
 * showErrorMessage. Each of these ends refreshing and picks a LoadState for showState. Pulling to
 * refresh repeats the permission check and the load.
 */
package app.contacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import app.dialog.ContactActionsDialog;
import app.friends.FriendsAdapter;
import app.ui.BaseFragment;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.Contact;
import com.calvivo.app.data.UserInfo;

import java.util.List;

public class ContactsFragment extends BaseFragment implements ContactsView {

    public static final String TAG = ContactsFragment.class.getName();

    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public TextView errorView;
    public RecyclerView friendsRecycler;

    public FriendsAdapter friendsAdapter;
    public ContactsAdapter contactsAdapter;
    public RecyclerView contactsRecycler;

    public NestedScrollView scrollView;

    public ContactsPresenter presenter;

    @Override
    public int getTitleResId() {
        return R.string.fragment_contacts_title;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // register on the presenter unregisters it from the event bus while the screen is paused.
        presenter.register();
    }

    /**
     * Without the permission, the dialog's answer comes back to onRequestPermissionsResult under
     * the same request code 1000, which then decides whether to load; with it, contacts load at
     * once through the presenter cast to ContactsPresenterImpl.
     */
    public void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1000);
        } else {
            ((ContactsPresenterImpl)presenter).loadContacts();
        }
    }

    @Override
    public void setPresenter(ContactsPresenter presenter) {
        this.presenter = (ContactsPresenter) presenter;
    }

    /**
     * Turning refreshing on also hides both the content and the error view; turning it off leaves
     * visibility to the caller's showState. The indicator change is posted to the layout's message
     * queue, so it runs on the UI thread after the work already queued there.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (isRefreshing) showState(LoadState.LOADING);
        refreshLayout.post(() -> {
            refreshLayout.setRefreshing(isRefreshing);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == 1000) {
            // permissions and grantResults are parallel arrays, and only the READ_CONTACTS entry
            // matters; if the request was interrupted and both arrays are empty, neither branch
            // runs and the refresh indicator stays as it was.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        ((ContactsPresenterImpl)presenter).loadContacts();
                    } else {
                        showState(LoadState.ERROR);
                        setRefreshing(false);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);

        refreshLayout = rootView.findViewById(R.id.fragment_contacts_swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.magic_purple),
                    getResources().getColor(R.color.under_the_sea),
                    getResources().getColor(R.color.spring_fuchsia));

        // Each pull re-runs the permission check, so a permission granted since the last attempt
        // is picked up on the next refresh.
        refreshLayout.setOnRefreshListener(() -> {
            requestContactsPermission();

        });

        scrollView = rootView.findViewById(R.id.fragment_contacts_scroll_view);

        friendsRecycler = rootView.findViewById(R.id.fragment_contacts_friends_recycler_view);
        friendsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        contactsRecycler = rootView.findViewById(R.id.fragment_contacts_contacts_recycler_view);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        errorView = rootView.findViewById(R.id.fragment_contacts_error_text_view);

        // The presenter is created last, after every view that bindView drives through
        // setRefreshing and showState has been looked up.
        presenter = new ContactsPresenterImpl(this);
        presenter.bindView();

        return rootView;
    }


    /**
     * Builds fresh adapters for both lists on every call and replaces any earlier ones, so a
     * reload after adding a friend redraws both lists from the new data.
     */
    public void showContacts(final List<UserInfo> friends, final List<Contact> contacts) {
        FriendsAdapter.FriendActionListener listener = new FriendsAdapter.FriendActionListener() {
            // A friend tap publishes that UserInfo on the presenter's event bus under id 210;
            // adding a friend goes to the presenter's addFriend, which reloads on success.
            @Override
            public void onItemClick(UserInfo user) {
                ((ContactsPresenterImpl)presenter).eventBus.share(210, user);
            }

            @Override
            public void onRemoveClick(int position, UserInfo user) {

            }

            @Override
            public void onAddFriend(UserInfo newFriend) {
                ((ContactsPresenterImpl)presenter).addFriend(newFriend);
            }
        };

        friendsAdapter = new FriendsAdapter(friends);
        friendsAdapter.listener = listener;
        friendsRecycler.setAdapter(friendsAdapter);

        ContactsAdapter.ContactClickListener contactListener = new ContactsAdapter.ContactClickListener() {
            @Override
            public void onContactClick(Contact contact) {
                // Each contact tap opens a new ContactActionsDialog for that contact, with an
                // AddPlaceCallback holding this fragment and the dialog as its listener.
                ContactActionsDialog presenter = new ContactActionsDialog();
                presenter.contact = contact;
                presenter.listener = new AddPlaceCallback(ContactsFragment.this, presenter);

                presenter.show(getFragmentManager(), ContactActionsDialog.TAG);
            }
        };

        contactsAdapter = new ContactsAdapter(contacts);
        contactsAdapter.setListener(contactListener);
        contactsRecycler.setAdapter(contactsAdapter);

        setRefreshing(false);
        showState(LoadState.LOADED);
    }

    /**
     * Switches to the error view and stops the refresh indicator; onRequestPermissionsResult runs
     * the same two steps when the permission is denied.
     */
    public void showErrorMessage(String message) {
        showState(LoadState.ERROR);
        setRefreshing(false);
    }

    public enum LoadState {
        LOADING, LOADED, ERROR;
    }

    /**
     * LOADING hides both the scroll view and the error text, leaving only the refresh indicator;
     * LOADED shows the scroll view with a fade-in loaded with App.instance as the context; ERROR
     * shows only the error text.
     */
    public final void showState(@NonNull LoadState state) {
        switch (state) {
            case LOADING:
                errorView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                break;
            case LOADED:
                Animation fadeInAnimation =
                        AnimationUtils.loadAnimation(App.instance, R.anim.fade_in);
                errorView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                scrollView.startAnimation(fadeInAnimation);
                break;
            case ERROR:
                scrollView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            default:
                errorView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
