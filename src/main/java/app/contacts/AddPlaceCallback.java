/*
 * Contact-actions dialog listener that keeps the contacts fragment and the dialog it was made for,
 * both fixed at construction and required non-null.
 */
package app.contacts;

import androidx.annotation.NonNull;

import app.dialog.ContactActionsDialog;

public class AddPlaceCallback implements ContactActionsDialog.ContactActionsListener {

    public final ContactsFragment fragment;

    public final ContactActionsDialog presenter;

    public AddPlaceCallback(@NonNull ContactsFragment fragment,
                            @NonNull ContactActionsDialog presenter) {
        this.fragment = fragment;
        this.presenter = presenter;
    }
}
