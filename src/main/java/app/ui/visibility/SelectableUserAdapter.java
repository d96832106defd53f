/*
 * Lists users in a RecyclerView with a tap-to-select toggle: a selected user shows the ic_selected
 * icon, an unselected one their picture loaded by Glide. Selection lives in each UserInfo's show
 * flag, which toggleSelection inverts before telling the listener. The adapter copies the list but
 * not the users, so a caller holding the same UserInfo objects sees every toggle.
 */
package app.ui.visibility;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.calvivo.app.R;
import com.calvivo.app.data.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectableUserAdapter extends RecyclerView.Adapter {

    public List<UserInfo> users;

    /**
     * Called after each toggle; it must be set before the first tap, or toggleSelection throws a
     * NullPointerException.
     */
    public OnUserSelectedListener listener;

    public SelectableUserAdapter(List<UserInfo> users) {
        // A new list, so clearing or refilling the caller's list afterwards leaves these rows
        // unchanged.
        this.users = new ArrayList<>(users);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout cardView = (ConstraintLayout) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_selectable_user, parent, false);
        return new UserViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserViewHolder userHolder = (UserViewHolder) holder;
        final UserInfo model = users.get(position);
        userHolder.user = model;
        // Rows are recycled, so both branches set the thumbnail and a reused holder doesn't keep
        // the previous user's image or check mark.
        if (userHolder.user.isShow()) {
            userHolder.thumbnail.setImageDrawable(userHolder.root.getContext().getResources()
                    .getDrawable(R.drawable.ic_selected));
        } else {
            RequestBuilder<Bitmap> request = Glide.with(userHolder.root.getContext()).asBitmap();
            request.apply(new RequestOptions().placeholder(userHolder.root.getContext().getResources()
                    .getDrawable(R.drawable.ic_man_user_image_stub)));
            request.load(model.getPicUrl());
            request.into(userHolder.thumbnail);
        }
        userHolder.nameText.setText(userHolder.user.getName());

        // The click listener is replaced on every bind so a tap toggles the user now shown, not
        // the one the holder was first made for.
        userHolder.root.setOnClickListener((v) -> userHolder.toggleSelection(model, v));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ConstraintLayout root;
        public UserInfo user;

        public CircleImageView thumbnail;
        public TextView nameText;

        public UserViewHolder(View itemView) {
            super(itemView);
            this.root = (ConstraintLayout) itemView;
            thumbnail = root.findViewById(R.id.item_user_thumbnail_image);
            nameText = root.findViewById(R.id.item_user_name_text_view);
        }

        @Override
        public void onClick(View v) {}

        public void toggleSelection(UserInfo user, View v) {
            // Flips the flag first so the image below shows the new state; user is the same model
            // the row was bound with.
            this.user.invertShow();

            if (this.user.isShow()) {
                thumbnail.setImageDrawable(root.getContext().getResources()
                        .getDrawable(R.drawable.ic_selected));
            } else {
                RequestBuilder<Bitmap> request = Glide.with(root.getContext()).asBitmap();
                request.apply(new RequestOptions().placeholder(root.getContext().getResources()
                        .getDrawable(R.drawable.ic_man_user_image_stub)));
                request.load(user.getPicUrl());
                request.into(thumbnail);
            }

            listener.onUserSelected(this.user);
        }
    }

    public interface OnUserSelectedListener {
        void onUserSelected(UserInfo user);
    }
}
