/*
 * ORMLite entity for the "tag" table: a generated int id and the tag text. A lazy collection of
 * PadTag rows links the tag to pads, and ScribblingPad.setPadTags reads the text through
 * PadTag.getTag().getTag().
 */
package net.soldavia.handwrite.db;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="tag")
public class Tag {

    @DatabaseField(generatedId=true)
    private int id;

    @DatabaseField
    private String tag;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<PadTag> padTags;

    public int getId() {
        return id;
    }

    public ForeignCollection<PadTag> getPadTags() {
        return padTags;
    }

    public String getTag() {
        return tag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPadTags(ForeignCollection<PadTag> padTags) {
        this.padTags = padTags;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * ORMLite needs a no-argument constructor to build rows on query; tag starts as an empty
     * string rather than null.
     */
    public Tag(){
        tag = "";
    }

    public Tag(String tagName){
        this.tag = tagName;
    }
}
