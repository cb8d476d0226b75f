/*
 * ORMLite entity for one scribbling pad row, stored in the "scribblingpad" table and accessed
 * through PadDaoImpl. The three dates are stored as epoch milliseconds, the folder is a foreign
 * key that is loaded along with the pad, and tags are reached lazily through PadTag join rows. The
 * plain tags list is not a column: it starts empty and is filled with tag names only when
 * setPadTags runs, or by a subclass. The tutorial flag is not a column either; it lives as the
 * marker text inside additionalData, which isTutorial and setTutorial read and extend.
 */
package net.soldavia.handwrite.db;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "scribblingpad", daoClass = PadDaoImpl.class)
public class ScribblingPad {

    public static final String MARKER_TUTORIAL = "tutorial";

    /**
     * allowGeneratedIdInsert lets a pad be inserted with an id already set, so an existing UUID is
     * kept instead of a new one being generated.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, dataType = DataType.UUID)
    protected UUID id;

    @DatabaseField
    protected String name;

    @DatabaseField
    protected String description;

    @DatabaseField
    protected String filename;

    @DatabaseField
    protected String additionalData;

    /**
     * DATE_LONG stores the date as milliseconds since the epoch.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date creationDate;

    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date changeDate;

    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date lastSynchronized;

    /**
     * foreignAutoRefresh makes a query for a pad also load the folder's own fields, not just its
     * id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected Folder folder;

    @DatabaseField
    protected boolean deleted;

    /**
     * Lazy: the PadTag rows are queried when the collection is iterated, not when the pad is
     * loaded.
     */
    @ForeignCollectionField(eager = false)
    protected ForeignCollection<PadTag> padTags;

    /**
     * Not annotated, so never persisted; it holds only tag name strings derived from padTags.
     */
    protected List<String> tags;

    public ScribblingPad(){
        tags = new ArrayList<>();
    }

    /**
     * Requires padTags to be set first, either by ORMLite on load or by setPadTags; in ORMLite,
     * adding to a foreign collection also creates the row.
     */
    public void addPadTag(PadTag padTag){
        padTags.add(padTag);
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getDescription() {
        return description;
    }

    public String getFilename() {
        return filename;
    }

    public Folder getFolder() {
        return folder;
    }

    public UUID getId() {
        return id;
    }

    public Date getLastSynchronized() {
        return lastSynchronized;
    }

    public String getName() {
        return name;
    }

    public ForeignCollection<PadTag> getPadTags() {
        return padTags;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isTutorial(){
        // Substring match, so "x,tutorial" counts, and so does any other text containing
        // "tutorial".
        if(additionalData == null) return false;
        return additionalData.contains(MARKER_TUTORIAL);
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setLastSynchronized(Date lastSynchronized) {
        this.lastSynchronized = lastSynchronized;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPadTags(ForeignCollection<PadTag> padTags) {
        this.padTags = padTags;
        // Appends to tags without clearing it, so a second call adds the same names again; each
        // PadTag must have a non-null Tag.
        for (PadTag padTag : padTags) {
            tags.add(padTag.getTag().getTag());
        }
    }

    /**
     * Does nothing if tutorial is false or the marker is already there; otherwise appends it after
     * a comma, e.g. "x" becomes "x,tutorial".
     */
    public void setTutorial(boolean tutorial){
        // Passing false returns here, so this method can add the marker but never remove it.
        if(!tutorial || isTutorial()){
            return;
        }
        if(additionalData == null){
            additionalData = MARKER_TUTORIAL;
        }
        else {
            additionalData += "," + MARKER_TUTORIAL;
        }
    }
}
