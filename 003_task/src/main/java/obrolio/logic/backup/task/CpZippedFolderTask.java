/*
 * Zips a source folder into one archive inside a destination folder. performTask runs the same
 * checks as the plain folder copy: the source must be an existing directory and the destination
 * must not be a file. A missing destination is created only when prompts are allowed and the user
 * agrees. The archive is named after the source folder, with an optional time suffix, and is
 * written by ZipUtil.zipFile. Failures go to resultSubscriber as StringResult messages and return
 * false.
 */
package obrolio.logic.backup.task;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import obrolio.common.utils.ZipUtil;
import obrolio.logic.backup.ConfigBackup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlType(name = "CpZippedFolderTask")
@XmlAccessorType(XmlAccessType.FIELD)
public class CpZippedFolderTask extends Task {

    /**
     * Read from timestamp_enabled in the task XML; true adds the run time to the archive name, so
     * separate runs write separate files.
     */
    @XmlElement(name = "timestamp_enabled")
    protected boolean isTimestampEnabled;

    private final static Logger logger = LoggerFactory.getLogger(CpZippedFolderTask.class);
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
        return "Zip & Copy Folder";
    }

    @Override
    public boolean performTask() {
        File srcFolder = new File(getSource());
        File destFolder = new File(getDestination());

        if (!srcFolder.exists() || srcFolder.isFile()) {
            StringResult result = new StringResult(rb.getString("CopyFolderTask.NoSourceFolder"));
            resultSubscriber.onReceive(result);
            return false;
        }

        if (destFolder.isFile()) {
            StringResult result = new StringResult(rb.getString("CopyFolderTask.DestinationIsFile"));
            resultSubscriber.onReceive(result);
            return false;
        }

        // ensure destfolder exists
        if (!destFolder.exists()) {
            // confirm create?
            if (ConfigBackup.getInstance().isConfirmDisallowed()) {
                StringResult result = new StringResult(rb.getString("CopyFolderTask.NoDestination"));
                resultSubscriber.onReceive(result);
                return false;
            }

            // Creating the destination needs the user's consent.
            boolean answer = confirmer.waitForAnswer(String.format(rb.getString("CopyFolderTask.ConfirmCreateFolder"), destFolder), rb.getString("WARNING"), true);

            // mkdirs is attempted only when the user answered yes.
            if (!answer || !destFolder.mkdirs()) {
                StringResult result = new StringResult(rb.getString("CopyFolderTask.NoDestination"));
                resultSubscriber.onReceive(result);
                return false;
            }
        }

        // Stays empty when timestamps are off; otherwise it is "-" plus
        // year-month-day-hour-minute-second, with the hour from 00 to 23.
        String fileNameSuffix = "";
        if (isTimestampEnabled) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

            fileNameSuffix = "-" + dateFormat.format(new Date());
        }
        // Source /data/docs with destination /backup gives /backup/docs.zip, or
        // /backup/docs-<time>.zip; the code does not check here whether that path already exists.
        String zipFileName = getDestination() + File.separator + srcFolder.getName() + fileNameSuffix + ".zip";

        try {
            ZipUtil.zipFile(srcFolder, new File(zipFileName));
            return true;
        } catch (Exception ex) {
            logger.error("", ex);
            StringResult result = new StringResult(ex.getMessage());
            resultSubscriber.onReceive(result);
            return false;
        }
    }
}
