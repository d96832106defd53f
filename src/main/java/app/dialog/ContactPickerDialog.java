/*
 * Dialog that lists contacts in a vertical RecyclerView and forwards a tapped contact to the
 * listener. The list is handed to ContactsAdapter when the view is created, so contacts should be
 * filled and listener set before the dialog is shown.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ContactsAdapter;

import com.calvivo.app.R;
import com.calvivo.app.data.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactPickerDialog extends androidx.fragment.app.DialogFragment {

    public static final String TAG = ContactPickerDialog.class.getName();

    public interface ContactPickerListener {

        void onContactSelected(Contact contact);
    }

    public RecyclerView recyclerView;
    public ContactsAdapter adapter;
    public ContactPickerListener listener;

    public View view;

    /**
     * Starts as an empty list from the instance initializer, so the adapter never receives null.
     */
    public List<Contact> contacts;

    {
        contacts = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_select_contact, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.dialog_select_contact_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContactsAdapter(contacts);
        // The lambda reads listener at tap time; the dialog is not dismissed here, so closing is
        // up to the listener.
        adapter.setListener(contact -> listener.onContactSelected(contact));
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }
}
