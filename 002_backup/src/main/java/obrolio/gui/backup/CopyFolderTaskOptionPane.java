/*
 * Option pane for a copy-folder task with one checkbox for its timestamp setting: bind loads the
 * box from a task, and contructParam writes the box back into the task it is given.
 */
package obrolio.gui.backup;

import java.util.ResourceBundle;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;

import obrolio.logic.backup.task.CopyFolderTask;
import obrolio.logic.backup.task.Task;

public class CopyFolderTaskOptionPane extends VBox implements TaskOptionPane {

	private CheckBox timestamp = new CheckBox(rb.getString("OPTION_ENABLE_TIMESTAMP"));

	private CopyFolderTask task;

	protected static ResourceBundle rb = ResourceBundle.getBundle("properties.gui-backup");

	public CopyFolderTaskOptionPane() {
		getChildren().addAll(timestamp);
	}

	public void bind(Task task) {
		this.task = (CopyFolderTask) task;
		timestamp.setSelected(this.task.getTimestampEnabled());
	}

	/**
	 * Writes to the task passed in, which need not be the one last bound.
	 */
	public void contructParam(Task task) {
		((CopyFolderTask) task).setTimestampEnabled(timestamp.isSelected());
	}

}
