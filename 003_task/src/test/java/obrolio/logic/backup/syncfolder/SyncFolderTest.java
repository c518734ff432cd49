/*
 * Runs SyncFolderTask through a Recorder on a temporary source tree holding a.txt and sub/b.txt,
 * and checks which files each run reports as copied, updated or skipped. The runs cover several
 * cases: a second run that copies only a changed file and leaves a file found only in the
 * destination; an MD5 comparison that catches a same-size change whose time was put back; a
 * per-update confirmation where a no answer skips the file; and a missing source.
 */
package obrolio.logic.backup.syncfolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obrolio.logic.backup.task.Recorder;
import obrolio.logic.backup.task.SyncFolderTask;

class SyncFolderTest {
    @TempDir
    Path dir;
    Path src;
    Path dest;

    @BeforeEach
    void makeFolders() throws Exception {
        // createDirectories returns the deepest folder, src/sub, so src is reset to its parent on
        // the next line.
        src = Files.createDirectories(dir.resolve("src/sub"));
        src = dir.resolve("src");
        dest = dir.resolve("dest");
        Files.writeString(src.resolve("a.txt"), "alpha");
        Files.writeString(src.resolve("sub/b.txt"), "beta");
    }

    /**
     * Reduces each recorded SyncResult to its file's bare name and message, collected as a set so
     * the tests do not depend on the order in which files are reported.
     */
    private static Set<String> files(Recorder user) {
        return user.results.stream().map(r -> ((SyncResult) r).getFileAffected().getName() + " "
                + ((SyncResult) r).getMessage()).collect(Collectors.toSet());
    }

    @Test
    void syncCopiesNewAndChangedFilesOnlyAndKeepsExtraOnes() throws Exception {
        Recorder first = new Recorder();
        assertTrue(first.run(new SyncFolderTask(), src, dest));
        assertEquals(Set.of("a.txt copied", "b.txt copied"), files(first));

        Files.writeString(dest.resolve("extra.txt"), "kept");
        // The new text is longer than "beta", so the size alone already differs from the copy.
        Files.writeString(src.resolve("sub/b.txt"), "beta, longer");
        Recorder second = new Recorder();
        assertTrue(second.run(new SyncFolderTask(), src, dest));

        assertEquals(Set.of("b.txt updated"), files(second));
        assertEquals("beta, longer", Files.readString(dest.resolve("sub/b.txt")));
        assertEquals("kept", Files.readString(dest.resolve("extra.txt")));
        assertTrue(second.prompts.isEmpty());
    }

    @Test
    void md5FindsAChangeThatSizeAndTimeMiss() throws Exception {
        new Recorder().run(new SyncFolderTask(), src, dest);
        FileTime time = Files.getLastModifiedTime(src.resolve("a.txt"));
        // "ALPHA" has the same five bytes as "alpha", and the old modification time is restored
        // next, so neither size nor time shows the change.
        Files.writeString(src.resolve("a.txt"), "ALPHA");
        Files.setLastModifiedTime(src.resolve("a.txt"), time);

        Recorder bySize = new Recorder();
        bySize.run(new SyncFolderTask(), src, dest);
        // Without MD5 the changed file goes unnoticed and nothing at all is reported, not even a
        // skip.
        assertTrue(bySize.results.isEmpty());

        SyncFolderTask md5 = new SyncFolderTask();
        md5.setMd5Verification(true);
        Recorder byDigest = new Recorder();
        assertTrue(byDigest.run(md5, src, dest));
        assertEquals(Set.of("a.txt updated"), files(byDigest));
        assertEquals("ALPHA", Files.readString(dest.resolve("a.txt")));
    }

    @Test
    void withConfirmationEachUpdateIsAskedAndNoSkipsIt() throws Exception {
        new Recorder().run(new SyncFolderTask(), src, dest);
        Files.writeString(src.resolve("a.txt"), "alpha 2");
        Files.writeString(src.resolve("sub/b.txt"), "beta 2");
        Files.writeString(src.resolve("c.txt"), "new");
        SyncFolderTask task = new SyncFolderTask();
        task.setConfirmEveryUpdate(true);

        // Only a.txt and b.txt are updates and get a prompt, while the new c.txt is copied without
        // one. The first update asked about gets no and the second yes, so the next two lines work
        // out which file was skipped from which copy still holds its old text.
        Recorder user = new Recorder().answering(false, true);
        assertTrue(user.run(task, src, dest));

        assertEquals(2, user.prompts.size());
        String skipped = Files.readString(dest.resolve("a.txt")).equals("alpha") ? "a.txt" : "b.txt";
        String updated = skipped.equals("a.txt") ? "b.txt" : "a.txt";
        assertEquals(Set.of(skipped + " skipped", updated + " updated", "c.txt copied"), files(user));
    }

    @Test
    void aMissingSourceFails() {
        Recorder user = new Recorder();
        assertFalse(user.run(new SyncFolderTask(), dir.resolve("none"), dest));
        assertEquals(1, user.results.size());
        // The single result is a failure, and no destination folder is created.
        assertFalse(((SyncResult) user.results.get(0)).isSuccess());
        assertFalse(Files.exists(dest));
    }
}
