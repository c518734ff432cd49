/*
 * Opens folders, files and web pages with the platform's own tools, choosing the command from the
 * detected operating system. On an operating system that has no case in a method, nothing is
 * launched. A launch failure is logged and shown in an error dialog.
 */
package obrolio.common.gui;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import obrolio.common.utils.OSUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchUtils {
	private static final Logger logger = LoggerFactory.getLogger(LaunchUtils.class);

	public static void exploreFolderAndSelectFile(String filePath) {
		try {
			switch (OSUtils.detectOS()){
			// The array form keeps a path with spaces as one argument.
			case WINDOWS: Runtime.getRuntime().exec(new String[]{"explorer", "/select," + filePath});break;
			case LINUX:  Runtime.getRuntime().exec(new String[]{"xdg-open", filePath});break;
			}
		} catch (IOException ex) {
			logger.error("",ex);
			FxOptionPane.showErrorDialog(null, ex, "Error");
		}
	}

	public static void exploreFolder(String folderPath) {
		try {
			switch (OSUtils.detectOS()){
			case WINDOWS: Runtime.getRuntime().exec(new String[]{"explorer", folderPath});break;
			case LINUX:  Runtime.getRuntime().exec(new String[]{"xdg-open", folderPath});break;
			}
		} catch (IOException ex) {
			logger.error("",ex);
			FxOptionPane.showErrorDialog(null, ex, "Error");
		}
	}

	public static void openFileWithDefaultApp(String filePath) {
		try {
			switch (OSUtils.detectOS()) {
			case WINDOWS:
				// replaceAll takes a regex, and its replacement "\\\\" yields one backslash, so
				// "C:/a/b.txt" becomes "C:\a\b.txt".
				filePath = filePath.replaceAll("/", "\\\\");
				Runtime.getRuntime().exec(new String[]{"rundll32",
						"url.dll,FileProtocolHandler", filePath});
				break;
			case LINUX:
				Runtime.getRuntime().exec(new String[]{"xdg-open", filePath});
				break;
			}
		} catch (IOException ex) {
			logger.error("",ex);
			FxOptionPane.showErrorDialog(null, ex, "Error");
		}
	}

	public static void browsePage(String url) {
		try {
			switch (OSUtils.detectOS()){
			case WINDOWS: Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+url);break;
			case LINUX:  Runtime.getRuntime().exec(new String[]{"xdg-open", url});break;
			}
		} catch (IOException ex) {
			logger.error("",ex);
			FxOptionPane.showErrorDialog(null, ex, "Error");
		}
	}

	public static void openFileWithDefaultApp(Path path) {
		// A directory is handed to exploreFolder, so it opens in the file browser rather than
		// through the file handler.
		if (Files.isDirectory(path)) {
			exploreFolder(path.toString());
			return;
		}
		
		try {
			switch (OSUtils.detectOS()){
			case WINDOWS: Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler",path.toString()});break;
			case LINUX:  Runtime.getRuntime().exec(new String[]{"xdg-open",path.toString()});break;
			// Only this overload has a MAC case; it uses the "open" command.
			case MAC: Runtime.getRuntime().exec(new String[]{"open",path.toString()});break;
			}
		} catch (IOException ex) {
			logger.error("",ex);
			FxOptionPane.showErrorDialog(null, ex, "Error");
		}
	}
	
	public static void openFileWithDesktop(Path path){

		// Relies on java.awt.Desktop instead of an OS command. An IOException from open is
		// reported the same way as the other launchers.
		Desktop desktop = Desktop.getDesktop();
		try {
			desktop.open(path.toFile());
		} catch (IOException ex) {
			logger.error("",ex);
			FxOptionPane.showErrorDialog(null, ex, "Error");
		}
	}
}
