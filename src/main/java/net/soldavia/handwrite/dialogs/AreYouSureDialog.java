/*
 * Yes/no confirmation dialog whose title and message are string resource ids, defaulting to a
 * generic "are you sure" and "no undo" pair. The setters must run before the dialog is created,
 * because onCreateDialog reads the fields only once. Yes forwards the fragment to the listener,
 * while No just closes.
 */
package net.soldavia.handwrite.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.soldavia.handwrite.R;

public class AreYouSureDialog extends DialogFragment {

    protected int messageId = R.string.dialog_no_undo;
    protected int titleId = R.string.dialog_sure;
    protected PositiveDialogListener listener = null;

    public int getMessageId() {
        return messageId;
    }

    public int getTitleId() {
        return titleId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Captured so the anonymous click handler can pass the fragment, not the DialogInterface,
        // to the listener.
        final AreYouSureDialog dialog = this;

        // Use the Builder class for convenient dialog construction
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setMessage(messageId)
                .setTitle(titleId)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // With no listener set, Yes only closes the dialog.
                        if (listener != null) {
                            listener.onDialogPositiveClick(dialog);
                        }
                    }
                }).setNegativeButton(R.string.no, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setPositiveDialogListener(PositiveDialogListener listener){
        this.listener = listener;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    /**
     * Receives the positive-button click.
     * The DialogFragment is passed in case the host needs to query it.
     */
    public interface PositiveDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
    }
}
