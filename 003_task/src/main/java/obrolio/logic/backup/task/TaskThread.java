package obrolio.logic.backup.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Work thread of one task. The monitor receives the task's messages, and taskFinished is always
 * called at the end, since the monitor waits for it.
 */
public class TaskThread extends Thread {
    private MonitorThread monitor;
    private Task task;
    private volatile boolean result;
    private static final Logger logger = LoggerFactory.getLogger(TaskThread.class);

    public TaskThread(MonitorThread monitor, Task task) {
        this.monitor = monitor;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.resultSubscriber = monitor;
            result = task.performTask();
        } catch (Exception ex) {
            logger.error("", ex);
            monitor.onReceive(new StringResult(ex.toString()));
        } finally {
            monitor.taskFinished();
        }
    }

    /**
     * performTask's answer; false when it threw.
     */
    public boolean getResult() {
        return result;
    }
}
