/*
 * Binds the navigation drawer header, keeping references to a back button, a settings button, a
 * text view, an image view and three nested layouts under a LinearLayout root. inflate builds the
 * tree and forwards it to bind, which checks seven IDs in a fixed order and throws at the first
 * absent one. Because every lookup must succeed, a returned binding has all seven fields non-null.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import net.soldavia.handwrite.R;

/**
 * Binding-Klasse für `R.layout.drawer_header`.
 */
public final class DrawerHeaderBinding implements ViewBinding {
    /**
     * Returned by getRoot; the public fields are views found beneath it and are assigned once in
     * the constructor.
     */
    private final LinearLayout rootView;
    /**
     * The field keeps the ID's exact spelling, which is why it starts with a capital letter unlike
     * the other fields.
     */
    public final RelativeLayout RelativeLayout01;
    public final MaterialButton backButton;
    public final MaterialTextView handwriteApp;
    /**
     * A LinearLayout found by ID inside the tree, so it is a separate view from rootView even
     * though both have the same type.
     */
    public final LinearLayout header;
    public final LinearLayout headerLogo;
    public final ImageView imageView;
    public final MaterialButton showSettings;

    private DrawerHeaderBinding(LinearLayout rootView, RelativeLayout RelativeLayout01,
            MaterialButton backButton, MaterialTextView handwriteApp, LinearLayout header,
            LinearLayout headerLogo, ImageView imageView, MaterialButton showSettings) {
        this.rootView = rootView;
        this.RelativeLayout01 = RelativeLayout01;
        this.backButton = backButton;
        this.handwriteApp = handwriteApp;
        this.header = header;
        this.headerLogo = headerLogo;
        this.imageView = imageView;
        this.showSettings = showSettings;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the header root is neither attached nor given
        // parent-specific layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater choose matching layout params; the addView below
        // attaches the root only when asked, and then parent must not be null.
        View root = inflater.inflate(R.layout.drawer_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawerHeaderBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup so the exception names the first view not found; if
        // headerLogo is absent, RelativeLayout01, backButton, handwriteApp and header were found,
        // and imageView and showSettings are never searched.
        missingId: {
            id = R.id.RelativeLayout01;
            RelativeLayout RelativeLayout01 = ViewBindings.findChildViewById(rootView, id);
            if (RelativeLayout01 == null) {
                break missingId;
            }
            id = R.id.backButton;
            MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.handwriteApp;
            MaterialTextView handwriteApp = ViewBindings.findChildViewById(rootView, id);
            if (handwriteApp == null) {
                break missingId;
            }
            id = R.id.header;
            LinearLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            id = R.id.headerLogo;
            LinearLayout headerLogo = ViewBindings.findChildViewById(rootView, id);
            if (headerLogo == null) {
                break missingId;
            }
            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }
            id = R.id.showSettings;
            MaterialButton showSettings = ViewBindings.findChildViewById(rootView, id);
            if (showSettings == null) {
                break missingId;
            }
            // Reached only when all seven children exist; a root that is not a LinearLayout then
            // fails with ClassCastException instead of the missing-view message.
            return new DrawerHeaderBinding((LinearLayout) rootView, RelativeLayout01, backButton,
                    handwriteApp, header, headerLogo, imageView, showSettings);
        }
        // getResourceName turns the numeric ID into the "package:id/name" form, e.g. ending in
        // id/showSettings when the last lookup failed.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
