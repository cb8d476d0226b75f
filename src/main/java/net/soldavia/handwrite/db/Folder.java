/*
 * ORMLite maps this class to the folder table; each row has a generated id and a name, and its
 * pads are reached through a lazy foreign collection.
 */
package net.soldavia.handwrite.db;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Folder row; pads point at it through their folder_id column.
 */
@DatabaseTable(tableName = "folder")
public class Folder {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;

	/**
	 * Not eager, so ORMLite fills this collection lazily from the pad table instead of loading
	 * every pad along with the folder.
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<ScribblingPad> scribblingPads;

	public Folder() {
	}

	public Folder(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ForeignCollection<ScribblingPad> getScribblingPads() {
		return scribblingPads;
	}

	@Override
	public String toString() {
		return name;
	}
}
