/*
 * Holds typed references to the eight child views of the rating dialog: an icon, title and
 * message, a feedback label and text field, and the feedback, not-now and rate-now buttons. Both
 * inflate overloads create the view tree and pass its root to bind, which is also the entry point
 * for an existing view. bind checks the eight IDs one after another and gives up at the first
 * absent one, so a returned binding never holds a null view.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * Binding-Klasse für `R.layout.dialog_rating`.
 */
public final class DialogRatingBinding implements ViewBinding {
    /**
     * Root of the dialog layout, handed out by getRoot; every public field below refers to a view
     * inside this tree and is set once in the constructor.
     */
    private final LinearLayout rootView;
    public final MaterialButton ratingFeedbackButton;
    public final TextView ratingFeedbackLabel;
    public final EditText ratingFeedbackText;
    public final ImageView ratingIcon;
    public final TextView ratingMessage;
    public final MaterialButton ratingNotNowButton;
    public final MaterialButton ratingRateNowButton;
    public final TextView ratingTitle;

    private DialogRatingBinding(LinearLayout rootView, MaterialButton ratingFeedbackButton,
            TextView ratingFeedbackLabel, EditText ratingFeedbackText, ImageView ratingIcon,
            TextView ratingMessage, MaterialButton ratingNotNowButton,
            MaterialButton ratingRateNowButton, TextView ratingTitle) {
        this.rootView = rootView;
        this.ratingFeedbackButton = ratingFeedbackButton;
        this.ratingFeedbackLabel = ratingFeedbackLabel;
        this.ratingFeedbackText = ratingFeedbackText;
        this.ratingIcon = ratingIcon;
        this.ratingMessage = ratingMessage;
        this.ratingNotNowButton = ratingNotNowButton;
        this.ratingRateNowButton = ratingRateNowButton;
        this.ratingTitle = ratingTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent-derived layout params and stays
        // detached until the caller places it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the layout params here; when attachToParent is true the root is
        // added afterwards by addView, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.dialog_rating, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogRatingBinding bind(@NonNull View rootView) {
        int id;
        // Falling out of this block means a lookup returned null; id still holds that lookup's ID,
        // so if rating_icon is missing the three feedback views have been found, the exception
        // names rating_icon, and the message, buttons and title are not checked.
        missingId: {
            id = R.id.rating_feedback_button;
            MaterialButton ratingFeedbackButton = ViewBindings.findChildViewById(rootView, id);
            if (ratingFeedbackButton == null) {
                break missingId;
            }
            id = R.id.rating_feedback_label;
            TextView ratingFeedbackLabel = ViewBindings.findChildViewById(rootView, id);
            if (ratingFeedbackLabel == null) {
                break missingId;
            }
            id = R.id.rating_feedback_text;
            EditText ratingFeedbackText = ViewBindings.findChildViewById(rootView, id);
            if (ratingFeedbackText == null) {
                break missingId;
            }
            id = R.id.rating_icon;
            ImageView ratingIcon = ViewBindings.findChildViewById(rootView, id);
            if (ratingIcon == null) {
                break missingId;
            }
            id = R.id.rating_message;
            TextView ratingMessage = ViewBindings.findChildViewById(rootView, id);
            if (ratingMessage == null) {
                break missingId;
            }
            id = R.id.rating_not_now_button;
            MaterialButton ratingNotNowButton = ViewBindings.findChildViewById(rootView, id);
            if (ratingNotNowButton == null) {
                break missingId;
            }
            id = R.id.rating_rate_now_button;
            MaterialButton ratingRateNowButton = ViewBindings.findChildViewById(rootView, id);
            if (ratingRateNowButton == null) {
                break missingId;
            }
            id = R.id.rating_title;
            TextView ratingTitle = ViewBindings.findChildViewById(rootView, id);
            if (ratingTitle == null) {
                break missingId;
            }
            // Reached only when all eight lookups succeeded; the cast to LinearLayout then throws
            // ClassCastException if the root is some other view type.
            return new DialogRatingBinding((LinearLayout) rootView, ratingFeedbackButton, ratingFeedbackLabel,
                    ratingFeedbackText, ratingIcon, ratingMessage, ratingNotNowButton, ratingRateNowButton,
                    ratingTitle);
        }
        // The full resource name goes into the message, for example
        // "net.soldavia.handwrite:id/rating_title" when the last lookup failed.
        String resourceName = rootView.getResources().getResourceName(id);
        // A missing view is reported as NullPointerException, so it is told apart from other null
        // failures only by this message prefix.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
