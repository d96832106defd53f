/*
 * Binds a list of Contact items to RecyclerView rows that show a name and a Glide-loaded
 * thumbnail, and reports row taps through a ContactClickListener. The constructor copies the given
 * list. Each bind fills a ContactViewHolder and subscribes to clicks on its row root, and a click
 * forwards the bound contact to the listener set with setListener.
 */
package app.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.calvivo.app.R;
import com.calvivo.app.data.Contact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter {

    public interface ContactClickListener {
        void onContactClick(Contact contact);
    }

    public List<Contact> contacts;

    public ContactClickListener listener;

    public void setListener(ContactClickListener listener) {
        this.listener = listener;
    }

    public ContactsAdapter(@NonNull List<Contact> items) {
        // Copying into a new ArrayList means later changes to the caller's list, such as removals,
        // do not alter the rows shown here.
        this.contacts = new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder viewHolder = (ContactViewHolder) holder;

        Contact contact = contacts.get(position);
        viewHolder.contact = contact;

        viewHolder.nameView.setText(viewHolder.contact.getName());

        // Failures while building the image request are printed and swallowed, so the row keeps
        // its name text and binding carries on.
        try {
            RequestBuilder glideRequest = Glide.with(viewHolder.root.getContext()).asBitmap();

            glideRequest.apply(new RequestOptions().placeholder(viewHolder.root.getContext().getResources().getDrawable(R.drawable.ic_man_user_image_stub)));

            glideRequest.load(viewHolder.contact.getThumbnailPhotoUri());
            glideRequest.into(viewHolder.thumbnail);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Each click emission calls onContactLoaded with the contact captured for this position;
        // the emitted click object is passed along but not read.
        RxView.clicks(viewHolder.root).subscribe(contact1 -> {
            viewHolder.onContactLoaded(contact, contact1);
        });
    }


    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CircleImageView thumbnail;
        public TextView nameView;
        public ConstraintLayout root;

        public Contact contact;

        /**
         * Declared to throw Exception so it can be called from the RxJava consumer lambda; the
         * listener must be set before any row is clicked.
         */
        public void onContactLoaded(Contact contact, Object object) throws Exception {
            listener.onContactClick(contact);
        }

        @Override
        public void onClick(View view) {

        }

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);

            // The item layout's root view must be a ConstraintLayout, or this cast throws.
            root = (ConstraintLayout) itemView;
            thumbnail = root.findViewById(R.id.item_contact_user_thumbnail_image);
            nameView = root.findViewById(R.id.item_contact_user_name_text_view);
        }
    }

}
