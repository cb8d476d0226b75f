/*
 * Export dialog that asks for a filename, one resolution out of a list and the PNG option.
 * newInstance puts the list, the default resolution and the default name into the arguments, and
 * onCreateDialog builds the view from them. OK passes overwrite=false, the entered name, the
 * checked resolution's label and the PNG state to the callback. The callback is held only in a
 * field, not in the arguments, so OK does nothing when it is null.
 */
package net.soldavia.handwrite.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.soldavia.handwrite.R;

import androidx.core.view.ViewCompat;

public class SaveBitmapDialog extends DialogFragment {

    private RadioGroup radioGroup;
    private SaveBitmapCallback saveCallback;

    public interface SaveBitmapCallback {
        void callback(boolean overwrite, String filename, String resolution, boolean png);
    }

    private Dialog createDialog(Context context, Bundle bundle) {
        String[] resolutions = new String[0];
        String defaultResolution = "";
        String defaultFilename = "";
        // Without arguments the list is empty and the name is blank.
        if(bundle != null) {
            resolutions = bundle.getStringArray("resolutions");
            defaultResolution = bundle.getString("defaultResolution");
            defaultFilename = bundle.getString("filename");
        }
        View view = LayoutInflater.from(context).inflate(
                R.layout.save_bitmap, null);
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        // 0 means no match yet; generated view ids are never 0.
        int checked = 0;
        for (String resolution : resolutions) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(resolution);
            // Each button needs its own id so the group can track the checked one and the OK
            // handler can find it again.
            radioButton.setId(ViewCompat.generateViewId());
            if(resolution.equals(defaultResolution)){
                checked = radioButton.getId();
            }
            radioGroup.addView(radioButton);
            // Once the default is found it is checked, and the check is repeated after each later
            // add, which keeps the same button selected.
            if(checked != 0){
                radioGroup.check(checked);
            }
        }
        final EditText editText = (EditText) view.findViewById(R.id.editFilename);
        editText.setText(defaultFilename);
        final RadioButton pngButton = (RadioButton) view.findViewById(R.id.radioPng);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setView(view);
        builder.setTitle(R.string.export_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // If no resolution matched the default and the user picked none, the checked id is
                // -1, the lookup returns null and the callback is skipped.
                TextView radioButton = (RadioButton) view
                        .findViewById(radioGroup.getCheckedRadioButtonId());
                if(saveCallback != null && radioButton != null)
                saveCallback.callback(false, editText.getText().toString(), radioButton.getText().toString(), pngButton.isChecked());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        Dialog dialog = builder.create();
        // Keeps the keyboard hidden when the dialog opens, even though the filename field is
        // prefilled.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    public static SaveBitmapDialog newInstance(Context context, String[] resolutions, String defaultResolution, String defaultFilename, SaveBitmapCallback saveCallback){
        SaveBitmapDialog dialog = new SaveBitmapDialog();
        Bundle b = new Bundle();
        b.putStringArray("resolutions", resolutions);
        b.putString("defaultResolution", defaultResolution);
        b.putString("filename", defaultFilename);
        dialog.setArguments(b);
        dialog.saveCallback = saveCallback;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds from getArguments() each time, so the list and defaults come from what
        // newInstance stored.
        return createDialog(requireContext(), getArguments());
    }
}
