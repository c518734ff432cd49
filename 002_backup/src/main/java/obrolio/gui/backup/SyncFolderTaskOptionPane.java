/*
 * Edits two boolean options of a folder-sync task through check boxes. bind loads the task's
 * current flags into the boxes, and contructParam writes the box states back.
 */
package obrolio.gui.backup;

import java.util.ResourceBundle;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;

import obrolio.logic.backup.task.SyncFolderTask;
import obrolio.logic.backup.task.Task;

public class SyncFolderTaskOptionPane extends VBox implements TaskOptionPane {
	    
    private CheckBox chkMD5;
    
    private CheckBox chkConfirmUpdate;
	
	private SyncFolderTask task;
	
    protected static ResourceBundle rb = ResourceBundle.getBundle("properties.gui-backup");
    
    
    public SyncFolderTaskOptionPane (){
    	
        chkMD5 = new CheckBox("MD5");
        
        chkConfirmUpdate = new CheckBox(rb.getString("CONFIRM_UPDATE_EXISTING"));
        
        getChildren().addAll(chkMD5, chkConfirmUpdate);
        
	}

	public void bind(Task task) {
		this.task = (SyncFolderTask)task;
        // The cast requires a SyncFolderTask; any other task type fails here.
        chkConfirmUpdate.setSelected(this.task.isConfirmEveryUpdate());
        chkMD5.setSelected(this.task.isMd5Verification());

	}

	public void contructParam(Task task) {
		
		((SyncFolderTask)task).setConfirmEveryUpdate(chkConfirmUpdate.isSelected());
		((SyncFolderTask)task).setMd5Verification(chkMD5.isSelected());
	}	    
	
}
