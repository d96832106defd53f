/*
 * Lists the user's dialogs so each can be opened, have its user's profile opened, or be deleted by
 * swiping and confirming. The fragment creates its presenter in onCreateView, and onResume binds
 * it, which starts a load. The presenter answers through showDialogs, showEmpty, showError,
 * onDialogDeleted or showDeleteError. Each load builds a new adapter, swipe helper and listener,
 * and that listener forwards the user's choices back to the presenter.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseFragment;
import app.util.SwipeDeleteCallback;

import com.calvivo.app.App;
import com.calvivo.app.R;
import com.calvivo.app.data.UserDialog;

import java.util.List;

public class DialogsFragment extends BaseFragment implements DialogsView {

    public final static String TAG = DialogsFragment.class.getName();

    public View rootView;
    public DialogsAdapter adapter;
    /** The swipe helper on the list; each load's new helper replaces it, so the list keeps one. */
    public ItemTouchHelper swipeHelper;
    public TextView errorText;
    public TextView emptyText;
    public RecyclerView recyclerView;

    public DialogsPresenter presenter;

    @Override
    public void onResume() {
        super.onResume();
        // Binding subscribes the presenter to reload events and starts a load, so the presenter
        // must already exist from onCreateView.
        presenter.bindView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // register here unregisters the presenter from the event bus, so reload events stop
        // reaching it while the screen is paused.
        presenter.register();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dialogs, container, false);

        FragmentActivity activity = getActivity();
        activity.setTitle(getString(R.string.fragment_dialogs_title));

        recyclerView = rootView.findViewById(R.id.fragment_dialogs_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        errorText = rootView.findViewById(R.id.fragment_dialogs_error_text_view);
        emptyText = rootView.findViewById(R.id.fragment_dialogs_empty_text_view);

        presenter = new DialogsPresenterImpl(this);
        return rootView;
    }

    @Nullable
    @Override
    public String getTitleKey() {
        return TAG;
    }

    @Override
    public int getTitleResId() {
        return R.string.fragment_dialogs_title;
    }

    @Override
    public void setPresenter(DialogsPresenter presenter) {
        this.presenter = presenter;
    }

    public void showDialogs(List<UserDialog> dialogs) {
        // A fresh adapter for each load drops the rows and listener of the previous load.
        adapter = new DialogsAdapter(dialogs);

        SwipeDeleteCallback callback = new SwipeDeleteCallback(getActivity()) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // ask for confirmation before deleting the swiped dialog
                DialogsAdapter dialogsAdapter = adapter;
                // Read at swipe time, and the dialog is looked up in the current adapter's own
                // copy of the list.
                int position = viewHolder.getAdapterPosition();
                // Read when the swipe happens, by which time showDialogs has assigned it further
                // down.
                DialogsAdapter.DeleteListener listener = dialogsAdapter.listener;
                UserDialog dialog = dialogsAdapter.dialogs.get(position);
                // The swiped row stays shifted until something redraws it: a confirmed delete
                // removes it once the server agrees, while No, a cancel or a delete error call
                // notifyDataSetChanged to draw it back.
                AlertDialog.Builder builder = new AlertDialog.Builder(DialogsFragment.this.getContext());
                builder.setTitle(R.string.fragment_dialogs_delete_dialog_warning);
                builder.setMessage(DialogsFragment.this.getString(R.string.fragment_dialogs_delete_dialog_are_you_sure,
                        dialog.getUsername()));
                builder.setPositiveButton(R.string.yes,
                        (dialogInterface, which) -> listener.onDeleteConfirmed(dialog, dialogInterface, which));
                builder.setNegativeButton(R.string.no,
                        (dialogInterface, which) -> listener.onDeleteCanceled(dialogInterface, which));
                // back or a tap outside also puts the swiped row back
                builder.setOnCancelListener(dialogInterface -> dialogsAdapter.notifyDataSetChanged());
                builder.setIcon(R.drawable.ic_warning);
                builder.show();
            }
        };
        ItemTouchHelper iHelper = new ItemTouchHelper(callback);
        // Detaching the previous helper leaves swipes to the one callback that reads the new
        // adapter.
        if (swipeHelper != null) swipeHelper.attachToRecyclerView(null);
        iHelper.attachToRecyclerView(recyclerView);
        swipeHelper = iHelper;

        // These casts need the presenter to be a DialogsPresenterImpl.
        adapter.listener = new DialogsAdapter.DeleteListener() {
            // Passes the chosen dialog to event bus subscribers under code 206.
            @Override
            public void onDialogSelected(UserDialog dialog) {
                ((DialogsPresenterImpl) presenter).eventBus.share(206, dialog);
            }

            @Override
            public void onUserSelected(String userId) {
                ((DialogsPresenterImpl) presenter).openProfile(userId);
            }

            // Only starts the request; the row leaves the list later, in onDialogDeleted.
            @Override
            public void onDeleteConfirmed(UserDialog dialog, DialogInterface dialogInterface, int which) {
                ((DialogsPresenterImpl) presenter).deleteDialog(dialog);
            }

            @Override
            public void onDeleteCanceled(DialogInterface dialogInterface, int which) {
                // restores the swiped item
                adapter.notifyDataSetChanged();
            }
        };

        recyclerView.setAdapter(adapter);
        // Shows the list and hides the empty and error texts.
        setState(DialogsState.LOADED);
    }

    public void onDialogDeleted(UserDialog dialog) {
        Toast.makeText(App.instance, getString(R.string.fragment_dialogs_delete_dialog_success), Toast.LENGTH_LONG).show();
        DialogsAdapter dialogsAdapter = adapter;
        // Found with indexOf, so by UserDialog equality, in the adapter's own list;
        // notifyItemRemoved then removes just that one row with an animation.
        int index = dialogsAdapter.dialogs.indexOf(dialog);
        dialogsAdapter.dialogs.remove(index);
        dialogsAdapter.notifyItemRemoved(index);
    }

    public void showEmpty() {
        setState(DialogsState.EMPTY);
    }

    public void showError(String error) {
        setState(DialogsState.ERROR);
    }

    public void showDeleteError(String error) {
        Toast.makeText(App.instance, getString(R.string.fragment_dialogs_delete_dialog_error, error), Toast.LENGTH_LONG).show();
        // the dialog still exists: its swiped row comes back
        adapter.notifyDataSetChanged();
    }

    /**
     * Each state makes one of the three views visible and hides the other two.
     */
    public final void setState(DialogsState state) {
        switch (state) {
            case LOADED:
                emptyText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case EMPTY:
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                break;
        }
    }

    public enum DialogsState {
        LOADED, EMPTY, ERROR
    }

}
