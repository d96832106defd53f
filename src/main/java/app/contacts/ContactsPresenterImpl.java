/*
 * Reads the device's contacts, syncs them with the server through ApiRepository, hands the results
 * to ContactsFragment, and adds friends. loadContacts shares event 100 with true and signs the
 * profile id. It then sends the contacts, drops those that match a returned user, sorts both lists
 * by name and calls showContacts, or calls showErrorMessage on failure. addFriend sends a friend
 * request and reloads on success. Every use of the view beyond setPresenter casts it to
 * ContactsFragment.
 */
package app.contacts;

import android.widget.Toast;

import app.api.ApiRepository;
import app.events.RxEventBus;
import app.security.SecurityUtils;
import app.util.AppHelper;

import com.calvivo.app.R;
import com.calvivo.app.data.Contact;
import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.data.UserInfo;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsPresenterImpl implements ContactsPresenter {

    public ContactsView view;

    public ApiRepository apiRepository;
    public RxEventBus eventBus;

    public ContactsPresenterImpl(ContactsView view) {
        this.view = view;

        eventBus = RxEventBus.getInstance();
        apiRepository = ApiRepository.getInstance();
    }

    @Override
    public void register() {
        eventBus.unregister(this);
    }

    @Override
    public void bindView() {
        view.setPresenter(this);

        ((ContactsFragment)view).setRefreshing(true);
        ((ContactsFragment)view).requestContactsPermission();
    }

    public void loadContacts() {
        eventBus.share(100, true);
        ((ContactsFragment)view).setRefreshing(true);

        final String userId = PreferencesData.getProfileId();
        // The signature covers only the profile id, signed with a fixed key string; addFriend
        // builds the same pair again.
        String sign = SecurityUtils.sign(userId, "SIGN_SECRET_PLACEHOLDER");

        // AppHelper.getContacts() runs on the calling thread while just() is built;
        // subscribeOn(Schedulers.io()) moves only the emission, and with it the sync request, to
        // an io thread.
        Observable.just(AppHelper.getContacts())
                .subscribeOn(Schedulers.io())
                .subscribe(contacts -> {
                    apiRepository.syncContacts(userId, sign, contacts)
                            .map(userList -> {
                                // contacts that already are users are dropped from the contact list
                                for (UserInfo user : userList) {
                                    // Removing at i and then decrementing i keeps the scan on the
                                    // element that slid into slot i: with [A, B, C] and B matching
                                    // at i = 1, i drops to 0, the loop raises it to 1 and C is
                                    // checked next. The contact list must support remove.
                                    for (int i = 0; i < contacts.size(); i++) {
                                        Contact contact = contacts.get(i);
                                        if (contact.getPhones().contains(user.getPhNumber()) || contact.getEmails().contains(user.getEmail())) {
                                            contacts.remove(i);
                                            i--;
                                        }
                                        // the server matches phones by their digits and e-mails in any case: so does this
                                        else if (isUsersContact(contact, user)) {
                                            contacts.remove(i);
                                            i--;
                                        }
                                    }
                                }

                                // Both lists are sorted in place; contacts is the same list later
                                // passed to showContacts, whose adapter copies it.
                                Collections.sort(userList, new UserInfo.NameComparator());
                                Collections.sort(contacts, new Contact.NameComparator());

                                // map returns only the users, as a new list; the trimmed contacts
                                // reach the view through the enclosing lambda's variable.
                                List<UserInfo> items = new ArrayList<>();
                                items.addAll(userList);
                                return items;
                            })
                    .subscribe(mergedUsers -> {
                        ((ContactsFragment)view).showContacts(mergedUsers, contacts);
                    }, throwable -> {
                        ((ContactsFragment)view).showErrorMessage(throwable.getLocalizedMessage());
                    }, () -> {
                        // Event 100 with false is shared only from the completion callback of the
                        // sync stream.
                        eventBus.share(100, false);
                    });
                });
    }

    /** Whether the contact has the user's phone number (the same digits) or e-mail (in any case). */
    public static boolean isUsersContact(Contact contact, UserInfo user) {
        // A null or digit-free number becomes an empty string, and the isEmpty test stops it from
        // matching digit-free contact phones. For example, a user number "+1 (234) 56" gives
        // "123456", which matches a contact phone "123-456". equalsIgnoreCase returns false when
        // the user's e-mail is null.
        String digits = user.getPhNumber() == null ? "" : user.getPhNumber().replaceAll("\\D", "");
        for (String phone : contact.getPhones()) {
            if (!digits.isEmpty() && phone.replaceAll("\\D", "").equals(digits)) return true;
        }
        for (String email : contact.getEmails()) {
            if (email.equalsIgnoreCase(user.getEmail())) return true;
        }
        return false;
    }

    public void addFriend(UserInfo friend) {
        String owner = PreferencesData.getProfileId();
        String id = friend.getId();
        String sign = SecurityUtils.sign(owner, "SIGN_SECRET_PLACEHOLDER");
        String passCode = null;

        // Only a friend whose id is "10" sends its pass as passCode; every other friend sends
        // null.
        if (id.equals("10")) passCode = friend.getPass();

        apiRepository.addFriend(owner, id, sign, passCode).subscribe(response -> {
            // On success a toast names the friend and loadContacts rebuilds both lists through the
            // fragment's current presenter; a refusal shows the response's error text, and an
            // error raised by the request shows its localized message.
            if (response.isSuccess()) {
                Toast.makeText(((ContactsFragment) view).getContext(), ((ContactsFragment) view).getString(R.string.fragment_contacts_add_to_friends_success, friend.getName()), Toast.LENGTH_LONG).show();
                ((ContactsPresenterImpl) ((ContactsFragment) view).presenter).loadContacts();
            } else {
                Toast.makeText(((ContactsFragment) view).getContext(), response.getError(), Toast.LENGTH_LONG).show();
            }
        }, throwable -> {
            Toast.makeText(((ContactsFragment) view).getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        });
    }
}
