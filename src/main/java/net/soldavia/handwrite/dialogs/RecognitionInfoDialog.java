/*
 * Builds the dialog from a layout and wires the "Got it" button. The dismissed preference is
 * written only when that button is tapped with the box checked. Closing with back or an outside
 * touch writes nothing, so the dialog can appear again.
 */
package net.soldavia.handwrite.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.util.PrefHandler;

/**
 * Informational dialog about text recognition. Tapping "Got it" with the
 * "don't show" box checked marks the dialog as dismissed for good.
 */
public class RecognitionInfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(requireActivity());
        View view = inflater.inflate(R.layout.dialog_recognition_info, null);

        CheckBox dontShow = view.findViewById(R.id.recognition_info_dont_show);
        View gotIt = view.findViewById(R.id.recognition_info_got_it_button);

        // The layout must contain this button; unlike the checkbox, it is not null-checked.
        gotIt.setOnClickListener(v -> {
            if (dontShow != null && dontShow.isChecked()) {
                PrefHandler.setRecognitionInfoDismissed(true, requireContext());
            }
            dismiss();
        });

        return new MaterialAlertDialogBuilder(requireActivity())
                .setView(view)
                .setCancelable(true)
                .create();
    }
}
