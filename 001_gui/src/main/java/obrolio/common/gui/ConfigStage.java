/*
 * Builds a modal window that asks for the directory settings held in an XMLConfigFile and writes
 * the chosen values back into it. Each directory item gets a row in either the main grid or a
 * collapsible optional section. Editing a major field rewrites every optional field whose default
 * contains that item's placeholder. The install button creates any missing directories, stores
 * each field's text under the item's path, and hides the window; callers then read
 * getErrorMessage. Closing the window instead ends the process.
 */
package obrolio.common.gui;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import obrolio.common.config.DirItem;
import obrolio.common.config.Item;
import obrolio.common.config.XMLConfigFile;
import obrolio.common.utils.FileCopyUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigStage extends Stage {

	private Button okBtn;
	private GridPane majorGridPane;
	private GridPane optionalGridPane;
	private int majorRowIdx = 0;
	private int optionalRowIdx = 0;

	private XMLConfigFile xmlConfig;

	/**
	 * Links each directory item to its text field. addDir fills it; the install handler and the
	 * placeholder listeners read it.
	 */
	private Map<Item, TextField> map = new HashMap<>();
	/**
	 * Stays null unless mkdirs failed for a directory; it then holds the localized message plus
	 * that path.
	 */
	private String errorMsg = null;
	private static final Logger logger = LoggerFactory
			.getLogger(ConfigStage.class);

	public static ResourceBundle rb = ResourceBundle
			.getBundle("properties.gui-common");
	private ResourceBundle rbXml;

	public ConfigStage(final XMLConfigFile config, String title,
			final ResourceBundle rbXML) {
		this.xmlConfig = config;
		rbXml = rbXML;
		initModality(Modality.APPLICATION_MODAL);

		// Closing the window ends the whole program, so a caller never resumes with half-entered
		// settings.
		this.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				System.exit(0);
			}
		});

		okBtn = new Button(rb.getString("CONFIG_STAGE_INSTALL"));

		okBtn.setOnAction(e -> {
			// A DirItem whose directory does not exist is created with all missing parents before
			// its value is stored. If creation fails, errorMsg is set and the loop is left.
			for (Item item : map.keySet()) {
				if (item instanceof DirItem) {
					final File f = new File(map.get(item).getText());
					if (!f.exists()) {
						if (!f.mkdirs()) {
							errorMsg = rb.getString(
									"CONFIG_STAGE_ERR_MSG_CANNOT_CREATE_DIR")
									+ f.toString();
							break;
						}
					}
				}
				config.setNodeValue(item.path, map.get(item).getText());
			}
			hide();
		});

		majorGridPane = new GridPane();

		final ColumnConstraints column1 = new ColumnConstraints();
		final ColumnConstraints column2 = new ColumnConstraints(100);
		final ColumnConstraints column3 = new ColumnConstraints();
		column3.setHgrow(Priority.ALWAYS);
		column3.setFillWidth(true);
		majorGridPane.getColumnConstraints().addAll(column1, column2, column3);

		majorGridPane.setHgap(10);
		majorGridPane.setVgap(10);

		final TitledPane optionalPane = new TitledPane();

		optionalPane.setText(rb.getString("CONFIG_STAGE_OPTIONAL"));
		final ColumnConstraints columnO1 = new ColumnConstraints();
		final ColumnConstraints columnO2 = new ColumnConstraints(100);
		final ColumnConstraints columnO3 = new ColumnConstraints();
		columnO3.setHgrow(Priority.ALWAYS);
		columnO3.setFillWidth(true);
		optionalGridPane = new GridPane();
		optionalGridPane.getColumnConstraints().addAll(columnO1, columnO2,
				columnO3);
		optionalGridPane.setHgap(10);
		optionalGridPane.setVgap(10);
		optionalPane.setContent(optionalGridPane);

		final Path path = Paths.get(".");
		final Text txt = new Text(rb.getString("CONFIG_STAGE_CURRENT_FOLDER")
				+ path.toAbsolutePath().normalize().toString());
		// The working-folder line spans all three columns and takes row 0, so directory rows start
		// at row 1.
		majorGridPane.add(txt, 0, majorRowIdx, 3, 1);
		majorRowIdx++;

		// Every row is created before any value is filled in. This way, when a major field's
		// listener fires, the optional fields it rewrites are already in map.
		for (final Item item : config.getItems()) {
			if (item instanceof DirItem) {
				this.addDir((DirItem) item);
			}
		}

		// An optional default with no placeholder is set as it is.
		for (final Item item : config.getItems()) {
			if (item instanceof DirItem && (item.major || !item.defaultValue.contains("%"))) {
				// Setting a major field's text fires its listener. That fills optional fields
				// whose defaults contain placeholders, which this loop leaves untouched.
				map.get(item).setText(item.defaultValue);
			}
		}

		final VBox box = new VBox();
		box.getChildren().add(majorGridPane);
		// The optional section is added only if at least one optional row was created.
		if (optionalRowIdx > 0) {
			box.getChildren().add(optionalPane);
		}
		box.getChildren().add(okBtn);

		// A height of -1 lets the scene take its height from the content, while the width stays at
		// 450.
		final Scene scene = new Scene(box, 450, -1);
		optionalPane.setExpanded(true);
		this.setScene(scene);
		this.setTitle(title);

		this.sizeToScene();
	}

	/**
	 * Looks up "manual_<productName>.html" on the class path and copies it into the current
	 * working directory under the same name. If the resource is missing, only an error is logged;
	 * any exception during the copy is logged and swallowed.
	 */
	public static void copyHelp(final String productName) {
		try {
			final ClassLoader cl = ConfigStage.class.getClassLoader();
			final String fileName = "manual_" + productName + ".html";
			URL url = cl.getResource(fileName);
			if (url == null) {
				logger.error("No manual file " + productName);
				return;
			}

			FileCopyUtil.copy(url.openStream(), new FileOutputStream(new File(
					fileName)));
		} catch (Exception ex) {
			logger.error("", ex);
		}
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	public class Dir {

	}

	public Dir addDir(final DirItem item) {
		final Text txt = new Text(rbXml.getString(item.title));
		final GridPane gridPane = item.major ? majorGridPane
				: optionalGridPane;
		// Major and optional grids keep separate row counters, so each grid fills from its own
		// next free row.
		final int rowIdx = item.major ? majorRowIdx : optionalRowIdx;
		gridPane.add(txt, 0, rowIdx);
		TextField input = new TextField();
		if (item.major) {
			// For example, take a major item titled DATA and an optional default "%DATA%/logs".
			// Typing "/srv" into the DATA field sets the optional field to "/srv/logs". Each
			// keystroke recomputes the value from the default, so any manual edit to that optional
			// field is overwritten.
			input.textProperty().addListener(new ChangeListener() {

				@Override
				public void changed(ObservableValue observable, Object oldValue,
						Object newValue) {
					// update non-major dir fields
					for (Item it : map.keySet()) {
						if (!it.major && it instanceof DirItem) {
							if (it.defaultValue.contains("%" + item.title
									+ "%")) {
								TextField field = map.get(it);
								field.setText(it.defaultValue.replace("%"
										+ item.title + "%", input.getText()));
							}
						}
					}

				}
			});
		}
		map.put(item, input);
		final Button btn = new Button("...");
		gridPane.add(btn, 1, rowIdx);
		gridPane.add(input, 2, rowIdx);

		btn.setOnAction(new EventHandler() {
			@Override
			public void handle(Event event) {
				DirectoryChooser dirChooser = new DirectoryChooser();
				// The chosen folder replaces the field text in canonical form. Cancelling the
				// chooser leaves the field unchanged.
				File folder = dirChooser.showDialog(ConfigStage.this);
				if (folder != null) {
					try {
						input.setText(folder.getCanonicalPath());
					} catch (Exception e) {

					}
				}
			}
		});

		if (item.major) {
			majorRowIdx++;
		} else {
			optionalRowIdx++;
		}

		return new Dir();
	}

	public void done() {
		// Puts the install button into the major grid's next free row, in the button column.
		majorGridPane.add(okBtn, 1, majorRowIdx);
	}
}
