/*
 * Modal options dialog for the backup tool. display loads the mute flag and the language from the
 * shared ConfigBackup instance into the check box and combo box, then blocks until the window
 * closes. prepareResult compares the widgets with those loaded values and persists them. The
 * fields mute and optionLang carry the loaded values between the two methods, so display must run
 * before prepareResult.
 */
package obrolio.gui.backup;

import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.WindowEvent;

import obrolio.common.gui.TemplateStage;
import obrolio.logic.backup.ConfigBackup;

public class BackupConfigStage extends TemplateStage {

    private boolean mute;
    private CheckBox chkMute;
    private ConfigBackup config;
    ResourceBundle rb = ResourceBundle.getBundle("properties.gui-backup");
    private ComboBox comboLang;
    private String optionLang;

    public BackupConfigStage() {
        initModality(Modality.APPLICATION_MODAL);

        config = ConfigBackup.getInstance();

        setOnCloseRequest(new EventHandler<WindowEvent>() {

            public void handle(WindowEvent event) {

            }
        });
        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(10, 10, 0, 10));

        chkMute = new CheckBox(rb.getString("OPTION_GLOBAL_MUTE"));

        comboLang = new ComboBox();

        // These two labels are matched literally by display and by the switch in prepareResult, so
        // renaming one means changing all three places.
        comboLang.getItems().addAll("English", "中文");

        Label lblLang = new Label(rb.getString("OPTION_LABLE_LANG"));

        HBox lang = new HBox(lblLang, comboLang);

        gridPane.add(chkMute, 0, 0);
        gridPane.add(lang, 0, 1);

        bp.setCenter(gridPane);

        setTitle(rb.getString("OPTION_TITLE"));
        sizeToScene();
    }

    public void display() {
        mute = config.isConfirmDisallowed();
        chkMute.setSelected(mute);

        optionLang = config.getLanguage();

        // Any stored code other than zh_CN, including en_US or a null, selects English.
        if ("zh_CN".equals(optionLang)) {
            comboLang.setValue("中文");
        } else {
            comboLang.setValue("English");
        }

        showAndWait();
    }

    @Override
    protected Object prepareResult() {
        String langValue = (String) comboLang.getValue();
        boolean isLangChanged = false;

        // Chinese counts as a change from any other stored code, which shows as English; English
        // counts as a change only from "zh_CN".
        switch (langValue) {
            case "中文":
                if (!"zh_CN".equals(optionLang)) {
                    isLangChanged = true;
                    optionLang = "zh_CN";
                }
                break;
            case "English":
                if ("zh_CN".equals(optionLang)) {
                    isLangChanged = true;
                    optionLang = "en_US";
                }
                break;
        }

        // Both nodes are written whenever either setting changed. For example, with zh_CN stored
        // and mute off, choosing only English sets optionLang to en_US, writes en_US and false,
        // and saves the file.
        if (isLangChanged || chkMute.isSelected() != mute) {
            config.setNodeValue(ConfigBackup.PATH_LANGUAGE, optionLang);
            config.setNodeValue(ConfigBackup.PATH_NO_CONFIRM, String.valueOf(chkMute.isSelected()));
            // Updating mute makes a repeated call without a new display see no change and skip the
            // write.
            mute = chkMute.isSelected();
            config.writeToFile();
        }
        return true;
    }
}
