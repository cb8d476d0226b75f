/*
 * Wraps the move-to-folder dialog's view tree and keeps direct references to its cancel button,
 * folder spinner and OK button. Both inflate overloads build the tree and hand its root to bind,
 * which also accepts a view that is already inflated. bind looks up the three children by ID,
 * stops at the first absent one and throws with that view's resource name, so every binding it
 * returns has all fields non-null.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.soldavia.handwrite.R;

/**
 * Binding-Klasse für `R.layout.dialog_move_to_folder`.
 */
public final class DialogMoveToFolderBinding implements ViewBinding {
    /**
     * Top view of the dialog, returned by getRoot; the public fields below are children found
     * beneath it and are fixed once constructed.
     */
    private final LinearLayout rootView;
    public final MaterialButton cancelButton;
    public final Spinner folderSpinner;
    public final MaterialButton okButton;

    private DialogMoveToFolderBinding(LinearLayout rootView, MaterialButton cancelButton,
            Spinner folderSpinner, MaterialButton okButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.folderSpinner = folderSpinner;
        this.okButton = okButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMoveToFolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogMoveToFolderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while not attaching lets the inflater build layout params suited to that
        // parent; attaching happens afterwards through addView, so attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.dialog_move_to_folder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogMoveToFolderBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID before searching, so a break leaves id on the first missing
        // view: with cancel_button present but folder_spinner absent, the message names
        // folder_spinner and ok_button is never looked up.
        missingId: {
            id = R.id.cancel_button;
            MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }
            id = R.id.folder_spinner;
            Spinner folderSpinner = ViewBindings.findChildViewById(rootView, id);
            if (folderSpinner == null) {
                break missingId;
            }
            id = R.id.ok_button;
            MaterialButton okButton = ViewBindings.findChildViewById(rootView, id);
            if (okButton == null) {
                break missingId;
            }
            // The cast runs only after all three children are found, so a root of another type
            // fails here with ClassCastException rather than the missing-view exception.
            return new DialogMoveToFolderBinding((LinearLayout) rootView, cancelButton, folderSpinner, okButton);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
