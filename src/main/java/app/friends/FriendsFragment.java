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

import b.a.k.k;
import b.q.d.j_2;
import b.u.b0;

import c.a.b.a.a_2;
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

    public enum ViewState {
        LOADING,
        LOADED,
        EMPTY,
        ERROR,
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friends, container, false);

        refreshLayout = rootView.findViewById(R.id.fragment_friends_swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(p().getColor(R.color.magic_purple),
                p().getColor(R.color.under_the_sea),
                p().getColor(R.color.spring_fuchsia));

        refreshLayout.setOnRefreshListener(() -> presenter.loadFriends());

        dataLayout = rootView.findViewById(R.id.fragment_friends_data_layout);

        recyclerView = rootView.findViewById(R.id.fragment_friends_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(i()));

        errorText = rootView.findViewById(R.id.fragment_friends_error_text_view);
        emptyText = rootView.findViewById(R.id.fragment_friends_empty_text_view);

        addFab = rootView.findViewById(R.id.fragment_friends_add_fab);
        b0.a(addFab).subscribe(event -> presenter.loadingBus.share(207, null));

        presenter = new FriendsPresenter(this);

        return rootView;
    }

    @Override
    public void A() {
        H = true;

        presenter.loadFriends();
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
        adapter.showFriendBadge = false;

        SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(e()) {
            @Override
            public void a(RecyclerView.c0 viewHolder, int direction) {
                int position = viewHolder.c();
                adapter.listener.onRemoveClick(position, adapter.items.get(position));
            }
        };

        j_2 itemTouchHelper = new j_2(swipeCallback);
        itemTouchHelper.a(recyclerView);

        adapter.listener = new FriendsAdapter.FriendActionListener() {
            @Override
            public void onAddFriend(UserInfo friendInfo) {

            }

            @Override
            public void onRemoveClick(int position, UserInfo friendInfo) {
                k.a_2 builder = new k.a_2(i());
                builder.b(R.string.fragment_friends_delete_friend_warning);
                String message = a(R.string.fragment_friends_delete_friend_are_you_sure, friendInfo.getName());
                builder.a.h = message;
                builder.b(R.string.yes, (dialog, which) -> {
                    FriendsPresenter friendsPresenter = presenter;
                    String profileId = a_2.a(true, friendsPresenter.loadingBus, 100);
                    String friendId = friendInfo.getId();
                    String signature = a_2.c(profileId, "API_SALT_PLACEHOLDER");
                    ApiRepository repository = friendsPresenter.repository;
                    String password = friendId.equals("10") ? friendInfo.getPass() : null;

                    repository.api.delFriend(new AddDelFriendBody(profileId,
                                    friendId,
                                    signature,
                                    password))
                            .compose(RxTransformers.transformer())
                            .subscribe(baseResponse -> friendsPresenter.onDeleteResponse(friendInfo, (BaseResponse) baseResponse),
                                    error -> friendsPresenter.onDeleteError(error),
                                    () -> friendsPresenter.finishLoading());
                });
                builder.a(R.string.no, (dialog, which) -> {

                    adapter.a_5.a();
                });
                builder.a.c = R.drawable.ic_warning;
                // Create the AlertDialog
                builder.b();
            }

            @Override
            public void onItemClick(UserInfo friendInfo) {
                presenter.loadingBus.share(210, friendInfo);
            }
        };

        recyclerView.setAdapter(adapter);

        setLoading(false);
        setViewState(ViewState.LOADED);
    }

    public void showError(String errorMessage) {
        Toast.makeText(App.instance, a(R.string.fragment_friends_delete_friend_error, errorMessage), Toast.LENGTH_LONG).show();
    }

    public void setLoading(boolean isLoaded) {
        if (isLoaded) {
            setViewState(ViewState.LOADING);
        }

        refreshLayout.post(() -> refreshLayout.setRefreshing(isLoaded));
    }

    public void onFriendDeleted(UserInfo friendInfo) {
        Toast.makeText(App.instance, a(R.string.fragment_friends_delete_friend_success), Toast.LENGTH_LONG).show();

        int position = adapter.items.indexOf(friendInfo);
        adapter.items.remove(position);
        adapter.b(position);
    }

    public final void setViewState(ViewState viewState) {
        Animation animation = AnimationUtils.loadAnimation(App.instance, R.anim.fade_in);

        switch (viewState) {
            case LOADING: {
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
    public void z() {
        H = true;

        presenter.register();
    }

}
