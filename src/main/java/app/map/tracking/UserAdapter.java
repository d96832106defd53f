/*
 * RecyclerView adapter for participant thumbnails. Each row shows an avatar, a name and an
 * optional battery badge. onCreateViewHolder inflates a row and UserViewHolder looks up its views
 * once. onBindViewHolder fills the row from users and records the bound user on the holder, and
 * tapping the row passes that user to listener. The adapter works on its own copy of the list
 * given at construction.
 */
package app.map.tracking;

import android.graphics.Bitmap;
import android.text.TextUtils;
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

/**
 * Адаптер списка участников.
 * Позволяет выбрать одного участника через UserClickListener
 */
public class UserAdapter extends RecyclerView.Adapter {

	public List<UserInfo> users;
	public UserClickListener listener;

	public interface UserClickListener {
		void onUserSelected(UserInfo user);
	}

	public UserAdapter(List<UserInfo> users) {
		// Copies the list so that later changes to the caller's list do not reach this adapter.
		this.users = new ArrayList<>(users);
	}

	@Override
	public int getItemCount() {
		return users.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		UserViewHolder userViewHolder = (UserViewHolder) holder;

		UserInfo user = users.get(position);
		// The holder keeps the user bound last, so a click reports the current row and not the one
		// the holder was created for.
		userViewHolder.user = user;

		// Loads the user's picture URL as a bitmap into avatarImage, with the user stub drawable
		// set as the placeholder option.
		RequestBuilder<Bitmap> builder = Glide.with(userViewHolder.root.getContext()).asBitmap();
		builder.apply(new RequestOptions().placeholder(userViewHolder.root.getContext().getResources().getDrawable(R.drawable.ic_man_user_image_stub)));
		builder.load(user.getPicUrl());
		builder.into(userViewHolder.avatarImage);
		userViewHolder.nameText.setText(user.getName());
		// Selecting the name view lets a long name scroll inside its single line.
		userViewHolder.nameText.setSelected(true);

		if (user.getBat() != null && !TextUtils.isEmpty(user.getBat())) {
			// an unparsable battery level is shown in red
			int batLev = -1;
			try {
				batLev = Integer.parseInt(user.getBat());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// The raw string gets a percent sign even when it could not be parsed, so "abc"
				// shows as "abc%".
				userViewHolder.batteryText.setText(user.getBat() + "%");

				// The thresholds include their bounds: "85" and "70" give green, "45" and "30"
				// give yellow, and "12" or an unparsable value (-1) gives red.
				if (batLev >= 70) {
					userViewHolder.batteryText.setBackgroundResource(R.drawable.ic_battery_green);
				} else if (batLev >= 30) {
					userViewHolder.batteryText.setBackgroundResource(R.drawable.ic_battery_yellow);
				} else {
					userViewHolder.batteryText.setBackgroundResource(R.drawable.ic_batter_red);
				}
			}
		} else {
			// Clearing the text and background keeps a recycled row from showing the previous
			// user's battery badge.
			userViewHolder.batteryText.setText(null);
			userViewHolder.batteryText.setBackgroundColor(userViewHolder.root.getResources().getColor(android.R.color.transparent));
		}

		// Every bind sets a new listener. A tap goes through onItemClick, so listener must be
		// assigned before any row is tapped, or the call throws a NullPointerException.
		userViewHolder.root.setOnClickListener(v -> userViewHolder.onItemClick(v));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new UserViewHolder(
				LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_user_thumbnail, parent, false)
		);
	}

	public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ConstraintLayout root;
		public CircleImageView avatarImage;
		public TextView nameText;
		public TextView batteryText;

		public UserInfo user;

		public UserViewHolder(View itemView) {
			super(itemView);
			root = (ConstraintLayout) itemView;
			avatarImage = (CircleImageView) root.findViewById(R.id.item_user_thumbnail_image);
			nameText = (TextView) root.findViewById(R.id.item_user_thumbnail_name_text_view);
			batteryText = (TextView) root.findViewById(R.id.item_user_thumbnail_battery_text_view);
		}

		public void onItemClick(View v) {
			listener.onUserSelected(user);
		}

		@Override
		public void onClick(View v) {

		}
	}
}
