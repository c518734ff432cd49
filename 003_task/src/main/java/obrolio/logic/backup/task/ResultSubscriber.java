/*
 * Callback through which a running task, such as SyncFolder, reports each Result.
 */
package obrolio.logic.backup.task;

public interface ResultSubscriber {
    void onReceive(Result result);
}
