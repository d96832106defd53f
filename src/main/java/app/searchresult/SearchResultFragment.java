/*
 * Shows the users found by a search, or an empty message, with a fade-in on whichever becomes
 * visible. The screen starts in the loading state with both views hidden.
 * SearchResultPresenterImpl later calls showResults or showEmpty when event 208 arrives. Tapping a
 * row shares the user as event 210, and tapping add-friend goes to the presenter's addFriend.
 */
package app.searchresult;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.friends.FriendsAdapter;
import app.ui.BaseFragment;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.UserInfo;

import java.util.List;

public class SearchResultFragment extends BaseFragment implements SearchResultView {
    public static final String TAG = SearchResultFragment.class.getName();
    public View rootView;
    public SearchResultPresenter presenter;

    public RecyclerView resultsRecycler;
    public FriendsAdapter adapter;
    public TextView emptyText;

    @Override
    public void setPresenter(SearchResultPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.register();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.bindView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_user_result, container, false);
        resultsRecycler = rootView.findViewById(R.id.fragment_search_user_result_recycler_view);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyText = rootView.findViewById(R.id.fragment_search_user_result_empty_text_view);

        showState(ListState.LOADING);

        // Must be set before onResume, whose bindView subscribes to results; showResults and the
        // row listeners cast it to SearchResultPresenterImpl.
        presenter = new SearchResultPresenterImpl(this);
        return rootView;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_search_user_result_title;
    }

    /**
     * A new adapter replaces any earlier one each time results arrive, and the listener is rebuilt
     * with it.
     */
    public void showResults(final List<UserInfo> info) {
        adapter = new FriendsAdapter(info);
        adapter.listener = new FriendsAdapter.FriendActionListener() {
            @Override
            public void onItemClick(final UserInfo user) {
                ((SearchResultPresenterImpl) presenter).dataManager.share(210, user);
            }

            @Override
            public void onAddFriend(final UserInfo user) {
                ((SearchResultPresenterImpl) presenter).addFriend(user);
            }

            @Override
            public void onRemoveClick(int position, UserInfo user) {

            }
        };
        resultsRecycler.setAdapter(adapter);
        showState(ListState.LOADED);
    }

    public enum ListState {
        LOADING, LOADED, EMPTY;
    }

    public final void showState(final ListState state) {
        // Loaded on each call so the shown view gets a fresh fade-in; only the view being made
        // visible is animated.
        final Animation animation = AnimationUtils.loadAnimation(App.instance, R.anim.fade_in);
        switch (state) {
            case LOADED:
                resultsRecycler.setVisibility(View.VISIBLE);
                resultsRecycler.startAnimation(animation);
                emptyText.setVisibility(View.GONE);
                break;
            case EMPTY:
                resultsRecycler.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.startAnimation(animation);
                break;
            // LOADING and any other state hide both views, leaving the screen blank until results
            // or the empty state are shown.
            default:
                resultsRecycler.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                break;
        }
    }

    public void showEmpty() {
        showState(ListState.EMPTY);
    }
}
