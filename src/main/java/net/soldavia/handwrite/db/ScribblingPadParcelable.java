/*
 * Parcelable copy of a ScribblingPad, used to pass a pad between Android components. The copy
 * constructor takes the fields of a loaded pad, and writeToParcel and readFromParcel must handle
 * the fields in exactly the same order and with the same types. The folder travels only as its int
 * id, and the tags travel as the plain name list; the lazy padTags collection is not parceled.
 * Missing dates are replaced on write, so every date is non-null after a read.
 */
package net.soldavia.handwrite.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ScribblingPadParcelable extends ScribblingPad implements Parcelable {

    /**
     * The Android framework uses CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public Object[] newArray(int size) {
            return new ScribblingPad[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return new ScribblingPadParcelable(source);
        }
    };

    public ScribblingPadParcelable(ScribblingPad entry) {
        setId(entry.getId());
        setName(entry.getName());
        setDescription(entry.getDescription());
        setFilename(entry.getFilename());
        setAdditionalData(entry.getAdditionalData());
        setCreationDate(entry.getCreationDate());
        setChangeDate(entry.getChangeDate());
        setLastSynchronized(entry.getLastSynchronized());
        setFolder(entry.getFolder());
        setDeleted(entry.isDeleted());
        if(padTags != null){
            for (PadTag padTag : entry.getPadTags()) {
                if(padTag != null){
                    addPadTag(padTag);
                }
            }
        }
    }

    public ScribblingPadParcelable(Parcel in) {
        // The super constructor creates the empty tags list that readStringList later fills.
        super();
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // A null id is written as a null string, so it reads back as null and id stays unset.
        String s = in.readString();
        if(s != null){
            id = UUID.fromString(s);
        }
        name = in.readString();
        description = in.readString();
        filename = in.readString();
        additionalData = in.readString();
        // Dates are always written as longs, so they never come back null; a lastSynchronized of 0
        // comes back as the epoch date.
        creationDate = new Date(in.readLong());
        changeDate = new Date(in.readLong());
        lastSynchronized = new Date(in.readLong());
        // -1 means no folder. Otherwise a bare Folder carrying only its id is attached, and its
        // other fields stay unset.
        int folderId = in.readInt();
        if(folderId != -1){
            Folder folder = new Folder();
            folder.setId(folderId);
            setFolder(folder);
        }
        else {
            setFolder(null);
        }
        // The flag is encoded as 1 or 0, matching writeToParcel.
        deleted = in.readInt() == 1;

        in.readStringList(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(id != null)dest.writeString(id.toString());
        else dest.writeString(null);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(filename);
        dest.writeString(additionalData);
        // A missing creation date is written as the current time. A missing change date falls back
        // to the creation date, then to now, so the order of these checks matters.
        if(creationDate != null)dest.writeLong(creationDate.getTime());
        else dest.writeLong(Calendar.getInstance().getTimeInMillis());
        if(changeDate != null)dest.writeLong(changeDate.getTime());
        else if(creationDate != null)dest.writeLong(creationDate.getTime());
        else dest.writeLong(Calendar.getInstance().getTimeInMillis());
        if(lastSynchronized != null)dest.writeLong(lastSynchronized.getTime());
        else dest.writeLong(0);

        // Writes -1 when there is no folder, the sentinel readFromParcel checks for.
        if(folder != null)dest.writeInt(folder.getId());
        else dest.writeInt(-1);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeStringList(tags);
    }
}
