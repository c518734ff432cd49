package obrolio.logic.backup.task;

/**
 * A message a running task sends to its ResultSubscriber; toString gives its text.
 */
public interface Result {
}
