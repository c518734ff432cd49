package obrolio.logic.backup;

import java.io.File;

import obrolio.common.config.DirItem;
import obrolio.common.config.XMLConfigFile;

/**
 * The program's configuration, config-backup.xml in the working folder: the folder of Tasks.xml,
 * the language and whether confirmations are muted.
 */
public class ConfigBackup extends XMLConfigFile {

    public static final String FILE_NAME = "config-backup.xml";
    private static final String PATH_TASKS_FOLDER = "/obrolio/backup/tasks_folder";
    public static final String PATH_LANGUAGE = "/obrolio/backup/option/language";
    public static final String PATH_NO_CONFIRM = "/obrolio/backup/option/noconfirm";

    private static ConfigBackup instance;

    private ConfigBackup() {
        super(new File(FILE_NAME));
        getItems().add(new DirItem(PATH_TASKS_FOLDER, "TASKS_FOLDER", true,
                new File("").getAbsolutePath()));
    }

    /**
     * Loads the file from the working folder.
     */
    public static ConfigBackup initInstance() {
        instance = new ConfigBackup();
        return instance;
    }

    public static ConfigBackup getInstance() {
        return instance;
    }

    /**
     * The folder of Tasks.xml.
     */
    public String getPath() {
        return getNodeValue(PATH_TASKS_FOLDER);
    }

    public String getLanguage() {
        return getNodeValue(PATH_LANGUAGE);
    }

    public boolean isConfirmDisallowed() {
        return Boolean.parseBoolean(getNodeValue(PATH_NO_CONFIRM));
    }
}
