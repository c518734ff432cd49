package obrolio.gui.backup;

/**
 * Run status of a task in the progress window.
 */
public enum Status {
    NOT_RUN,
    RUNNING,
    SUCCESS,
    FAIL,
    CANCELLED
}
