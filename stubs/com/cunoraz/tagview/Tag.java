/*
 * Stand-in for com.cunoraz.tagview.Tag (the TagView library is not served): one chip's data,
 * with only the fields the app uses.
 */
package com.cunoraz.tagview;

import android.graphics.Color;

public class Tag {
	public String text;
	public int layoutColor = Color.GRAY;
	public boolean isDeletable;

	public Tag(String text) {
		this.text = text;
	}
}
