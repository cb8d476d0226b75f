/*
 * Stand-in for com.cunoraz.tagview.TagView (the TagView library is not served): a row of tag
 * chips, each a coloured TextView; a deletable chip shows a cross and reports its deletion.
 */
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends LinearLayout {

	public interface OnTagClickListener {
		void onTagClick(Tag tag, int position);
	}

	public interface OnTagDeleteListener {
		void onTagDeleted(TagView view, Tag tag, int position);
	}

	private final List<Tag> tags = new ArrayList<>();
	private OnTagClickListener clickListener;
	private OnTagDeleteListener deleteListener;

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void addTag(Tag tag) {
		tags.add(tag);
		TextView chip = new TextView(getContext());
		chip.setText(tag.isDeletable ? tag.text + "  \u00d7" : tag.text);
		chip.setTextColor(Color.luminance(tag.layoutColor) > 0.5f ? Color.BLACK : Color.WHITE);
		chip.setBackgroundColor(tag.layoutColor);
		chip.setPadding(12, 4, 12, 4);
		// A tap anywhere on a deletable chip reports deletion and never a click here, while the
		// library's tag reports a click on its text and deletion only from its delete icon.
		chip.setOnClickListener(v -> {
			int position = tags.indexOf(tag);
			if (tag.isDeletable && deleteListener != null) {
				deleteListener.onTagDeleted(this, tag, position);
			} else if (clickListener != null) {
				clickListener.onTagClick(tag, position);
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(4, 4, 4, 4);
		addView(chip, params);
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void removeAll() {
		tags.clear();
		removeAllViews();
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		clickListener = listener;
	}

	public void setOnTagDeleteListener(OnTagDeleteListener listener) {
		deleteListener = listener;
	}
}
