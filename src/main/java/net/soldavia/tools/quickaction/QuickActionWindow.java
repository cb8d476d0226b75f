package net.soldavia.tools.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.soldavia.handwrite.R;

/**
 * Popup base of the quick actions: inflates the frame layout (a card holding the "tracks"
 * container) into a PopupWindow; subclasses add their content to mTrack at mInsertPos.
 */
public class QuickActionWindow {
	protected final Context mContext;
	protected final LayoutInflater mInflater;
	protected final PopupWindow mWindow;
	protected final View mRootView;
	protected final ViewGroup mTrack;
	protected int mInsertPos = 0;
	protected int rootWidth = 0;

	public QuickActionWindow(int layoutResId, Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(layoutResId, null);
		mTrack = mRootView.findViewById(R.id.tracks);
		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}

	/**
	 * Called before the window is shown; subclasses size the window here.
	 */
	protected void preShow() {
	}

	/**
	 * Shows the popup below the anchor view.
	 */
	public void show(View anchor) {
		preShow();
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}
}
