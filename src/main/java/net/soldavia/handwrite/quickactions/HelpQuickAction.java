/*
 * Shows the given help text in a popup: the help layout is inflated, the string is put into its
 * text view, and the view is added to the popup's track at mInsertPos.
 */
package net.soldavia.handwrite.quickactions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.soldavia.handwrite.R;
import net.soldavia.tools.quickaction.QuickActionWindow;

/**
 * A pop up window to show a help text.
 */
public class HelpQuickAction extends QuickActionWindow
{

	View v;

	Context context;

	String text;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 */
	public HelpQuickAction(Context context, String helpText)
	{
		super(R.layout.popup, context);

		this.context = context;
		this.text = helpText;

		v = mInflater.inflate(R.layout.help, null);

		TextView tv = (TextView) v.findViewById(R.id.helptext);
		tv.setText(helpText);

		mTrack.addView(v, mInsertPos);

	}

}
