/*
 * Binds the recognition result dialog, whose ScrollView root contains a RadioGroup of candidates.
 * inflate builds the tree and calls bind, which fails with the resource name if the RadioGroup is
 * absent.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.soldavia.handwrite.R;

/**
 * Binding-Klasse für `R.layout.dialog_recognition_result`.
 */
public final class DialogRecognitionResultBinding implements ViewBinding {
    private final ScrollView rootView;
    /**
     * The only child looked up; it is required, so bind never returns a binding without it.
     */
    public final RadioGroup recognitionCandidates;

    private DialogRecognitionResultBinding(ScrollView rootView, RadioGroup recognitionCandidates) {
        this.rootView = rootView;
        this.recognitionCandidates = recognitionCandidates;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRecognitionResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRecognitionResultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent shapes layout params only; attaching is done by addView, so a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_recognition_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRecognitionResultBinding bind(@NonNull View rootView) {
        int id;
        // With just one lookup, the exception below can only ever name recognition_candidates.
        missingId: {
            id = R.id.recognition_candidates;
            RadioGroup recognitionCandidates = ViewBindings.findChildViewById(rootView, id);
            if (recognitionCandidates == null) {
                break missingId;
            }
            // The root must be a ScrollView; any other type fails this cast with
            // ClassCastException after the RadioGroup was found.
            return new DialogRecognitionResultBinding((ScrollView) rootView, recognitionCandidates);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
