/*
 * Holds one file's sync outcome from SyncFolder, with no setters. success is false for a missing
 * source folder, a folder that cannot be created or a failed copy; a refused update still counts
 * as success.
 */
package obrolio.logic.backup.syncfolder;

import java.io.File;

import obrolio.logic.backup.task.Result;

/**
 * What happened to one file of a sync: copied, updated, skipped or failed.
 */
public class SyncResult implements Result {
    private File fileAffected;
    private boolean success;
    private String message;

    public SyncResult(File fileAffected, boolean success, String message) {
        this.fileAffected = fileAffected;
        this.success = success;
        this.message = message;
    }

    public File getFileAffected() {
        return fileAffected;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The report line is the path followed by the message text.
        return fileAffected + " " + message;
    }
}
