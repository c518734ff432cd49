/*
 * Progress panel that runs a Logic on a background task and reflects its events in a bar with a
 * cancel button and three labels. The constructor starts a timer thread that refreshes the elapsed
 * time once a second. runLogic registers the pane as the logic's listener and starts the task.
 * Events arrive on the worker thread and are passed to the JavaFX thread with Platform.runLater,
 * where FinishCleanup ends the run and subclasses see each event in handleEventOnGThread. Cancel
 * and finish are reported to the optional GUIListener as EVENT_CANCELLED and EVENT_FINISHED.
 */
package obrolio.common.gui.progress;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.common.progress.Logic;
import obrolio.common.progress.LogicEvent;
import obrolio.common.progress.LogicListener;

public abstract class ProgressPane extends VBox implements LogicListener{
	
	protected Button cancelButton;
	protected ProgressBar progressBar;
	protected Label output;
	protected Label additionLabel;
	protected Label elapsedLabel;
	/**
	 * Read by the timer thread, hence volatile; while it is -1 the timer skips the label update.
	 */
	protected volatile long startingMillis = -1;
	protected Thread timerThread;
	protected CancellableLogicTask logicTask;
	protected GUIListener processor;
	
	public static final String EVENT_CANCELLED = "cancel";
	public static final String EVENT_FINISHED = "finish";
	
	
	public ProgressPane(GUIListener processor){
		this.processor = processor;
		
		HBox progressBarAndCancelBtn = new HBox();
		
		progressBar = new ProgressBar();
		cancelButton = new Button("Cancel");
		cancelButton.setOnAction((ActionEvent e) ->{cancelLogic();});
		
		progressBarAndCancelBtn.getChildren().addAll(progressBar, cancelButton);
		
		output = new Label("Not started");
		additionLabel = new Label("Not started");
		elapsedLabel = new Label("Elapsed time:");
		getChildren().addAll(progressBarAndCancelBtn, output, additionLabel, elapsedLabel);
		
		// Timing counts from construction, not from runLogic, unless a subclass resets it in
		// resetStartingTime.
		startingMillis = System.currentTimeMillis();
		timerThread = new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					// Ticks once a second until interrupted, by cancelLogic, the FinishCleanup
					// event or the end of the logic's task.
					while(true){
						if(startingMillis != -1){
							updateElapsedTime();
						}
						Thread.sleep(1000);
					}
				} catch(InterruptedException ex){
					
				}
			}
			
		});
		timerThread.start();
	}
	
	/**
	 * Optional.  It's for the sub-child class to override and set the action on runLogic in some conditions.
	 */
	public void resetStartingTime(){
		
	}
	
	/**
	 * Drops zero hours and minutes, so 3725 seconds gives "1h  2m  5s" and 65 seconds gives "1m
	 * 5s".
	 */
	private void updateElapsedTime(){
		long millis = System.currentTimeMillis()-startingMillis;
		StringBuilder txt = new StringBuilder("Elapsed time: ");
		millis /= 1000;
		long hour = millis/(3600);
		millis %= 3600;
		long minute = millis/60;
		long second = millis%60;
		if(hour != 0){
			txt.append(hour).append("h  ");
		}
		if(minute != 0){
			txt.append(minute).append("m  ");
		}
		txt.append(second).append("s");
		// Runs on the timer thread, so the label is set on the JavaFX thread instead.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				elapsedLabel.setText(txt.toString());	
			}
		});
	}
	
	/**
	 * Each call replaces logicTask, so cancelLogic stops only the latest task, and the one timer
	 * thread is not restarted once any run ends.
	 */
	public void runLogic(Logic logic){
		logic.addIEventNotifier(this);
		logicTask = new CancellableLogicTask(logic);
		// A logic that has nothing to do or fails sends no FinishCleanup, so the task's end stops
		// the timer too.
		logicTask.setOnSucceeded(e -> timerThread.interrupt());
		logicTask.setOnFailed(e -> timerThread.interrupt());
		new Thread(logicTask).start();
		resetStartingTime();
	}
	
	/**
	 * Call only after runLogic, since logicTask is null until then; the task halts at its next
	 * state check, not at once.
	 */
	public void cancelLogic(){
		logicTask.stop();
		if(processor != null){
			GUIEvent cancelEvent = new GUIEvent(ProgressPane.class, EVENT_CANCELLED, null);
			processor.dispatch(cancelEvent);
		}
		cancelButton.setDisable(true);
		progressBar.setProgress(0.0);
		timerThread.interrupt();
	}
	

	@Override
	public void dispatch(LogicEvent event) {
		// The percentage is read, but nothing is shown for it.
		if(event.getEventName().equals("ProgressUpdate")){   // Progress updates are not shown in the GUI yet.
			Integer percent = (Integer)event.getValue();
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
				}
			});
		} else {    // Progress from one step to another .
			
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					// The built-in handling runs first; the subclass then receives every
					// non-progress event, FinishCleanup included.
					if(event.getEventName().equals("FinishCleanup")){
						cancelButton.setDisable(true);
						output.setText("Done");
						progressBar.setProgress(1.0);
						timerThread.interrupt();
						if(processor != null){
							GUIEvent finishEvent = new GUIEvent(ProgressPane.class, EVENT_FINISHED, null);
							processor.dispatch(finishEvent);
						}
					} else if(event.getEventName().equals("StartPreparing")){
						output.setText("Start preparing");
					}
					handleEventOnGThread(event);
				}
			});
		}		
	}
	
	public abstract void handleEventOnGThread(LogicEvent event);

}
