/*
 * Screen that lists a user's places and switches between four visual states and a pull-to-refresh
 * spinner on instructions from PlacesPresenter. onCreateView builds the views and creates the
 * presenter. onResume then calls bindView, whose event-220 subscription supplies the user and
 * starts loadPlaces. loadPlaces calls back into setLoading, showPlaces or showState here. A row
 * click shares the place on event 221 when the presenter's user is the stored profile, and on
 * event 222 otherwise.
 */
package app.ui.places;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.BaseFragment;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.place.Place;

import java.util.List;

public class PlacesFragment extends BaseFragment implements PlacesView {
    /**
     * Returned as the title key; it is the fully qualified class name.
     */
    public static final String TAG = PlacesFragment.class.getName();

    /**
     * Each value matches one visibility arrangement in showState.
     */
    public enum PlacesState { LOADING, LOADED, EMPTY, ERROR }

    public PlacesAdapter adapter;

    /**
     * Created in onCreateView, so onResume relies on onCreateView having already run.
     */
    public PlacesPresenter presenter;

    public View rootView;

    public ConstraintLayout dataLayout;
    public RecyclerView recyclerView;

    public TextView errorText;
    public TextView emptyText;

    public SwipeRefreshLayout swipeRefresh;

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

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_places_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_places,
                container, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_places_swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.magic_purple),
                getResources().getColor(R.color.under_the_sea),
                getResources().getColor(R.color.spring_fuchsia));
        // A pull reloads using the user the presenter last received through bindView; loadPlaces
        // needs that user to be set.
        swipeRefresh.setOnRefreshListener(() -> {
            presenter.loadPlaces();
        });

        dataLayout = (ConstraintLayout) rootView.findViewById(R.id.fragment_places_data_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_places_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        errorText = (TextView) rootView.findViewById(R.id.fragment_places_error_text_view);
        emptyText = (TextView) rootView.findViewById(R.id.fragment_places_empty_text_view);

        // Created after every view field is assigned, so the presenter can drive any of them;
        // setPresenter can replace it later.
        this.presenter = new PlacesPresenter(this);

        return rootView;
    }

    public void showPlaces(List<Place> places) {
        // A new adapter is built for each result instead of updating the old one, so the rows
        // always match the latest response.
        adapter = new PlacesAdapter(places);
        adapter.listener = (place) -> {
            // presenter.user is read when the click happens, not when the list was shown.
            PlacesPresenter placesPresenter = presenter;
            // the event depends on whether the places belong to the current profile
            if (placesPresenter.user.getId().equals(PreferencesData.getProfileId())) {
                placesPresenter.eventBus.share(221, place);
            } else {
                placesPresenter.eventBus.share(222, place);
            }
        };
        recyclerView.setAdapter(adapter);

        // setLoading(false) only stops the spinner and leaves the state alone, so LOADED has to be
        // set explicitly afterwards.
        setLoading(false);
        showState(PlacesState.LOADED);
    }

    public final void showState(PlacesState state) {
        // Loaded on every call, but only the LOADED branch plays it.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(App.instance, R.anim.fade_in);

        switch (state) {
            // Hides the whole data area and leaves the child views as they were; the next state
            // sets them again.
            case LOADING:
                dataLayout.setVisibility(View.GONE);
                break;

            case LOADED:
                dataLayout.setVisibility(View.VISIBLE);
                dataLayout.startAnimation(fadeInAnimation);
                emptyText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;

            // ERROR and EMPTY appear without the fade animation.
            case ERROR:
                dataLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                break;

            case EMPTY:
                dataLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                break;

            // Reached only if PlacesState gains values; it matches LOADED but skips the animation.
            default:
                dataLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void setPresenter(PlacesPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * true switches to LOADING and starts the spinner; false only stops the spinner, leaving the
     * caller to choose the next state.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            showState(PlacesState.LOADING);
        }
        // Posted, so the change runs on the UI thread from the view's message queue, after work
        // already queued there.
        swipeRefresh.post(() -> swipeRefresh.setRefreshing(loading));
    }
}
