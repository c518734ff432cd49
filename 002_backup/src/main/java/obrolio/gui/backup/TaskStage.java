/*
 * Runs a modal dialog for creating a task or editing an existing one. A combo box picks the task
 * type. Its listener swaps the matching option pane into the lower slot of the layout and turns
 * the source and destination fields on or off. Both showTask variants fill the widgets, block in
 * showAndWait, and read isOkPressed afterwards. On OK, updateTask copies the widgets into the
 * task. When the edited task's type has changed, it first builds an instance of the new class and
 * puts it in the old task's place within its parent group.
 */
package obrolio.gui.backup;

import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import obrolio.common.gui.InputGridPane;
import obrolio.logic.backup.task.CopyFolderTask;
import obrolio.logic.backup.task.CpZippedFolderTask;
import obrolio.logic.backup.task.GroupTask;
import obrolio.logic.backup.task.RuntimeExecTask;
import obrolio.logic.backup.task.SyncFolderTask;
import obrolio.logic.backup.task.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for creating/editing a task
 */
public class TaskStage extends Stage {
    private Button okBtn;
    private Button cancelBtn;
    private InputGridPane inputPane;
    /**
     * Holds the localized type strings; the selected string decides both the option pane and,
     * through getTaskClass, the class of the task built.
     */
    private ComboBox comboBox;    

    
    private Task task;
	/**
	 * Holds the option pane currently shown in the second slot of box and the one that writes
	 * type-specific fields in updateTask.
	 */
	private TaskOptionPane optionPane;
	
	private VBox box;
    
    final static Logger logger = LoggerFactory.getLogger(TaskStage.class);

    /**
     * OK sets the flag, and both Cancel and closing the window clear it. The showTask methods read
     * it after showAndWait returns.
     */
    private boolean isOkPressed = false;
    
    
    protected static ResourceBundle rb = ResourceBundle.getBundle("properties.gui-backup");
	
    
    /**
     * These bundle keys equal the task classes' simple names, the same keys ProgressTable uses for
     * its type column.
     */
    public static final String TASK_COPY_FOLDER = rb.getString("CopyFolderTask");
    public static final String TASK_CP_ZIPPED = rb.getString("CpZippedFolderTask");
    public static final String TASK_SYNC_FOLDER = rb.getString("SyncFolderTask");
    public static final String TASK_RUNTIME_EXEC = rb.getString("RuntimeExecTask");
    
    public static final String LABEL_NAME = rb.getString("NewTaskStage.Name");
    public static final String LABEL_SOURCE = rb.getString("NewTaskStage.SrcFolder");
    public static final String LABEL_DEST = rb.getString("NewTaskStage.DestinationFolder");    
    public static final String LABEL_PARAM = rb.getString("NewTaskStage.Params");
    
    
    private SyncFolderTaskOptionPane optionSync; 
    private CpZippedFolderTaskOptionPane optionCpZipped;
    private CopyFolderTaskOptionPane optionCopy; 
    private RuntimeExecTaskOptionPane optionExec; 
    
    public TaskStage() {
    	
        initModality(Modality.APPLICATION_MODAL);
    	
        optionSync = new SyncFolderTaskOptionPane();
        optionCpZipped = new CpZippedFolderTaskOptionPane();
        optionCopy = new CopyFolderTaskOptionPane(); 
        optionExec = new RuntimeExecTaskOptionPane(); 
        
                
        okBtn = new Button(rb.getString("OK"));
        okBtn.setOnAction(e -> {
        	isOkPressed = true;
            // Hiding the stage ends the blocking showAndWait in the showTask methods.
            hide();
        });
        okBtn.setDefaultButton(true);

        
        cancelBtn = new Button(rb.getString("CANCEL"));
        cancelBtn.setOnAction(e -> {
        	isOkPressed = false;
            hide();
        });    
        cancelBtn.setCancelButton(true);

                
        HBox buttonPane = new HBox();
        buttonPane.getChildren().addAll(okBtn, cancelBtn);
        
       
        
        comboBox = new ComboBox();
        comboBox.getItems().addAll(TASK_SYNC_FOLDER, TASK_CP_ZIPPED, TASK_COPY_FOLDER, TASK_RUNTIME_EXEC);        
        
        HBox comboBoxBox = new HBox();
        comboBoxBox.setPadding(new Insets(3));
        comboBoxBox.getChildren().addAll(new Label(rb.getString("NewTaskStage.SelectCategory")), comboBox);
        
        // the on change listener is to switch the options view according to task type
        comboBox.valueProperty().addListener(new ChangeListener<String>(){
			@Override
			public void changed(ObservableValue ov, String oldStr, String newStr) {
				// Runtime-exec tasks use no folders, so both folder fields are disabled. A value
				// matching no type also disables them and keeps the previous optionPane.
				if (newStr.equals(TASK_RUNTIME_EXEC)) {
					optionPane = optionExec; 
					inputPane.setDisabled(LABEL_SOURCE, true);
					inputPane.setDisabled(LABEL_DEST, true);
				}else if (newStr.equals(TASK_SYNC_FOLDER)){
					optionPane = optionSync; 
					inputPane.setDisabled(LABEL_SOURCE, false);
					inputPane.setDisabled(LABEL_DEST, false);
				}else if (newStr.equals(TASK_CP_ZIPPED)){
					optionPane = optionCpZipped; 
					inputPane.setDisabled(LABEL_SOURCE, false);
					inputPane.setDisabled(LABEL_DEST, false);

				}else if (newStr.equals(TASK_COPY_FOLDER)){
					optionPane = optionCopy; 
					inputPane.setDisabled(LABEL_SOURCE, false);
					inputPane.setDisabled(LABEL_DEST, false);					
				}else{
					inputPane.setDisabled(LABEL_SOURCE, true);
					inputPane.setDisabled(LABEL_DEST, true);					

				}
				
				updateOptionPane();
			}
			
		});

        // The input pane is created after the listener is registered. The listener only fires on
        // later value changes, and by then the pane exists.
        inputPane = new InputGridPane();
        
        inputPane.nextText(LABEL_NAME, rb.getString("NewTaskStage.NewName"));        
        inputPane.nextDir(LABEL_SOURCE, null).setPrefColumnCount(20);
        inputPane.nextDir(LABEL_DEST, null).setPrefColumnCount(20);
        
        inputPane.setPadding(new Insets(4));        
        
        box = new VBox();
        box.getChildren().add(inputPane);
        // The empty placeholder fills slot 1, so updateOptionPane always finds a node to remove
        // there.
        box.getChildren().add(emptyBox);

        BorderPane pane = new BorderPane();        
        pane.setTop(comboBoxBox);
        pane.setCenter(box);
        pane.setBottom(buttonPane);

        
        Scene scene = new Scene(pane);            
        
        setScene(scene);

        setOnCloseRequest(new EventHandler<WindowEvent>() {
        	
        	@Override
        	public void handle(WindowEvent event) {
        		isOkPressed = false;
        	}
        	
        });

        sizeToScene();
    }
    
    /**
     * get the task created.
     */
    public Task getCreatedTask() {
    	return task;
    }
    
    VBox emptyBox = new VBox();
    private void updateOptionPane() {
    	// Assumes box holds exactly two children: the input grid at index 0 and the current option
    	// pane at index 1.
    	box.getChildren().remove(1);    	
    	box.getChildren().add((Node) optionPane);  
    }
    
    private void createTask() {
    	
        String type = (String)comboBox.getSelectionModel().getSelectedItem();
        // With no type selected, no task is created and showTask() returns null.
        if (type == null) {
        	task = null;
        	return;
        }
        
        if (type.equals(TASK_SYNC_FOLDER)){
        	task = new SyncFolderTask();
        }else if (type.equals(TASK_RUNTIME_EXEC)){
        	task = new RuntimeExecTask();
        }else if (type.equals(TASK_CP_ZIPPED)){
        	task = new CpZippedFolderTask();
        }else if (type.equals(TASK_COPY_FOLDER)){
        	task = new CopyFolderTask();
        }
        
        // The new instance already has the selected class, so updateTask only fills its fields and
        // does not touch any parent group.
        task = updateTask();
        
    }

    
    /**
     * If type of task changed, a new instance will be created to replace old one. Otherwise just update contents. 
     * @return the new task or old task. 
     */
    private Task updateTask() {
    	    	
    	Class selectedCls = getTaskClass();
    	
    	Task ret = task;
    	
    	// when type of task changed, create a new task and replace the old one. 
    	if (!task.getClass().equals(selectedCls)){

            // For example, if a SyncFolderTask is edited and the type is switched to the
            // runtime-exec entry, a RuntimeExecTask is created. Only its id and selected flag are
            // copied here, and the remaining fields are set below.
            try{
            //copy properties for general tasks property. For non-shared fields, they will be overwritten later on. 
            ret = (Task)selectedCls.newInstance();
            ret.setId(task.getId());
            ret.setIsSelected(task.getIsSelected());
            }catch(Exception ex){
            	logger.error("", ex);
            	// If creation fails, the old task is returned with none of the dialog's values
            	// written into it.
            	return task;
            }
            
            // The edit path needs the old task to have a parent group. Putting the replacement in
            // at the same index keeps the group's order.
            GroupTask group = task.getParent();
            int index = group.getTasks().indexOf(task);
            group.getTasks().remove(index);
            group.addTask(index, ret);
            
    	}
                
        ret.setName(inputPane.getValueFor(LABEL_NAME));
        ret.setSource(inputPane.getValueFor(LABEL_SOURCE));
        ret.setDestination(inputPane.getValueFor(LABEL_DEST));

        // The option pane writes its type-specific fields into ret, which is the replacement
        // instance if the type changed.
        optionPane.contructParam(ret);
        
        return ret;
	}

	/**
     * edit given task
     */
    public Task showTask(Task task){

    	this.task = task;
    	
        // Parsing happens before the option pane binds, so bind reads the task's values after
        // parsing.
        task.parseParam();
    	
    	if (SyncFolderTask.class.equals(task.getClass())) {
            // Selecting fires the listener only when the value actually changes, so optionPane is
            // also assigned here for the case where the combo already showed this type.
            comboBox.getSelectionModel().select(TASK_SYNC_FOLDER);            
            optionPane = optionSync;
		}else if(RuntimeExecTask.class.equals(task.getClass())) {
            comboBox.getSelectionModel().select(TASK_RUNTIME_EXEC);
            optionPane = optionExec;
	    }else if(CpZippedFolderTask.class.equals(task.getClass())) {
            comboBox.getSelectionModel().select(TASK_CP_ZIPPED);
            optionPane = optionCpZipped;
		}else if(CopyFolderTask.class.equals(task.getClass())) {
            comboBox.getSelectionModel().select(TASK_COPY_FOLDER);
            optionPane = optionCopy;
		}
        
        optionPane.bind(task); 
        // The pane may already be in place from the listener; removing and re-adding it still
        // leaves box with two children.
        updateOptionPane();
    	
        inputPane.setValueFor(LABEL_NAME, task.getName());
        inputPane.setValueFor(LABEL_SOURCE, task.getSource());
        inputPane.setValueFor(LABEL_DEST, task.getDestination());
        sizeToScene();
        setTitle(String.format(rb.getString("NewTaskStage.TaskTitle"), task.getName()));
        showAndWait();
        
        if(isOkPressed){
            // On OK, the returned task is the same instance updated, or its replacement after a
            // type change. On Cancel, the original task is returned with its fields unchanged.
            return updateTask();
        }else{
        	return task;
        }
    }
    
    /*
	 * Launch task creating wizard
	 * Will always create a new instance
	 */
	public Task showTask() { 
		
		// Clearing the field makes createTask build a fresh instance instead of reusing an earlier
		// task.
		task = null;
		
		// Index 0 is the sync-folder type, the first item added to the combo box.
		comboBox.getSelectionModel().select(0);
        
        inputPane.setValueFor(LABEL_NAME, rb.getString("NewTaskStage.NewName"));
        inputPane.setValueFor(LABEL_SOURCE, "");
        inputPane.setValueFor(LABEL_DEST, "");
        
        setTitle(rb.getString("NewTaskStage.NewTask"));
        
        showAndWait();
        
        if(isOkPressed){
            // createTask leaves task null when no type is selected, so null can be returned even
            // after OK.
            createTask();
            return task;
        }else{
        	return null;
        }
        		
	}
	
	private Class getTaskClass(){
        String type = (String)comboBox.getSelectionModel().getSelectedItem();
        
        if (type.equals(TASK_COPY_FOLDER)){
        	return CopyFolderTask.class;
        }else if (type.equals(TASK_CP_ZIPPED)){
        	return CpZippedFolderTask.class;
        }else if (type.equals(TASK_RUNTIME_EXEC)){
        	return RuntimeExecTask.class;
        }else if (type.equals(TASK_SYNC_FOLDER)){
        	return SyncFolderTask.class;
        }
        // Returns null when the selected text matches none of the four type strings.
        return null;
	}
}
