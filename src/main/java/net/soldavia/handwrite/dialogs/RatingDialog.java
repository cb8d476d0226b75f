/*
 * Rating prompt built from a custom layout with a feedback field and three buttons. Each button
 * reports its choice to RatingDialogManager and then dismisses the dialog. Cancelling with back or
 * an outside touch counts as "not now". Each report is skipped when the fragment has no activity,
 * because requireContext would throw then.
 */
package net.soldavia.handwrite.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.util.RatingDialogManager;

public class RatingDialog extends DialogFragment {

    private EditText feedbackEditText;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            RatingDialogManager.onNotNowClicked(requireContext());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(requireActivity());
        View view = inflater.inflate(R.layout.dialog_rating, null);

        feedbackEditText = view.findViewById(R.id.rating_feedback_text);
        Button rateNowButton = view.findViewById(R.id.rating_rate_now_button);
        Button sendFeedbackButton = view.findViewById(R.id.rating_feedback_button);
        Button notNowButton = view.findViewById(R.id.rating_not_now_button);

        // Buttons missing from the layout are skipped rather than causing a crash.
        if (rateNowButton != null) {
            rateNowButton.setOnClickListener(v -> onRateNowClicked());
        }
        if (sendFeedbackButton != null) {
            sendFeedbackButton.setOnClickListener(v -> onSendFeedbackClicked());
        }
        if (notNowButton != null) {
            notNowButton.setOnClickListener(v -> onNotNowClicked());
        }

        return new MaterialAlertDialogBuilder(requireActivity())
                .setView(view)
                .setCancelable(true)
                .create();
    }

    private void onRateNowClicked() {
        if (getActivity() != null) {
            RatingDialogManager.onRateNowClicked(requireContext());
        }
        dismiss();
    }

    private void onSendFeedbackClicked() {
        // Sends an empty string if the field is missing; otherwise the typed text is sent as is,
        // which may also be empty.
        String feedback = "";
        if (feedbackEditText != null) {
            feedback = feedbackEditText.getText().toString();
        }
        if (getActivity() != null) {
            RatingDialogManager.onSendFeedbackClicked(requireContext(), feedback);
        }
        dismiss();
    }

    private void onNotNowClicked() {
        if (getActivity() != null) {
            RatingDialogManager.onNotNowClicked(requireContext());
        }
        dismiss();
    }
}
