/*
 * Option pane for a zipped-folder copy task with one timestamp checkbox: bind loads the box from a
 * task, and contructParam writes the current box state back into the task it is given.
 */
package obrolio.gui.backup;

import java.util.ResourceBundle;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;

import obrolio.logic.backup.task.CpZippedFolderTask;
import obrolio.logic.backup.task.Task;

public class CpZippedFolderTaskOptionPane extends VBox implements TaskOptionPane {

	private CheckBox timestamp = new CheckBox(rb.getString("OPTION_ENABLE_TIMESTAMP"));

	private CpZippedFolderTask task;

	protected static ResourceBundle rb = ResourceBundle.getBundle("properties.gui-backup");

	public CpZippedFolderTaskOptionPane() {
		getChildren().addAll(timestamp);
	}

	public void bind(Task task) {
		this.task = (CpZippedFolderTask) task;
		timestamp.setSelected(this.task.getTimestampEnabled());
	}

	/**
	 * Writes to the task passed in, which need not be the one last bound.
	 */
	public void contructParam(Task task) {
		((CpZippedFolderTask) task).setTimestampEnabled(timestamp.isSelected());
	}

}
