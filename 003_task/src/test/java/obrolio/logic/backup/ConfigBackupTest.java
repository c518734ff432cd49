/*
 * Checks that a configuration written by one ConfigBackup instance is read by the next one. Before
 * the file exists, the instance reports no file, no language and confirmations allowed. After
 * three node values are set and written, a freshly initialised instance returns them through its
 * getters.
 */
package obrolio.logic.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class ConfigBackupTest {

    @Test
    void theWrittenConfigurationIsReadOnTheNextStart() {
        File file = new File(ConfigBackup.FILE_NAME);
        // Deleting first makes the exists() check start from no file, whatever an earlier run left
        // behind.
        file.delete();
        try {
            ConfigBackup first = ConfigBackup.initInstance();
            assertFalse(first.exists());
            assertFalse(first.isConfirmDisallowed());
            assertNull(first.getLanguage());
            first.setNodeValue("/obrolio/backup/tasks_folder", "/data/backup");
            first.setNodeValue("/obrolio/backup/option/language", "zh_CN");
            first.setNodeValue("/obrolio/backup/option/noconfirm", "true");
            first.writeToFile();

            ConfigBackup next = ConfigBackup.initInstance();
            assertTrue(next.exists());
            assertEquals("/data/backup", next.getPath());
            assertEquals("zh_CN", next.getLanguage());
            assertTrue(next.isConfirmDisallowed());
        } finally {
            file.delete();
            // With the file gone, this rebuilds the instance in the same state the first
            // assertions saw, so later tests do not inherit the written values.
            ConfigBackup.initInstance();
        }
    }
}
