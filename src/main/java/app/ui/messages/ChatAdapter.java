/*
 * RecyclerView adapter for chat messages that uses two row layouts. getItemViewType returns type 0
 * for messages whose sender is the stored profile and type 1 for every other message.
 * onCreateViewHolder inflates the matching layout. Both layouts share ChatViewHolder, which shows
 * the body and the display time. The adapter keeps its own copy of the list, and ChatPresenter
 * builds a new adapter for each load.
 */
package app.ui.messages;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calvivo.app.R;
import com.calvivo.app.data.ChatMessage;
import com.calvivo.app.data.PreferencesData;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер списка чата. Два типа элементов для своих и чужих сообщений
 */
public class ChatAdapter extends RecyclerView.Adapter {

	public List<ChatMessage> messages;

	public ChatAdapter(List<ChatMessage> messages) {
		super();
		this.messages = new ArrayList<>(messages);
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage message = messages.get(position);
		// The type is 0 only when the sender id is non-empty and equals the profile id. An empty
		// sender or a different one gives 1.
		if (!TextUtils.isEmpty(message.getUserIdFrom()) && message.getUserIdFrom().equals(PreferencesData.getProfileId())) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ChatViewHolder viewHolder = (ChatViewHolder) holder;
		ChatMessage message = messages.get(position);

		viewHolder.bodyText.setText(message.getBody());
		// The date view shows the message's preformatted view time as is.
		viewHolder.dateText.setText(message.getViewTime());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView;

		LayoutInflater inflater =  LayoutInflater.from(parent.getContext());

		// Type 0 uses the own-message layout and every other type uses the other-user layout. Both
		// layouts need a ConstraintLayout root and the two ids looked up in ChatViewHolder.
		if (viewType == 0) {
			itemView = inflater.inflate(R.layout.item_my_message, parent, false);
		} else {
			itemView = inflater.inflate(R.layout.item_user_message, parent, false);
		}

		return new ChatViewHolder(itemView);
	}

	public class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ConstraintLayout root;
		public TextView bodyText;
		public TextView dateText;

		public ChatViewHolder(View itemView) {
			super(itemView);
			root = (ConstraintLayout) itemView;
			bodyText = (TextView) root.findViewById(R.id.item_message_text);
			dateText = (TextView) root.findViewById(R.id.item_message_date);
		}

		@Override
		public void onClick(View v) {

		}
	}
}
