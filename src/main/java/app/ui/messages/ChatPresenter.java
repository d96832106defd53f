/*
 * Loads the chat with the user of the dialog announced on event 206 and shows it in
 * MessagesFragment. bindView links this presenter to its view, reloads on every 400 event and
 * starts one load right away. register, which onPause calls, unregisters this presenter from the
 * bus. Each load shares true on key 100, waits for a UserDialog on 206 and fetches its messages to
 * fill the fragment's list. It then marks unread incoming messages as read and refreshes the
 * stored new-message count, sharing its id on 401. Results are cast to MessagesFragment, so view
 * must be one.
 */
package app.ui.messages;

import app.api.ApiRepository;
import app.api.RxTransformers;
import app.events.RxEventBus;

import app.security.SecurityUtils;

import com.calvivo.app.R;
import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.ChatMessage;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserDialog;

import java.util.ArrayList;
import java.util.List;

public class ChatPresenter implements MessagesView {

    public MessagesPresenter view;
    public ApiRepository dataRepository;
    public RxEventBus eventBus;

    public UserDialog currentDialog;

    public ChatPresenter(MessagesPresenter view) {
        this.view = view;
        eventBus = RxEventBus.getInstance();
        dataRepository = ApiRepository.getInstance();
    }

    @Override
    public void register() {
        // Unregisters this presenter from the bus. It pairs with bindView, which MessagesFragment
        // calls in onResume.
        eventBus.unregister(this);
    }

    @Override
    public void bindView() {
        view.setPresenter(this);
        // Every 400 event triggers a reload. The first load starts directly and does not wait for
        // that event.
        eventBus.subscribeLast(400, this, payload -> loadMessages());
        loadMessages();
    }

    public void hideLoading() throws Exception {
        // Shares false on the same key that loadMessages sets to true. MessagesFragment uses this
        // as the completion action of a send.
        eventBus.share(100, false);
    }

    @SuppressWarnings("CheckResult")
    public void loadMessages() {
        eventBus.share(100, true);

        // The fetch runs only when a UserDialog arrives on 206. currentDialog keeps that dialog so
        // the send button knows whom to message.
        eventBus.subscribeLast(206, this, payload -> {
            UserDialog dialog = (UserDialog) payload;
            currentDialog = dialog;
            String pid = PreferencesData.getProfileId();


            // The request carries the profile id, the dialog user's id, the fixed argument "0" and
            // a signature of the profile id. applySchedulers sets its threading before the
            // subscribe.
            dataRepository.apiService
                    .getChatMessages(pid,  dialog.getUserId(), "0", SecurityUtils.sign(pid, "API_SALT_PLACEHOLDER"))
                    .compose(RxTransformers.applySchedulers())
                    // a failed load clears 100 too
                    .doOnError(throwable -> eventBus.share(100, false))
                    .subscribe(messages -> {
                                // An empty result shows the empty state and leaves the title and
                                // the current adapter unchanged.
                                if (messages.isEmpty()) {
                                    ((MessagesFragment) view).showEmptyState();
                                } else {
                                    MessagesFragment fragment = (MessagesFragment) view;
                                    fragment
                                            .getActivity()
                                            .setTitle(fragment.getString(
                                                    R.string.fragment_messages_title_with, dialog.getUsername())
                                            );
                                    fragment.chatAdapter = new ChatAdapter(messages);
                                    fragment.messageList.setAdapter(fragment.chatAdapter);
                                    // The list is non-empty here, so 12 messages scroll to index
                                    // 11, the newest one.
                                    fragment.messageList.scrollToPosition(messages.size() - 1);

                                    // unread messages addressed to the current profile get marked as read
                                    List<String> idsToSet = new ArrayList<>();

                                    for (ChatMessage message : messages) {
                                        // For example, a message with read flag "0" sent to this
                                        // profile is collected. A message this profile sent, or
                                        // one already flagged as read, is not.
                                        if (message.getReadFl().equals("0") && message.getUserIdTo().equals(PreferencesData.getProfileId())) {
                                            idsToSet.add(message.getId());
                                        }
                                    }

                                    // Key 100 is set to true again for the mark-read calls below,
                                    // whose count refresh shares false when it completes. When
                                    // nothing is unread, no call follows.
                                    eventBus.share(100, true);
                                    for (String id : idsToSet) {
                                        // Each id is signed and marked in a separate request and
                                        // subscription, so their results can arrive in any order.
                                        String et =  SecurityUtils.sign(id, "API_SALT_PLACEHOLDER");
                                        dataRepository.apiService
                                                .setOldMessage(id, et)
                                                .compose(RxTransformers.applySchedulers())
                                                .subscribe(response -> {
                                                            // After each successful mark, the new-message count
                                                            // is fetched with the signed profile id and stored
                                                            // in preferences.
                                                            final String newMessageCountText = PreferencesData.getProfileId();
                                                            final String newMessageCountHash = SecurityUtils.sign(newMessageCountText, "API_SALT_PLACEHOLDER");
                                                            dataRepository
                                                                    .getNewMessageCount(newMessageCountText, newMessageCountHash)
                                                                    .subscribe(
                                                                            imageResponse -> {
                                                                                PreferencesData.setLastMessageCount(imageResponse);
                                                                                if (imageResponse.getId() != null) {
                                                                                    // Event 401 receives the count response's id only
                                                                                    // when that id is non-null.
                                                                                    RxEventBus.getInstance().share(401, imageResponse.getId());
                                                                                }
                                                                            },
                                                                            LoadErrorConsumer.instance,
                                                                            () -> eventBus.share(100, false));
                                                        }, error -> {
                                                            // the message stays unread; the next load marks it again
                                                        });
                                    }
                                }
                            },
                            throwable -> ((MessagesFragment) view).showError(throwable.getLocalizedMessage()),
                            () -> eventBus.share(100, false)
                    );
        });
    }

    public void onMessageSent(BaseResponse response) throws Exception {
        // A failed response leaves the list as it is. Success reloads, which fetches again for the
        // dialog on 206.
        if (response.isSuccess()) {
            // refresh state
            loadMessages();
        }
    }
}
