/*
 * Runs a Logic as a background task in a small state machine: prepare once, step while hasNextStep
 * reports more, then clean up. A progress event is dispatched after each prepare, step and
 * cleanUp. The cancel flag is checked before every pass through the loop, so a cancelled run stops
 * between steps and skips cleanUp.
 */
package obrolio.common.gui.progress;

import javafx.concurrent.Task;

import obrolio.common.progress.Logic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CancellableLogicTask extends Task<Void>{
	
	private Logic logic;
	
	private static final Logger logger = LoggerFactory.getLogger(CancellableLogicTask.class);
	
	private enum LogicStage{
		Prepare,
		StepProgress,
		CleanUp,
		ExitLoop
	}
	
	private LogicStage logicStage = LogicStage.Prepare;

	public CancellableLogicTask(Logic logic){
		this.logic = logic;
	}
	@Override
	protected Void call() throws Exception {
		try{
			// stop cancels without interrupting, so a logic call already running completes before
			// the loop sees the flag.
			while(!isCancelled() && logicStage != LogicStage.ExitLoop){
				switch(logicStage){
				case Prepare:
					boolean hasMore = logic.prepare();
					logic.dispatchProgressEvent();
					if(hasMore){
						logicStage = LogicStage.StepProgress;
						continue;
					} else {
						// Returns at once when prepare reports nothing to do, so cleanUp is never
						// called.
						return null;
					}
				case StepProgress:
					if(logic.hasNextStep()){
						logic.step();
						logic.dispatchProgressEvent();
					} else {
						logicStage = LogicStage.CleanUp;
					}
					break;
				case CleanUp:
					logic.cleanUp();
					logic.dispatchProgressEvent();
					logicStage = LogicStage.ExitLoop;
					break;
				}
			}
			return null;
		} catch (Exception ex) {
			// Logs and rethrows, so the task still ends in the failed state.
			logger.error("", ex);
			throw ex;
		}
	}
	
	public boolean stop(){
		return this.cancel(false);   
	}
	
}
