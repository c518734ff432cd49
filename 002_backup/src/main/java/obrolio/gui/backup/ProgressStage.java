/*
 * Shows a modal window that tracks a list of tasks while a monitor thread runs them. The monitor
 * thread calls back through the two dispatch methods. Those calls append text to per-task buffers
 * and post status, title and button changes to the JavaFX thread with Platform.runLater. A table
 * lists every task with its live status. Selecting a row makes that task active, and the text area
 * then shows its accumulated messages. The single button starts as cancel, which asks for
 * confirmation and stops all tasks, and becomes close once the run has finished or been cancelled.
 */
package obrolio.gui.backup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import obrolio.logic.backup.syncfolder.SyncResult;
import obrolio.logic.backup.task.IGUIEventChannel;
import obrolio.logic.backup.task.MonitorThread;
import obrolio.logic.backup.task.Result;
import obrolio.logic.backup.task.Task;
import obrolio.logic.backup.task.execproc.ExecResult;

/**
 * Dialog for displaying progress of tasks
 */
public class ProgressStage extends Stage implements IGUIEventChannel {
	   
    private ProgressTable table;
    private TextArea messageArea;
    private Button btnClose;
    private List<Task> tasks;
    private MonitorThread monitorThread;
    /**
     * Holds each task's message log. The monitor thread appends to it and the FX thread reads it
     * with toString, and StringBuffer synchronizes both.
     */
    private Map<Task, StringBuffer> taskToMessage;
    
    /**
     * Holds the Status shown in each task's table row, starting at NOT_RUN. The table reads these
     * same property objects, so setting one refreshes its cell.
     */
    private Map<Task, SimpleObjectProperty> taskToStatusProperty;

    /**
     * Set on the FX thread and read by the monitor thread in dispatch.
     */
    private volatile Task activeTask = null;
	
	
    protected static ResourceBundle rb = ResourceBundle.getBundle("properties.gui-backup");
    
    public static final String CANCEL = rb.getString("CANCEL");
    public static final String CLOSE = rb.getString("CLOSE");
    
    
	
    public ProgressStage(List<Task> tasks) {
    			
    	this.tasks = tasks;
    	    	    	
    	// Modality has to be set before the stage is first shown, so it is done here in the
    	// constructor.
    	initModality(Modality.APPLICATION_MODAL);
    	
    	taskToMessage = new HashMap<>();
    	taskToStatusProperty = new HashMap<>();
    	// Both maps are keyed by task, so equal tasks in the list share a single buffer and status
    	// property.
    	for (Task task:tasks) {
    		taskToMessage.put(task, new StringBuffer(""));
    		taskToStatusProperty.put(task, new SimpleObjectProperty(Status.NOT_RUN));
    	}
    	
    	initTable();

        FlowPane controlPane = new FlowPane();
    	
    	// The button's text doubles as the window state: CANCEL while tasks run, CLOSE once they
    	// are finished or cancelled; confirmBeforeClose branches on it.
    	btnClose = new Button(CANCEL);
    	btnClose.setOnAction(e -> {
    		this.confirmBeforeClose();
    	});
    	controlPane.getChildren().add(btnClose);
    	
    	
        messageArea = new TextArea();
        
        BorderPane pane = new BorderPane();
        pane.setTop(table);
        pane.setCenter(messageArea);
        pane.setBottom(controlPane);
        
        setScene(new Scene(pane, 500, 600));
   	
    }
    
    private void initTable() {
    	
    	table = new ProgressTable(taskToStatusProperty);
    	table.getItems().addAll(tasks);
        
        // add listener to table selection change, display message for task
        table.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

			@Override
			public void changed(ObservableValue observable, Object oldValue,
					Object newValue) {
				selectionChanged();
			}
		});
    }
    
    public void showIt() {
    	// The list must be non-empty, since get(0) throws otherwise. The first task starts out
    	// active, so its messages appear before the user selects a row.
    	activeTask = tasks.get(0);
        monitorThread = new MonitorThread(tasks, this, null);
    	// The monitor thread starts before show(), and this is harmless because every UI change it
    	// triggers is queued with runLater and only runs on the FX thread.
    	monitorThread.start();
    	
    	show();
    }
    
    private void confirmBeforeClose() {

    	// In the CANCEL state only a confirmed OK cancels the tasks and switches to CLOSE; any
    	// other answer leaves everything running. Only in the CLOSE state does a click hide the
    	// window.
    	if (btnClose.getText().equals(CANCEL)) {
        	Alert alert = new Alert(Alert.AlertType.CONFIRMATION, rb.getString("ProgressStage.QuitRunning"));
    		alert.showAndWait();
    		if (alert.getResult() == ButtonType.OK){
        		monitorThread.cancellAll();
        		btnClose.setText(CLOSE);                			
    		}else {
    			return;
    		}
    	} else if (btnClose.getText().equals(CLOSE)) {
    			hide();
    	}
    	
    	
    }
    
    private void selectionChanged(){
    	Task t = table.getSelectionModel().getSelectedItem();
    	// The selected item is null when the selection is cleared; the previous active task is
    	// then kept.
    	if (t != null) {
    		activeTask = t;
			StringBuffer message = taskToMessage.get(activeTask);
			messageArea.setText(message.toString());
			messageArea.setScrollTop(Double.MAX_VALUE);
    	}
    }


	@Override
	public void dispatch(final Task task, TaskEvent event, Result payload) {
		
		// This runs on the monitor thread, so the status property is only read here and every
		// write is posted to the FX thread.
		SimpleObjectProperty prop = taskToStatusProperty.get(task);
		
		switch(event){
			case START:
				
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						setTitle(rb.getString("ProgressStage.Title.Running") + task.getName());
					}
				});				
				
				setStatusLater(prop, Status.RUNNING);
				break;
			
			case MESSAGE:
				StringBuffer buffer = taskToMessage.get(task);
				String newStr = null;				
				if (payload instanceof SyncResult){
					SyncResult syncPayload = (SyncResult)payload;
					// A successful result leaves the middle part empty, giving two spaces between
					// the file and the message, and a failed one puts FAILED there.
					newStr = syncPayload.getFileAffected() + " " + (syncPayload.isSuccess()?"":"FAILED") + " " + syncPayload.getMessage();
				}else if (payload instanceof ExecResult){
					
					newStr = ((ExecResult)payload).getOneLine();
					
					// All four prefixes are eight characters wide, so the output lines align; any
					// other output type gets no prefix.
					ExecResult.OutputType outputType = ((ExecResult)payload).getType();
					if (outputType == ExecResult.OutputType.EXIT_CODE) {
						newStr = "[exit  ]" + newStr;
					}else if (outputType == ExecResult.OutputType.STDOUT) {
						newStr = "[stdout]" + newStr;
					}else if (outputType == ExecResult.OutputType.STDERR) {
						newStr = "[stderr]" + newStr;
					}else if (outputType == ExecResult.OutputType.EXCEPTION) {
						newStr = "[except]" + newStr;
					}
				}else{
					newStr = payload.toString();
				}
				// The message is stored even when the task is not displayed, so selecting the task
				// later shows its full history.
				buffer.append(newStr).append("\n");
				
				// Only the active task's messages refresh the text area. Any other task's messages
				// wait in its buffer until selectionChanged copies the whole buffer in.
				if (task == activeTask) {
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							// The whole buffer replaces the text on each message, and scrolling to
							// the maximum keeps the newest line in view.
							messageArea.setText(buffer.toString());
							messageArea.setScrollTop(Double.MAX_VALUE);
						}
					});

				}
				break;
		
			case FAIL:
				setStatusLater(prop, Status.FAIL);				
				break;
				
			case FINISHED:
				setStatusLater(prop, Status.SUCCESS);
				break;
				
			case INTERRUPTED:
				setStatusLater(prop, Status.CANCELLED);				
				break;
		}
		
	}
	/**
	 * The status cells are bound to the property, so it is changed on the JavaFX thread.
	 */
	private static void setStatusLater(SimpleObjectProperty prop, Status status) {
		Platform.runLater(() -> prop.setValue(status));
	}

	@Override
	public void dispatch(final GlobalEvent event) {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				switch(event){
					case FINISH:
		    			// Switching the button to CLOSE when the run finishes lets the next click
		    			// hide the window without asking for confirmation.
		    			btnClose.setText(CLOSE);				
						setTitle(rb.getString("ProgressStage.Title.Finished") );
						break;
				}				
			}
		});
		
		
	}
	

}
