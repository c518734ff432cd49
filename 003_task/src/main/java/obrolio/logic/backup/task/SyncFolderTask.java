/*
 * Synchronises a destination folder with a source folder by handing both to SyncFolder. SyncFolder
 * also receives the result subscriber, the confirmer and two options read from XML, MD5Validation
 * and ConfirmExisting. performTask returns the outcome of SyncFolder.sync unchanged.
 */
package obrolio.logic.backup.task;

import java.io.File;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import obrolio.logic.backup.syncfolder.SyncFolder;

@XmlType(name = "SyncFolderTask")
@XmlAccessorType(XmlAccessType.FIELD)
public class SyncFolderTask extends Task {

    public final static String OPTION_MD5 = "md5";
    public final static String OPTION_CONFIRM_UPDATE = "update_confirm";    

    /**
     * Passed to SyncFolder as its last constructor argument; the flag is mapped to the
     * MD5Validation element.
     */
    @XmlElement(name = "MD5Validation")
    private boolean md5Verification;

    /**
     * Passed to SyncFolder together with the confirmer; the flag is mapped to the ConfirmExisting
     * element.
     */
    @XmlElement(name = "ConfirmExisting")
    private boolean confirmEveryUpdate;

    public boolean isMd5Verification() {
        return md5Verification;
    }

    public void setMd5Verification(boolean md5Verification) {
        this.md5Verification = md5Verification;
    }

    public boolean isConfirmEveryUpdate() {
        return confirmEveryUpdate;
    }

    public void setConfirmEveryUpdate(boolean confirmEveryUpdate) {
        this.confirmEveryUpdate = confirmEveryUpdate;
    }

    @Override
    public String getTaskIdentifier() {
        return getIdentifier();
    }

    public static String getIdentifier() {
        return "Sync Folder";
    }

    @Override
    public boolean performTask() {

        File srcFolder = new File(getSource());
        File destFolder = new File(getDestination());

        // create sync folder
        confirmer.clearAlwaysResponse();
        SyncFolder syncFolder = new SyncFolder(resultSubscriber, confirmEveryUpdate, confirmer, md5Verification);
        return syncFolder.sync(srcFolder, destFolder);
    }
}
