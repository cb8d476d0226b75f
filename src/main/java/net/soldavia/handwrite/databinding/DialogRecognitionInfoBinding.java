/*
 * Binds the recognition info dialog: a "don't show" check box, a got-it button, an icon, a message
 * and a title, held as public fields under a LinearLayout root. inflate creates the tree from the
 * layout and forwards it to bind; bind can also be called directly on an inflated view. bind
 * searches the five IDs in a fixed order and throws at the first one it cannot find, so a binding
 * exists only when all five views are present.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.soldavia.handwrite.R;

/**
 * Binding-Klasse für `R.layout.dialog_recognition_info`.
 */
public final class DialogRecognitionInfoBinding implements ViewBinding {
    /**
     * Exposed by getRoot; the five public fields are views found below this root and are assigned
     * only in the constructor.
     */
    private final LinearLayout rootView;
    /**
     * A CheckBox rather than a button, so callers read its checked state instead of listening for
     * a click.
     */
    public final CheckBox recognitionInfoDontShow;
    public final MaterialButton recognitionInfoGotItButton;
    public final ImageView recognitionInfoIcon;
    public final TextView recognitionInfoMessage;
    public final TextView recognitionInfoTitle;

    private DialogRecognitionInfoBinding(LinearLayout rootView, CheckBox recognitionInfoDontShow,
            MaterialButton recognitionInfoGotItButton, ImageView recognitionInfoIcon,
            TextView recognitionInfoMessage, TextView recognitionInfoTitle) {
        this.rootView = rootView;
        this.recognitionInfoDontShow = recognitionInfoDontShow;
        this.recognitionInfoGotItButton = recognitionInfoGotItButton;
        this.recognitionInfoIcon = recognitionInfoIcon;
        this.recognitionInfoMessage = recognitionInfoMessage;
        this.recognitionInfoTitle = recognitionInfoTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRecognitionInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with a null parent and no attachment, leaving the root without
        // parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRecognitionInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With a parent given but attachToParent false the inflater still uses the parent for
        // layout params; the explicit addView below performs the attach, so a null parent must
        // come with attachToParent false.
        View root = inflater.inflate(R.layout.dialog_recognition_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRecognitionInfoBinding bind(@NonNull View rootView) {
        int id;
        // Each assignment to id precedes its lookup, so after a break id identifies exactly the
        // view that was not found, for example recognition_info_icon when the check box and button
        // exist but the icon does not.
        missingId: {
            id = R.id.recognition_info_dont_show;
            CheckBox recognitionInfoDontShow = ViewBindings.findChildViewById(rootView, id);
            if (recognitionInfoDontShow == null) {
                break missingId;
            }
            id = R.id.recognition_info_got_it_button;
            MaterialButton recognitionInfoGotItButton = ViewBindings.findChildViewById(rootView, id);
            if (recognitionInfoGotItButton == null) {
                break missingId;
            }
            id = R.id.recognition_info_icon;
            ImageView recognitionInfoIcon = ViewBindings.findChildViewById(rootView, id);
            if (recognitionInfoIcon == null) {
                break missingId;
            }
            id = R.id.recognition_info_message;
            TextView recognitionInfoMessage = ViewBindings.findChildViewById(rootView, id);
            if (recognitionInfoMessage == null) {
                break missingId;
            }
            id = R.id.recognition_info_title;
            TextView recognitionInfoTitle = ViewBindings.findChildViewById(rootView, id);
            if (recognitionInfoTitle == null) {
                break missingId;
            }
            // The LinearLayout cast happens only after every child is found, so a root of another
            // type throws ClassCastException at this point.
            return new DialogRecognitionInfoBinding((LinearLayout) rootView, recognitionInfoDontShow,
                    recognitionInfoGotItButton, recognitionInfoIcon, recognitionInfoMessage, recognitionInfoTitle);
        }
        // The resource name turns the numeric ID into readable text such as
        // "net.soldavia.handwrite:id/recognition_info_title".
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
