/*
 * Runs a four-page intro in a ViewPager that ignores swipes, so pages change only from code.
 * onCreateView builds the IntroPagerAdapter, links it back to this fragment through an
 * IntroPageListener, blocks touches with TouchBlocker, makes back-image clicks share event 199 on
 * the presenter's bus, and creates the IntroPresenterImpl. The third page's click checks both
 * location permissions and either advances or asks for them with request code 1001, and
 * onRequestPermissionsResult then advances. The fourth page's click hands a callback that shares
 * event 212 to AppHelper with request code 1002. The presenter gets bindView on view creation and
 * resume, and register on start and pause.
 */
package app.ui.intro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import app.ui.BaseFragment;
import app.util.AppHelper;

import com.calvivo.app.App;
import com.calvivo.app.R;

public class IntroFragment extends BaseFragment implements IntroView {

    /**
     * Also returned by getTitleKey.
     */
    public static final String TAG = IntroFragment.class.getName();
    public View rootView;
    public ImageView backImageView;

    /**
     * Created in onCreateView, which runs before onStart, so onStart, onResume and onPause can use
     * it without a null check; setPresenter reassigns it when the presenter binds.
     */
    public IntroPresenter presenter;

    public ViewPager viewPager;

    @Override
    public void onStart() {
        super.onStart();
        this.presenter.register();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.bindView();
    }

    /** Shows the bars again when the intro is left (onStart shows them before onResume hides them). */
    @Override
    public void onPause() {
        super.onPause();
        this.presenter.register();
    }

    @Override
    public void setPresenter(IntroPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation makes a fresh adapter with its own four page views, built with
        // App.instance as context.
        this.rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        IntroPagerAdapter adapter = new IntroPagerAdapter(App.instance);
        // Must be set before any page is clicked, because every page handler casts this listener
        // to IntroPageListener to reach the fragment.
        adapter.listener = new IntroPageListener(this);
        viewPager = rootView.findViewById(R.id.fragment_intro_view_pager);
        viewPager.setOnTouchListener(TouchBlocker.instance);
        viewPager.setAdapter(adapter);
        backImageView = rootView.findViewById(R.id.fragment_intro_back_image_view);
        // The lambda reads this.presenter on each click, so assigning the presenter only below is
        // fine; the cast assumes it is an IntroPresenterImpl.
        com.jakewharton.rxbinding2.view.RxView.clicks(backImageView).
                subscribe(o -> ((IntroPresenterImpl) this.presenter).eventBus.share(199, null));
        this.presenter = new IntroPresenterImpl(this);
        // Binding here also makes the presenter call setPresenter with itself.
        this.presenter.bindView();
        return rootView;
    }

    public static boolean consumeTouch(View view, MotionEvent event) {
        /**Swallows every touch, so pages are changed only from code*/
        return true;
    }

    /**
     * Advances one page only when coarse and fine location are both already granted; otherwise the
     * request goes out with code 1001 and the page change happens in onRequestPermissionsResult.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(App.instance,Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED&&
                ContextCompat.checkSelfPermission(App.instance,Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            int page = viewPager.getCurrentItem();
            viewPager.setCurrentItem(page+1);
        } else
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Codes other than 1001, including the 1002 passed by requestPermissionForAction, are
        // ignored here.
        switch (requestCode) {
            case 1001: {
                // If request is cancelled, the result arrays xare empty.
                boolean isGranted = false;
                // One granted entry is enough: {GRANTED, DENIED} gives true, while an empty array
                // leaves false.
                for (int gr : grantResults) isGranted |= gr == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    int page = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(page+1);
                }
                // without the location the intro goes on too
                else viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Static entry used by the third page's click handler.
     */
    public static void onNextClicked(IntroFragment fragment) {
        fragment.checkLocationPermission();
    }

    /**
     * The callback shares event 212 once AppHelper runs it; this fragment and request code 1002 go
     * along with it, and the cast assumes an IntroPresenterImpl.
     */
    public final void requestPermissionForAction() {
        AppHelper.runAfterBatteryOptimizationRequest(
                ()-> ((IntroPresenterImpl)presenter).eventBus.share(212,
                        null),
                this,
                1002);
    }

    /**
     * Static entry used by the fourth page's click handler.
     */
    public static void onOtherClicked(IntroFragment fragment) {
        fragment.requestPermissionForAction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_intro_title;
    }

    @Override
    public String getTitleKey() {
        return IntroFragment.TAG;
    }


}
