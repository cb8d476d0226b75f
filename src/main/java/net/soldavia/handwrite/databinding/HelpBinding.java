/*
 * Binds the help layout's single text view under its LinearLayout root. Both inflate variants end
 * in bind, which either returns a binding with helptext set or throws naming the missing id.
 */
package net.soldavia.handwrite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.soldavia.handwrite.R;

public final class HelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView helptext;

  private HelpBinding(@NonNull LinearLayout rootView, @NonNull TextView helptext) {
    this.rootView = rootView;
    this.helptext = helptext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached so the layout's root comes back. That root is added to parent only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpBinding bind(@NonNull View rootView) {
    // With one child to check, the lookup uses R.id.helptext directly instead of the labeled-break
    // pattern in the other bind methods.
    TextView helptext = ViewBindings.findChildViewById(rootView, R.id.helptext);
    if (helptext == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.helptext)));
    }

    // The cast throws ClassCastException if the layout's root is not a LinearLayout.
    return new HelpBinding((LinearLayout) rootView, helptext);
  }
}
