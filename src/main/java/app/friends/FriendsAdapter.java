/*
 * Binds a list of UserInfo to item_user rows in a RecyclerView, each showing the user's picture,
 * name and a status label picked from the friend status. onCreateViewHolder inflates a row into a
 * FriendViewHolder, and onBindViewHolder fills it and stores the bound user on the holder. Taps on
 * the row, or on the label of a user who is not yet a friend, go through the holder to the
 * adapter's FriendActionListener. The adapter owns its own copy of the list, so callers who change
 * items must notify the adapter themselves.
 */
package app.friends;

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

public class FriendsAdapter extends RecyclerView.Adapter {

    public List<UserInfo> items;
    public boolean showFriendBadge = true;

    public FriendActionListener listener;

    public FriendsAdapter(List<UserInfo> items) {
        // Copying means that later removals from items, such as a deleted friend, never touch the
        // caller's list.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns FriendViewHolder.
        FriendViewHolder holder = (FriendViewHolder) viewHolder;
        final UserInfo friendInfo = items.get(position);
        // Rows are recycled, so the holder keeps the user bound at this moment, and its click
        // handlers report that user rather than the row's first one.
        holder.user = friendInfo;

        // Glide loads the picture URL as a bitmap into the round thumbnail, showing
        // ic_user_thumbnail until the image arrives.
        RequestBuilder<Bitmap> imageRequestBuilder = Glide.with(holder.container.getContext()).asBitmap();
        imageRequestBuilder.apply(new RequestOptions().placeholder(holder.container.getContext().getResources().getDrawable(R.drawable.ic_user_thumbnail)));
        imageRequestBuilder.load(friendInfo.getPicUrl());
        imageRequestBuilder.into(holder.thumbnail);

        holder.nameText.setText(friendInfo.getName());

        // Friend status order: friend, not a friend, request sent, request received
        switch (friendInfo.getFriendStatus().ordinal()) {
            case 0: {
                // With the badge turned off, as the friends screen does, rows of existing friends
                // show no label at all.
                if (showFriendBadge) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(holder.container.getContext().getResources().getString(R.string.fragment_friends_already_friend));
                    holder.statusText.setTextColor(holder.container.getContext().getResources().getColor(R.color.white));
                    holder.statusText.setBackgroundResource(R.drawable.rounded_purple_border_1dp_background);
                    // Each branch sets its own click listener, because a recycled holder would
                    // otherwise keep the add action from an earlier row.
                    holder.statusText.setOnClickListener(null);
                } else {
                    holder.statusText.setVisibility(View.GONE);
                }

                break;
            }
            case 1: {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(holder.container.getContext().getResources().getString(R.string.fragment_friends_add_to_friends));
                holder.statusText.setTextColor(holder.container.getContext().getResources().getColor(R.color.white));
                holder.statusText.setBackgroundResource(R.drawable.rounded_purple_border_1dp_background);
                // Only users who are not friends get a tappable label, which leads to
                // listener.onAddFriend through the holder.
                holder.statusText.setOnClickListener(view -> holder.onAddClick(view));

                break;
            }
            case 2: {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(holder.container.getContext().getResources().getString(R.string.fragment_friends_out_request));
                holder.statusText.setTextColor(holder.container.getContext().getResources().getColor(R.color.magic_purple));
                holder.statusText.setBackgroundResource(R.drawable.rounded_purple_border_1dp);
                holder.statusText.setOnClickListener(null);

                break;
            }
            case 3: {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(holder.container.getContext().getResources().getString(R.string.fragment_friends_in_request));
                holder.statusText.setTextColor(holder.container.getContext().getResources().getColor(R.color.magic_purple));
                holder.statusText.setBackgroundResource(R.drawable.rounded_purple_border_1dp);
                holder.statusText.setOnClickListener(null);

                break;
            }
        }

        // listener must be assigned before the user taps, since the holder calls it without a
        // check.
        holder.container.setOnClickListener(view -> holder.onItemClick(view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent so it takes the parent's layout params, but it is
        // not attached, because RecyclerView adds rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);

        return new FriendViewHolder(view);
    }

    /**
     * onRemoveClick carries the adapter position too, so a swipe handler can say which row to
     * restore or remove.
     */
    public interface FriendActionListener {
        void onAddFriend(UserInfo friendInfo);
        void onRemoveClick(int position, UserInfo friendInfo);
        void onItemClick(UserInfo friendInfo);
    }

    /**
     * An inner class, so the holder reads the adapter's current listener at click time, and a
     * listener set after binding still receives taps.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ConstraintLayout container;
        public CircleImageView thumbnail;
        public TextView nameText;
        public TextView statusText;
        public UserInfo user;

        public FriendViewHolder(View view) {
            super(view);

            // The root of item_user must be a ConstraintLayout, or this cast fails.
            container = (ConstraintLayout) view;
            thumbnail = container.findViewById(R.id.item_user_thumbnail_image);
            nameText = container.findViewById(R.id.item_user_name_text_view);
            statusText = container.findViewById(R.id.item_user_friend_status_text_view);
        }

        public void onAddClick(View view) {
            listener.onAddFriend(user);
        }

        public void onItemClick(View view) {
            listener.onItemClick(user);
        }

        @Override
        public void onClick(View view) {

        }

    }

}
