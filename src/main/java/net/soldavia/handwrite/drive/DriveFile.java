/*
 * Plain holder of one Drive file's metadata, filled by DriveServiceHelper.createDriveFileForFile.
 */
package net.soldavia.handwrite.drive;

import java.util.Date;

public class DriveFile {
    public String driveId;
    public String name;
    public String hwId;
    public String folderName;
    /**
     * Drive's modifiedTime, else createdTime; null if Drive returned neither.
     */
    public Date modified;
}
