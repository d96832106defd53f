/*
 * Shows the user's dialogs as RecyclerView rows and passes taps back through a DeleteListener. The
 * adapter keeps its own copy of the list. onCreateViewHolder inflates a row and keeps its views in
 * a DialogViewHolder, and onBindViewHolder fills those views from one UserDialog and wires its
 * clicks. A tap on a row or avatar reaches the listener through the holder, so the listener must
 * be set before the user can tap. The two delete callbacks of the same interface are called by the
 * screen's confirmation alert, not by the adapter.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.calvivo.app.R;
import com.calvivo.app.data.UserDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DialogsAdapter extends RecyclerView.Adapter {

    /**
     * The screen removes deleted dialogs from this list directly and then notifies the adapter, so
     * the list and the shown rows must change together.
     */
    public List<UserDialog> dialogs;
    /**
     * The adapter never assigns this; its owner sets it after construction.
     */
    public DeleteListener listener;

    public DialogsAdapter(List<UserDialog> dialogs) {
        // Because the list is copied, removals made through the field leave the caller's list as
        // it was.
        this.dialogs = new ArrayList<>(dialogs);
    }

    @Override
    public int getItemCount() {
        return dialogs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DialogViewHolder h = (DialogViewHolder) holder;
        final UserDialog dialog = dialogs.get(position);
        // Kept on the holder so its click handlers report the dialog bound last, since one holder
        // is reused for other positions as the list scrolls.
        h.dialog = dialog;
        RxView.clicks(h.messagesLayout).subscribe(v -> h.onDialogClicked(v));

        RequestBuilder<Bitmap> g = Glide.with(h.rootLayout.getContext()).asBitmap();
        g.apply(new RequestOptions().placeholder(h.rootLayout.getContext().getResources().getDrawable(R.drawable.ic_man_user_image_stub)));
        g.load(dialog.getPicUrl());
        g.into(h.avatarImage);
        RxView.clicks(h.avatarImage).subscribe(v -> h.onAvatarClicked(v));

        h.nameText.setText(dialog.getUsername());
        h.lastMessageText.setText(dialog.getLastMessage());
        h.dateText.setText(dialog.getViewLastTime());
        // The badge shows only when the count text is neither "0" nor empty: "3" shows the badge
        // reading 3, while "0" or "" hides it. The else branch matters because a reused holder may
        // still show the badge of an earlier row.
        if (!dialog.getNewCount().equals("0") && !dialog.getNewCount().isEmpty()) {
            h.newCountBadge.setVisibility(View.VISIBLE);
            h.newCountText.setText(dialog.getNewCount());
        } else
            h.newCountBadge.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new DialogViewHolder(layoutInflater.inflate(R.layout.item_dialog, parent, false));
    }


    /**
     * An inner class, so its handlers read the adapter's listener as it is at tap time.
     */
    public class DialogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ConstraintLayout rootLayout;
        public CircleImageView avatarImage;

        public TextView nameText;
        public TextView lastMessageText;
        public TextView dateText;

        public CardView newCountBadge;
        public TextView newCountText;

        public ConstraintLayout messagesLayout;

        public DialogViewHolder(@NonNull View itemView) {
            super(itemView);

            // The row layout's root view must be a ConstraintLayout, or this cast fails.
            rootLayout = (ConstraintLayout) itemView;
            messagesLayout = rootLayout.findViewById(R.id.item_dialog_user_messages_layout);
            avatarImage = rootLayout.findViewById(R.id.item_dialog_user_thumbnail_image);
            nameText = rootLayout.findViewById(R.id.item_dialog_user_name_text_view);
            lastMessageText = rootLayout.findViewById(R.id.item_dialog_message_text_view);
            dateText = rootLayout.findViewById(R.id.item_dialog_message_date_text_view);
            newCountBadge = rootLayout.findViewById(R.id.item_dialog_new_count_view);
            newCountText = rootLayout.findViewById(R.id.item_dialog_new_count_text_view);
        }

        public UserDialog dialog;

        @Override
        public void onClick(View v) {

        }

        /**
         * Receives the click event from RxView, ignores it and passes the bound dialog to the
         * listener.
         */
        public void onDialogClicked (Object o) throws Exception {
            listener.onDialogSelected(dialog);
        }

        /**
         * Passes only the dialog's user id, not the whole dialog.
         */
        public void onAvatarClicked (Object o) throws Exception {
            listener.onUserSelected(dialog.getUserId());
        }
    }

    /**
     * The first two callbacks come from row and avatar taps; the last two come from the Yes and No
     * buttons of the delete confirmation.
     */
    public interface DeleteListener {
        void onDialogSelected(UserDialog dialog);

        void onUserSelected(String userId);

        void onDeleteConfirmed(UserDialog dialog, DialogInterface dialogInterface, int which);

        void onDeleteCanceled(DialogInterface dialogInterface, int which);
    }
}
