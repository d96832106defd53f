/*
 * Chat screen fragment. It inflates the message list, input field and send button, creates its
 * ChatPresenter and passes lifecycle calls to it. The presenter is built at the end of
 * onCreateView, bound in onResume and unregistered in onPause, and it installs a new ChatAdapter
 * on every load. Sending posts the typed text to the current dialog's user, and the presenter
 * reloads on success.
 */
package app.ui.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import app.security.SecurityUtils;

import app.ui.BaseFragment;

import com.calvivo.app.R;

public class MessagesFragment extends BaseFragment implements MessagesPresenter {

    //region Constants ================================================================================

    public static final String TAG = MessagesFragment.class.getName();

    //endregion

    //region Views and data ===========================================================================

    public View rootView;
    public RecyclerView messageList;
    public ChatAdapter chatAdapter;
    public EditText inputField;
    public ImageView sendButton;

    public MessagesView presenter;



    //endregion

    //region Presentation methods =====================================================================

    public void showError(String msg) {

    }

    public void showEmptyState() {

    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_messages_title;
    }

    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the presenter from the bus while the screen is not in the foreground.
        presenter.register();
    }

    @Override
    public void onResume() {
        super.onResume();
        // bindView subscribes again and starts a load on every resume.
        presenter.bindView();
    }

    @Override
    public void setPresenter(MessagesView presenter) {
        this.presenter = (MessagesView) presenter;
    }

    //endregion

    //region Fragment lifecycle =======================================================================

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        messageList = (RecyclerView) rootView.findViewById(R.id.fragment_messages_recycler_view);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        inputField = (EditText) rootView.findViewById(R.id.fragment_messages_input_edit_text);
        sendButton = (ImageView) rootView.findViewById(R.id.fragment_messages_send_button);

        RxView.clicks(sendButton).subscribe(click -> {
            String text = inputField.getText().toString();
            // The field is cleared before the empty check, so it empties even when nothing is
            // sent.
            inputField.getText().clear();

            if (!text.isEmpty()) {
                ChatPresenter p = (ChatPresenter) presenter;
                // The presenter is cast to ChatPresenter to reach its bus, repository and current
                // dialog.
                String et = SecurityUtils.currentUserId(true, p.eventBus, 100);
                // currentDialog is set only after a dialog has arrived on 206. A send before that
                // throws a NullPointerException.
                String id  = p.currentDialog.getUserId();

                // Success reloads through onMessageSent, errors go to SendErrorConsumer, and
                // completion shares false on key 100 through hideLoading.
                p.dataRepository
                        .sendMessage(et, id, text)
                        .subscribe(p::onMessageSent, SendErrorConsumer.instance, p::hideLoading);
            }
        });

        // The presenter is created after the click subscription, which reads presenter only when
        // the button is tapped. The presenter calls setPresenter on this fragment from bindView in
        // onResume.
        presenter = new ChatPresenter(this);

        return rootView;
    }

    //endregion
}
