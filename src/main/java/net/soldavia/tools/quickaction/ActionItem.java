/*
 * Holds one action item's icon, title, selected flag and integer action id. Each of these fields
 * can be read through a getter but is never set.
 */
package net.soldavia.tools.quickaction;

import android.graphics.drawable.Drawable;

public class ActionItem {
	private Drawable icon;
	private String title;
	private boolean selected;
	private int actionId;
	
	
	public int getActionId() {
        return actionId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
    
    public boolean isSelected()
    {
    	return selected;
    }
}
