/*
 * Runs CopyFolderTask and CpZippedFolderTask through a Recorder on a temporary docs folder holding
 * a.txt and sub/b.txt, comparing prompts and messages with entries of the properties.logic-backup
 * bundle. Both tasks put the source folder, under its own name, inside the destination, and ask
 * before creating a missing destination. Further cases cover refusing to merge into an existing
 * copy, names stamped with a 24-hour clock, failure on a missing source or on a missing
 * destination with confirmations muted, and the entries of the zip.
 */
package obrolio.logic.backup.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obrolio.logic.backup.ConfigBackup;

/**
 * The Copy Folder and Zip & Copy Folder tasks on folders made for the purpose.
 */
class FolderTasksTest {
    static ResourceBundle rb = ResourceBundle.getBundle("properties.logic-backup");

    @TempDir
    Path dir;
    Path src;

    @BeforeAll
    static void config() {
        // Creates the ConfigBackup instance that a later test changes through getInstance.
        ConfigBackup.initInstance();
    }

    @BeforeEach
    void makeSource() throws Exception {
        // createDirectories returns docs/sub, so src is pointed at docs once the files are
        // written.
        src = Files.createDirectories(dir.resolve("docs/sub"));
        Files.writeString(dir.resolve("docs/a.txt"), "alpha");
        Files.writeString(dir.resolve("docs/sub/b.txt"), "beta");
        src = dir.resolve("docs");
    }

    @Test
    void copyAsksBeforeCreatingTheDestinationAndBeforeMerging() throws Exception {
        Path dest = dir.resolve("backup");
        Recorder user = new Recorder();

        assertTrue(user.run(new CopyFolderTask(), src, dest));
        // The first run finds no backup folder, so its only prompt is the create-folder question
        // formatted with the destination path, and the empty answer queue answers yes.
        assertEquals(List.of(String.format(rb.getString("CopyFolderTask.ConfirmCreateFolder"), dest)), user.prompts);
        assertEquals("beta", Files.readString(dest.resolve("docs/sub/b.txt")));
        assertEquals("alpha", Files.readString(dest.resolve("docs/a.txt")));

        // Now backup/docs exists, so the task asks about merging, and a no makes it fail with the
        // denied message as its only result.
        Recorder refuses = new Recorder().answering(false);
        assertFalse(refuses.run(new CopyFolderTask(), src, dest));
        assertEquals(1, refuses.prompts.size());
        assertEquals(List.of(rb.getString("CopyFolderTask.MergeFolderDenied")), refuses.texts());
    }

    @Test
    void timestampedCopiesAndZipsAreNamedWithA24HourClock() throws Exception {
        Path dest = Files.createDirectories(dir.resolve("backup"));
        CopyFolderTask copy = new CopyFolderTask();
        copy.setTimestampEnabled(true);
        CpZippedFolderTask zip = new CpZippedFolderTask();
        zip.setTimestampEnabled(true);
        // The default zone is saved, then set to an offset of 14 minus the UTC hour. For example,
        // at UTC hour 9 the offset is +5 and local time reads 14.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 14 o'clock, which a 12-hour clock would write as 02
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - LocalTime.now(ZoneOffset.UTC).getHour())));
        try {
            // Nanoseconds are cut so a stamp written in the same second as start does not count as
            // before it.
            LocalDateTime start = LocalDateTime.now().withNano(0);
            assertTrue(new Recorder().run(copy, src, dest));
            assertTrue(new Recorder().run(zip, src, dest));
            LocalDateTime end = LocalDateTime.now();

            // Both outputs land in the one existing folder. The copy runs first, so its stamp is
            // never later than the zip's, and the plain folder name sorts ahead of the .zip name.
            String[] copies = dest.toFile().list();
            Arrays.sort(copies);
            assertEquals(2, copies.length);
            assertEquals("beta", Files.readString(dest.resolve(copies[0]).resolve("sub/b.txt")));
            for (String name : copies) {
                // Skips the five characters of "docs-" and parses the next 19 with the stamp
                // pattern; each stamp must fall between start and end.
                LocalDateTime stamp = LocalDateTime.parse(name.substring(5, 24), DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss"));
                assertFalse(stamp.isBefore(start) || stamp.isAfter(end), name);
            }
            assertTrue(copies[1].startsWith("docs-") && copies[1].endsWith(".zip"), copies[1]);
        } finally {
            // The default zone is process-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void copyRefusesAMissingSourceAndAMissingDestinationWhenConfirmationsAreMuted() throws Exception {
        Recorder user = new Recorder();
        // A missing source fails first with NoSourceFolder and no prompt.
        assertFalse(user.run(new CopyFolderTask(), dir.resolve("none"), dir.resolve("backup")));

        // With noconfirm set the task asks nothing, so the missing backup folder is not created
        // and the run fails with NoDestination.
        ConfigBackup.getInstance().setNodeValue("/obrolio/backup/option/noconfirm", "true");
        try {
            assertFalse(user.run(new CopyFolderTask(), src, dir.resolve("backup")));
        } finally {
            // Reset so the other tests still get their prompts.
            ConfigBackup.getInstance().setNodeValue("/obrolio/backup/option/noconfirm", "false");
        }
        assertEquals(List.of(rb.getString("CopyFolderTask.NoSourceFolder"), rb.getString("CopyFolderTask.NoDestination")),
                user.texts());
        assertTrue(user.prompts.isEmpty());
        assertFalse(new File(dir.toFile(), "backup").exists());
    }

    @Test
    void zipTaskWritesAZipThatUnzipsToTheSameFiles() throws Exception {
        Path dest = dir.resolve("zips");
        Recorder user = new Recorder();

        assertTrue(user.run(new CpZippedFolderTask(), src, dest));

        assertEquals(List.of(String.format(rb.getString("CopyFolderTask.ConfirmCreateFolder"), dest)), user.prompts);
        Map<String, String> unzipped = new HashMap<>();
        // The zip takes the source folder's name and sits directly in the created destination.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(dest.resolve("docs.zip")))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                // readAllBytes stops at the end of the current entry, since the zip stream reports
                // end of input there.
                unzipped.put(e.getName(), e.isDirectory() ? "" : new String(((InputStream) zip).readAllBytes()));
            }
        }
        // Folders are entries of their own with a trailing slash, and every path starts with the
        // source folder's name.
        assertEquals(Map.of("docs/", "", "docs/sub/", "", "docs/a.txt", "alpha", "docs/sub/b.txt", "beta"), unzipped);
    }
}
