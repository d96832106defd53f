/*
 * A stateless dialog button handler that dismisses the dialog whichever button was pressed; the
 * private constructor keeps INSTANCE the only object.
 */
package app.map.tracking;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
