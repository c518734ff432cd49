/*
 * Tests the settings window's Install button against a config file in a temporary folder. Folders
 * named by directory settings are expected to be created and their values written, with an
 * optional row's %DATA% replaced by the major DATA row's value. A folder that cannot be made is
 * expected to be reported and left out of the file.
 */
package obrolio.common.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ListResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obrolio.common.config.DirItem;
import obrolio.common.config.XMLConfigFile;

class ConfigStageTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void startFx() {
		FxTest.start();
	}

	/**
	 * Shows the window on the FX thread with a bundle that gives each item title a label, then
	 * presses Install.
	 */
	private ConfigStage install(XMLConfigFile config) throws Exception {
		ConfigStage stage = FxTest.fx(() -> new ConfigStage(config, "Setup", new ListResourceBundle() {
			@Override
			protected Object[][] getContents() {
				return new Object[][] { { "DATA", "Data" }, { "INDEX", "Index" }, { "LOG", "Log" } };
			}
		}));
		FxTest.fx(() -> {
			stage.show();
			return null;
		});
		FxTest.click(stage, "Install");
		// click only posts the press, so this empty step queues behind it and the press has
		// finished when install returns.
		FxTest.fx(() -> null);
		return stage;
	}

	@Test
	void installMakesTheFoldersAndWritesValuesWithOptionalRowsDerivedFromTheMajorRow() throws Exception {
		File file = dir.resolve("config.xml").toFile();
		XMLConfigFile config = new XMLConfigFile(file);
		String data = dir.resolve("data").toString();
		config.getItems().add(new DirItem("/test/data", "DATA", true, data));
		// With data at dir/data, %DATA%/idx is expected to become dir/data/idx, both as the folder
		// made and as the value written.
		config.getItems().add(new DirItem("/test/option/index", "INDEX", false, "%DATA%/idx"));
		String log = dir.resolve("log").toString();
		config.getItems().add(new DirItem("/test/option/log", "LOG", false, log));

		ConfigStage stage = install(config);

		assertNull(stage.getErrorMessage());
		assertTrue(new File(data, "idx").isDirectory());
		assertTrue(new File(log).isDirectory());
		config.writeToFile();
		XMLConfigFile reread = new XMLConfigFile(file);
		assertEquals(data, reread.getNodeValue("/test/data"));
		assertEquals(data + "/idx", reread.getNodeValue("/test/option/index"));
		assertEquals(log, reread.getNodeValue("/test/option/log"));
	}

	@Test
	void aFolderThatCannotBeMadeIsReportedAndNotWritten() throws Exception {
		// A regular file stands where the parent folder must go, so blocker/sub cannot be created.
		Path blocker = Files.writeString(dir.resolve("file"), "x");
		XMLConfigFile config = new XMLConfigFile(dir.resolve("config.xml").toFile());
		config.getItems().add(new DirItem("/test/data", "DATA", true, blocker.resolve("sub").toString()));

		ConfigStage stage = install(config);

		assertTrue(stage.getErrorMessage().endsWith(blocker.resolve("sub").toString()));
		assertNull(config.getNodeValue("/test/data"));
	}
}
