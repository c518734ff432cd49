/*
 * Entry point and main window of the backup tool. main exits unless the JDK version check and the
 * single-process lock pass, then launches JavaFX. Its start method sets up the configuration and
 * resource bundle, license info, the File menu, the task editor and the task list loaded by
 * TaskManager, then shows a BackupTreeTable under the menu bar. The static fields backupTable,
 * newTaskStage, rb and confirmer are filled during start and shared with the static modifyTask and
 * the menu actions, so none of these may run before start. Both the Exit item and the window close
 * button go through quit, which confirms, persists the task list and exits.
 */
package obrolio.gui.backup;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.xml.bind.JAXBException;

import obrolio.common.gui.ConfigStage;
import obrolio.common.gui.GUIConfirmer;
import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.common.gui.LangChoiceStage;
import obrolio.common.utils.JDKVersionUtil;
import obrolio.common.utils.LocaleUtil;
import obrolio.common.utils.SingleProcessUtil;
import obrolio.gui.help.LicenseManager;
import obrolio.gui.help.MenuItemFactory;
import obrolio.gui.help.ProductInfo;
import obrolio.logic.backup.ConfigBackup;
import obrolio.logic.backup.task.GroupTask;
import obrolio.logic.backup.task.Task;
import obrolio.logic.backup.task.TaskManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupMain extends Application implements GUIListener {

    private static BackupTreeTable backupTable;
    private MenuBar menuBar;
    final static Logger logger = LoggerFactory.getLogger(BackupMain.class);
    private ProductInfo productInfo;
    private static GUIConfirmer confirmer;
    private static TaskStage newTaskStage;
    protected static ResourceBundle rb;

    /**
     * With no configuration yet, asks for a language, then for the settings, and saves them;
     * otherwise passes the stored language to LocaleUtil. In both branches rb is loaded only after
     * the language is settled, so its strings match it, and initMenu depends on rb being set here.
     */
    private static void initConfig() {
        ConfigBackup conf = ConfigBackup.initInstance();
        if (!conf.exists()) {
            LangChoiceStage langChoice = new LangChoiceStage();
            langChoice.showAndWait();
            // The chosen language is saved with the first configuration.
            conf.setNodeValue(ConfigBackup.PATH_LANGUAGE, Locale.getDefault().toString());

            rb = ResourceBundle.getBundle("properties.gui-backup");
            ConfigStage cs = new ConfigStage(conf, rb.getString("CONFIGURE"), ResourceBundle.getBundle("properties.config-backup"));
            cs.showAndWait();
            // An error from the settings dialog ends the program with status 0 before the
            // configuration is written.
            if (cs.getErrorMessage() != null) {
                Alert alert = new Alert(Alert.AlertType.ERROR, cs.getErrorMessage());
                alert.showAndWait();
                System.exit(0);
            }
            conf.writeToFile();
            ConfigStage.copyHelp("backup");
        } else {
            LocaleUtil.configLocale(conf.getLanguage());

            rb = ResourceBundle.getBundle("properties.gui-backup");
        }
        String path = conf.getPath();
        logger.warn("backup xml list path :" + path);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        JDKVersionUtil.versionCheckOrExit(8, 45);
        SingleProcessUtil.acquireOrExit("backup");
        Application.launch(args);
    }

    private void initMenu() {
        menuBar = new MenuBar();
        Menu menuFile = new Menu(rb.getString("MENU_FILE"));
        Menu menuHelp = MenuItemFactory.createMenu(productInfo);
        menuBar.getMenus().addAll(menuFile, menuHelp);
        MenuItem menuItemCreate = new MenuItem(rb.getString("MENU_NEW_TASK"));
        menuItemCreate.setAccelerator(KeyCombination.keyCombination("Ctrl+N"));
        menuItemCreate.setOnAction(e -> newTask());
        MenuItem menuItemDelete = new MenuItem(rb.getString("MENU_DELETE_TASK"));
        menuItemDelete.setOnAction(e -> deleteTask());
        MenuItem menuItemExec = new MenuItem(rb.getString("MENU_EXECUTE"));
        menuItemExec.setOnAction(e -> execute());
        MenuItem mNewGroup = new MenuItem(rb.getString("MENU_NEW_GROUP"));
        mNewGroup.setOnAction(e -> newGroup());
        MenuItem mConfig = new MenuItem(rb.getString("MENU_OPTION"));
        mConfig.setMnemonicParsing(true);
        // The language is read before and after the dialog because rb and every label were loaded
        // at startup, so a changed language only takes effect after a restart.
        mConfig.setOnAction(e -> {
            String lang = ConfigBackup.getInstance().getLanguage();
            BackupConfigStage configStage = new BackupConfigStage();
            configStage.display();
            if (!ConfigBackup.getInstance().getLanguage().equals(lang)) {
                Alert alert = new Alert(Alert.AlertType.WARNING, rb.getString("NEED_TO_RESTART"));
                alert.showAndWait();
            }
        });

        MenuItem exit = new MenuItem(rb.getString("MENU_EXIT"));
        exit.setOnAction(e -> {
            quit();
        });

        menuFile.getItems().addAll(menuItemCreate, menuItemDelete, menuItemExec, mNewGroup, mConfig, new SeparatorMenuItem(), exit);
        // Recomputed each time the menu opens: Delete needs a selected row, and Execute needs
        // isAnySelected to be true. backupTable is assigned later in start, which is before the
        // menu can be shown.
        menuFile.setOnShowing(new EventHandler<Event>() {
            public void handle(Event event) {
                menuItemDelete.setDisable(backupTable.getSelectionModel().getSelectedIndex() == -1);
                menuItemExec.setDisable(!backupTable.isAnySelected());
            }
        });

    }

    @Override
    public void start(Stage primaryStage) {
        initConfig();
        productInfo = new ProductInfo("backup");
        LicenseManager.initLicenseManager(productInfo);

        // initMenu must follow initConfig, which sets rb.
        initMenu();
        newTaskStage = new TaskStage();
        try {
            // If the saved task list cannot be loaded, OK on the alert replaces it with an empty
            // configuration; any other answer, or a failure to create that configuration, exits
            // with status -1.
            TaskManager.init();
        } catch (Exception ex) {
            logger.error("Unmarshalling error", ex);

            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, rb.getString("UNMARSHALL_ERROR"));
            alert.showAndWait();

            if (alert.getResult() != ButtonType.OK) {
                System.exit(-1);
                return;
            }

            try {
                TaskManager.createEmptyConfig();
            } catch (Exception exx) {
                logger.error("createEmptyConfig", exx);
                System.exit(-1);
            }

        }

        confirmer = new GUIConfirmer();

        backupTable = new BackupTreeTable();

        BorderPane borderPane = new BorderPane();

        BorderPane listPane = new BorderPane();
        listPane.setCenter(backupTable);
        borderPane.setCenter(listPane);

        borderPane.setTop(menuBar);
        Scene scene = new Scene(borderPane, 650, 500);

        scene.setFill(Color.LIGHTGRAY);

        // Consuming the event keeps the window open when quit returns, that is when the user
        // cancels or stays after a failed save.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                quit();
                we.consume();
            }
        });

        // A fakeversion system property overrides the product title.
        if (System.getProperty("fakeversion") != null) {
            primaryStage.setTitle("ME-Backup " + System.getProperty("fakeversion"));
        } else {
            primaryStage.setTitle(productInfo.getTitle());
        }

        primaryStage.setScene(scene);

        Image icon = new Image(this.getClass().getResourceAsStream("/backup_16.gif"));
        primaryStage.getIcons().add(icon);

        primaryStage.show();
    }

    public static void modifyTask(Task task) {
        // Groups are only renamed, and a cancelled dialog keeps the old name; other tasks are
        // edited in the shared TaskStage and the table swaps the old task for the one returned.
        if (task instanceof GroupTask) {
            TextInputDialog d = new TextInputDialog(task.getName());
            d.setTitle(rb.getString("TITLE_MODIFY_GROUP_NAME"));
            Optional<String> result = d.showAndWait();
            if (result.isPresent()) {
                task.setName(result.get());
            }
        } else {
            Task newTask = newTaskStage.showTask(task);
            backupTable.refreshTask(task, newTask);
        }
    }

    /**
     * Saves and then exits with status 0. When the task list cannot be saved, the user chooses
     * between quitting without saving and staying.
     */
    private void quit() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, rb.getString("CONFIRM_QUIT"));
        alert.showAndWait();

        if (alert.getResult() != ButtonType.OK) {
            return;
        }

        if (!save()) {
            return;
        }

        System.exit(0);
    }

    private void newTask() {

        // A null result means the dialog was dismissed without a task; a new task gets its id
        // before it joins the current group.
        Task t = newTaskStage.showTask();

        if (t != null) {
            t.setId();
            backupTable.addToCurrentGroup(t);
        }
    }

    private void newGroup() {
        TextInputDialog d = new TextInputDialog("");
        d.setTitle(rb.getString("INPUT_NEW_GROUP"));
        Optional<String> result = d.showAndWait();
        // Cancelling the dialog adds no group; an empty name is accepted.
        if (result.isPresent()) {
            GroupTask group = new GroupTask();
            group.setName(result.get());
            group.setId();

            backupTable.addGroup(group);
        }

    }

    private void deleteTask() {
        backupTable.deleteSelectedTask();
    }

    private void execute() {

        List<Task> enabledTasks = backupTable.getSelectedTasks();

        // Every task from getSelectedTasks goes to the progress window, but only those whose
        // getIsSelected is true receive the shared GUIConfirmer.
        for (Task t : enabledTasks) {
            if (t.getIsSelected()) {
                t.setConfirmer(confirmer);
            }
        }
        ProgressStage ps = new ProgressStage(enabledTasks);
        ps.showIt();
    }

    /**
     * Returns false when saving failed and the user chose to stay.
     */
    private boolean save() {
        TaskManager taskManager = TaskManager.getTaskManager();

        try {
            taskManager.persist();
        } catch (JAXBException ex) {
            logger.error("", ex);
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, rb.getString("SAVE_ERROR"));
            alert.setHeaderText(ex.getMessage());
            alert.showAndWait();
            // OK here means quit without saving, so quit goes on to exit; any other answer keeps
            // the program running.
            return alert.getResult() == ButtonType.OK;
        }
        return true;
    }

    /**
     * Implements GUIListener without handling any event; every call returns null.
     */
    public Object dispatch(GUIEvent e) {
        return null;
    }
}
