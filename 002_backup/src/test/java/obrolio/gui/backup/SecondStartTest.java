package obrolio.gui.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program twice in child processes, as a user would from two terminals.
 */
class SecondStartTest {

    /**
     * BackupMain itself can't be the launcher's main class while JavaFX is on the class path.
     */
    public static void main(String[] args) {
        BackupMain.main(args);
    }

    private static Process start(Path dir) throws Exception {
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), SecondStartTest.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
    }

    @Test
    void aSecondStartExitsWhileTheFirstRuns(@TempDir Path dir) throws Exception {
        Process first = start(dir);
        try {
            Thread.sleep(3000);
            assertTrue(first.isAlive());
            Process second = start(dir);
            assertTrue(second.waitFor(30, TimeUnit.SECONDS));
            assertEquals(1, second.exitValue());
            assertTrue(new String(second.getInputStream().readAllBytes()).contains("Another backup is running"));
        } finally {
            first.destroyForcibly();
        }
    }
}
