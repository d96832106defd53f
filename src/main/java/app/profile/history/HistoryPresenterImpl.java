/*
 * Drives the history screen: bindView subscribes to bus event 225, and the UserInfo delivered
 * there is stored and used to fetch that user's history. The result goes back to
 * ProfileHistoryFragment as one of four outcomes: a day-by-day route, an empty-history toast, a
 * confirmation dialog, or a 216 bus event. Loading state is reported on bus event 100. onResponse
 * reloads after the fragment's confirmation request succeeds.
 */
package app.profile.history;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.security.SecurityUtils;

import androidx.appcompat.app.AlertDialog;

import com.calvivo.app.R;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.UserInfo;

public class HistoryPresenterImpl implements HistoryPresenter {
    public HistoryView view;
    public RxEventBus bus;
    public ApiRepository repository;
    public UserInfo user;

    @Override
    public void register() {
        // Removes this presenter from the bus, ending the 225 subscription made in bindView; the
        // fragment calls this from onPause.
        this.bus.unregister(this);
    }

    public HistoryPresenterImpl(HistoryView view) {
        this.view = view;
        this.bus = RxEventBus.getInstance();
        this.repository = ApiRepository.getInstance();
    }

    @Override
    public void bindView() {
        this.view.setPresenter(this);
        // loadHistory dereferences user, so it must only run after this handler has stored the
        // delivered UserInfo.
        this.bus.subscribeLast(225, this, object -> {
            this.user = (UserInfo) object;
            loadHistory();
        });
    }

    /**
     * Sends false on event 100, the same signal the completion path of loadHistory sends.
     */
    public void hideLoading() throws Exception {
        this.bus.share(100, Boolean.valueOf(false));
    }

    public void loadHistory() {
        // beginRequest is given the bus and event 100 and returns the timestamp string; the
        // signature below covers only userId.
        String timestamp = SecurityUtils.beginRequest(true, this.bus, 100);
        String userId = this.user.getId();

        this.repository.getUserHistory(userId, SecurityUtils.sign(userId, "YOUR_API_SALT"), timestamp).subscribe(list -> {
            // Only the first entry's name selects the branch: "0" posts 216 with 0, "5" opens the
            // confirmation dialog, and anything else passes the whole list to showHistory.
            if (list.size() > 0) {
                if (((UserInfo) list.get(0)).getName().equals("0")) {
                    this.bus.share(216, Integer.valueOf(0));
                } else {
                    if (((UserInfo) list.get(0)).getName().equals("5")) {
                        this.user.getName();
                        ProfileHistoryFragment fragment = (ProfileHistoryFragment) this.view;
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                        // Dialog title
                        builder.setTitle(fragment.getString(R.string.fragment_profile_history_need_to_start_history_warning));
                        // Yes hands off to the fragment, which posts a newHistory request and
                        // calls onResponse back on this presenter.
                        builder.setPositiveButton(R.string.yes, (dialog, which) -> fragment.onHistoryConfirmed(dialog, which));
                        builder.setNegativeButton(R.string.no, ProfileHistoryFragment::onCancelClick);
                        // Dialog icon
                        builder.setIcon(R.drawable.ic_warning);
                        builder.show();
                    } else {
                        ((ProfileHistoryFragment) this.view).showHistory(list);
                    }
                }
            } else {
                ((ProfileHistoryFragment) this.view).showEmptyHistoryToast();
            }
        }, e -> {
            ((ProfileHistoryFragment) this.view).showToast(e.getLocalizedMessage());
            hideLoading();
        }, () -> {
            this.bus.share(100, Boolean.valueOf(false));
        });
    }

    /**
     * Reloads only on a successful response, so a confirmed request leads to a fresh
     * getUserHistory call.
     */
    public void onResponse(BaseResponse response) throws Exception {
        if (response.isSuccess()) {
            loadHistory();
        }
    }
}
