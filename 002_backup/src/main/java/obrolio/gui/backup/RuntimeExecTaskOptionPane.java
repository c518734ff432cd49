/*
 * Edits the one parameter string of a runtime-exec task in a single text field. It fills the field
 * from the task and writes the text back to a task.
 */
package obrolio.gui.backup;

import java.util.ResourceBundle;

import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import obrolio.logic.backup.task.RuntimeExecTask;
import obrolio.logic.backup.task.Task;

public class RuntimeExecTaskOptionPane extends VBox implements TaskOptionPane {
	
    
    private TextField input;
    
	
	private RuntimeExecTask task;
	
    protected static ResourceBundle rb = ResourceBundle.getBundle("properties.gui-backup");
    
    
    public RuntimeExecTaskOptionPane (){
            
        input = new TextField();
        
        getChildren().addAll(input);
        
	}

	public void bind(Task task) {
		this.task = (RuntimeExecTask)task;
        // The task has to be a RuntimeExecTask; any other type fails the cast.
        input.setText(this.task.getParam());

	}

	public void contructParam(Task task) {
		
		((RuntimeExecTask)task).setParam(input.getText());
	}	    
	
}
