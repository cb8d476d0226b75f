/*
 * Shows the view named by the targetId attribute while checked and hides it with GONE while
 * unchecked. The target is looked up from the root view once inflation finishes and, if still
 * absent, again on each check change; once found it is cached.
 */
package net.soldavia.tools.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.soldavia.handwrite.R;

public class GroupOpenerCloser extends CheckBox implements CompoundButton.OnCheckedChangeListener {

	protected View targetView;
	protected int targetId;
	protected int auxTargetId;
	protected OnClickListener clickListener = null;

	public GroupOpenerCloser(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
		setOnCheckedChangeListener(this);
	}

	protected void readAttributes(AttributeSet attrSet) {
		TypedArray a = getContext().obtainStyledAttributes(attrSet, R.styleable.GroupOpenerCloser);

		// findViewById finds nothing for View.NO_ID.
		targetId = a.getResourceId(R.styleable.GroupOpenerCloser_targetId, View.NO_ID);
		auxTargetId = a.getResourceId(R.styleable.GroupOpenerCloser_auxTargetId, View.NO_ID);
		a.recycle();
	}

	protected void findTarget() {
		if (targetView == null) {
			// Searching from the root view lets the target sit anywhere in the same hierarchy, not
			// only under this checkbox.
			targetView = getRootView().findViewById(targetId);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton chooser, boolean isChecked) {
		if (targetView == null) {
			targetView = getRootView().findViewById(targetId);
			// Without a target, a change only toggles the checkbox itself.
			if (targetView == null) {
				return;
			}
		}
		if (isChecked) {
			targetView.setVisibility(View.VISIBLE);
		} else {
			targetView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findTarget();
	}
}
