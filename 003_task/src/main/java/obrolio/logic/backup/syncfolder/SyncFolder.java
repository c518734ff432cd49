/*
 * Mirrors a source tree into a destination in one direction. sync checks the source, then
 * syncFolder walks it depth first, making folders and handing each file to syncFile. syncFile
 * copies missing files, skips unchanged ones and can ask before overwriting a changed one. Each
 * outcome except "unchanged" reaches the ResultSubscriber as a SyncResult. A failure is reported
 * and the walk goes on, and the boolean results are combined so the caller learns whether all went
 * through.
 */
package obrolio.logic.backup.syncfolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.ResourceBundle;

import obrolio.common.interf.Confirmer;
import obrolio.logic.backup.task.ResultSubscriber;

import org.apache.commons.io.FileUtils;

/**
 * Copies new and changed files of the source tree into the destination. Files only in the
 * destination stay. Copies keep their modification time, so an unchanged file is not copied again.
 */
public class SyncFolder {

    private ResultSubscriber subscriber;
    /**
     * When true, each changed file needs the confirmer's yes; new files are copied without asking.
     */
    private boolean confirmEveryUpdate;
    private Confirmer confirmer;
    /**
     * Chooses between comparing MD5 digests of the contents and comparing size plus modification
     * time.
     */
    private boolean md5Verification;
    protected static ResourceBundle rb = ResourceBundle.getBundle("properties.logic-backup");

    public SyncFolder(ResultSubscriber subscriber, boolean confirmEveryUpdate, Confirmer confirmer,
            boolean md5Verification) {
        this.subscriber = subscriber;
        this.confirmEveryUpdate = confirmEveryUpdate;
        this.confirmer = confirmer;
        this.md5Verification = md5Verification;
    }

    /**
     * Returns true when every file went through.
     */
    public boolean sync(File source, File destination) {
        if (!source.isDirectory()) {
            subscriber.onReceive(new SyncResult(source, false, rb.getString("SyncFolder.NoSourceFolder")));
            return false;
        }
        return syncFolder(source, destination);
    }

    private boolean syncFolder(File source, File destination) {
        // A plain file at the destination path makes both checks fail, so its whole subtree is
        // reported once and counted as not done.
        if (!destination.isDirectory() && !destination.mkdirs()) {
            subscriber.onReceive(new SyncResult(destination, false, rb.getString("SyncFolder.CannotCreateFolder")));
            return false;
        }
        boolean allDone = true;
        // Entries come in the order listFiles gives, which File does not define, so reports may
        // come in any order.
        for (File file : source.listFiles()) {
            File target = new File(destination, file.getName());
            if (file.isDirectory()) {
                // &= does not short-circuit, so a failed entry still lets the rest be synced; for
                // entries a and b where a fails, b is still copied and the result is false.
                allDone &= syncFolder(file, target);
            } else {
                allDone &= syncFile(file, target);
            }
        }
        return allDone;
    }

    private boolean syncFile(File file, File target) {
        try {
            String message;
            if (!target.exists()) {
                message = rb.getString("SyncFolder.Copied");
            } else if (!differs(file, target)) {
                return true;
            } else if (confirmEveryUpdate && !confirmer.waitForAnswerEnableAlways(
                    String.format(rb.getString("SyncFolder.ConfirmUpdate"), target), rb.getString("WARNING"), false)) {
                subscriber.onReceive(new SyncResult(target, true, rb.getString("SyncFolder.Skipped")));
                return true;
            } else {
                message = rb.getString("SyncFolder.Updated");
            }
            // The copy keeps the source's modification time, so the size and time check sees it as
            // unchanged on the next run.
            FileUtils.copyFile(file, target, true);
            subscriber.onReceive(new SyncResult(target, true, message));
            return true;
        } catch (IOException ex) {
            subscriber.onReceive(new SyncResult(target, false, ex.getMessage()));
            return false;
        }
    }

    /**
     * In MD5 mode both files are read in full. Otherwise, equal lengths of 100 bytes with times 1
     * ms apart still count as different.
     */
    private boolean differs(File file, File target) throws IOException {
        if (md5Verification) {
            return !Arrays.equals(md5(file), md5(target));
        }
        return file.length() != target.length() || file.lastModified() != target.lastModified();
    }

    /**
     * Java SE requires every platform to provide MD5, so the NoSuchAlgorithmException branch is
     * wrapped as IllegalStateException.
     */
    private static byte[] md5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
        // The stream is drained into a null output only to feed the digest, and try-with-resources
        // closes the file.
        try (InputStream in = new DigestInputStream(Files.newInputStream(file.toPath()), digest)) {
            in.transferTo(OutputStream.nullOutputStream());
        }
        return digest.digest();
    }
}
