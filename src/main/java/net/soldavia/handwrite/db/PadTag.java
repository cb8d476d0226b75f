/*
 * Links one pad to one tag as a row of the padtag table; many rows together form a many-to-many
 * relation.
 */
package net.soldavia.handwrite.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "padtag")
public class PadTag {
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * With foreignAutoRefresh, ORMLite loads this pad and the tag below whenever a PadTag is read,
	 * and PadDaoImpl relies on this.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ScribblingPad scribblingPad;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Tag tag;

	public int getId() {
		return id;
	}

	public ScribblingPad getScribblingPad() {
		return scribblingPad;
	}

	public Tag getTag() {
		return tag;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setScribblingPad(final ScribblingPad scribblingPad) {
		this.scribblingPad = scribblingPad;
	}

	public void setTag(final Tag tag) {
		this.tag = tag;
	}

}
