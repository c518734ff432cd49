/*
 * Builds the Help menu from the properties.gui-backup bundle. The manual item opens
 * manual_<product>.html from the working folder in the system's default application. The About
 * item shows the product title in a modal information alert.
 */
package obrolio.gui.help;

import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.scene.control.Alert;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import obrolio.common.gui.LaunchUtils;

public class MenuItemFactory {

    /**
     * The Help menu: the manual that ConfigStage.copyHelp copied to the working folder, and an
     * About box with the title.
     */
    public static Menu createMenu(ProductInfo productInfo) {
        ResourceBundle rb = ResourceBundle.getBundle("properties.gui-backup");
        MenuItem manual = new MenuItem(rb.getString("MENU_MANUAL"));
        // The path is resolved against the working folder at click time, so product "backup" opens
        // manual_backup.html there.
        manual.setOnAction(e -> LaunchUtils.openFileWithDefaultApp(
                Paths.get("manual_" + productInfo.getProduct() + ".html").toAbsolutePath()));
        MenuItem about = new MenuItem(rb.getString("MENU_ABOUT"));
        about.setOnAction(e -> {
            Alert alert = new Alert(Alert.AlertType.INFORMATION, productInfo.getTitle());
            alert.setTitle(rb.getString("MENU_ABOUT"));
            // With no header, the title is the alert's only text.
            alert.setHeaderText(null);
            alert.showAndWait();
        });
        Menu menu = new Menu(rb.getString("MENU_HELP"));
        menu.getItems().addAll(manual, about);
        return menu;
    }
}
