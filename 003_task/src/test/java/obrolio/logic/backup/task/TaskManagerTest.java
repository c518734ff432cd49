/*
 * Saves a task tree of two groups and four task types to Tasks.xml in a temporary tasks folder,
 * reads it back with TaskManager.init, and checks group and task order, task types, their options,
 * parent links and the next generated id. A second test checks that an unreadable file makes init
 * throw JAXBException.
 */
package obrolio.logic.backup.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obrolio.logic.backup.ConfigBackup;

class TaskManagerTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void config() {
        // Pointing the tasks folder at the temporary directory keeps every Tasks.xml these tests
        // write and read inside it.
        ConfigBackup.initInstance().setNodeValue("/obrolio/backup/tasks_folder", dir.toString());
    }

    /**
     * Gives the task paths built from its name and the next id before appending it to the group,
     * so ids follow the order of the calls.
     */
    private static <T extends Task> T add(GroupTask group, T task, String name) {
        task.setName(name);
        task.setSource("/src/" + name);
        task.setDestination("/dest/" + name);
        task.setId();
        group.addTask(task);
        return task;
    }

    @Test
    void theSavedTreeComesBackWithTypesOptionsAndFreshIds() throws Exception {
        // Without a saved file, init starts from a tree holding only the default group, to which
        // this test adds Other and four tasks.
        Files.deleteIfExists(dir.resolve("Tasks.xml"));
        TaskManager.init();
        TaskManager manager = TaskManager.getTaskManager();
        GroupTask other = new GroupTask();
        other.setName("Other");
        other.setId();
        manager.getRootElement().addGroup(other);
        SyncFolderTask sync = add(other, new SyncFolderTask(), "sync");
        sync.setMd5Verification(true);
        sync.setIsSelected(true);
        add(other, new CpZippedFolderTask(), "zip");
        add(manager.getDefaultGroup(), new CopyFolderTask(), "copy").setTimestampEnabled(true);
        add(manager.getDefaultGroup(), new RuntimeExecTask(), "exec").setParam("ls -l");
        TaskManager.persist();

        // The manager obtained before the reload is used again, so the re-read tree must be
        // reachable through it.
        TaskManager.init();
        List<GroupTask> groups = manager.getRootElement().getGroups();

        // The default group comes first, then Other, and within each group the tasks keep the
        // order in which they were added.
        assertEquals(2, groups.size());
        assertSame(groups.get(0), manager.getDefaultGroup());
        assertEquals("0", manager.getDefaultGroup().getId());
        List<Task> first = groups.get(0).getTasks();
        List<Task> second = groups.get(1).getTasks();
        assertTrue(((CopyFolderTask) first.get(0)).getTimestampEnabled());
        assertEquals("ls -l", first.get(1).getParam());
        assertEquals("Other", groups.get(1).getName());
        SyncFolderTask reread = (SyncFolderTask) second.get(0);
        // Both the MD5 option and the ticked state survive the round trip.
        assertTrue(reread.isMd5Verification() && reread.getIsSelected());
        assertEquals("/dest/sync", reread.getDestination());
        assertSame(groups.get(1), reread.getParent());
        assertTrue(second.get(1) instanceof CpZippedFolderTask);
        // ids 0 to 5 are taken, the highest by a task that comes before lower ones in the file
        assertEquals("6", TaskManager.generateId());
    }

    @Test
    void anUnreadableTaskListIsReported() throws Exception {
        // The root and groups elements are opened but never closed, so the file cannot be parsed.
        Files.writeString(new File(dir.toFile(), "Tasks.xml").toPath(), "<ME-Backup><groups>");
        assertThrows(JAXBException.class, TaskManager::init);
    }
}
