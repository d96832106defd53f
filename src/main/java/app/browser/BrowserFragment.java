package app.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.ui.BaseFragment;

import com.calvivo.app.R;

/**
 * Screen showing a web page. The address arrives through the presenter's event subscription.
 */
public class BrowserFragment extends BaseFragment implements BrowserView {

    public static final String TAG = BrowserFragment.class.getName();

    public BrowserPresenter presenter;
    public View rootView;

    public WebView webView;

    @Override
    public int getTitleResId() {
        return R.string.fragment_browser_title;
    }

    @Override
    public String getTitleKey() {
        // TAG doubles as the title key.
        return TAG;
    }

    @Override
    public void setPresenter(BrowserPresenter presenter) {
        this.presenter = (BrowserPresenter) presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browser, container, false);

        webView = rootView.findViewById(R.id.fragment_browser_web_view);

        // The presenter is created after webView is found, because its event callback loads pages
        // into webView.
        presenter = new BrowserPresenterImpl(this);
        presenter.bindView();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisters, as the other screens do, so a page opened later is not loaded by this closed one
        presenter.register();
    }
}
