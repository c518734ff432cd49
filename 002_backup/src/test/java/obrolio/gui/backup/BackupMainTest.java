/*
 * Drives the whole backup program through its JavaFX window in a fixed order. Each test starts
 * from what the previous one left: the working folder files, the TaskManager model, and the static
 * main stage and table. Steps run on the FX thread through fx, or are queued with FxTest.later
 * when they open a dialog with showAndWait, which would hold up a waiting step. Dialogs that
 * appear are then found by polling. Expected texts come from the English bundle, and later tests
 * check the Chinese one after the options test saves zh_CN.
 */
package obrolio.gui.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.stage.Stage;
import javafx.stage.Window;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.TKClipboard;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import obrolio.common.config.XMLConfigFile;
import obrolio.common.gui.FxTest;
import obrolio.common.gui.InputGridPane;
import obrolio.logic.backup.ConfigBackup;
import obrolio.logic.backup.task.GroupTask;
import obrolio.logic.backup.task.Task;
import obrolio.logic.backup.task.TaskManager;

/**
 * The program as a user runs it, in one working folder: first run, tasks and groups, running
 * them, options, help, quit and the next start.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackupMainTest {
    /**
     * Pinned to Locale.US so the English texts match the running program until the saved language
     * is changed.
     */
    static ResourceBundle rb = ResourceBundle.getBundle("properties.gui-backup", Locale.US);
    static Path tasks = Path.of("tasks").toAbsolutePath();
    /**
     * Shared across the ordered tests and replaced each time a test starts the program again.
     */
    static Stage main;
    static BackupTreeTable table;

    /**
     * Sets the US locale before the program first reads it, and deletes whatever an earlier run
     * left in the working folder, so the first test meets a true first run.
     */
    @BeforeAll
    static void freshFolder() throws Exception {
        Locale.setDefault(Locale.US);
        FxTest.start();
        // tasks.away is where the quit test parks the tasks folder while a save is meant to fail.
        for (String name : List.of(ConfigBackup.FILE_NAME, "manual_backup.html", "tasks/Tasks.xml", "tasks.away")) {
            Files.deleteIfExists(Path.of(name));
        }
    }

    /**
     * Leaves the JVM default locale as US after the class, whatever it became while the tests ran.
     */
    @AfterAll
    static void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    static <T> T fx(Callable<T> step) throws Exception {
        return FxTest.fx(step);
    }

    /**
     * lookupAll includes the root itself; get throws when no node of the type is in the scene.
     */
    static <T> T find(Parent root, Class<T> type) {
        return type.cast(root.lookupAll("*").stream().filter(type::isInstance).findFirst().get());
    }

    /**
     * The shown alert with this text.
     */
    static DialogPane alert(String text) throws Exception {
        // Polls up to 200 times, 100 ms apart, so about 20 seconds pass before the AssertionError.
        for (int i = 0; i < 200; i++) {
            DialogPane pane = fx(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane
                            && text.equals(((DialogPane) w.getScene().getRoot()).getContentText())) {
                        return (DialogPane) w.getScene().getRoot();
                    }
                }
                return null;
            });
            if (pane != null) {
                return pane;
            }
            // The sleep happens off the FX thread, so the program can show the alert in the
            // meantime.
            Thread.sleep(100);
        }
        throw new AssertionError("no alert " + text);
    }

    /**
     * The button is fired without waiting, since its action may open the next modal alert, as quit
     * does with SAVE_ERROR.
     */
    static void answer(DialogPane pane, ButtonType button) {
        FxTest.later(() -> ((Button) pane.lookupButton(button)).fire());
    }

    /**
     * Fires the first item with this exact text in any menu of the main window's menu bar. A
     * missing item raises the AssertionError on the FX thread, not in the test.
     */
    static void menu(String text) {
        FxTest.later(() -> {
            for (var m : find(main.getScene().getRoot(), MenuBar.class).getMenus()) {
                for (MenuItem item : m.getItems()) {
                    if (text.equals(item.getText())) {
                        item.fire();
                        return;
                    }
                }
            }
            throw new AssertionError("no menu item " + text);
        });
    }

    /**
     * Fills the dialog's first text field and presses OK. The empty fx step after that gives the
     * dialog's action a turn before the caller reads the model.
     */
    static void typeInto(String dialogTitle, String text) throws Exception {
        Stage dialog = FxTest.waitForStage(dialogTitle);
        fx(() -> {
            find(dialog.getScene().getRoot(), TextField.class).setText(text);
            return null;
        });
        answer((DialogPane) dialog.getScene().getRoot(), ButtonType.OK);
        fx(() -> null);
    }

    /**
     * type is a bundle key, so the combo gets its localized name. param is only passed for
     * RuntimeExecTask; its text field is the one inside RuntimeExecTaskOptionPane, and other types
     * pass null.
     */
    static void fillTask(String title, String type, String name, String source, String param) throws Exception {
        Stage stage = FxTest.waitForStage(title);
        fx(() -> {
            ((ComboBox<String>) find(stage.getScene().getRoot(), ComboBox.class)).setValue(rb.getString(type));
            InputGridPane input = find(stage.getScene().getRoot(), InputGridPane.class);
            input.setValueFor(TaskStage.LABEL_NAME, name);
            input.setValueFor(TaskStage.LABEL_SOURCE, source);
            if (param != null) {
                find(find(stage.getScene().getRoot(), RuntimeExecTaskOptionPane.class), TextField.class).setText(param);
            }
            return null;
        });
        FxTest.click(stage, "OK");
        fx(() -> null);
    }

    /**
     * Reads the model, not the table; index 0 is the default group.
     */
    static GroupTask group(int index) {
        return TaskManager.getTaskManager().getRootElement().getGroups().get(index);
    }

    static List<String> names(GroupTask group) {
        return group.getTasks().stream().map(Task::getName).collect(Collectors.toList());
    }

    /**
     * Names of the rows the table shows under a tree item, to compare with the model's order.
     */
    static List<String> rows(TreeItem<Task> item) {
        return item.getChildren().stream().map(i -> i.getValue().getName()).collect(Collectors.toList());
    }

    /**
     * BackupMain.start is queued rather than awaited because it can open modal dialogs first, such
     * as the first-run setup or the unreadable task list question.
     */
    static Stage start() throws Exception {
        Stage stage = fx(Stage::new);
        FxTest.later(() -> new BackupMain().start(stage));
        return stage;
    }

    @Test
    @Order(1)
    void firstRunAsksLanguageAndFolderThenOpensWithTheDefaultGroup() throws Exception {
        main = start();
        // The language chooser has an empty title; OK keeps the US choice, which is saved as en_US
        // below.
        FxTest.click(FxTest.waitForStage(""), "OK");
        Stage setup = FxTest.waitForStage(rb.getString("CONFIGURE"));
        fx(() -> {
            find(setup.getScene().getRoot(), TextField.class).setText(tasks.toString());
            return null;
        });
        FxTest.click(setup, "Install");
        // The main window's title is ProductInfo.getTitle for "backup".
        FxTest.waitForStage("ME-Backup 1.0");
        table = fx(() -> find(main.getScene().getRoot(), BackupTreeTable.class));

        XMLConfigFile saved = new XMLConfigFile(new File(ConfigBackup.FILE_NAME));
        assertEquals("en_US", saved.getNodeValue("/obrolio/backup/option/language"));
        assertEquals(tasks.toString(), saved.getNodeValue("/obrolio/backup/tasks_folder"));
        assertTrue(Files.exists(Path.of("manual_backup.html")));
        assertTrue(Files.exists(tasks.resolve("Tasks.xml")));
        assertEquals(List.of("Default"), rows(table.getRoot()));
    }

    @Test
    @Order(2)
    void newTasksLandInTheSelectedGroupOrTheDefaultGroup() throws Exception {
        // The new group becomes the second row, which is selected next so the three exec tasks
        // land in it.
        menu(rb.getString("MENU_NEW_GROUP"));
        typeInto(rb.getString("INPUT_NEW_GROUP"), "Nightly");
        fx(() -> {
            table.getSelectionModel().select(table.getRoot().getChildren().get(1));
            return null;
        });
        // Each pair is a task name and its command; the execute test expects true and echo to
        // succeed and false to fail.
        for (String[] exec : new String[][] { { "ok", "true" }, { "bad", "false" }, { "late", "echo late" } }) {
            menu(rb.getString("MENU_NEW_TASK"));
            fillTask(rb.getString("NewTaskStage.NewTask"), "RuntimeExecTask", exec[0], "", exec[1]);
        }
        // With no row selected, the next new task goes to the default group.
        fx(() -> {
            table.getSelectionModel().clearSelection();
            return null;
        });
        menu(rb.getString("MENU_NEW_TASK"));
        fillTask(rb.getString("NewTaskStage.NewTask"), "SyncFolderTask", "sync", "/src", null);

        assertEquals(List.of("sync"), names(group(0)));
        assertEquals(List.of("ok", "bad", "late"), names(group(1)));
        assertEquals(List.of("ok", "bad", "late"), rows(table.getRoot().getChildren().get(1)));
        assertEquals("true", group(1).getTasks().get(0).getParam());
    }

    static void doubleClick(Task task) throws Exception {
        fx(() -> {
            // The parent row is expanded so the task's row exists. It is also selected, since the
            // table acts on the selected row.
            table.map.get(task).getParent().setExpanded(true);
            table.getSelectionModel().select(table.map.get(task));
            return null;
        });
        // A synthetic primary click with click count 2 at (1,1). It is queued because the edit
        // dialog it opens is modal.
        FxTest.later(() -> Event.fireEvent(table, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1,
                MouseButton.PRIMARY, 2, false, false, false, false, false, false, false, false, false, false, null)));
    }

    @Test
    @Order(3)
    void editChangesTheTypeInPlaceAndRenamesAGroup() throws Exception {
        doubleClick(group(0).getTasks().get(0));
        // The edit dialog is titled after the task; picking a new type replaces sync with a
        // CopyFolderTask named copy in the same place.
        fillTask("Task: sync", "CopyFolderTask", "copy", "/src", null);
        // A group's row sits under the root, so expanding its parent expands the root.
        doubleClick(group(1));
        typeInto(rb.getString("TITLE_MODIFY_GROUP_NAME"), "Nightly 2");

        assertTrue(group(0).getTasks().get(0) instanceof obrolio.logic.backup.task.CopyFolderTask);
        assertEquals(List.of("copy"), rows(table.getRoot().getChildren().get(0)));
        assertEquals("Nightly 2", group(1).getName());
    }

    static void key(KeyCode code) throws Exception {
        fx(() -> {
            // A key press with empty character and text, fired straight at the table on the FX
            // thread.
            Event.fireEvent(table, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
            return null;
        });
    }

    @Test
    @Order(4)
    void bracketsAndDragAndDropMoveRows() throws Exception {
        Task ok = group(1).getTasks().get(0);
        fx(() -> {
            // Moves ok out of Nightly into the default group; with true it lands ahead of copy, as
            // the assert shows.
            table.moveNode(ok, group(0), true);
            return null;
        });
        assertEquals(List.of("ok", "copy"), names(group(0)));
        // ']' moves the selected task, ok, one place down in both model and rows, and '[' moves it
        // back up.
        key(KeyCode.CLOSE_BRACKET);
        assertEquals(List.of("copy", "ok"), names(group(0)));
        assertEquals(List.of("copy", "ok"), rows(table.getRoot().getChildren().get(0)));
        key(KeyCode.OPEN_BRACKET);
        assertEquals(List.of("ok", "copy"), rows(table.getRoot().getChildren().get(0)));
        assertEquals(List.of("bad", "late"), names(group(1)));

        // a task dragged over an empty row below the last one is refused
        Map<String, Object> dragged = Map.of("getContent", ok.getId(), "getTransferModes", Set.of(TransferMode.MOVE));
        DragEvent over = fx(() -> {
            // The Dragboard wraps a proxy TKClipboard, so no platform clipboard is used.
            Dragboard board = DragboardHelper.createDragboard((TKClipboard) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { TKClipboard.class }, (proxy, method, args) -> dragged.get(method.getName())));
            DragEvent event = new DragEvent(DragEvent.DRAG_OVER, board, 0, 0, 0, 0, TransferMode.MOVE, null, null, null);
            // The target is the first drag cell whose row has no item, which is a filler row below
            // the last task.
            Event.fireEvent(table.lookupAll(".tree-table-cell").stream().filter(n -> n instanceof BackupTreeTable.DnDCell
                    && ((BackupTreeTable.DnDCell) n).getTreeTableRow().getItem() == null).findFirst().get(), event);
            return event;
        });
        // A null accepted mode means the cell refused the drop.
        assertNull(over.getAcceptedTransferMode());
    }

    @Test
    @Order(5)
    void deleteATaskButNotTheDefaultGroup() throws Exception {
        // After the bracket moves, the default group holds ok then copy, so index 1 is copy.
        fx(() -> {
            // a deleted task is not run, even when it was ticked
            table.selectedProperty(group(0).getTasks().get(1)).set(true);
            table.getSelectionModel().select(table.map.get(group(0).getTasks().get(1)));
            return null;
        });
        menu(rb.getString("MENU_DELETE_TASK"));
        fx(() -> {
            // Deleting the default group's row is refused with an alert and leaves both groups.
            table.getSelectionModel().select(table.map.get(group(0)));
            return null;
        });
        menu(rb.getString("MENU_DELETE_TASK"));
        answer(alert(rb.getString("CANNOT_DELETE_DEFAULT")), ButtonType.OK);

        assertEquals(List.of("ok"), names(group(0)));
        assertEquals(2, TaskManager.getTaskManager().getRootElement().getGroups().size());
    }

    @Test
    @Order(6)
    void tickingGroupsAndExecuteRunsTheirTasksInTheProgressWindow() throws Exception {
        // Ticking a group ticks its tasks in the model, even those without rows.
        fx(() -> {
            // the second group was never expanded, so its task rows were never shown
            table.selectedProperty(group(0)).set(true);
            table.selectedProperty(group(1)).set(true);
            return null;
        });
        menu(rb.getString("MENU_EXECUTE"));
        // The finished title means every task has ended before the statuses are read.
        Stage progress = FxTest.waitForStage(rb.getString("ProgressStage.Title.Finished"));
        List<Object> statuses = fx(() -> {
            TableView<?> view = find(progress.getScene().getRoot(), TableView.class);
            List<Object> values = new ArrayList<>();
            for (int i = 0; i < view.getItems().size(); i++) {
                // Column 0 holds each row's Status. Rows are ok from the default group, then bad
                // and late from Nightly, giving SUCCESS, FAIL, SUCCESS; the deleted copy is
                // absent.
                values.add(view.getColumns().get(0).getCellObservableValue(i).getValue());
            }
            return values;
        });
        assertEquals(List.of(Status.SUCCESS, Status.FAIL, Status.SUCCESS), statuses);
        // Waits 300 ms before reading the log, which is expected to hold an exit code 0 line.
        Thread.sleep(300);
        assertTrue(fx(() -> find(progress.getScene().getRoot(), TextArea.class).getText()).contains("[exit  ]0"));
        FxTest.click(progress, rb.getString("CLOSE"));

        // the status cells change on the FX thread
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        fx(() -> {
            ProgressStage again = new ProgressStage(List.of(group(0).getTasks().get(0)));
            TableView<?> view = find(again.getScene().getRoot(), TableView.class);
            // The listener is attached before showIt so it sees every status change of ok's run;
            // two changes are expected, both on the FX thread.
            view.getColumns().get(0).getCellObservableValue(0).addListener((o, was, now) -> onFxThread.add(Platform.isFxApplicationThread()));
            again.showIt();
            return null;
        });
        FxTest.click(FxTest.waitForStage(rb.getString("ProgressStage.Title.Finished")), rb.getString("CLOSE"));
        assertEquals(List.of(true, true), onFxThread);
    }

    @Test
    @Order(7)
    void deletingAGroupCanMoveItsTasksToTheDefaultGroup() throws Exception {
        fx(() -> {
            table.getSelectionModel().select(table.map.get(group(1)));
            return null;
        });
        menu(rb.getString("MENU_DELETE_TASK"));
        // OK on MOVE_TO_DEFAULT appends bad and late after ok and re-parents them to the default
        // group.
        answer(alert(rb.getString("MOVE_TO_DEFAULT")), ButtonType.OK);
        fx(() -> null);

        assertEquals(1, TaskManager.getTaskManager().getRootElement().getGroups().size());
        assertEquals(List.of("ok", "bad", "late"), names(group(0)));
        assertTrue(group(0).getTasks().stream().allMatch(task -> task.getParent() == group(0)));
        assertEquals(List.of("ok", "bad", "late"), rows(table.getRoot().getChildren().get(0)));
    }

    @Test
    @Order(8)
    void optionsSaveMuteAndLanguageAndWarnOfTheRestart() throws Exception {
        // a code the dialog does not write, shown as English
        ConfigBackup.getInstance().setNodeValue("/obrolio/backup/option/language", "en_GB");
        menu(rb.getString("MENU_OPTION"));
        Stage options = FxTest.waitForStage(rb.getString("OPTION_TITLE"));
        fx(() -> {
            // The first check box is the mute option, saved as noconfirm true.
            find(options.getScene().getRoot(), javafx.scene.control.CheckBox.class).setSelected(true);
            ((ComboBox<String>) find(options.getScene().getRoot(), ComboBox.class)).setValue("中文");
            return null;
        });
        FxTest.click(options, "OK");
        // Changing the language asks for a restart before the file is checked.
        answer(alert(rb.getString("NEED_TO_RESTART")), ButtonType.OK);

        XMLConfigFile saved = new XMLConfigFile(new File(ConfigBackup.FILE_NAME));
        assertEquals("zh_CN", saved.getNodeValue("/obrolio/backup/option/language"));
        assertEquals("true", saved.getNodeValue("/obrolio/backup/option/noconfirm"));
    }

    @Test
    @Order(9)
    void helpAboutShowsTheTitle() throws Exception {
        menu(rb.getString("MENU_ABOUT"));
        // The About alert's content is the product title.
        answer(alert("ME-Backup 1.0"), ButtonType.OK);
    }

    @Test
    @Order(10)
    void quitAsksThenSaves() throws Exception {
        // Tasks.xml is deleted first so only a real save can bring it back.
        Files.delete(tasks.resolve("Tasks.xml"));
        menu(rb.getString("MENU_EXIT"));
        // Cancel keeps the program running and writes nothing.
        answer(alert(rb.getString("CONFIRM_QUIT")), ButtonType.CANCEL);
        fx(() -> null);
        assertTrue(Files.notExists(tasks.resolve("Tasks.xml")));

        // Permits everything but turns System.exit into a SecurityException, so the quit path runs
        // without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // a task list that cannot be saved asks before quitting without it
            Path away = Files.move(tasks, tasks.resolveSibling("tasks.away"));
            menu(rb.getString("MENU_EXIT"));
            answer(alert(rb.getString("CONFIRM_QUIT")), ButtonType.OK);
            answer(alert(rb.getString("SAVE_ERROR")), ButtonType.CANCEL);
            fx(() -> null);
            Files.move(away, tasks);

            // With the folder back, a confirmed quit saves Tasks.xml before the blocked exit.
            menu(rb.getString("MENU_EXIT"));
            answer(alert(rb.getString("CONFIRM_QUIT")), ButtonType.OK);
            fx(() -> null);
        } finally {
            // Removed in finally so later tests and the runner can exit normally.
            System.setSecurityManager(null);
        }
        assertTrue(Files.exists(tasks.resolve("Tasks.xml")));
    }

    @Test
    @Order(11)
    void theNextStartShowsTheSameTreeInTheSavedLanguage() throws Exception {
        // The saved config exists now, so no first-run dialogs appear before the main window.
        main = start();
        FxTest.waitForStage("ME-Backup 1.0");
        table = fx(() -> find(main.getScene().getRoot(), BackupTreeTable.class));

        assertEquals(List.of("ok", "bad", "late"), rows(table.getRoot().getChildren().get(0)));
        // The first menu's text comes from the zh_CN bundle the options test saved.
        assertEquals("文件", fx(() -> find(main.getScene().getRoot(), MenuBar.class).getMenus().get(0).getText()));
    }

    @Test
    @Order(12)
    void anUnreadableTaskListCanBeReplacedByAnEmptyOne() throws Exception {
        // Unparsable XML makes the next start ask, in the saved Chinese, whether to replace the
        // list.
        Files.writeString(tasks.resolve("Tasks.xml"), "<broken");
        main = start();
        String question = ResourceBundle.getBundle("properties.gui-backup", Locale.CHINA).getString("UNMARSHALL_ERROR");
        answer(alert(question), ButtonType.OK);
        FxTest.waitForStage("ME-Backup 1.0");
        table = fx(() -> find(main.getScene().getRoot(), BackupTreeTable.class));

        // Accepting leaves the default group as the first group, with no task rows.
        assertEquals(List.of(TaskManager.getTaskManager().getDefaultGroup()), List.of(group(0)));
        assertEquals(List.of(), rows(table.getRoot().getChildren().get(0)));
    }
}
