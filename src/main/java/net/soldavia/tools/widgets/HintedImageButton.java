/*
 * Image button that, on long press, first offers the event to a listener set by the caller and, if
 * that listener returns false or none is set, shows the content description as a toast near the
 * button. The constructor registers the button as its own long-click listener, and
 * setOnLongClickListener keeps that registration while storing any other listener separately.
 */
package net.soldavia.tools.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;

public class HintedImageButton extends AppCompatImageButton implements View.OnLongClickListener {
    private OnLongClickListener userLongClickListener;

    public HintedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    private void showHintToast() {
        String hint = null;
        if (getContentDescription() != null) {
            hint = getContentDescription().toString();
        }
        // A null or empty description shows nothing.
        if (TextUtils.isEmpty(hint)) return;
        int[] location = new int[2];
        try {
            getLocationInWindow(location);
            Toast toast = Toast.makeText(getContext(), hint, Toast.LENGTH_SHORT);
            // For hint "Undo" (length 4) the toast starts 2 * 12 = 24 px left of the button's x;
            // vertically it sits lower by the button height plus the toast view height.
            toast.setGravity(Gravity.TOP | Gravity.START,
                    location[0] - (hint.length() / 2) * 12,
                    location[1] + toast.getView().getHeight() + getHeight());
            toast.show();
        } catch (Throwable t) {
            Log.e("HintedImageButton", "Widget Error:", t);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (userLongClickListener != null) {
            boolean result = userLongClickListener.onLongClick(v);
            // Returns true after the user listener handled the event, and true after a hint is
            // shown.
            if (!result) {
                showHintToast();
            } else {
                // The component took over the event.
                return true;
            }
        } else {
            showHintToast();
        }
        return true;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        // Only the button itself reaches View's registration; other listeners are stored for
        // onLongClick to call first.
        if (l == this) {
            super.setOnLongClickListener(l);
        } else {
            userLongClickListener = l;
        }
    }
}
