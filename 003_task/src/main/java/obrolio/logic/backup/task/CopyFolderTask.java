/*
 * Copies a source folder into a destination folder as a backup task mapped to XML. performTask
 * checks that the source is an existing folder and that the destination is not a file. It creates
 * a missing destination only after the user agrees, names the copy after the source with an
 * optional time suffix, and asks before merging into an existing copy. It then copies with
 * commons-io. Each failure is reported as a StringResult to resultSubscriber and returns false,
 * and ConfigBackup's confirm setting decides whether the confirmer is asked at all.
 */
package obrolio.logic.backup.task;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import obrolio.logic.backup.ConfigBackup;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlType(name = "CopyFolderTask")
@XmlAccessorType(XmlAccessType.FIELD)
public class CopyFolderTask extends Task {

    /**
     * Mapped to the timestamp_enabled XML element; when true, each run writes to a new
     * time-suffixed folder instead of the same one.
     */
    @XmlElement(name = "timestamp_enabled")
    protected boolean isTimestampEnabled;

    private final static Logger logger = LoggerFactory.getLogger(CopyFolderTask.class);
    protected static ResourceBundle rb = ResourceBundle.getBundle("properties.logic-backup");

    public boolean getTimestampEnabled() {
        return isTimestampEnabled;
    }

    public void setTimestampEnabled(boolean enableDate) {
        this.isTimestampEnabled = enableDate;
    }

    @Override
    public String getTaskIdentifier() {
        return getIdentifier();
    }

    public static String getIdentifier() {
        return "Copy Folder";
    }

    @Override
    public boolean performTask() {
        try {
            File srcFolder = new File(getSource());
            File destParentFolder = new File(getDestination());

            // A missing path and a plain file both fail here, so only an existing directory gets
            // past.
            if (!srcFolder.exists() || srcFolder.isFile()) {
                StringResult result = new StringResult(rb.getString("CopyFolderTask.NoSourceFolder"));
                resultSubscriber.onReceive(result);
                return false;
            }

            if (destParentFolder.isFile()) {
                StringResult result = new StringResult(rb.getString("CopyFolderTask.DestinationIsFile"));
                resultSubscriber.onReceive(result);
                return false;
            }

            // ensure destparentfolder exists
            if (!destParentFolder.exists()) {
                // confirm create?
                if (ConfigBackup.getInstance().isConfirmDisallowed()) {
                    // With prompts disallowed, a missing destination can't be created, so the task
                    // fails rather than making folders unasked.
                    StringResult result = new StringResult(rb.getString("CopyFolderTask.NoDestination"));
                    resultSubscriber.onReceive(result);
                    return false;
                }

                boolean answer = confirmer.waitForAnswer(String.format(rb.getString("CopyFolderTask.ConfirmCreateFolder"), destParentFolder), rb.getString("WARNING"), true);

                // Short-circuit order means mkdirs is tried only after a yes; a refusal and a
                // failed mkdirs both end as NoDestination.
                if (!answer || !destParentFolder.mkdirs()) {
                    StringResult result = new StringResult(rb.getString("CopyFolderTask.NoDestination"));
                    resultSubscriber.onReceive(result);
                    return false;
                }
            }

            String name = srcFolder.getName();
            if (isTimestampEnabled) {
                // A source named "docs" becomes "docs-" followed by the current time as
                // year-month-day-hour-minute-second, with the hour from 00 to 23.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                name += "-" + formatter.format(new Date());
            }

            // Built from the destination string, not destParentFolder. With destination /backup
            // and source docs this gives /backup/docs, or /backup/docs-<time> with the timestamp
            // on.
            File destFolder = new File(getDestination() + File.separator + name);
            if (destFolder.exists()) {
                if (destFolder.isFile()) {
                    StringResult result = new StringResult(rb.getString("CopyFolderTask.DestinationIsFile"));
                    resultSubscriber.onReceive(result);
                    return false;
                }

                // When prompts are disallowed, the merge message is posted only as information and
                // the copy still goes into the existing folder.
                if (ConfigBackup.getInstance().isConfirmDisallowed()) {
                    StringResult result = new StringResult(rb.getString("CopyFolderTask.MergeFolder"));
                    resultSubscriber.onReceive(result);
                } else {
                    boolean answer = confirmer.waitForAnswer(rb.getString("CopyFolderTask.MergeFolder") + destFolder, rb.getString("WARNING"), true);
                    if (!answer) {
                        StringResult result = new StringResult(rb.getString("CopyFolderTask.MergeFolderDenied"));
                        resultSubscriber.onReceive(result);
                        return false;
                    }
                }
            }

            // commons-io merges into an existing destFolder, and source files replace same-named
            // files there.
            FileUtils.copyDirectory(srcFolder, destFolder);

            return true;
        } catch (IOException ex) {
            // Copy errors are logged with their stack trace, and only their message is sent to the
            // subscriber.
            logger.error("", ex);
            StringResult result = new StringResult(ex.getMessage());
            resultSubscriber.onReceive(result);
            return false;
        }
    }
}
