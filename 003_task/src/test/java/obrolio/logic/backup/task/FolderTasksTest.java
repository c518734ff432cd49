package obrolio.logic.backup.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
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
        ConfigBackup.initInstance();
    }

    @BeforeEach
    void makeSource() throws Exception {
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
        assertEquals(List.of(String.format(rb.getString("CopyFolderTask.ConfirmCreateFolder"), dest)), user.prompts);
        assertEquals("beta", Files.readString(dest.resolve("docs/sub/b.txt")));
        assertEquals("alpha", Files.readString(dest.resolve("docs/a.txt")));

        Recorder refuses = new Recorder().answering(false);
        assertFalse(refuses.run(new CopyFolderTask(), src, dest));
        assertEquals(1, refuses.prompts.size());
        assertEquals(List.of(rb.getString("CopyFolderTask.MergeFolderDenied")), refuses.texts());
    }

    @Test
    void copyWithTimestampAddsItToTheFolderName() throws Exception {
        Path dest = Files.createDirectories(dir.resolve("backup"));
        CopyFolderTask task = new CopyFolderTask();
        task.setTimestampEnabled(true);

        assertTrue(new Recorder().run(task, src, dest));

        String[] copies = dest.toFile().list();
        assertEquals(1, copies.length);
        assertTrue(copies[0].matches("docs-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d"), copies[0]);
        assertEquals("beta", Files.readString(dest.resolve(copies[0]).resolve("sub/b.txt")));
    }

    @Test
    void copyRefusesAMissingSourceAndAMissingDestinationWhenConfirmationsAreMuted() throws Exception {
        Recorder user = new Recorder();
        assertFalse(user.run(new CopyFolderTask(), dir.resolve("none"), dir.resolve("backup")));

        ConfigBackup.getInstance().setNodeValue("/obrolio/backup/option/noconfirm", "true");
        try {
            assertFalse(user.run(new CopyFolderTask(), src, dir.resolve("backup")));
        } finally {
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
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(dest.resolve("docs.zip")))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                unzipped.put(e.getName(), e.isDirectory() ? "" : new String(((InputStream) zip).readAllBytes()));
            }
        }
        assertEquals(Map.of("docs/", "", "docs/sub/", "", "docs/a.txt", "alpha", "docs/sub/b.txt", "beta"), unzipped);
    }
}
