/*
 * Contract for a task-type option pane: bind loads a task into the pane, and contructParam writes
 * the pane's values into a task.
 */
package obrolio.gui.backup;

import obrolio.logic.backup.task.Task;

public interface TaskOptionPane {
	
	public void bind(Task task); 
	
	
	public void contructParam(Task task);
	
}
