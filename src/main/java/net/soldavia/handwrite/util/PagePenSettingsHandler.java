/*
 * Saves and restores a DrawView's page and pen settings through PrefHandler. The restore methods
 * apply stored values only when checkSettings() is true, while the save methods write
 * unconditionally. restorePenSettings reports the applied color to the color listener so the
 * caller can update its UI.
 */
package net.soldavia.handwrite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.soldavia.handwrite.R;
import net.soldavia.handwrite.db.ScribblingPad;
import net.soldavia.handwrite.quickactions.ColorPickerQuickAction;
import net.soldavia.scribmasterlib.DrawView;
import net.soldavia.scribmasterlib.page.PageParameter;
import net.soldavia.scribmasterlib.primitives.PenStyle;

public class PagePenSettingsHandler {

	private final Context context;
	private final DrawView drawView;
	private final ColorPickerQuickAction.OnColorListener colorListener;
	private final SharedPreferences sharedPref;
	/**
	 * Used when the stored stroke width is 0; it is passed straight to setStrokeWidth with no
	 * dp-to-pixel conversion.
	 */
	public static final int STROKEWIDTH_DEFAULT_DP = 4;

	public PagePenSettingsHandler(Context context, DrawView drawView, ColorPickerQuickAction.OnColorListener colorListener) {
		super();
		this.context = context;
		this.drawView = drawView;
		this.colorListener = colorListener;
		this.sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this.context);
	}

	/**
	 * Reads the "save pen settings" preference, defaulting to false when it was never set.
	 */
	public boolean checkSettings() {
		return sharedPref.getBoolean(
				context.getString(R.string.pref_key_save_pensettings), false);
	}


	

	public void restorePageSettings(ScribblingPad scribblingPad) {

		// The decoration color and flag are applied on every call, whatever the preference says.
		drawView.setPageDecorationColor(context.getResources().getColor(
				R.color.decoration));
		drawView.getConfig().setDrawPageDecoration(true);
		if(checkSettings()) {
			drawView.getPageParameter().setSize(PrefHandler.getPageSize(context));
			drawView.getPageParameter().setOrientation(PrefHandler.getPageOrientation(context));
			drawView.getPageParameter().setType(PrefHandler.getPageType(context));
		}
		
	}

	public void restorePenSettings() {
		if (checkSettings()) {
			PenStyle penStyle = PrefHandler.getPenStyle(context);
			if(penStyle!=null) {
				drawView.setPenStyle(penStyle);
			}
			int color = PrefHandler.getPenColor(context);
			drawView.getPaint().setColor(color);
			float strokewidth = PrefHandler.getfStrokeWidth(context);
			// A stored 0 is treated as unset, so it becomes 4.
			if(strokewidth==0) {
				strokewidth = STROKEWIDTH_DEFAULT_DP;
			}
			drawView.getPaint().setStrokeWidth(strokewidth);
			// Passes null as the first argument and the paint's current color, which is the color
			// restored just above.
			colorListener.onChangeColor(null, drawView.getPaint().getColor());
		}
	}
	

	public void savePageSettings() {
		PageParameter pageParameter = drawView.getPageParameter(); 
		PrefHandler
				.setPageSize(pageParameter.getSize(), context);
		PrefHandler
				.setPageType(pageParameter.getType(), context);
		PrefHandler.setPageOrientation(
				pageParameter.getOrientation(), context);
	}
	
	public void savePenSettings() {
		PrefHandler.setPenColor(
				drawView.getPaint().getColor(), context);
		PrefHandler.setPenStyle(drawView.getPenStyle(), context);
		// Stylus-only mode is saved here but not read back by restorePenSettings.
		PrefHandler.setStylusOnly(drawView.getConfig().isStylusOnly(), context);
		PrefHandler.setfStrokeWidth(drawView.getPaint().getStrokeWidth(), context);
	}

}
