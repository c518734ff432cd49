/*
 * Replaces the system clipboard's whole content with the given string, stored as plain text, so
 * any formats held before are dropped.
 */
package obrolio.common.gui;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;

public class ClipboardUtil {
	public static void putPainText(String txt) {
		final Clipboard clipboard = Clipboard.getSystemClipboard();
		final ClipboardContent content = new ClipboardContent();
		content.put(DataFormat.PLAIN_TEXT, txt);
		clipboard.setContent(content);
	}
}
