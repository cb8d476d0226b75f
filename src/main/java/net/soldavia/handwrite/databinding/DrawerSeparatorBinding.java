/*
 * Wraps the drawer separator layout, whose root has no child views that need references. inflate
 * builds the view and passes it to bind, which only checks that the root is non-null.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.soldavia.handwrite.R;

/**
 * Binding-Klasse für `R.layout.drawer_separator`, deren Wurzel eine einzelne View ohne
 * Kind-Views ist.
 */
public final class DrawerSeparatorBinding implements ViewBinding {
    private final View rootView;

    private DrawerSeparatorBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DrawerSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DrawerSeparatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used for layout params only; the root is attached by addView, so
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.drawer_separator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DrawerSeparatorBinding bind(@NonNull View rootView) {
        // With no children to look up, this is the only check bind makes, and any view type is
        // accepted as the root since no cast is applied.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new DrawerSeparatorBinding(rootView);
    }
}
