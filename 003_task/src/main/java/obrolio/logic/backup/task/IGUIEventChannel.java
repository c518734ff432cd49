/*
 * Callback that carries run progress to the UI: the start and finish of a whole run, and per-task
 * events with an optional result.
 */
package obrolio.logic.backup.task;

public interface IGUIEventChannel {
    public enum GlobalEvent{
        START,
        FINISH
    }
    
    public enum TaskEvent{
        START,
        FAIL,
        FINISHED,
        INTERRUPTED,
        MESSAGE
    }
    
    void dispatch(Task task, TaskEvent event, Result result);
    
    void dispatch(GlobalEvent event);
}
