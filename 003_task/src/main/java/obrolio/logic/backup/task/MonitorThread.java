/*
 * Runs a list of tasks one after another, each on its own TaskThread, and reports progress to an
 * IGUIEventChannel. run holds this object's lock and waits after starting each task. A call to
 * taskFinished or cancellAll wakes it; it then sends FINISHED or FAIL based on the task thread's
 * result, or sends INTERRUPTED and stops when cancelled. Messages from the active task arrive
 * through onReceive and go out as MESSAGE events.
 */
package obrolio.logic.backup.task;

import java.util.List;

import obrolio.common.interf.Confirmer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor thread: monitors the tasks execution, and get messages from them
 * and send them to GUI
 */

public class MonitorThread extends Thread implements ResultSubscriber{
    private List<Task> tasks;
    private IGUIEventChannel guiEventDispatcher;
    private volatile boolean isCancelled;
    /**
     * Volatile because onReceive reads it from other threads while run changes it for each task.
     */
    private  volatile Task activeTask ;
    private Confirmer confirmer;
    private static final Logger logger = LoggerFactory.getLogger(MonitorThread.class);

    public MonitorThread(List<Task> tasks, IGUIEventChannel guiEventDispatcher, Confirmer confirmer) {
        this.confirmer = confirmer;
        this.tasks = tasks;
        this.guiEventDispatcher = guiEventDispatcher;
    }
    
    @Override
    public synchronized void  run() {
        
        guiEventDispatcher.dispatch(IGUIEventChannel.GlobalEvent.START);
        
        for(Task task : tasks){
            // get task as target, create work thread
            activeTask = task;
            TaskThread taskThread = new TaskThread(this, activeTask);
            guiEventDispatcher.dispatch(activeTask, IGUIEventChannel.TaskEvent.START, null);
            taskThread.start();
            // wait unil done
            
            try {
                // wait releases the lock, so a taskFinished call made while the task runs blocks
                // until this point and its notify is not lost.
                wait();
                if(isCancelled){
                    // try kill work thread
                    guiEventDispatcher.dispatch(activeTask, IGUIEventChannel.TaskEvent.INTERRUPTED, null);
                    taskThread.stop();
                    break;
                }
            } catch (InterruptedException ex) {
                // An interrupt is only logged; the loop then reads the task's result as if the
                // task had finished.
                logger.error("", ex); 
            }
            
            // get work thread's result and send to gui
            if(taskThread.getResult())
                guiEventDispatcher.dispatch(activeTask, IGUIEventChannel.TaskEvent.FINISHED, null);
            else
                guiEventDispatcher.dispatch(activeTask, IGUIEventChannel.TaskEvent.FAIL, null);
            
        }
        
        guiEventDispatcher.dispatch(IGUIEventChannel.GlobalEvent.FINISH);
    }
    
    public synchronized void cancellAll(){
        isCancelled = true;
        notify();
    }
    
    public synchronized void taskFinished(){
        notify();
    }
    
    public static void main(String[] args){
    }

    @Override
    public void onReceive(Result result) {
        guiEventDispatcher.dispatch(activeTask, IGUIEventChannel.TaskEvent.MESSAGE, result);
    }
}
